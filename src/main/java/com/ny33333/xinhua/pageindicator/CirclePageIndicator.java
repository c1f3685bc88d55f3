/*
 * Draws one circle per page of the attached ViewPager, right-aligned, filling the current page's
 * circle and outlining the rest. A page listener keeps currentPage in step and redraws.
 */
package com.ny33333.xinhua.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 每页一个圆点, 当前页实心
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private ViewPager viewPager;
	private int currentPage;
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setColor(Color.WHITE);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		// The outline is 1dp wide, in pixels.
		strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		currentPage = view.getCurrentItem();
		view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a pager with an adapter is attached.
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		float radius = getHeight() / 4f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// Circles sit 3 radii apart, measured from the right edge: height 20 gives radius 5,
			// and with width 300 and 3 pages the centers are 255, 270 and 285.
			float cx = getWidth() - (count - i) * radius * 3;
			canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : strokePaint);
		}
	}
}
