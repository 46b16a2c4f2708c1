package com.velnonor.group;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * What Robolectric needs to host MainActivityGroup's tabs as a device does; registered for every
 * run in robolectric.properties.
 */
public class HostGlue {

	/**
	 * Under SDK 35 LocalActivityManager asks the package manager for the SDK sandbox, which
	 * Robolectric doesn't serve; no intent of this app is a sandbox activity intent.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/**
	 * ShadowActivity answers getParent() from its own field, which LocalActivityManager never sets:
	 * a tab has the group as its parent.
	 */
	@Implements(Activity.class)
	public static class TabActivity extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
		}
	}

	/** ShadowActivityGroup answers getCurrentActivity() from its own field: the group's resumed tab. */
	@Implements(ActivityGroup.class)
	public static class TabGroup extends ShadowActivityGroup {
		@RealObject
		private ActivityGroup group;

		@Implementation
		@Override
		protected Activity getCurrentActivity() {
			return group.getLocalActivityManager().getCurrentActivity();
		}
	}
}
