/*
 * Lists colleges from the College module and opens the tapped one in CollegeFragmentActivity. Rows
 * bind image, name and name_en to the image view and the two text views.
 */
package com.ny33333.xinhua;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ny33333.xinhua.adapter.SearchAdapter;
import com.ny33333.xinhua.beans.College;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.model.Model;

public class CollegeListActivity extends MyListActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHeader("成人教育");
        
        postData.add("m", "College");
        
        mModel = new Model(this,networkState);
        mModel.addObserver(this);
		mAdapter = new SearchAdapter(this, 
				result, 
				R.layout.adapter_college_list_1, 
				new String[]{"image","name","name_en"}, 
				new int[]{R.id.adapter_img, R.id.adapter_text1,R.id.adapter_text2}
                
		);
		
		init();
	}
 
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Row n reads result entry n-1, with position 0 clamped to 0.
        int i = position>0 ? position-1 : position;
		Intent intent = new Intent(this, CollegeFragmentActivity.class);
		// The row map is converted to a College bean and passed as the serializable "college"
		// extra, which CollegeFragmentActivity reads back under the same key.
		College college = (College) Common.MapToBean(result.get(i), College.class);
		intent.putExtra("college", college);
		startActivity(intent);
    }
    
    @Override
    public int getContentView(){
        return R.layout.activity_college_list;
    }
    
}
