package com.velnonor.group.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BackgroudBitmapDisplayer;
import com.velnonor.group.R;
import com.velnonor.group.chart.ChartDrawing;
import com.velnonor.group.coverflow.ImageAdapter;
import com.velnonor.group.utils.ImageUtils;
import com.velnonor.group.view.JustifyTextView;
import com.velnonor.group.view.RoundProgressView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parts the code offers to callers that no screen reaches yet. */
@RunWith(RobolectricTestRunner.class)
public class OfferedPartsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static Bitmap draw(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Line chart: labels after "年" at x = 1..n, series in renderer order with points from x = 1. */
	@Test
	public void chartDrawingBuildsLineChart() throws Exception {
		ChartDrawing chart = new ChartDrawing(context);
		XYMultipleSeriesRenderer renderer = chart.getDemoRendererOfLine("月份", "收益", "收益曲线", 0.5, 3.5, 0, 100,
				new String[] { "2016年01月", "2016年02月", "2016年03月" });
		XYMultipleSeriesDataset dataset = chart.getDatasetOfLine(new ArrayList<Double>(Arrays.asList(10.0, 20.0)),
				new ArrayList<Double>(Arrays.asList(1.5, 2.5, 3.5)));
		assertSame(renderer, chart.getMultiRenderer());
		assertSame(dataset, chart.getDataset());
		assertEquals("{1.0=01月, 2.0=02月, 3.0=03月}", field(renderer, "xTextLabels").toString());
		List<?> renderers = (List<?>) field(renderer, "seriesRenderers");
		assertEquals(1, renderers.size());
		assertEquals(context.getResources().getColor(R.color.line_light_blue), field(renderers.get(0), "color"));
		List<?> series = (List<?>) field(dataset, "series");
		assertEquals("电量", field(series.get(0), "title"));
		assertEquals("收益", field(series.get(1), "title"));
		double[] last = (double[]) ((List<?>) field(series.get(1), "points")).get(2);
		assertEquals("[3.0, 3.5]", Arrays.toString(last));
	}

	/** Each cover is its item layout drawn into a bitmap twice as tall, the item in the middle. */
	@Test
	public void imageAdapterDrawsTheAssetsItems() {
		ImageAdapter adapter = new ImageAdapter(context, new String[] { "12.50", "10000.00", "356.80" });
		assertEquals(3, adapter.getCount());
		assertEquals(0.5f, adapter.getScale(false, -1), 0f);
		ImageView cover = (ImageView) adapter.getView(1, null, new Gallery(context));
		assertEquals(300, cover.getLayoutParams().width);
		Bitmap bitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		int h = bitmap.getHeight() / 2;
		assertTrue(rightmost(bitmap, h / 2, h * 3 / 2) >= 0);
		assertEquals(-1, rightmost(bitmap, 0, h / 2));
		assertEquals(-1, rightmost(bitmap, h * 3 / 2, h * 2));
	}

	/** Full lines are stretched to the right edge, the last line is not. */
	@Test
	public void justifyTextViewSpreadsFullLines() {
		JustifyTextView text = new JustifyTextView(context);
		text.setText("示例金融理财产品，稳健收益，安心之选。期限灵活，起投金额低，欢迎咨询客服。");
		Bitmap b = draw(text, 300, 200);
		int line = text.getLineHeight();
		int firstRight = rightmost(b, 0, line), lastRight = rightmost(b, line * 2, line * 3);
		assertTrue("first line ends at " + firstRight, firstRight > 285);
		assertTrue("last line ends at " + lastRight, lastRight > 0 && lastRight < 285);
	}

	private static int rightmost(Bitmap b, int top, int bottom) {
		for (int x = b.getWidth() - 1; x >= 0; x--) {
			for (int y = top; y < Math.min(bottom, b.getHeight()); y++) {
				if (Color.alpha(b.getPixel(x, y)) > 0) {
					return x;
				}
			}
		}
		return -1;
	}

	/** The progress arc starts at the left and sweeps clockwise over its share of the ring. */
	@Test
	public void roundProgressViewDrawsItsShare() {
		RoundProgressView round = new RoundProgressView(context);
		round.setMax(100);
		round.setProgress(25);
		round.setProgressText(6.5);
		Bitmap b = draw(round, 300, 300);
		// the ring runs 100 px around the centre; 25 % runs from the left (180°) up to the top (270°)
		assertEquals(Color.rgb(222, 167, 0), b.getPixel(79, 79) | 0xff000000);
		assertEquals(Color.rgb(212, 225, 233), b.getPixel(250, 150) | 0xff000000);
	}

	/** On a wide view the labels and the percentage of max sit on the ring's centre, the "%" just after it. */
	@Test
	public void roundProgressViewCentresItsPercentage() {
		RoundProgressView round = new RoundProgressView(context);
		round.setProgressText(0.08);
		Bitmap b = draw(round, 400, 300);
		List<int[]> label = runs(b, Color.rgb(161, 162, 165)), value = runs(b, Color.rgb(72, 51, 111));
		assertEquals(200, (label.get(0)[0] + label.get(label.size() - 1)[1]) / 2, 4);
		assertEquals(200, (value.get(0)[0] + value.get(0)[1]) / 2, 4); // "8"
		assertTrue(value.get(1)[0] - value.get(0)[1] < 12); // then "%"
	}

	/** The column runs [from, to] that hold the colour. */
	private static List<int[]> runs(Bitmap b, int color) {
		List<int[]> runs = new ArrayList<int[]>();
		for (int x = 0; x < b.getWidth(); x++) {
			boolean hit = false;
			for (int y = 0; y < b.getHeight() && !hit; y++) {
				hit = b.getPixel(x, y) == color;
			}
			if (hit && !runs.isEmpty() && runs.get(runs.size() - 1)[1] == x - 1) {
				runs.get(runs.size() - 1)[1] = x;
			} else if (hit) {
				runs.add(new int[] { x, x });
			}
		}
		return runs;
	}

	/** An asset opens as a stream; a missing one gives null. */
	@Test
	public void imageUtilsOpensAssets() throws Exception {
		InputStream in = ImageUtils.showAssetPic(context, "images/android-logo-mask.png");
		assertNotNull(BitmapFactory.decodeStream(in));
		in.close();
		assertNull(ImageUtils.showAssetPic(context, "images/none.png"));
	}

	/** The loaded bitmap becomes the view's background, the image itself stays. */
	@Test
	public void backgroundDisplayerSetsTheBackground() {
		ImageView view = new ImageView(context);
		view.setImageResource(R.drawable.company_img);
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		assertSame(bitmap, new BackgroudBitmapDisplayer(300).display(bitmap, view, LoadedFrom.NETWORK));
		assertSame(bitmap, ((BitmapDrawable) view.getBackground()).getBitmap());
		assertNotNull(view.getDrawable());
	}
}
