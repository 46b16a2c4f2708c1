// Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo (not served by any registry): names the
// 新浪微博 platform for ShareSDK.getPlatform; its ShareParams are the common ones.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}
}
