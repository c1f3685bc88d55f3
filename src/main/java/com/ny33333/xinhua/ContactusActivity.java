/*
 * Opens one area's contact page in the web view, with the header and page address taken from the
 * Contactus passed as the "contactus" extra.
 */
package com.ny33333.xinhua;

import com.ny33333.xinhua.beans.Contactus;
import com.ny33333.xinhua.common.Common;

/**
 * 某地区的联系方式页面, extra "contactus"
 */
public class ContactusActivity extends WebActivity {

	@Override
	protected void init() {
		Contactus contactus = (Contactus) getIntent().getSerializableExtra("contactus");
		title = contactus.getArea();
		url = Common.getHostName() + "Contactus/show/id/" + contactus.getId();
		// Called last, so the header and the page load use the values just set.
		super.init();
	}
}
