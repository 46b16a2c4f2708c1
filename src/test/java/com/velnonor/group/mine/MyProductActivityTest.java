/*
 * Tests the order list and its detail screen after login. The list has a pull-to-refresh header,
 * so its adapter is a HeaderViewListAdapter and order n sits at list position n + 1. Clicking a
 * row starts the detail with the order as a SerializableMap extra; tests either capture that
 * intent or build one from a map they edit. Confirming a renew or a repay finishes the detail and
 * reloads the list, which shows up as a new wrapped adapter.
 */
package com.velnonor.group.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.config.Global;
import com.velnonor.group.entity.SerializableMap;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.utils.MyProductUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyProductActivityTest {

	/**
	 * The list screen, kept so that detail clicks can read the intents it starts.
	 */
	private MyProductActivity list;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private ListView openList() throws Exception {
		list = Robolectric.buildActivity(MyProductActivity.class).setup().get();
		final ListView view = (ListView) list.findViewById(R.id.my_product_list);
		// rows returns null until the header-wrapped adapter has been set.
		TestSupport.waitUntil(() -> rows(view) != null);
		return view;
	}

	private static Adapter rows(ListView view) {
		// Unwraps the order adapter from the header wrapper, or gives null if the list has not
		// been given one yet.
		return view.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter() : null;
	}

	/** Clicks an order's row (row 0 is the pull header) and opens the detail it starts. */
	private MyProductDetialActivity openDetail(ListView view, int order) {
		// The click goes to position order + 1, with a null view and an id of 0.
		view.performItemClick(null, order + 1, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The detail is built from the captured intent, so it gets the same extra the list passed.
		return Robolectric.buildActivity(MyProductDetialActivity.class, intent).setup().get();
	}

	/** Pulls the list down past its header, which starts a refresh. */
	private static void pull(ListView view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Ten moves at 40 px steps down to 400 px, then the release at 400 px.
		for (int y = 40; y <= 400; y += 40) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ordersShowStatusBadgesOnStripedRowsAndReloadOnPull() throws Exception {
		TestSupport.backend();
		TestSupport.login("zhangsan01", "123456");
		final ListView view = openList();
		Adapter adapter = rows(view);
		// The expected status badge of each order, in list order.
		String[] badges = { "已生效", "已生效", "已结算", "确认中" };
		assertEquals(badges.length, adapter.getCount());
		for (int i = 0; i < badges.length; i++) {
			View row = adapter.getView(i, null, view);
			assertEquals(badges[i], ((TextView) row.findViewById(R.id.my_product_order_status)).getText().toString());
			int color = ((ColorDrawable) row.findViewById(R.id.my_product_layout).getBackground()).getColor();
			// Even rows get the gray background, and odd rows a color of 0.
			assertEquals(i % 2 == 0 ? list.getResources().getColor(R.color.bg_gray) : 0, color);
		}
		assertTrue(TestSupport.texts(adapter.getView(0, null, view)).contains("年化收益：7.50%"));

		pull(view);
		final TextView updated = (TextView) view.findViewById(R.id.lvHeaderLastUpdatedTv);
		// A refresh counts as done when the header shows its last-updated text and the list holds
		// a new adapter.
		TestSupport.waitUntil(() -> updated.getText().toString().startsWith("最近更新") && rows(view) != adapter);
		assertEquals(4, rows(view).getCount());
	}

	@Test
	public void detailShowsTheOrderAndARenewApplicationRefreshesTheList() throws Exception {
		TestSupport.freshBackend();
		TestSupport.login("zhangsan01", "123456");
		final ListView view = openList();
		// The second order is renewing. The amount is shown with two decimals and the confirmed
		// amount with none.
		MyProductDetialActivity detail = openDetail(view, 1);
		assertEquals("续存中", text(detail, R.id.renewal_status));
		assertEquals("已生效", text(detail, R.id.order_status));
		assertEquals("订单号:1002", text(detail, R.id.orderID));
		assertEquals("合同编号:HT-2026-0002", text(detail, R.id.contractNumber));
		assertEquals("500000.00", text(detail, R.id.amount));
		assertEquals("500000", text(detail, R.id.confirmAmount));

		final Adapter before = rows(view);
		detail = openDetail(view, 0);
		// The first order has no renewal, so its renewal badge is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.renewal_status).getVisibility());
		detail.findViewById(R.id.continue_insterest).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(R.id.rg_choice_2)).setChecked(true);
		dialog.findViewById(R.id.choice_btn1).performClick();
		final MyProductDetialActivity renewing = detail;
		// The detail finishes and the list reloads. The reopened first order then shows both
		// renewal statuses as 1.
		TestSupport.waitUntil(() -> renewing.isFinishing() && rows(view) != before);
		Map<String, String> renewed = ((SerializableMap) openDetail(view, 0).getIntent().getSerializableExtra("map")).getMap();
		assertEquals("1", renewed.get("renewApplicationStatus"));
		assertEquals("1", renewed.get("renewalStatus"));
	}

	@Test
	public void noResponseIsToldAndTheShownRowsStaySafe() throws Exception {
		final String lost = "网络断开连接，请检查后重试!";
		TestSupport.backend();
		TestSupport.login("zhangsan01", "123456");
		ListView view = openList();
		// The backend is stopped after the list is shown, so only the pull refresh fails.
		TestSupport.backend().stop();
		try {
			pull(view);
			TestSupport.waitUntil(() -> lost.equals(ShadowToast.getTextOfLatestToast()));
			// the rows stay shown while the refresh left no orders behind them
			view.performItemClick(null, 1, 0);
		} finally {
			// Started again so that later tests find a server.
			TestSupport.backend();
		}
	}

	/** The detail's badges and its renew/repay buttons follow the order's statuses. */
	@Test
	public void badgesAndRenewOrRepayFollowTheStatuses() throws Exception {
		TestSupport.freshBackend();
		TestSupport.login("13900139002", "abc123");
		// Fetches this account's order by posting its order id with an empty orderStatus, then
		// converts the reply array to maps.
		Map<String, String> order = MyProductUtils.convertJsonToProductBean(new JSONArray(NetAide.postHttpData(
				"{\"orderID\":\"2002\",\"orderStatus\":\"\"}", "products/myProduct", Global.loginToken).message)).get(0);
		// renewApplicationStatus, renewalStatus, settlementStatus, orderStatus -> renew button, repay button, badges
		String[][] cases = { { "0", "0", "0", "1", "到期续存", "到期还款", "已生效" }, { "1", "1", "0", "2", "[已申请续存]", null, "已生效 续存中" },
				{ "2", "2", "0", "0", null, "[已申请还款]", "确认中 已续存" }, { "3", "0", "4", "2", null, null, "已结算" } };
		// Each case copies the order and overrides its four statuses. For 1, 1, 0, 2 the renew
		// button shows but is disabled, there is no repay button, and both badges are visible.
		for (String[] c : cases) {
			Map<String, String> map = new HashMap<String, String>(order);
			map.put("renewApplicationStatus", c[0]);
			map.put("renewalStatus", c[1]);
			map.put("settlementStatus", c[2]);
			map.put("orderStatus", c[3]);
			MyProductDetialActivity detail = detail(map);
			String[] shown = { button(detail, R.id.continue_insterest), button(detail, R.id.continue_redemption) };
			assertEquals(c[4], shown[0]);
			assertEquals(c[5], shown[1]);
			String badges = text(detail, R.id.order_status);
			// The renewal badge is added only while it is visible.
			if (detail.findViewById(R.id.renewal_status).getVisibility() == View.VISIBLE) {
				badges += " " + text(detail, R.id.renewal_status);
			}
			assertEquals(c[6], badges);
		}

		// repay: the hint dialog's confirm applies with type "2"
		final MyProductDetialActivity detail = detail(order);
		detail.findViewById(R.id.continue_redemption).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hint_confrim).performClick();
		TestSupport.waitUntil(() -> detail.isFinishing());
		String now = NetAide.postHttpData("{\"orderID\":\"2002\",\"orderStatus\":\"\"}", "products/myProduct", Global.loginToken).message;
		// After the repay, the server reports renewApplicationStatus as 2.
		assertEquals("2", new JSONArray(now).getJSONObject(0).getString("renewApplicationStatus"));
	}

	/**
	 * Builds a detail screen straight from a map, without going through the list.
	 */
	private static MyProductDetialActivity detail(Map<String, String> map) {
		SerializableMap extra = new SerializableMap();
		extra.setMap(map);
		Intent intent = new Intent().putExtra("map", extra);
		return Robolectric.buildActivity(MyProductDetialActivity.class, intent).setup().get();
	}

	/** A shown button's text, in brackets when it can't be pressed; null when hidden. */
	private static String button(MyProductDetialActivity detail, int id) {
		TextView b = (TextView) detail.findViewById(id);
		String text = b.getText().toString();
		return b.getVisibility() != View.VISIBLE ? null : b.isEnabled() ? text : "[" + text + "]";
	}
}
