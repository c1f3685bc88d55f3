/*
 * Feeds a list with the six fixed section titles in TITLES, each row showing the same logo beside
 * its title.
 */
package com.ny33333.xinhua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ny33333.xinhua.R;

/**
 * 栏目全景的六个固定栏目
 */
public class IntroAdapter extends BaseAdapter {
	private static final String[] TITLES = { "节目简介", "节目理念", "节目态度", "选手招募", "赛区设置", "节目构成" };
	private Context context;

	public IntroAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public Object getItem(int position) {
		return TITLES[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the rows never change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list has none to recycle; either way both views are set
		// again, so a recycled row never keeps an old title.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_intro, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.adapter_intro_img)).setImageResource(R.drawable.logo);
		((TextView) convertView.findViewById(R.id.adapter_intro_text1)).setText(TITLES[position]);
		return convertView;
	}
}
