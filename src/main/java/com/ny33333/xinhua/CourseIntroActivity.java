/*
 * Lists the courses returned for requests sent with m=Course, and opens a tapped course's detail
 * page in WebActivity.
 */
package com.ny33333.xinhua;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ny33333.xinhua.adapter.SearchAdapter;
import com.ny33333.xinhua.common.Common;

public class CourseIntroActivity extends MyListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("课程介绍");
		postData.add("m", "Course");
		mAdapter = new SearchAdapter(this, result, R.layout.adapter_course_1,
				new String[] { "title" }, new int[] { R.id.adapter_text1 });
		init();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Position 0 is the list's refresh header row, so data rows start at 1: position 3 reads
		// result index 2, and position 0 falls back to index 0.
		int i = position > 0 ? position - 1 : position;
		Intent intent = new Intent(this, WebActivity.class);
		// The detail address is the host root plus the row's id, and the row's title becomes the
		// page header.
		intent.putExtra("url", Common.getHostName() + "Course/show/id/" + result.get(i).get("id").toString());
		intent.putExtra("title", result.get(i).get("title").toString());
		startActivity(intent);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_college_list;
	}
}
