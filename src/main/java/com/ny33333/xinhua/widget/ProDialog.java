/*
 * Builds a spinner-style ProgressDialog with the loading message "数据加载中.." for the given context
 * and returns it unshown, so the caller shows and dismisses it.
 */
package com.ny33333.xinhua.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class ProDialog {

	public static ProgressDialog setProgressDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("数据加载中..");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return progressDialog;
	}
}
