/*
 * Holds the left button, title and right button found in a view that includes the header layout;
 * each is null if its id is absent.
 */
package com.ny33333.xinhua.component;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ny33333.xinhua.R;

/**
 * 顶部菜单(layout header): 左按钮, 标题, 右按钮
 */
public class TopMenuHeader {
	public Button topMenuLeft;
	public TextView topMenuTitle;
	public Button topMenuRight;

	public TopMenuHeader(View view) {
		topMenuLeft = (Button) view.findViewById(R.id.top_menu_left);
		topMenuTitle = (TextView) view.findViewById(R.id.top_menu_title);
		topMenuRight = (Button) view.findViewById(R.id.top_menu_right);
	}
}
