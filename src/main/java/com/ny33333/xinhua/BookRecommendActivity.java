/*
 * Lists member discount items from the Books module and opens a tapped one's detail page in
 * WebActivity. onCreate fills the inherited postData, model and adapter before calling init().
 * onItemClick builds the detail URL from the tapped row's id.
 */
package com.ny33333.xinhua;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ny33333.xinhua.adapter.SearchAdapter;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.model.Model;

public class BookRecommendActivity extends MyListActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHeader("学员优惠");
        
        postData.add("m", "Books");
        
        mModel = new Model(this,networkState);
        mModel.addObserver(this);
		mAdapter = new SearchAdapter(this, 
				result, 
				R.layout.adapter_books_1, 
				new String[]{"image", "name", "name_en"}, 
				new int[]{R.id.adapter_img, R.id.adapter_text1, R.id.adapter_text2},
                "!128x128"
		);
		
		init();
	}
	
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // List positions run one ahead of result, so row 3 reads result.get(2); position 0 falls
        // back to index 0.
        int i = position>0 ? position-1 : position;
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", "优惠详情");
		intent.putExtra("url", Common.getHostName()+"Books/show/id/"+result.get(i).get("id").toString());
		startActivity(intent);
    }
     
    @Override
    public int getContentView(){
        return R.layout.activity_bookrecommand;
    }

}
