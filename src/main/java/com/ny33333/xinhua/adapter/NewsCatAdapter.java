/*
 * News category adapter that behaves exactly as SearchAdapter, passing every constructor argument
 * straight through.
 */
package com.ny33333.xinhua.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 资讯分类列表
 */
public class NewsCatAdapter extends SearchAdapter {

	public NewsCatAdapter(Context context, List<Map<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
