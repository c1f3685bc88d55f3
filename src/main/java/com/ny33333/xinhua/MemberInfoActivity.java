/*
 * Sets up a web-layout screen whose header reads personal information, and loads nothing else.
 */
package com.ny33333.xinhua;

import android.os.Bundle;

public class MemberInfoActivity extends MyActivity {	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
 		setHeader("个人信息");
	}
}
