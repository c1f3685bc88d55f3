/*
 * Lists the user's inbox messages using the list machinery of MyListActivity. It records the
 * current read time, sets postData m=Message, and attaches a Model that this activity observes. It
 * also sets up an adapter that shows each message's title and create_time. Tapping a row opens
 * that message's page in WebActivity.
 */
package com.ny33333.xinhua;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.ny33333.xinhua.adapter.SearchAdapter;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.model.Model;

public class MessageActivity extends MyListActivity {
	String id;
	Button btn_msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		setHeader(intent.getStringExtra("title"));
		
		//记录查看信箱的时间(时间戳)
		editor.putString("lastReadTime", System.currentTimeMillis()+"");
		editor.commit();
		
		postData.add("m", "Message");
		mModel = new Model(this, networkState);
        mModel.addObserver(this);

		mAdapter = new SearchAdapter(this, result, R.layout.adapter_message, 
			new String[]{"title", "create_time"},
			new int[]{R.id.adapter_text1, R.id.adapter_text2});
		init();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int i = 0;
		// Positions above 0 are shifted down by one; for example, tapping position 3 opens result
		// index 2, while positions 0 and 1 both map to index 0.
		if (position > 0) {
			i = position - 1;
		} else {
			i = position;
		}
		
		Intent intent = new Intent(this, WebActivity.class);
		String str = Common.getHostName()+ "Message/show/id/"
		+ result.get(i).get("id").toString();
		intent.putExtra("url", str);
		intent.putExtra("title", "消息详情");
		startActivity(intent);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_message;
	}
}
