/*
 * Main screen with four bottom tabs, each hosting a fragment; onCreate builds them and opens the
 * first tab. customIndicator builds each tab's indicator from one icon and one label.
 * logoutHandler switches back to tab 0 on any message it receives.
 */
package com.ny33333.xinhua;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ny33333.xinhua.fragment.BookFragment;
import com.ny33333.xinhua.fragment.HomeFragment;
import com.ny33333.xinhua.fragment.IntroFragment;
import com.ny33333.xinhua.fragment.MemberFragment;

/**
 * 首页: 底部四个标签 0首页 1会员 2栏目 3我的
 */
public class HomeFragmentActivity extends FragmentActivity {

	public FragmentTabHost mTabHost;

	/* 注销后回到首页标签 */
	public Handler logoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			mTabHost.setCurrentTab(0);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bottom_tabs);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup has to precede every addTab call, since tabs need the fragment manager and the
		// container id given here.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator(customIndicator("首页", R.drawable.btn_icon_home_selector)), HomeFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("book").setIndicator(customIndicator("会员", R.drawable.btn_icon_book_selector)), BookFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("more").setIndicator(customIndicator("栏目", R.drawable.btn_icon_more_selector)), IntroFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("member").setIndicator(customIndicator("我的", R.drawable.btn_icon_member_selector)), MemberFragment.class, null);
		mTabHost.setCurrentTab(0);
	}

	public View customIndicator(String label, int icon) {
		View v = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
		((ImageView) v.findViewById(R.id.icon)).setImageResource(icon);
		((TextView) v.findViewById(R.id.title)).setText(label);
		return v;
	}
}
