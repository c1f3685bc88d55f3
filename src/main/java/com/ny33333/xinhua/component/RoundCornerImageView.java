/*
 * ImageView that clips its drawing to a rounded rectangle with 8dp corners.
 */
package com.ny33333.xinhua.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundCornerImageView extends ImageView {
	private Path path = new Path();

	public RoundCornerImageView(Context context) {
		super(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Recomputed on each draw from the screen density, e.g. 16 px at density 2.
		float radius = 8 * getResources().getDisplayMetrics().density;
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		// Clipping before super.onDraw keeps the image inside the rounded shape; the path field is
		// reused and reset on each draw.
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
