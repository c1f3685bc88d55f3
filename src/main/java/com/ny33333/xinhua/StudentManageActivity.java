/*
 * Shows the about layout with a student-management header and nothing else.
 */
package com.ny33333.xinhua;

import android.os.Bundle;

public class StudentManageActivity extends MyActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setHeader("学员管理");
	}
}
