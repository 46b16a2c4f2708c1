/*
 * Checks the assets screen after login. Six 3D card views show three card bitmaps, which the test
 * redraws with the activity's own getCardBitmap from the income reply. The line chart's marker
 * must show each month's income when that month's point is touched. The second test holds the
 * backend's monitor while it builds one paused screen and one destroyed screen. Their replies
 * therefore arrive only after both lifecycle changes.
 */
package com.velnonor.group.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.config.Global;
import com.velnonor.group.http.NetAide;
import com.velnonor.group.view.Image3DView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyAssetsActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.backend();
		TestSupport.login("zhangsan01", "123456");
	}

	@Test
	public void cardsShowTheThreeFiguresAndTheChartMarksEachMonthsIncome() throws Exception {
		final MyAssetsActivity activity = Robolectric.buildActivity(MyAssetsActivity.class).setup().get();
		final TextView year = (TextView) activity.findViewById(R.id.last_year_tv);
		TestSupport.waitUntil(() -> year.getText().length() > 0);
		// The year label filling in marks the reply as handled, and it shows the current year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "年", year.getText().toString());

		JSONObject income = new JSONObject(NetAide.getHttpData("incomes/income", Global.loginToken).message);
		String[][] cards = { { "累计收益", "totalIncome" }, { "本日收益", "todayIncome" }, { "总资产", "totalAmount" } };
		int[] ids = { R.id.myassets_3d_iv1, R.id.myassets_3d_iv2, R.id.myassets_3d_iv3, R.id.myassets_3d_iv4,
				R.id.myassets_3d_iv5, R.id.myassets_3d_iv6 };
		for (int i = 0; i < ids.length; i++) {
			Bitmap shown = ((BitmapDrawable) ((Image3DView) activity.findViewById(ids[i])).getDrawable()).getBitmap();
			// Six views cycle over three cards, so view i shows card i % 3; the first and fourth
			// ids share the first card.
			String[] card = cards[i % 3];
			// sameAs compares pixels, so each card must be drawn from the same label and the same
			// server value.
			assertTrue(card[0], shown.sameAs(activity.getCardBitmap(card[0], income.getString(card[1]))));
		}

		// a touch on each month's point puts that month's income into the marker
		View chart = activity.findViewById(R.id.chart1);
		String[] incomes = income.getString("incomeStr").split(",");
		// Point positions are rebuilt from the chart layout. The side offset is 12 dp and the
		// content width is the chart width minus 24 dp. The bottom is 12 dp plus 33 dp up from the
		// edge. The value range tops out at the largest income times 1.15.
		float d = activity.getResources().getDisplayMetrics().density, max = 0;
		for (String s : incomes) {
			max = Math.max(max, Float.parseFloat(s));
		}
		float left = 12 * d, width = chart.getWidth() - 24 * d, bottom = chart.getHeight() - 12 * d - 33 * d;
		TextView marker = (TextView) ((View) ReflectionHelpers.getField(chart, "mMarkerView")).findViewById(R.id.tvContent);
		for (int i = 0; i < incomes.length; i++) {
			// With n incomes, point i sits at left + i * width / n, so the first point lies on the
			// left edge.
			float x = left + i * width / incomes.length;
			// The income is scaled upward from the bottom against max * 1.15. The largest income
			// lands at 1/1.15 of the height between bottom and 12 dp.
			float y = bottom - Float.parseFloat(incomes[i]) / (max * 1.15f) * (bottom - 12 * d);
			long t = SystemClock.uptimeMillis();
			chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			// The marker shows the value with two decimals followed by the currency character.
			assertEquals(String.format("%.2f元", Float.parseFloat(incomes[i])), marker.getText().toString());
		}
		// one more point closes the line on the blank label after the last month
		LineData data = ReflectionHelpers.getField(chart, "mData");
		ArrayList<Entry> points = data.getDataSets().get(0).getYVals();
		// The last point's x index is the final x label, one after the last month.
		assertEquals(data.getXVals().size() - 1, points.get(points.size() - 1).getXIndex());
	}

	@Test
	public void repliesAfterAPauseOrAfterLeavingAreSafeAndTheCardsStay() throws Exception {
		ActivityController<MyAssetsActivity> paused, gone;
		synchronized (TestSupport.backend()) { // the replies wait until both screens are away
			// Both screens send their requests while the lock is held. One stays paused and the
			// other is fully destroyed before any reply can be handled.
			paused = Robolectric.buildActivity(MyAssetsActivity.class).setup().pause();
			gone = Robolectric.buildActivity(MyAssetsActivity.class).setup().pause().stop().destroy();
		}
		final TextView[] years = { (TextView) paused.get().findViewById(R.id.last_year_tv),
				(TextView) gone.get().findViewById(R.id.last_year_tv) };
		// Both year labels still fill in, so a reply reaching a paused or destroyed screen is
		// handled without a crash.
		TestSupport.waitUntil(() -> years[0].getText().length() > 0 && years[1].getText().length() > 0);
		paused.resume();
		Drawable card = ((Image3DView) paused.get().findViewById(R.id.myassets_3d_iv1)).getDrawable();
		// After resuming, the first card must still be a bitmap that has not been recycled.
		assertTrue(card instanceof BitmapDrawable && !((BitmapDrawable) card).getBitmap().isRecycled());
	}
}
