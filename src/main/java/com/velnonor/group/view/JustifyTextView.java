/*
 * Draws a TextView's text justified by splitting it into lines itself and painting them into an
 * offscreen bitmap. splitLines measures each character against the width inside the compound
 * padding and fills three parallel lists: line strings, one width per character, and one gap per
 * line. onDraw walks them, spreading a wrapped line's leftover width between its characters and
 * drawing other lines whole, then copies the bitmap onto the canvas.
 */
package com.velnonor.group.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@RemoteViews.RemoteView
public class JustifyTextView extends TextView {
    /**
     * Takes the view's colour, size and typeface once in init, so later changes to those on the
     * view do not reach the measured or drawn glyphs.
     */
    private Paint mPaint;
    // 拆分后的文字
    private List<String> mLines = new ArrayList<String>();
    /**
     * One entry per line of mLines, in the same order: the gap added after each character, or 0
     * when the line is drawn as one string.
     */
    private List<Float> charWidtheSpace = new ArrayList<Float>();
    /**
     * One measured width per character of the text, newlines included; onDraw reads it through a
     * running index that must stay in step with mLines.
     */
    private List<Float> charWidthes = new ArrayList<Float>();
    private int mHeight;
    private boolean isInitHeight = false;
    private boolean isInitDraw = false;
    int heightMode;

    private Bitmap bitmap;
    private int textShowWidth;

    public JustifyTextView(Context context) {
        super(context);
        init();
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(this.getCurrentTextColor());
        mPaint.setTextSize(this.getTextSize());
        mPaint.setTypeface(getTypeface());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // Only the first layout computes the width and splits; later size changes go through
        // onSizeChanged.
        if(!isInitHeight){
            isInitHeight=true;
            textShowWidth = getWidth() - getCompoundPaddingRight()-getCompoundPaddingLeft();
            splitLines();
            isInitDraw =true;
        }
        super.onLayout(changed, left, top, right, bottom);
    }
    /**
     * Each break starts the next line at the breaking character, so a newline becomes the first
     * character of the following line and the line lengths sum to the text length.
     */
    private void splitLines() {
        mLines.clear();
        charWidthes.clear();
        charWidtheSpace.clear();
        float drawedWidth = 0;
        String text = getText().toString();
        if (null != text) {
            int len = text.length();
            int lineStart =0;
            char[] textCharArray = text.toCharArray();
            for (int i=0;i<textCharArray.length;i++) {
                float charWidth = mPaint.measureText(textCharArray, i, 1);
                charWidthes.add(charWidth);
                if(i==textCharArray.length-1){
                    mLines.add(text.substring(lineStart,Math.min(len, i+1)));
                    charWidtheSpace.add(0f);
                    lineStart=i;
                    drawedWidth=0;
                }else if(textCharArray[i] == '\n'){
                    mLines.add(text.substring(lineStart,Math.min(len, i)));
                    charWidtheSpace.add(0f);
                    lineStart=i;
                    drawedWidth=0;
                    // Skips the width addition, so a line that begins with a newline starts from
                    // zero width.
                    continue;
                }else{
                    // Wraps before character i once it no longer fits. Example: with textShowWidth
                    // 100 and characters 30 wide, three fit (90), the fourth finds only 10 left,
                    // so that line gets a gap of 10 / 3 ≈ 3.33 after each character.
                    if(textShowWidth-drawedWidth < charWidth){
                        String lineText =text.substring(lineStart, Math.min(len, i));
                        mLines.add(lineText);
                        lineStart=i;
                        // 将剩余宽度平均分配到本行的每个字符之间
                        if(lineStart != textCharArray.length-1 && textShowWidth-drawedWidth > 0){
                            charWidtheSpace.add(mLines.size()-1, (textShowWidth-drawedWidth)/lineText.length());
                        }else{
                            charWidtheSpace.add(0f);
                        }
                        drawedWidth=0;
                    }
                }
                drawedWidth+=charWidth;//将之前画过的字符长度加上 得到长度值
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = this.getBackground(); // 获取当前TextView控件的背景，如果设置了android:backgroud属性此处可不为null
        if (null != d) {
            d.draw(canvas);
        }
        canvas.save();
        if(isInitDraw){
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(),Bitmap.Config.ARGB_8888);
            Canvas c=new Canvas(bitmap);
            float y = getCompoundPaddingTop()/2;
            float x=0,charWidth=0;
            char[] drawCharArray;
            int index =0;
            for (int i = 0; i < mLines.size(); i++) {
                if(i==0){
                    y += getTextSize();
                }else{
                    y += getLineHeight();
                }
                // Lines whose baseline passes the view height are skipped; since y only grows,
                // every later line is skipped too.
                if(y<=mHeight){
                    if (charWidtheSpace.get(i) == 0) {  // 按整个字符串整行画图
                        c.drawText(mLines.get(i), 0 + getCompoundPaddingLeft(), y, mPaint);
                        // Moves the shared index past this line so the next justified line reads
                        // its own widths.
                        index+=mLines.get(i).length();
                    } else {                            // 按字符逐一输入画图
                        drawCharArray = mLines.get(i).toCharArray();
                        for(int j=0;j<drawCharArray.length;j++){
                            if(j==0){
                                x= getCompoundPaddingLeft();
                            }else{
                                x+=charWidth+charWidtheSpace.get(i);
                            }
                            charWidth=charWidthes.get(index++);
                            c.drawText(drawCharArray[j]+"", x, y, mPaint);
                        }
                    }
                }

            }
            isInitDraw=false;
        }

        canvas.drawBitmap(bitmap, 0,0, new Paint());
        canvas.restore();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Forces a repaint, but the lines stay as last split until update or a size change splits
        // them again.
        isInitDraw =true;
        invalidate();
    }

    /**
     * Splits again with the current text and width before repainting.
     */
    public void update(){
        splitLines();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h; // onDraw draws only the lines within the height
        textShowWidth = getWidth() - getCompoundPaddingRight()-getCompoundPaddingLeft();
        splitLines();
        isInitDraw =true;
        update();
    }
}
