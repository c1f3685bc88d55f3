/*
 * Shows one Books record passed as the serializable "books" extra. Its name becomes the title and
 * its created timestamp is formatted by Common.TimeStampDate. Its detail page is loaded from the
 * server into a WebView.
 */
package com.ny33333.xinhua;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.ny33333.xinhua.beans.Books;
import com.ny33333.xinhua.common.Common;

public class BooksShowActivity extends MyActivity {

    private TextView title;
    private TextView create_date;
    private WebView body;
    private AlertDialog mDialog;

	private Handler handler    = new Handler() 
    {  
        @Override
        public void handleMessage(Message msg) 
        {  
        	mDialog.dismiss();
        }  
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature has to be requested before setContentView; Android throws if
        // it is requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_news_show);

        Books books = (Books) getIntent().getSerializableExtra("books");
        setHeader("详细内容");
        title = (TextView)findViewById(R.id.activity_ns_title);
		title.setText(books.getName());
		title.invalidate();
		create_date = (TextView)findViewById(R.id.activity_ns_create_date);
		create_date.setText(Common.TimeStampDate(books.getCreated().toString(),null));
		body = (WebView)findViewById(R.id.activity_ns_body);
        // A transparent background lets the layout behind the WebView show through the loaded
        // page.
        body.setBackgroundColor(getResources().getColor(R.color.transparent));
		body.loadUrl(Common.getHostName()+"Books/show/id/"+books.getId());
    }
}
