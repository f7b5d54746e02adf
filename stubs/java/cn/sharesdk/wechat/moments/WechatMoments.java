// Stand-in for the ShareSDK platform class cn.sharesdk.wechat.moments.WechatMoments (WeChat moments):
// only its NAME, which the app passes to OnekeyShare.addHiddenPlatform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
