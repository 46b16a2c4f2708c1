// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat (not served by any registry): names the
// 微信好友 platform for ShareSDK.getPlatform; its ShareParams are the common ones.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {

	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
	}
}
