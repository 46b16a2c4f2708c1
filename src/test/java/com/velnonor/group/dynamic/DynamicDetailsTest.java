/*
 * Robolectric tests for DynamicDetailsActivity, opened directly with a CompanyMessageResponseBean
 * that news() builds from the backend's companyMessage reply. They check the web page, title, date
 * and like count shown, and the three share buttons, through the share Platform records last. They
 * also check how likes are kept: on the server, in a local database record per news and login, and
 * through a preferences date that clears those records on a new day. Each test begins with a fresh
 * backend and no recorded share, so like counts start from their seeded values.
 */
package com.velnonor.group.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.activitygroup.MyCenterActivity;
import com.velnonor.group.config.Global;
import com.velnonor.group.entity.Dynamic;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.sql.DateBaseUtils;
import com.velnonor.group.utils.PreferencesUtils;
import com.torrorio.service.responseBean.CompanyMessageResponseBean;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The news detail: page, title, date, likes against the backend stand-in, sharing. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailsTest {

	/**
	 * Formatted once, at class load, in the yyyy-MM-dd form that PRAISE_DATE is compared in.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.freshBackend();
		// LAST_SHARED is static, so clearing it stops an earlier test's share from satisfying this
		// test's checks.
		Platform.LAST_SHARED = null;
	}

	/** The news as the tab's list holds it, read from the stand-in's companyMessage reply. */
	private static CompanyMessageResponseBean news(int companyID) throws Exception {
		// Looks through the type 1 reply, then the type 3 reply, and copies only the fields the
		// detail screen reads. Each call posts anew, so the praise count is the server's current
		// one, which serverCount relies on. An id found in neither list fails the test.
		for (String type : new String[] { "1", "3" }) {
			JSONArray a = new JSONArray(NetAide.postHttpData(new JSONObject().put("type", type).toString(),
					"messages/companyMessage").message);
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				if (o.getInt("companyID") == companyID) {
					CompanyMessageResponseBean b = new CompanyMessageResponseBean();
					b.setContents(o.getString("contents"));
					b.setCreateDate(o.getString("createDate"));
					b.setImgURL(o.getString("imgURL"));
					b.setTitle(o.getString("title"));
					b.setCompanyID(companyID);
					b.setPraiseCount(o.getInt("praiseCount"));
					return b;
				}
			}
		}
		throw new AssertionError("no news " + companyID);
	}

	private static Activity open(CompanyMessageResponseBean news) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailsActivity.class);
		intent.putExtra("dynamic_contents", news);
		// setup() runs the whole lifecycle with the intent, so the screen has read its extra
		// before this returns.
		return Robolectric.buildActivity(DynamicDetailsActivity.class, intent).setup().get();
	}

	private static String count(Activity a) {
		return ((TextView) a.findViewById(R.id.dynamic_some_praise_num)).getText().toString();
	}

	private static int icon(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.dynamic_some_praise)).getDrawable()).getCreatedFromResId();
	}

	/** The like count the stand-in holds for a news. */
	private static int serverCount(int companyID) throws Exception {
		return news(companyID).getPraiseCount();
	}

	/**
	 * The active network captured on the first call, so that network(true) can restore the same
	 * NetworkInfo after network(false) has cleared it.
	 */
	private NetworkInfo online;

	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (online == null) {
			online = cm.getActiveNetworkInfo();
		}
		// Null leaves no active network at all.
		shadowOf(cm).setActiveNetworkInfo(on ? online : null);
	}

	@Test
	public void pageTitleDateAndLike() throws Exception {
		TestSupport.login("zhangsan01", "123456");
		CompanyMessageResponseBean news = news(2);
		final Activity a = open(news);
		// The WebView is the first child of main_content. Its last loaded URL must be the contents
		// field itself, which holds a page URL.
		WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.main_content)).getChildAt(0);
		assertEquals(news.getContents(), shadowOf(web).getLastLoadedUrl());
		assertTrue(news.getContents().endsWith("/news/2.html"));
		// texts() joins visible texts in order. This prefix pins the header, title, date and the
		// count 5 before the tap.
		assertTrue(TestSupport.texts(a.getWindow().getDecorView()).startsWith("动态详情\n上海分公司正式开业\n2026-02-05\n5\n"));
		assertEquals(R.drawable.profile_btn_unlike, icon(a));

		a.findViewById(R.id.dynamic_some_praise).performClick();
		// One tap takes 5 to 6. The wait covers the praise request; after it the icon, the server
		// count and the local record must all show the like.
		TestSupport.waitUntil(() -> "6".equals(count(a)));
		assertEquals(R.drawable.profile_btn_like, icon(a));
		assertEquals(6, serverCount(2));
		Dynamic q = new Dynamic();
		q.setDynamicId("2");
		q.setLogin_id("zhangsan01");
		// The local record is looked up by news id and login, both as strings.
		Dynamic record = DateBaseUtils.querySingleDynamic(a, q);
		assertEquals(1, record.getIsPraise());
		assertEquals(6, record.getPraiseNum());
		// The like also stores today as PRAISE_DATE, which likeBookkeeping later uses to expire
		// records.
		assertEquals(TODAY, PreferencesUtils.getString(a, Global.PRAISE_DATE));
	}

	@Test
	public void shareToWeiboWechatAndMoments() throws Exception {
		CompanyMessageResponseBean news = news(1);
		Activity a = open(news);
		a.findViewById(R.id.button_right).performClick();
		// The share button opens a PopupWindow, taken as the latest one the application shadow
		// saw.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View menu = popup.getContentView();

		menu.findViewById(R.id.share_btn_sinaweibo).performClick();
		assertEquals(SinaWeibo.NAME, Platform.LAST_PLATFORM);
		// The first button shares title plus contents as text, with the image URL. The other two
		// share a webpage with contents as URL and fetched image bytes, one with the title as text
		// and one as title.
		assertEquals(news.getTitle() + news.getContents(), Platform.LAST_SHARED.getText());
		assertEquals(news.getImgURL(), Platform.LAST_SHARED.imageUrl);

		menu.findViewById(R.id.share_btn_wechat).performClick();
		assertEquals(Wechat.NAME, Platform.LAST_PLATFORM);
		assertEquals(Platform.SHARE_WEBPAGE, Platform.LAST_SHARED.shareType);
		assertEquals(news.getContents(), Platform.LAST_SHARED.getUrl());
		assertEquals(news.getTitle(), Platform.LAST_SHARED.getText());
		assertNotNull(Platform.LAST_SHARED.imageData); // the picture fetched from the stand-in

		menu.findViewById(R.id.share_btn_wechatmoments).performClick();
		assertEquals(WechatMoments.NAME, Platform.LAST_PLATFORM);
		assertEquals(news.getTitle(), Platform.LAST_SHARED.getTitle());
		assertEquals(news.getContents(), Platform.LAST_SHARED.getUrl());
		assertNotNull(Platform.LAST_SHARED.imageData);

		menu.findViewById(R.id.share_btn_cancel).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void likeBookkeeping() throws Exception {
		TestSupport.login("zhangsan01", "123456");
		// Kept from before the tap, so screens opened with it carry 8, one below the server. Only
		// the local record can make them show 9.
		CompanyMessageResponseBean stale = news(3); // 8 likes
		final Activity a = open(stale);
		a.findViewById(R.id.dynamic_some_praise).performClick();
		TestSupport.waitUntil(() -> "9".equals(count(a)));
		// once per screen: a second tap does not try to send
		network(false);
		a.findViewById(R.id.dynamic_some_praise).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());

		// the local record: a new screen, even with the list's older count, shows the like
		Activity b = open(stale);
		assertEquals("9", count(b));
		assertEquals(R.drawable.profile_btn_like, icon(b));
		b.findViewById(R.id.dynamic_some_praise).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		// The network is restored so the next login and news() can reach the backend.
		network(true);

		// another login has no like of its own
		TestSupport.login("13900139002", "abc123");
		Activity c = open(news(3));
		// The second account sees the server count 9 but the unliked icon, so like records belong
		// to one login.
		assertEquals("9", count(c));
		assertEquals(R.drawable.profile_btn_unlike, icon(c));

		// logged out: the unliked look with the highest local count; a tap opens the mine screen
		TestSupport.reset();
		final Activity d = open(stale);
		assertEquals("9", count(d));
		assertEquals(R.drawable.profile_btn_unlike, icon(d));
		d.findViewById(R.id.dynamic_some_praise).performClick();
		assertEquals(MyCenterActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// The logged-out tap goes to MyCenterActivity without sending, so the server count stays
		// at 9.
		assertEquals(9, serverCount(3));

		// a new day clears the local records: liking again is possible
		PreferencesUtils.putString(a, Global.PRAISE_DATE, "2000-01-01");
		TestSupport.login("zhangsan01", "123456");
		final Activity e = open(news(3));
		assertEquals("9", count(e));
		assertEquals(R.drawable.profile_btn_unlike, icon(e));
		assertNull(DateBaseUtils.queryAllDynamic(e));
		e.findViewById(R.id.dynamic_some_praise).performClick();
		TestSupport.waitUntil(() -> "10".equals(count(e)));
		assertEquals(10, serverCount(3));
	}
}
