/*
 * Drives ProductDetailsActivity under Robolectric against the backend from TestSupport.backend().
 * The screen is reached either through the intent that a click on an on-sale row of the products
 * tab starts, or with a bean converted from JSON. open() builds the activity and blocks until both
 * the product name and the ad message have arrived, so every assertion sees a loaded screen. The
 * tests check the detail fields, the rate table, the three info pages, the login-gated call
 * dialog, the share sheet and the toast for an unknown product. setUp resets TestSupport before
 * starting the backend, so every test begins the same way.
 */
package com.velnonor.group.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.activitygroup.MainActivityGroup;
import com.velnonor.group.activitygroup.MyCenterActivity;
import com.velnonor.group.activitygroup.ProductActivity;
import com.velnonor.group.homepage.ProductACSActivity;
import com.velnonor.group.homepage.ProductDetailsActivity;
import com.velnonor.group.utils.ConvertUtil;
import com.velnonor.group.utils.PreferencesUtils;
import com.torrorio.service.responseBean.SimpleProductResponseBean;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Product detail, reached from a products tab row or with a full product, and its pages. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.backend();
	}

	/** The intent that a click on row 1 of the on-sale list starts. */
	private static Intent rowIntent() throws Exception {
		// The intent comes from the real tab rather than being built by hand, so its extras are
		// exactly what ProductActivity puts on a row click.
		MainActivityGroup group = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		group.findViewById(R.id.tab_item_product).performClick();
		final ProductActivity tab = (ProductActivity) group.getLocalActivityManager().getActivity("ProductActivity");
		// The list is a private field of ProductActivity read by reflection, so this string has to
		// follow any rename of that field.
		final ListView onSale = ReflectionHelpers.getField(tab, "product_now_scrollListView");
		// Loading is asynchronous. An adapter count above 2 means the pull header, the footer and
		// at least one product row are present, so the wait has to come before the click.
		TestSupport.waitUntil(() -> onSale.getCount() > 2);
		// idle() runs the work queued by the load before a child view is fetched for the click.
		TestSupport.idle();
		// Position 1 is the first product, because position 0 is the pull-to-refresh header.
		onSale.performItemClick(onSale.getChildAt(1), 1, 1);
		return shadowOf(tab).getNextStartedActivity();
	}

	/**
	 * It waits for two separate results, the product name and the visible ad message. Waiting on
	 * the name alone would let the ad assertion race its own request.
	 */
	private static ActivityController<ProductDetailsActivity> open(Intent intent) throws Exception {
		ActivityController<ProductDetailsActivity> c = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup();
		final ProductDetailsActivity d = c.get();
		TestSupport.waitUntil(() -> text(d, R.id.product_details_prod_tv).length() > 0
				&& d.findViewById(R.id.product_ad_msg).getVisibility() == View.VISIBLE);
		TestSupport.idle();
		return c;
	}

	/**
	 * The cast is unchecked, so an id that is not a TextView throws ClassCastException.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheProductOfAListRowAndOpensItsPictures() throws Exception {
		ProductDetailsActivity d = open(rowIntent()).get();
		assertEquals("鑫盈稳健一号", text(d, R.id.product_details_prod_tv));
		assertEquals("规模5000万元，期限3至12个月", text(d, R.id.product_details_scale));
		assertEquals("固定收益类", text(d, R.id.product_details_type));
		assertEquals("优先收益权", text(d, R.id.product_details_bank));
		assertEquals("按月付息", text(d, R.id.product_details_investment));
		assertEquals("到期可申请续存3个月", text(d, R.id.product_details_extended));
		assertEquals("备注:5万元起投，按月付息，到期还本。", text(d, R.id.product_details_remark));
		assertEquals(View.VISIBLE, d.findViewById(R.id.product_detail_iv).getVisibility());
		assertEquals("新用户注册即送100积分，积分可兑换精美礼品", text(d, R.id.product_ad_msg));
		// TestSupport.texts puts a newline after each text. Columns are months and rows are amount
		// bands, so column 0 holds the five band rates for 3个月.
		assertEquals("3个月\n6个月\n12个月\n", TestSupport.texts(d.findViewById(R.id.product_month_layout)));
		View firstColumn = ((ViewGroup) d.findViewById(R.id.product_amount_left_layout)).getChildAt(0);
		assertEquals("6.5%\n7.0%\n7.3%\n7.6%\n8.0%\n", TestSupport.texts(firstColumn));

		// The three arrays are parallel: index i pairs a button with the title and the picture
		// file that its page intent must carry.
		int[] pages = { R.id.home_page_product_advantage, R.id.home_page_product_contrast, R.id.home_page_product_safe };
		String[] titles = { "产品优势", "产品对比", "安全保障" };
		String[] pictures = { "p101_advantage.png", "p101_comparison.png", "p101_security.png" };
		for (int i = 0; i < pages.length; i++) {
			d.findViewById(pages[i]).performClick();
			Intent page = shadowOf(d).getNextStartedActivity();
			assertEquals(ProductACSActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(titles[i], page.getStringExtra("product_title"));
			// Only the ending is compared, so the check does not depend on the host part of the
			// picture URL.
			assertTrue(page.getStringExtra("product_bundle").endsWith("/images/" + pictures[i]));
			// Only the first page is actually opened; the other two only have their intents
			// checked.
			if (i == 0) {
				ActivityController<ProductACSActivity> pc = Robolectric.buildActivity(ProductACSActivity.class, page).setup();
				ProductACSActivity acs = pc.get();
				assertEquals("产品优势", text(acs, R.id.titletext));
				ImageView picture = (ImageView) acs.findViewById(R.id.product_pic);
				assertEquals(View.VISIBLE, picture.getVisibility());
				Bitmap loaded = ((BitmapDrawable) picture.getDrawable()).getBitmap();
				assertEquals(160, loaded.getWidth());
				pc.pause().resume(); // the picture outlasts a pause
				assertFalse(loaded.isRecycled());
				// The left title button finishes the page.
				acs.findViewById(R.id.button_left).performClick();
				assertTrue(acs.isFinishing());
			}
		}
	}

	@Test
	public void callAsksForLoginFirstThenDialsTheSalesContactOrTheServiceNumber() throws Exception {
		ActivityController<ProductDetailsActivity> c = open(rowIntent());
		ProductDetailsActivity d = c.get();
		// Without a login, the call button sends the user to MyCenterActivity and sets the static
		// isProduct flag, which puts the mine screen into product mode.
		d.findViewById(R.id.product_details_call).performClick();
		Intent mine = shadowOf(d).getNextStartedActivity();
		assertEquals(MyCenterActivity.class.getName(), mine.getComponent().getClassName());
		assertTrue((Boolean) ReflectionHelpers.getStaticField(BaseActivity.class, "isProduct"));

		// the mine screen in product mode: a back arrow, and a login there returns to the detail
		c.pause();
		final MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class, mine).setup().get();
		ImageView back = (ImageView) center.findViewById(R.id.button_left);
		assertEquals(R.drawable.selector_top_back, shadowOf(back.getDrawable()).getCreatedFromResId());
		((TextView) center.findViewById(R.id.et_username)).setText("zhangsan01");
		((TextView) center.findViewById(R.id.et_pwd)).setText("123456");
		center.findViewById(R.id.btn_login).performClick();
		// Login is asynchronous; the mine screen finishing is the sign that it succeeded.
		TestSupport.waitUntil(() -> center.isFinishing());
		c.resume();
		// By the time the detail resumes, the flag must be cleared again so product mode does not
		// carry into later mine screens.
		assertFalse((Boolean) ReflectionHelpers.getStaticField(BaseActivity.class, "isProduct"));
		d.findViewById(R.id.product_details_call).performClick();
		// Once logged in, the same button shows a dialog instead. With no sales contact stored,
		// the dialog shows the service name and number.
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(call.isShowing());
		assertEquals("客服", text(call, R.id.call_dialog_name_tv));
		assertEquals("4000-000-000", text(call, R.id.call_dialog_phone_tv));
		call.findViewById(R.id.dialog_call_confirm_bt).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// The dashes are removed before dialling, so 4000-000-000 becomes tel:4000000000.
		assertEquals("tel:4000000000", dial.getData().toString());
		call.findViewById(R.id.dialog_call_cancel_bt).performClick();
		assertFalse(call.isShowing());

		// A stored SALE_NAME and SALE_PHONE replace the service line, and a number without dashes
		// is dialled unchanged.
		PreferencesUtils.putString(d, "SALE_NAME", "王经理");
		PreferencesUtils.putString(d, "SALE_PHONE", "13700137000");
		d.findViewById(R.id.product_details_call).performClick();
		call = ShadowDialog.getLatestDialog();
		assertEquals("王经理", text(call, R.id.call_dialog_name_tv));
		assertEquals("13700137000", text(call, R.id.call_dialog_phone_tv));
		call.findViewById(R.id.dialog_call_confirm_bt).performClick();
		assertEquals("tel:13700137000", shadowOf(d).getNextStartedActivity().getData().toString());
	}

	/**
	 * Dialog is not an Activity, so it needs its own overload of text().
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void sharesASnapshotOfThePage() throws Exception {
		ProductDetailsActivity d = open(rowIntent()).get();
		// button_right opens the share sheet as a PopupWindow, which is found through the
		// application's shadow rather than the activity's.
		d.findViewById(R.id.button_right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View sheet = popup.getContentView();
		sheet.findViewById(R.id.share_btn_sinaweibo).performClick();
		assertEquals("SinaWeibo", Platform.LAST_PLATFORM);
		assertEquals("产品详情", Platform.LAST_SHARED.getText());
		// Platform keeps the latest share in LAST_SHARED and LAST_PLATFORM. The image path has to
		// name a non-empty written file, the snapshot of the page.
		String snapshot = Platform.LAST_SHARED.imagePath;
		assertTrue(new File(snapshot).length() > 0);
		sheet.findViewById(R.id.share_btn_wechat).performClick();
		assertEquals("Wechat", Platform.LAST_PLATFORM);
		// The same file path is handed to every platform.
		assertEquals(snapshot, Platform.LAST_SHARED.imagePath);
		sheet.findViewById(R.id.share_btn_wechatmoments).performClick();
		assertEquals("WechatMoments", Platform.LAST_PLATFORM);
		// Cancel dismisses the sheet.
		sheet.findViewById(R.id.share_btn_cancel).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void fullProductFromHomeSortsMonthsAndMarksEmptyBands() throws Exception {
		// as the stand-in sends it: rates as two-decimal text, "0.00" where a band has no rate
		JSONObject jo = new JSONObject("{productID:9, productName:'测试计划', productNameAb:'测试',"
				+ "productStatus:'1', productSize:'', custodianBank:'', productType:'银行理财', investObject:'', remarks:'无',"
				+ "capitalInvestment:'', repaymentSource:'', riskControl:'', extendedObject:'无', productAdvantage:'',"
				+ "productComparison:'', securityGuarantees:'', subscriptionAmount:100000, annualRevenue:8, recommend:0,"
				+ "settlementType:'到期还本付息', description:'', feature:'普通', deadlineList:["
				+ "{deadLine:'12个月', rate5M10:'0.00', rate10M50:'8.00', rate50M100:'0.00', rate100M300:'8.40', rateM300:'8.50'},"
				+ "{deadLine:'3个月', rate5M10:'6.50', rate10M50:'7.00', rate50M100:'7.30', rate100M300:'7.60', rateM300:'8.00'}]}");
		// DETAIL_FLAG with a full bean opens the screen without any list row behind it; on this
		// path product_detail_iv is GONE, unlike on the row path.
		Intent intent = new Intent().putExtra("product_flag", "DETAIL_FLAG")
				.putExtra("product_bean", ConvertUtil.convertJsonToProductBean(jo));
		ProductDetailsActivity d = open(intent).get();
		assertEquals(View.GONE, d.findViewById(R.id.product_detail_iv).getVisibility());
		// The JSON lists 12个月 before 3个月, yet the months come out ascending.
		assertEquals("3个月\n12个月\n", TestSupport.texts(d.findViewById(R.id.product_month_layout)));
		// Each column holds one month's rates, one row per band from rate5M10 to rateM300. Rate
		// text is shown with one decimal, so 8.40 becomes 8.4%.
		ViewGroup columns = (ViewGroup) d.findViewById(R.id.product_amount_left_layout);
		assertEquals("6.5%\n7.0%\n7.3%\n7.6%\n8.0%\n", TestSupport.texts(columns.getChildAt(0)));
		// only the 5万–10万 band shows "--" for no rate
		assertEquals("--\n8.0%\n0.0%\n8.4%\n8.5%\n", TestSupport.texts(columns.getChildAt(1)));
	}

	@Test
	public void unknownProductShowsTheServerMessage() throws Exception {
		SimpleProductResponseBean bean = new SimpleProductResponseBean();
		bean.setProductName("没有的产品");
		bean.setProductStatus("1");
		bean.setRecommend(0);
		// The name is one the backend does not know, and no product_flag is set.
		Robolectric.buildActivity(ProductDetailsActivity.class, new Intent().putExtra("product_bean", bean)).setup();
		// The toast carrying the server's message is the only outcome checked. It is waited for
		// because the request runs asynchronously.
		TestSupport.waitUntil(() -> "没有找到该产品".equals(ShadowToast.getTextOfLatestToast()));
	}
}
