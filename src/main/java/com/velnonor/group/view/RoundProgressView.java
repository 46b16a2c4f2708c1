/*
 * Paints a circular progress dial: a transparent outer disc, a grey ring with a progress arc over
 * it, a transparent centre disc, and text around a large percentage. Drawing uses a side equal to
 * the width, cut to the height and centred by mPaddingX when the view is wider than tall. The arc
 * comes from mProgress over mMax, while the number comes separately from mProgressText over mMax,
 * so both setters are needed to keep them in step.
 */
package com.velnonor.group.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 *
 *         带百分比显示的圆形进度条
 */
public class RoundProgressView extends View {
    private int mWidth;
    private int mHeight;

    private int mPaddingX;


    private int mOutRoundColor = Color.argb(0, 255, 255, 255); // 最外层圆颜色 透明
    private int mCenterRoundColor = Color.argb(0, 255, 255, 255); // 中间圆颜色 透明
    private int mProductFontColor = Color.argb(255 , 161 , 162 , 165);//产品收益文字颜色
    private int mClickLookColor = Color.argb(255,2,163,217);//点击查看详情文字颜色

    private int mProgressRoundColor = Color.argb(255, 222, 167, 0); // 进度条颜色
    private int mProgressRoundBgColor = Color.argb(255, 212, 225, 233); // 进度条灰色背景
    private int mProgressWidth = 20; // 进度条宽度

    private int mTextColor = Color.argb(255, 72, 51, 111);//利率的数值

    /**
     * Value shown as the percentage, read against mMax; it does not move the arc.
     */
    private double mProgressText;

    /**
     * Fraction of mMax for the arc; the default 0.5 of 1 sweeps 180 degrees.
     */
    private float mProgress = 0.5f; // 当前进度
    private float mMax = 1f; // 最大进度

    private Paint mPaint = new Paint();

    public RoundProgressView(Context context) {
        super(context);
        init();
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {

    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 取居中的正方形区域
        mWidth = getWidth();
        mHeight = getHeight();
        // Keeps the drawing in a square centred horizontally. mPaddingX is nonzero only while the
        // view is wider than tall.
        mPaddingX = 0;
        if (mWidth > mHeight) {
            mPaddingX = (mWidth - mHeight) / 2;
            mWidth = mHeight;
        }
        mPaint.setAntiAlias(true);

        // 绘制最外层的大圆
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mOutRoundColor);
        Rect rectOut = new Rect(mPaddingX + 0, 0, mWidth + mPaddingX, mHeight);
        RectF oval = new RectF(rectOut); // 用Rect即可
        // 绘制扇形
        canvas.drawArc(oval, 0, 360, true, mPaint);

        // Ring inset of one sixth of the side on each edge, so the ring's diameter is two thirds
        // of it. Example: a 600×300 view gives mPaddingX 150, side 300, r 50 and a ring box from
        // (200, 50) to (400, 250).
        int r = mWidth / 6;

        // 绘制进度条背景
        mPaint.setColor(mProgressRoundBgColor);
        mPaint.setStrokeWidth(mProgressWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        Rect rect = new Rect(mPaddingX + r, r, r * 5 + mPaddingX, r * 5);
        RectF oval1 = new RectF(rect); // 用Rect即可
        canvas.drawArc(oval1, 0, 360, false, mPaint);

        // The arc starts at 180 degrees, the left edge, and sweeps clockwise by mProgress * 360 /
        // mMax.
        mPaint.setColor(mProgressRoundColor);
        // 绘制进度条 扇形绘制
        canvas.drawArc(oval1, 180, mProgress * 360 / mMax, false, mPaint);

        // 绘制中间圆 r为其离最大圆边缘的距离
        r = mWidth / 4;
        // The centre disc is inset a quarter of the side, so its diameter is half the side.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCenterRoundColor);
        Rect rect2 = new Rect(mPaddingX + r, r, r * 3 + mPaddingX, r * 3);
        RectF oval2 = new RectF(rect2); // 用Rect即可
        canvas.drawArc(oval2, 0, 360, false, mPaint);

        // 重置画笔，开始绘制文字
        mPaint.reset();
        // The reset above also clears anti-aliasing and the ring's stroke settings; text uses only
        // what is set from here on.
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mProductFontColor);

        // 绘制 产品收益
        mPaint.setTextSize(dip2px(getContext(), 20));
        canvas.drawText("产品收益", mWidth / 2 + mPaddingX, mHeight / 3, mPaint); // text
        // 绘制进度百分比
        mPaint.setTextSize(dip2px(getContext(), 85)); // 大号字体
        // For the percentage below, mProgressText 0.123 with mMax 1 gives 12.3, rounded to "12".
        mPaint.setColor(mTextColor);
        // 转换成百分比
        String percent = Math.round(mProgressText * 100 / mMax) + "";
        // percent, mProgressText's percentage of mMax, is drawn and measured at this size to
        // place the "%".
        canvas.drawText(percent, mWidth / 2 + mPaddingX, mWidth * 3 / 5, mPaint); // text

        // 测量百分比
        float mw = mPaint.measureText(percent);
        // 绘制百分号
        mPaint.setTextSize(dip2px(getContext(), 25));
        // The smaller "%" sits 5 pixels past the number's right half-width, on a baseline at three
        // sevenths of the side, above the number's.
        canvas.drawText("%", mWidth / 2 + mPaddingX + mw / 2.0f + 5, mWidth * 3 / 7, mPaint);
        // 绘制 点击查看详情
        mPaint.setTextSize(dip2px(getContext(), 15));
        mPaint.setColor(mClickLookColor);
        canvas.drawText("点击查看详情",  mWidth/2 + mPaddingX, mWidth * 3/5 + mWidth/7, mPaint);
    }

    /**
     * Unlike the other setters it does not invalidate, so the new maximum shows on the next
     * redraw.
     */
    public void setMax(float max) {
        this.mMax = max;
    }

    public void setProgress(float progress) {
        this.mProgress = progress;
        invalidate();
    }

    public void setProgressText(double progressText) {
        this.mProgressText = progressText;
        invalidate();
    }

    public float getMax() {
        return mMax;
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * Converts dp to pixels by the display density, adding 0.5 so the cast rounds to nearest for
     * positive values; 85 dp at density 1.5 gives 128.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
