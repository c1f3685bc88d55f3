/*
 * Shows a fixed menu from IntroAdapter on its own inflated fragment_intro layout, and opens
 * WebActivity for a tapped row with a relative path and a title. The header hides its right
 * button, whose click handler is empty, and uses the logo as the left background.
 */
package com.ny33333.xinhua.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ny33333.xinhua.R;
import com.ny33333.xinhua.WebActivity;
import com.ny33333.xinhua.adapter.IntroAdapter;
import com.ny33333.xinhua.component.TopMenuHeader;

public class IntroFragment extends MyListFragment implements AdapterView.OnItemClickListener{


	private ListView main_list;
	private View v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_intro, null);
		TopMenuHeader topMenu = new TopMenuHeader(v);
		topMenu.topMenuTitle.setText("栏目全景");
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.logo);
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

			}
			
		});
		IntroAdapter adapter = new IntroAdapter(getActivity());
    	main_list = (ListView)v.findViewById(R.id.main_list);
    	main_list.setAdapter(adapter);
        main_list.setOnItemClickListener(this);
        return v;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this.getActivity(), WebActivity.class);
		// Each row maps to an id one above its position, so row 2 gives News/show/id/3; the path
		// goes under the "str" extra, not "url".
		String str =  "News/show/id/"+(position+1);
		intent.putExtra("str",str);
		intent.putExtra("title",getTitle(position));
		startActivity(intent);
	}	

	/**
	 * Positions 0 to 5 each have a fixed title; any other position gets an empty string.
	 */
	public String getTitle(int position){
		String title = "";
		switch (position) {
		case 0:
			title = "节目简介";
			break;
		case 1:
			title = "节目理念";
			break;
		case 2:
			title = "节目态度";
			break;
		case 3:
			title = "选手招募";
			break;
		case 4:
			title = "赛区设置";
			break;
		case 5:
			title = "节目构成";
			break;
		default:
			break;
		}
		return title;
	}
}
