/*
 * Lists news items of category 4 through NewsModel, binding image, title and creation time into
 * each row with 128x128 thumbnails, and opens NewsShowActivity with the tapped item's id.
 */
package com.ny33333.xinhua;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ny33333.xinhua.adapter.SearchAdapter;
import com.ny33333.xinhua.beans.News;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.model.NewsModel;

public class XinhuaIntroActivity extends MyListActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("公司介绍");
		
		postData.add("m","News").add("cat_id", "4");
		
		mModel = new NewsModel(this,networkState);
		mModel.addObserver(this);
		mAdapter = new SearchAdapter(this, result, R.layout.adapter_news,
				new String[]{"image", "title", "create_time"},
				new int[]{R.id.adapter_img, R.id.adapter_text1, R.id.adapter_text2}, "!128x128");

		init();
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Positions above 0 are moved down by one before reading result: position 3 reads index 2,
		// while positions 0 and 1 both read index 0.
		int i = position>0 ? position-1 : position;

		Intent intent = new Intent(this, NewsShowActivity.class);
		News news = (News)Common.MapToBean(result.get(i), News.class);
		intent.putExtra("newsId",news.getId());
		startActivity(intent);
	}

	@Override
	public int getContentView() {
		return R.layout.fragment_news;
	}
}
