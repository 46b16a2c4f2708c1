/*
 * Robolectric tests that open the news tab by clicking its tab item in MainActivityGroup and drive
 * the pager's two news lists. They cover loading rows, opening the detail with the tapped news,
 * switching pages by tab, pull-to-refresh, the network-error screen, the message icon and the
 * login label. page() tells the lists apart by their left position instead of child order.
 * waitRows() waits for the adapter count including the pull header, so row 1 is the first news.
 * Each openTab() call replaces the group and tab fields with a new group.
 */
package com.velnonor.group.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.activitygroup.MainActivityGroup;
import com.velnonor.group.activitygroup.MyCenterActivity;
import com.velnonor.group.config.BasicSetting;
import com.velnonor.group.config.Global;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.mine.SystemMsgActivity;
import com.torrorio.service.responseBean.CompanyMessageResponseBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The news tab inside MainActivityGroup against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

	/**
	 * Both are set by openTab(); a second call, as in loginLabelAndMessageIcon, replaces them with
	 * a fresh group.
	 */
	private MainActivityGroup group;
	private Activity tab;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.backend();
	}

	private void openTab() {
		group = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		group.findViewById(R.id.tab_item_dynamic).performClick();
		tab = group.getLocalActivityManager().getActivity("DynamicActivity");
		// Runs the tab's pending work before tests look up its views.
		TestSupport.idle();
	}

	/** Page 0 (company news) or page 1 (activity news) of the pager. */
	private ListView page(int index) {
		ViewPager pager = (ViewPager) tab.findViewById(R.id.dynamic_v_pager);
		// Child order need not match page order, so the list further left is page 0. With a at
		// left 0 and b at the screen width, index 0 picks a and index 1 picks b; if b lies left,
		// the comparison flips and the choice swaps.
		View a = pager.getChildAt(0), b = pager.getChildAt(1);
		return (ListView) ((a.getLeft() < b.getLeft()) == (index == 0) ? a : b);
	}

	private static void waitRows(final ListView list, final int rows) throws Exception {
		// Two news therefore mean an adapter count of 3, and a list that has not loaded has a
		// count of 1.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == rows + 1); // plus the pull header
	}

	/** Taps a row (1 = the first under the header) and returns the news the detail was opened with. */
	private static CompanyMessageResponseBean open(ListView list, int row) {
		// The row doubles as position and id. The started intent is read from the application
		// shadow.
		list.performItemClick(list.getChildAt(row), row, row);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DynamicDetailsActivity.class.getName(), next.getComponent().getClassName());
		return (CompanyMessageResponseBean) next.getSerializableExtra("dynamic_contents");
	}

	private static void pull(ListView list) {
		// A down, a drag of 1490 pixels over 10 ms, and an up at the same point, so the list is
		// pulled well past its header before release.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	private static int resId(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static int bgId(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void listsTabsAndRowsOpenTheDetail() throws Exception {
		openTab();
		final ListView company = page(0);
		// The company page loads when the tab opens. Its picture loads after the text, so it needs
		// its own wait before the row is tapped.
		waitRows(company, 2);
		assertTrue(TestSupport.texts(tab.getWindow().getDecorView()).startsWith("动态\n登录\n公司动态\n活动动态\n"));
		assertTrue(TestSupport.texts(company).contains("上海分公司正式开业\n2026-02-05\n公司荣获年度最佳财富管理机构\n2026-01-18\n"));
		final ImageView pic = (ImageView) company.getChildAt(1).findViewById(R.id.dynamic_item_pic);
		TestSupport.waitUntil(() -> pic.getDrawable() != null);
		assertEquals(2, open(company, 1).getCompanyID().intValue());

		View activityTab = tab.findViewById(R.id.dynamic_activity_view);
		// The tap must move the pager to item 1 and swap backgrounds: the activity tab gets its
		// selector, the company tab its plain drawable.
		activityTab.performClick();
		ListView activity = page(1);
		waitRows(activity, 2);
		assertEquals(1, ((ViewPager) tab.findViewById(R.id.dynamic_v_pager)).getCurrentItem());
		assertEquals(R.drawable.dynamic_activity_selector, bgId(activityTab));
		assertEquals(R.drawable.dynamic_company, bgId(tab.findViewById(R.id.dynamic_company_view)));
		assertTrue(TestSupport.texts(activity).contains("新春理财沙龙报名开启\n2026-02-08\n签到送积分活动\n2026-01-25\n"));
		CompanyMessageResponseBean news = open(activity, 1);
		assertEquals(3, news.getCompanyID().intValue());
		assertTrue(news.getContents().endsWith("/news/3.html"));

		// a swipe back to the company page: its rows open company news
		((ViewPager) tab.findViewById(R.id.dynamic_v_pager)).setCurrentItem(0);
		assertEquals(1, open(company, 2).getCompanyID().intValue());
	}

	@Test
	public void pullToRefreshReloadsEitherList() throws Exception {
		openTab();
		final ListView company = page(0);
		waitRows(company, 2);
		// the activity page is only loaded by its tab or a pull
		ListView activity = page(1);
		// A count of 1 is the header alone, so the activity page stays empty until it is pulled.
		assertEquals(1, activity.getAdapter().getCount());
		pull(activity);
		waitRows(activity, 2);
		assertEquals(4, open(activity, 2).getCompanyID().intValue());
		assertTrue(TestSupport.texts(activity).contains("最近更新:"));

		// Praising id 2 directly through NetAide raises its server count by one; row 1's bean
		// shows the new count only after the pull reloads the list.
		int before = open(company, 1).getPraiseCount();
		NetAide.postHttpData("2", "messages/praiseDynamic");
		pull(company);
		TestSupport.waitUntil(() -> open(company, 1).getPraiseCount() == before + 1);
	}

	@Test
	public void networkErrorScreenAndRetry() throws Exception {
		// With the backend stopped the tab shows the error screen; retry after the restart must
		// fill the company list.
		TestSupport.backend().stop();
		openTab();
		TestSupport.waitUntil(() -> tab.findViewById(R.id.net_error_bt) != null);
		TestSupport.backend();
		tab.findViewById(R.id.net_error_bt).performClick();
		final ListView company = page(0);
		waitRows(company, 2);
		assertTrue(TestSupport.texts(company).contains("上海分公司正式开业"));
	}

	@Test
	public void loginLabelAndMessageIcon() throws Exception {
		openTab();
		final ImageView icon = (ImageView) tab.findViewById(R.id.button_left);
		// the system message poller finds the seed's messages: the icon tells of them
		TestSupport.waitUntil(() -> resId(icon) == R.drawable.msg_notify_new);
		icon.performClick();
		assertEquals(SystemMsgActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		TextView label = (TextView) tab.findViewById(R.id.tv_right);
		assertEquals("登录", label.getText().toString());
		label.performClick();
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof MyCenterActivity);

		TestSupport.login("zhangsan01", "123456");
		// Storing the token lets the tab rebuilt by openTab() show the logged-in label. Tapping it
		// logs out, leaving loginStatus false and an empty stored token, and still switches to
		// MyCenterActivity.
		BasicSetting.getInstance(tab).storeToken(Global.loginToken);
		openTab();
		label = (TextView) tab.findViewById(R.id.tv_right);
		assertEquals("注销", label.getText().toString());
		label.performClick();
		assertFalse(Global.loginStatus);
		assertEquals("", BasicSetting.getInstance(tab).getToken());
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof MyCenterActivity);
	}
}
