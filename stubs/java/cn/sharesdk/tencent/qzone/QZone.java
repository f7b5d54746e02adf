// Stand-in for the ShareSDK platform class cn.sharesdk.tencent.qzone.QZone (QQ Zone):
// only its NAME, which the app passes to OnekeyShare.addHiddenPlatform.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
