// Stand-in for the ShareSDK class cn.sharesdk.framework.Platform: a share target, named only in
// the PlatformActionListener callbacks.
package cn.sharesdk.framework;

public abstract class Platform {
}
