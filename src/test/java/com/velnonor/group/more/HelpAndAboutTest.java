package com.velnonor.group.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.activityclient.AboutUsActivity;
import com.velnonor.group.activityclient.HelpInfoActivity;
import com.velnonor.group.config.Global;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpAndAboutTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.backend();
	}

	/** The help page comes from the domain the backend names. */
	@Test
	public void helpShowsTheHelpPageOfTheDomain() throws Exception {
		// the domain is looked up by the screens opened before, as the app's first screen does
		Robolectric.buildActivity(HelpInfoActivity.class).setup();
		final Field ipUrl = BaseActivity.class.getDeclaredField("ipUrl");
		ipUrl.setAccessible(true);
		TestSupport.waitUntil(() -> ipUrl.get(null) != null);

		HelpInfoActivity help = Robolectric.buildActivity(HelpInfoActivity.class).setup().get();
		String url = shadowOf((WebView) help.findViewById(R.id.help_info_wv)).getLastLoadedUrl();
		assertEquals(URI.create(Global.addressapi).resolve("/web/help.html").toString(), url);
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	/** The company picture fills the width, and is still there after a pause. */
	@Test
	public void aboutUsShowsTheCompanyPictureAcrossTheWidth() {
		ActivityController<AboutUsActivity> c = Robolectric.buildActivity(AboutUsActivity.class).setup();
		AboutUsActivity about = c.get();
		ImageView picture = (ImageView) ((ViewGroup) about.findViewById(R.id.about_img)).getChildAt(0);
		assertEquals(ImageView.ScaleType.FIT_XY, picture.getScaleType());
		assertEquals(about.getWindow().getDecorView().getWidth(), picture.getWidth());
		assertEquals(200, picture.getHeight()); // two thirds of the 300 px picture at mdpi
		c.pause().resume();
		assertFalse(((BitmapDrawable) picture.getDrawable()).getBitmap().isRecycled());
	}
}
