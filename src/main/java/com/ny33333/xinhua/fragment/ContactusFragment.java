/*
 * Lists contact entries by their "area" value, passing "!128x128" to the adapter unchanged, and
 * opens ContactusActivity for the tapped entry. The screen uses the fragment_news layout, returned
 * from getContentView.
 */
package com.ny33333.xinhua.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ny33333.xinhua.ContactusActivity;
import com.ny33333.xinhua.R;
import com.ny33333.xinhua.adapter.SearchAdapter;
import com.ny33333.xinhua.beans.Contactus;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.model.Model;

public class ContactusFragment extends MyListFragment {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		postData.add("m", "Contactus");
		this.setHeader("联系我们");
		mModel = new Model(getActivity(),networkState);		
		mModel.addObserver(this);
		mAdapter = new SearchAdapter(getActivity(),
				result,
				R.layout.adapter_contactus,
				new String[]{"area"},
				new int[]{R.id.adapter_text1},
				"!128x128");
		init();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 1 and up move down one before indexing result; position 0 stays.
		if(position>0)position--;
		Intent intent = new Intent(this.getActivity(), ContactusActivity.class);
		// The row map becomes a Contactus bean so the whole entry travels as one intent extra.
		Contactus cu = (Contactus)Common.MapToBean(result.get(position), Contactus.class);//Map解析赋值Bean
		intent.putExtra("contactus",cu);
		startActivity(intent);
	}
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_news;
	}

}
