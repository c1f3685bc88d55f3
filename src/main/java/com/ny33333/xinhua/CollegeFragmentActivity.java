/*
 * Shows one college in four bottom tabs: introduction, images, specialties and certificate. The
 * College arrives as the "college" extra, is kept in a public field, and is handed only to the
 * introduction tab as a fragment argument. The tab host is held statically so that
 * changeTabHandler, which any code can message, can jump to the certificate tab. onDestroy clears
 * that reference only while it still belongs to the instance being destroyed.
 */
package com.ny33333.xinhua;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ny33333.xinhua.beans.College;
import com.ny33333.xinhua.fragment.CollegeCertificateFragment;
import com.ny33333.xinhua.fragment.CollegeImageFragment;
import com.ny33333.xinhua.fragment.CollegeIntroFragment;
import com.ny33333.xinhua.fragment.CollegeSpecialtyFragment;

@SuppressLint("ResourceAsColor") 
public class CollegeFragmentActivity extends FragmentActivity {
	
    /**
     * Static so the static changeTabHandler can reach it. It points at the most recently created
     * instance until that one is destroyed.
     */
    public static FragmentTabHost mTabHost;
    private FragmentTransaction ft;
    private String prevTab;
    public College college;
    
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bottom_tabs);
        
        Intent intent = getIntent();
        college = (College) intent.getSerializableExtra("college");
        
        // Overwrites the static reference, so the newest instance's tabs are the ones
        // changeTabHandler drives.
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        
        Bundle bundle = new Bundle();
        bundle.putSerializable("college", college);
        // Tab order matters: index 3 is the certificate tab that changeTabHandler selects, and the
        // position passed to customIndicator picks the matching icon.
        mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator(customIndicator("学院介绍",0)),CollegeIntroFragment.class, bundle);
        mTabHost.addTab(mTabHost.newTabSpec("book").setIndicator(customIndicator("学院图片",1)),CollegeImageFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("member").setIndicator(customIndicator("学院专业",2)),CollegeSpecialtyFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("setting").setIndicator(customIndicator("毕业证书",3)),CollegeCertificateFragment.class, null);
        prevTab="home";
        mTabHost.setCurrentTab(0);
    }
 
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Comparing with this instance's own view means that an older instance finishing after a
        // newer one was created leaves the newer reference in place.
        if (mTabHost == findViewById(android.R.id.tabhost)) {
            mTabHost = null;
        }
    }

    /**
     * Ignores the message contents; any message switches to tab index 3.
     */
    public static Handler changeTabHandler = new Handler() {
        public void handleMessage(Message msg) {
        	mTabHost.setCurrentTab(3);
        }
    };
    
    @SuppressLint("ResourceAsColor") 
    public View customIndicator(String label,int position){
    	View v = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
    	ImageView icon = (ImageView)v.findViewById(R.id.icon);
    	TextView title = (TextView)v.findViewById(R.id.title);
    	title.setText(label);
    	switch (position) {
		case 0:
			icon.setImageResource(R.drawable.btn_college_intro_selector);
			break;
		case 1:
			icon.setImageResource(R.drawable.btn_college_image_selector);
			break;
		case 2:
			icon.setImageResource(R.drawable.btn_college_specialty_selector);
			break;
		case 3:
			icon.setImageResource(R.drawable.btn_college_certificate_selector);
			break;
		default:
			break;
		}
    	return v;
    }
}
