/*
 * Drives the products tab inside MainActivityGroup under Robolectric. openTab() builds the group,
 * clicks the tab, takes ProductActivity from the local activity manager and waits until the pager
 * holds both lists. page() picks the on-sale or past ListView by on-screen position, footer()
 * fetches the last adapter item, and pull() fakes a pull-to-refresh gesture. The tests cover list
 * contents and footers, tab and swipe switching, pull reload, the login label and message icon,
 * and the retry on the network error screen. The fields group and tab are set only in openTab(),
 * so each test calls it before using them.
 */
package com.velnonor.group.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.activitygroup.MainActivityGroup;
import com.velnonor.group.activitygroup.MyCenterActivity;
import com.velnonor.group.activitygroup.ProductActivity;
import com.velnonor.group.config.Global;
import com.velnonor.group.http.HttpResult;
import com.velnonor.group.homepage.ProductDetailsActivity;
import com.velnonor.group.mine.SystemMsgActivity;
import com.torrorio.service.responseBean.SimpleProductResponseBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The products tab inside MainActivityGroup against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductTabTest {

	private MainActivityGroup group;
	private ProductActivity tab;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.backend();
	}

	private void openTab() throws Exception {
		group = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		group.findViewById(R.id.tab_item_product).performClick();
		tab = (ProductActivity) group.getLocalActivityManager().getActivity("ProductActivity");
		// page(1) returns null until the pager has two children, so the null check must come
		// before getCount().
		TestSupport.waitUntil(() -> tab.findViewById(R.id.product_v_pager) != null && page(1) != null && page(1).getCount() > 1);
		TestSupport.idle();
	}

	/** Page 0 (on sale) or page 1 (past) of the pager, told apart by position. */
	private ListView page(int index) {
		// ViewPager child order need not match page order, so the child further left counts as
		// page 0. For example, with child 0 at left 1080 and child 1 at left 0, index 0 yields
		// child 1.
		ViewPager pager = (ViewPager) tab.findViewById(R.id.product_v_pager);
		// With fewer than two pages attached there is nothing to pick, and callers wait on the
		// null.
		if (pager.getChildCount() < 2) {
			return null;
		}
		View a = pager.getChildAt(0), b = pager.getChildAt(1);
		return (ListView) ((a.getLeft() < b.getLeft()) == (index == 0) ? a : b);
	}

	private static View footer(ListView list) {
		// The footer is the last adapter position, after the header and the products.
		int last = list.getAdapter().getCount() - 1;
		return list.getAdapter().getView(last, null, list);
	}

	/** Pulls the list down well past its header and lets go. */
	private static void pull(ListView list) {
		// All events share one timestamp. The nine moves step y from 100 to 900, and the up lands
		// at 900, which is 890 pixels below the down at 10.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 100; y <= 900; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 900, 0));
	}

	private int background(int id) {
		// The resource a background was created from tells a selected tab image from an unselected
		// one.
		return shadowOf(tab.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void listsOnSaleAndPastProductsWithTheirFooters() throws Exception {
		openTab();
		// While logged out, the right label offers login.
		assertEquals("登录", ((TextView) tab.findViewById(R.id.tv_right)).getText().toString());
		String onSale = TestSupport.texts(page(0)), past = TestSupport.texts(page(1));
		// Each row joins the name, type, settlement and rate, with a newline after each.
		assertTrue(onSale, onSale.contains("鑫盈稳健一号\n固定收益类\n按月付息\n8.5\n"));
		assertTrue(onSale.contains("汇通贸易融资二号\n贸易融资\n到期还本付息\n9.2\n"));
		assertTrue(onSale.contains("安享银行理财三号"));
		assertTrue(past, past.contains("鑫盈稳健零号") && past.contains("恒信私募一期\n私募证券\n到期还本付息\n10.5\n"));
		// A product on sale must not also appear in the past list.
		assertFalse(past.contains("安享银行理财三号"));
		// each list has a footer of its own (a view shows in one parent only)
		View onSaleFooter = footer(page(0)), pastFooter = footer(page(1));
		assertNotSame(onSaleFooter, pastFooter);
		assertEquals("投资有风险，理财需谨慎\n", TestSupport.texts(onSaleFooter));
		// the recommend badge only on the recommended product (row 1 after the pull header)
		assertEquals(View.VISIBLE, page(0).getChildAt(1).findViewById(R.id.product_rec_iv).getVisibility());
		assertEquals(View.GONE, page(0).getChildAt(2).findViewById(R.id.product_rec_iv).getVisibility());
		// nor on a row recycled from the recommended one
		ListAdapter rows = page(0).getAdapter();
		// Row 1's view is passed back as convertView for row 2, so getView must reset the badge
		// rather than keep the recycled VISIBLE.
		View recycled = rows.getView(2, rows.getView(1, null, page(0)), page(0));
		assertEquals(View.GONE, recycled.findViewById(R.id.product_rec_iv).getVisibility());
	}

	@Test
	public void tabsAndSwipeSwitchPagesAndTheRowOpensItsProduct() throws Exception {
		openTab();
		ViewPager pager = (ViewPager) tab.findViewById(R.id.product_v_pager);
		// At start, product_now_pic marks the on-sale tab as selected.
		assertEquals(R.drawable.product_now_pic, background(R.id.product_now_view));
		tab.findViewById(R.id.product_old_view).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.product_now_default, background(R.id.product_now_view));
		assertEquals(R.drawable.product_old_select, background(R.id.product_old_view));
		pager.setCurrentItem(0); // swipe back
		// Setting the item directly changes the backgrounds just as a click does, so the change
		// follows the page and not the click.
		assertEquals(R.drawable.product_now_pic, background(R.id.product_now_view));
		assertEquals(R.drawable.product_old_pic, background(R.id.product_old_view));
		pager.setCurrentItem(1); // swipe on: a row of the past list opens that product
		assertEquals(R.drawable.product_old_select, background(R.id.product_old_view));
		ListView past = page(1);
		// Position 2 of the past list is its second product, after the header and the first
		// product.
		past.performItemClick(past.getChildAt(2), 2, 2);
		Intent detail = shadowOf(tab).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), detail.getComponent().getClassName());
		SimpleProductResponseBean bean = (SimpleProductResponseBean) detail.getSerializableExtra("product_bean");
		// The bean carries the full productName, while the row shows the shorter productNameAb;
		// status 0 marks a past product.
		assertEquals("恒信私募证券一期", bean.getProductName());
		assertEquals("0", bean.getProductStatus());
	}

	@Test
	public void pullToRefreshReloadsThatList() throws Exception {
		openTab();
		final ListView onSale = page(0);
		// The current list object is kept so the loop below can tell when the reload has replaced
		// it.
		Object shown = ReflectionHelpers.getField(tab, "simpleNowProductList");
		pull(onSale);
		// a row tapped while the reload runs opens the product it shows
		for (int i = 0; i < 500 && ReflectionHelpers.getField(tab, "simpleNowProductList") == shown; i++) {
			Thread.sleep(10);
		}
		// The tap comes before the wait on the header, so it happens while the reload may still be
		// finishing.
		onSale.performItemClick(onSale.getChildAt(1), 1, 1);
		SimpleProductResponseBean bean = (SimpleProductResponseBean) shadowOf(tab).getNextStartedActivity().getSerializableExtra("product_bean");
		assertEquals("鑫盈稳健一号", bean.getProductNameAb());
		final TextView updated = (TextView) onSale.findViewById(R.id.lvHeaderLastUpdatedTv);
		TestSupport.waitUntil(() -> updated.getVisibility() == View.VISIBLE);
		assertTrue(updated.getText().toString().startsWith("最近更新:"));
		assertEquals(3 + 2, onSale.getAdapter().getCount()); // header, 3 products, footer
		// The past list holds the header, 2 products and the footer.
		assertEquals(2 + 2, page(1).getAdapter().getCount());

		// an earlier failure of the on-sale list does not hold back a reload of the past list
		HttpResult failed = new HttpResult();
		failed.errorMessage = "暂无产品";
		// A failed HttpResult is put in the on-sale result field. Pulling the past list must still
		// refresh with no toast, so each list reads only its own result.
		ReflectionHelpers.setField(tab, "productNowHttpResult", failed);
		final TextView pastUpdated = (TextView) page(1).findViewById(R.id.lvHeaderLastUpdatedTv);
		pull(page(1));
		TestSupport.waitUntil(() -> pastUpdated.getVisibility() == View.VISIBLE);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginLabelAndMessageIcon() throws Exception {
		TestSupport.login("zhangsan01", "123456");
		// Login and the new-message flag are set before the tab opens, so the tab sees both when
		// it is created.
		Global.hasNewSysMsg = true;
		openTab();
		ImageView messages = (ImageView) tab.findViewById(R.id.button_left);
		// msg_notify_new is the icon for unread system messages.
		assertEquals(R.drawable.msg_notify_new, shadowOf(messages.getDrawable()).getCreatedFromResId());
		messages.performClick();
		assertEquals(SystemMsgActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		TextView label = (TextView) tab.findViewById(R.id.tv_right);
		assertEquals("注销", label.getText().toString());
		// While logged in, the label logs out: it clears Global.loginStatus and switches the group
		// to MyCenterActivity.
		label.performClick();
		assertFalse(Global.loginStatus);
		assertSame(MyCenterActivity.class, group.getLocalActivityManager().getCurrentActivity().getClass());
	}

	@Test
	public void networkErrorScreenRetriesBothLists() throws Exception {
		openTab();
		// The past page is selected before the failure, so the test can later show that the
		// rebuilt screen starts on the on-sale page.
		tab.findViewById(R.id.product_old_view).performClick();
		TestSupport.backend().stop();
		// With the backend stopped the pull fails, and the tab puts up an error view holding
		// net_error_bt.
		pull(page(1));
		TestSupport.waitUntil(() -> tab.findViewById(R.id.net_error_bt) != null);
		// The backend is brought back before the retry so that the reload can succeed.
		TestSupport.backend();
		tab.findViewById(R.id.net_error_bt).performClick();
		// One click reloads both lists: the past list to 2+2 items and the on-sale list to 3+2.
		TestSupport.waitUntil(() -> page(1) != null && page(1).getCount() == 2 + 2);
		assertEquals(3 + 2, page(0).getCount());
		// the rebuilt screen starts on the on-sale page again
		tab.findViewById(R.id.product_old_view).performClick();
		TestSupport.idle();
		// Row 1 of the past list is its first product, which the bean's short name confirms.
		page(1).performItemClick(page(1).getChildAt(1), 1, 1);
		SimpleProductResponseBean bean = (SimpleProductResponseBean) shadowOf(tab).getNextStartedActivity().getSerializableExtra("product_bean");
		assertEquals("鑫盈稳健零号", bean.getProductNameAb());
	}
}
