/*
 * Supplies a gallery with three tiles, each a layout showing a label and one of the three strings
 * passed in, drawn to a bitmap and placed in an ImageView. getView builds a fresh view for each
 * position through createReflectedImages and sizes it to 300 by 300, without reusing convertView.
 */
package com.velnonor.group.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonor.group.R;
import com.velnonor.group.utils.Utils;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mArrays;

	public ImageAdapter(Context c,String[] arrays) {
		mContext = c;
		mArrays = arrays;
	}

	@Override
	public int getCount() {
		// Fixed at three, so the array given to the constructor needs at least three entries;
		// positions 0, 1 and 2 read entries 0, 1 and 2.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i = createReflectedImages(mContext,position);
		i.setLayoutParams(new Gallery.LayoutParams(300, 300));
		i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		((BitmapDrawable) i.getDrawable()).setAntiAlias(true);
		return i;
	}

	public float getScale(boolean focused, int offset) {
		// Halves for each step away from the centre: offset 0 gives 1, ±1 gives 0.5, ±2 gives
		// 0.25; focused is not used.
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

	public ImageView createReflectedImages(Context context,int position) {
		View bg_view = LayoutInflater.from(context).inflate(R.layout.activity_myassets_item, null);
		TextView top_tv = (TextView)bg_view.findViewById(R.id.top_tv);
		TextView center_tv = (TextView)bg_view.findViewById(R.id.center_tv);
		switch (position) {
		case 0:
			top_tv.setText("本日收益");
			center_tv.setText(mArrays[0]);
			break;
		case 1:
			top_tv.setText("总资产");
			center_tv.setText(mArrays[1]);
			break;
		case 2:
			top_tv.setText("累计收益");
			center_tv.setText(mArrays[2]);
			break;
		default:
			break;
		}
		// 将布局绘制为位图
		Bitmap originalImage = Utils.convertViewToBitmap(bg_view);
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		// 创建两倍高度的位图，原图绘制在纵向偏移一半高度处
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
				(height + height), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithReflection);
		// With a height of 100 the bitmap is 200 tall and the tile fills rows 50 to 149, leaving
		// transparent bands above and below.
		canvas.drawBitmap(originalImage, 0, height / 2, null);

		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(bitmapWithReflection);
		return imageView;
	}

}
