// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (not served by any registry): hands out
// one Platform per name; nothing is sent anywhere.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	/** No service is reached, so there is nothing to set up. */
	public static void initSDK(Context c) {
	}

	public static synchronized Platform getPlatform(String name) {
		Platform p = platforms.get(name);
		if (p == null) {
			p = new Platform(name);
			platforms.put(name, p);
		}
		return p;
	}
}
