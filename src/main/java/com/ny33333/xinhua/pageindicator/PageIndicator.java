package com.ny33333.xinhua.pageindicator;

import android.support.v4.view.ViewPager;

/**
 * 跟随ViewPager翻页的指示器
 */
public interface PageIndicator {
	void setViewPager(ViewPager view);
}
