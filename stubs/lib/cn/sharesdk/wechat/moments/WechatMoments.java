// Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments (not served by any registry): names the
// 微信朋友圈 platform for ShareSDK.getPlatform; its ShareParams are the common ones.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {

	public static final String NAME = "WechatMoments";

	public static class ShareParams extends Platform.ShareParams {
	}
}
