/*
 * ViewPager that reports each selected page to a Handler as an empty message whose what is the
 * page index.
 */
package com.ny33333.xinhua.pageindicator;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 广告翻页: 每次翻页给changeTextHandler发一条消息(what为新页码), 用于更新广告标题
 */
public class AdViewPager extends ViewPager {

	public AdViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChangeTextHandler(final Handler handler) {
		// Each call adds another listener, so calling it twice sends two messages per page change.
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				handler.sendEmptyMessage(position);
			}
		});
	}
}
