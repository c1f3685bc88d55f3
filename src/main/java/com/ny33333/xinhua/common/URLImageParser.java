/*
 * Html.ImageGetter that returns an empty placeholder drawable at once and fills it when the image
 * loads. It then resets the TextView's text, so the text lays out again with the image.
 */
package com.ny33333.xinhua.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.ny33333.xinhua.adapter.AsyncImageLoader;

/**
 * Html中的图片: 先返回空的占位图, 图片下载后放入占位图并重绘TextView
 */
public class URLImageParser implements Html.ImageGetter {
	private Context context;
	private TextView textView;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	public URLImageParser(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final LevelListDrawable holder = new LevelListDrawable();
		imageLoader.loadDrawable(context, source, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable.getIntrinsicWidth() > 0) {
					// The image goes in as level 1, and the bounds take its natural size; before
					// this the holder has no bounds, so it draws nothing.
					holder.addLevel(1, 1, imageDrawable);
					holder.setBounds(0, 0, imageDrawable.getIntrinsicWidth(),
							imageDrawable.getIntrinsicHeight());
					holder.setLevel(1);
					textView.setText(textView.getText());
				}
			}
		});
		return holder;
	}
}
