/*
 * Model for news lists, with no behavior of its own beyond the base class.
 */
package com.ny33333.xinhua.model;

import android.content.Context;

/**
 * 资讯类列表的数据模型
 */
public class NewsModel extends Model {

	public NewsModel(Context context, boolean networkState) {
		super(context, networkState);
	}
}
