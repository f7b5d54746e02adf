// Stand-in for the ShareSDK platform class cn.sharesdk.sina.weibo.SinaWeibo (Sina Weibo):
// only its NAME, which the app passes to OnekeyShare.addHiddenPlatform.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
