/*
 * Lists Books entries of one category and opens a tapped entry in WebActivity. Both the header
 * title and the category come from the launching Intent. The request parameters, model, observer
 * and adapter are all set up before init() is called.
 */
package com.ny33333.xinhua;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ny33333.xinhua.adapter.SearchAdapter;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.component.TopMenuHeader;
import com.ny33333.xinhua.model.Model;

public class BooksActivity extends MyListActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TopMenuHeader topMenu = new TopMenuHeader(this.getWindow().getDecorView());
    	Intent intent = getIntent();
    	// Without a "title" extra, the header falls back to this default.
    	String title = "学员优惠";
    	if(intent.getStringExtra("title") != null){
    		title = intent.getStringExtra("title");
    	}
    	topMenu.topMenuTitle.setText(title);
    	topMenu.topMenuRight.setVisibility(View.GONE);
    	topMenu.topMenuLeft.setOnClickListener(back());
    	
    	postData.add("m", "Books");
    	// A missing cat_id extra selects category "1"; an extra of "5" sends cat_id=5 instead.
    	if(intent.getStringExtra("cat_id") == null){
    		postData.add("cat_id", "1");
    	}else{
    		postData.add("cat_id", intent.getStringExtra("cat_id"));
    	}
     	
     	mModel = new Model(this,networkState);
        mModel.addObserver(this);
		// Each row binds the image, name and created fields to the image view and the two text
		// views, in that order.
		mAdapter = new SearchAdapter(this, 
				result, 
				R.layout.adapter_news, 
				new String[]{"image", "name", "created"}, 
				new int[]{R.id.adapter_img, R.id.adapter_text1, R.id.adapter_text2}, 
				"!128x128"
		);
		
		init();
	}
	
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Positions 0 and 1 both map to result index 0; any later position n reads entry n-1.
        int i = position>0 ? position-1 : position;
		Intent intent = new Intent(this, WebActivity.class);
		String url = Common.getHostName()+"Books/show/id/"+result.get(i).get("id").toString();
		intent.putExtra("url", url);
		intent.putExtra("title", "优惠详情");
		startActivity(intent);
    }
     
    @Override
    public int getContentView(){
        return R.layout.fragment_news;
    }

}
