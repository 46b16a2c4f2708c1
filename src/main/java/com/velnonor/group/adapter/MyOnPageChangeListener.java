/*
 * Tracks which of three ViewPager pages is selected and builds a horizontal TranslateAnimation
 * from the previous page's offset to the new one's. currIndex holds the last selected page and is
 * updated only after the animation is chosen, so each case can read where the indicator came from.
 */
package com.velnonor.group.adapter;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 我的投资ViewPager的页面改变监听器
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

	/**
	 * 偏移量
	 */
	private int offset = 0;
	/**
	 * 图片的宽度
	 */
	private int bmpW;
	/**
	 * 当前页卡对应的Tab高亮显示
	 */
	private int currIndex = 0;
	/**
	 *  一号页卡  偏移量
	 */
	private int one = offset*2 + bmpW;
	/**
	 *  二号页卡偏移量
	 */
	private int two = one*2;
	
	@Override
	public void onPageSelected(int arg0) {
		
		Animation animation = null;  //动画
		// Selecting the page that is already current leaves animation null, for example page 1
		// after page 1.
		switch (arg0) {
		//滑动到一号页卡
		case 0:
			if (currIndex == 1) { // 曾从二号页卡过来
				animation = new TranslateAnimation(one, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, 0, 0, 0);
			}
			break;
		 //滑动到二号页卡
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(offset, one, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
			}
			break;
		//滑动到三号页卡
		case 2:
			if (currIndex == 0) {
				animation = new TranslateAnimation(offset, two, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(one, two, 0, 0);
			}
			break;
		}
		// Must come after the switch, because the cases compare against the previous page.
		currIndex=arg0;
		if (animation != null) {
			animation.setFillAfter(true);   //动画结束后停在最后一帧
		}
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

}
