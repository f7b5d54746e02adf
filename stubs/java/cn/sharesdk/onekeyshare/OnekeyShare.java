// Stand-in for the OnekeyShare class cn.sharesdk.onekeyshare.OnekeyShare: the share dialog. It
// takes the share content the app sets; show(Context) does nothing visible and shares nothing.
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare implements PlatformActionListener {

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setFilePath(String filePath) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setAddress(String address) {
	}

	public void setLatitude(float latitude) {
	}

	public void setLongitude(float longitude) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
	}

	public void addHiddenPlatform(String platform) {
	}

	public void setDialogMode() {
	}

	/**
	 * The callback is dropped in this stub, so no PlatformActionListener method is ever called,
	 * whereas OnekeyShare reports each share's outcome through it.
	 */
	public void setCallback(PlatformActionListener callback) {
	}

	public void show(Context context) {
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}
}
