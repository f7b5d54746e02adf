// Stand-in for the ShareSDK platform class cn.sharesdk.wechat.favorite.WechatFavorite (WeChat favorites):
// only its NAME, which the app passes to OnekeyShare.addHiddenPlatform.
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {

	public static final String NAME = "WechatFavorite";
}
