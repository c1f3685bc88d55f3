/*
 * Lists the specialties of the college in the activity intent, showing each row's "sname", and
 * opens a web page for the tapped one. onCreate sets the query, model, observer and adapter before
 * calling init.
 */
package com.ny33333.xinhua.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ny33333.xinhua.R;
import com.ny33333.xinhua.WebActivity;
import com.ny33333.xinhua.adapter.SearchAdapter;
import com.ny33333.xinhua.beans.College;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.model.NewsModel;

public class CollegeSpecialtyFragment extends MyListFragment{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		College college = (College)getActivity().getIntent().getSerializableExtra("college");
		postData.add("m", "Specialty").add("college_id",college.getId());
		this.setHeader2("学院专业");
		
		mModel = new NewsModel(getActivity(),networkState);		
		mModel.addObserver(this);
		
		mAdapter = new SearchAdapter(getActivity(),
				result,
				R.layout.adapter_course_1,
				new String[]{"sname"},
				new int[]{R.id.adapter_text1});
		init();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions above 0 move down one before indexing result, so rows 0 and 1 both give the
		// first entry.
		if(position>0) position--;
		Intent intent = new Intent(this.getActivity(), WebActivity.class);
    
		intent.putExtra("title",result.get(position).get("sname").toString());
		// For id 12 this is Common.getHostName() followed by Specialty/show/id/12.
		intent.putExtra("url", Common.getHostName()+"Specialty/show/id/"+result.get(position).get("id").toString());
		startActivity(intent);
	}
	
}
