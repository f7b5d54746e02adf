// Stand-in for the ShareSDK platform class cn.sharesdk.system.text.ShortMessage (SMS):
// only its NAME, which the app passes to OnekeyShare.addHiddenPlatform.
package cn.sharesdk.system.text;

public class ShortMessage {

	public static final String NAME = "ShortMessage";
}
