/*
 * Robolectric tests for FinaceCounterActivity, using the products the backend serves. The activity
 * has a product spinner, a term spinner filled for each product, an amount field, and four text
 * views for rate, capital, interest and total. setUp and chooseProduct wait until the terms have
 * loaded and no worker of the activity is running, then idle the main looper, so no late reply can
 * overwrite a choice. The calculate helper types an amount, reads the rate, presses submit and
 * returns the four texts joined by spaces.
 */
package com.velnonor.group.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.activityclient.FinaceCounterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The finance calculator against the products of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FinanceCounterTest {

	/**
	 * The screen under test and its inputs, looked up again for each test in setUp.
	 */
	private FinaceCounterActivity calc;
	private Spinner products, terms;
	private EditText amount;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.backend();
		calc = Robolectric.buildActivity(FinaceCounterActivity.class).setup().get();
		products = (Spinner) calc.findViewById(R.id.rem_product);
		terms = (Spinner) calc.findViewById(R.id.time_limit);
		amount = (EditText) calc.findViewById(R.id.my_capital);
		// Polling waits for the first term list to arrive; idle then runs the work that reply
		// posted to the main thread.
		TestSupport.waitUntil(() -> terms.getAdapter() != null && noFetchRuns());
		TestSupport.idle();
	}

	/**
	 * Joins the items with spaces and trims the trailing one; an empty adapter gives "".
	 */
	private static String items(SpinnerAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(adapter.getItem(i)).append(' ');
		}
		return sb.toString().trim();
	}

	/** The first layout of the product list also asks for its terms: no reply may land after a choice. */
	private static boolean noFetchRuns() {
		return !TestSupport.workerRuns(FinaceCounterActivity.class);
	}

	private String text(int id) {
		return ((TextView) calc.findViewById(id)).getText().toString();
	}

	private void chooseProduct(int position, final String firstTerm) throws Exception {
		products.setSelection(position);
		// Matching the first term alone is not enough; the poll also waits until no fetch is still
		// running.
		TestSupport.waitUntil(() -> firstTerm.equals(terms.getAdapter().getItem(0)) && noFetchRuns());
		TestSupport.idle();
	}

	private void chooseTerm(int position) {
		terms.setSelection(position);
		TestSupport.idle();
	}

	/** Types the amount, calculates, and returns "rate capital interest total". */
	private String calculate(String capital) {
		amount.setText(capital);
		// The rate is read before the click because typing alone sets it; the assertion below
		// checks that submit leaves it unchanged.
		String typed = text(R.id.client_contentq);
		calc.findViewById(R.id.submit_button).performClick();
		assertEquals(typed, text(R.id.client_contentq));
		return typed + " " + text(R.id.my_capital_display) + " " + text(R.id.total_profit_display) + " " + text(R.id.total_all_profit);
	}

	@Test
	public void calculatesForTheChosenProductAndTermThenResets() throws Exception {
		assertEquals("鑫盈稳健一号 汇通贸易融资二号 安享银行理财三号", items(products.getAdapter()));
		assertEquals("3个月 6个月 12个月", items(terms.getAdapter()));
		assertEquals("请输入5万元以上金额", amount.getHint().toString());

		// 200000 at 7.0% over the first term, 3 months, gives 200000 × 0.07 × 3/12 = 3500.00, so
		// the total is 203500.00.
		assertEquals("7.0% 200000元 3500.00元 203500.00元", calculate("200000"));

		calc.findViewById(R.id.refresh_button).performClick();
		assertEquals("", amount.getText().toString());
		assertEquals("0元", text(R.id.my_capital_display));
		assertEquals("0元", text(R.id.total_profit_display));
		assertEquals("0元", text(R.id.total_all_profit));
		calc.findViewById(R.id.button_left).performClick();
		assertTrue(calc.isFinishing());
	}

	@Test
	public void amountTiersTermsAndMinimumAmounts() throws Exception {
		// Over 12 months the interest is the amount times the rate, so the tiers read 80000 at
		// 7.5% gives 6000 and 100000 at 8.0% gives 8000.
		chooseTerm(2); // 12个月
		assertEquals("7.5% 80000元 6000.00元 86000.00元", calculate("80000"));
		assertEquals("8.0% 100000元 8000.00元 108000.00元", calculate("100000"));
		assertEquals("8.2% 600000元 49200.00元 649200.00元", calculate("600000"));
		assertEquals("8.4% 1000000元 84000.00元 1084000.00元", calculate("1000000"));
		assertEquals("8.5% 3000000元 255000.00元 3255000.00元", calculate("3000000"));
		// below the minimum: no rate, and the 5万 product says so
		assertEquals("0.0% 30000元 0元 30000.00元", calculate("30000"));
		assertEquals("产品金额5万元起售", ShadowToast.getTextOfLatestToast());
		// The toast is reset so that the next check proves an empty amount raises its own toast.
		ShadowToast.reset();
		// An empty amount shows "0元" for capital, interest and total.
		assertEquals("0.0% 0元 0元 0元", calculate(""));
		assertEquals("产品金额5万元起售", ShadowToast.getTextOfLatestToast());

		// a product without the 5万 band: the hint and the toast ask for 10万
		chooseProduct(1, "6个月");
		assertEquals("6个月 18个月", items(terms.getAdapter()));
		assertEquals("请输入10万元以上金额", amount.getHint().toString());
		chooseTerm(1); // 18个月
		ShadowToast.reset();
		assertEquals("0.0% 80000元 0元 80000.00元", calculate("80000"));
		assertEquals("产品金额10万元起售", ShadowToast.getTextOfLatestToast());
		// 200000 at 8.6% over 18 months gives 200000 × 0.086 × 1.5 = 25800.00.
		assertEquals("8.6% 200000元 25800.00元 225800.00元", calculate("200000"));
	}

	@Test
	public void failedListAndNoDeadlinesAreToldOf() throws Exception {
		// With the backend stopped, loading the product list fails with the network toast; finally
		// calls backend() again for the steps below.
		TestSupport.backend().stop();
		try {
			Robolectric.buildActivity(FinaceCounterActivity.class).setup();
			TestSupport.waitUntil(() -> "网络断开连接，请检查后重试!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			TestSupport.backend();
		}
		// offline: no deadlines ever load, yet submit and typing still answer
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network a new screen loads no terms, and submit then asks for a term.
		shadowOf(cm).setActiveNetworkInfo(null);
		calc = Robolectric.buildActivity(FinaceCounterActivity.class).setup().get();
		calc.findViewById(R.id.submit_button).performClick();
		assertEquals("期限请输入期限", ShadowToast.getTextOfLatestToast());
		((EditText) calc.findViewById(R.id.my_capital)).setText("100000");
		// Typing an amount with no term still updates the rate text, to 0.0%.
		assertEquals("0.0%", text(R.id.client_contentq));
	}
}
