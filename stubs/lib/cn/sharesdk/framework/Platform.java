// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (not served by any registry). share()
// sends nothing anywhere: it keeps what it was handed, readable as Platform.LAST_SHARED /
// LAST_PLATFORM (the latest share of any platform).
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {

	/** shareType of a web page share: url, title/text and a thumbnail. */
	public static final int SHARE_WEBPAGE = 4;

	public static ShareParams LAST_SHARED;
	public static String LAST_PLATFORM;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public void share(ShareParams sp) {
		synchronized (Platform.class) {
			LAST_SHARED = sp;
			LAST_PLATFORM = name;
		}
	}

	/** 分享内容 */
	public static class ShareParams {
		public int shareType;
		public String imagePath;
		public String imageUrl;
		public Bitmap imageData;
		private String text;
		private String title;
		private String url;

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
