/*
 * SimpleAdapter that binds map fields to views as usual, but loads image fields asynchronously,
 * appending imageSize to each image value before the request.
 */
package com.ny33333.xinhua.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 列表行: from中的字段填到to中的View, 图片字段加上尺寸后缀后异步加载
 */
public class SearchAdapter extends SimpleAdapter {
	private Context context;
	private String imageSize;
	/**
	 * One loader per adapter, shared by all of its rows.
	 */
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	public SearchAdapter(Context context, List<Map<String, Object>> data, int resource,
			String[] from, int[] to) {
		this(context, data, resource, from, to, "");
	}

	public SearchAdapter(Context context, List<Map<String, Object>> data, int resource,
			String[] from, int[] to, String imageSize) {
		super(context, data, resource, from, to);
		this.context = context;
		this.imageSize = imageSize;
	}

	@Override
	public void setViewImage(final ImageView v, String value) {
		// An empty value leaves the view untouched, and no request is made.
		if (value.length() == 0) {
			return;
		}
		imageLoader.loadDrawable(context, value + imageSize, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// A drawable with no intrinsic width is not shown, so the view keeps whatever
				// image it had.
				if (imageDrawable.getIntrinsicWidth() > 0) {
					v.setImageDrawable(imageDrawable);
				}
			}
		});
	}
}
