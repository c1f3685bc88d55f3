/*
 * Shows one news article chosen by the "newsId" extra. onCreate shows a progress dialog and starts
 * DataThread, which requests m=News with that id, turns the first row into a News, and messages
 * newsHandler with 1, or with 0 on failure. On 1 the handler calls init, which sets title and url
 * from the news and then runs the parent's init; on 0 it toasts the model's info.
 */
package com.ny33333.xinhua;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ny33333.xinhua.beans.News;
import com.ny33333.xinhua.beans.PostData;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.model.Model;

public class NewsShowActivity extends WebActivity {

	private String strEmail;
	private int flag;
	private AlertDialog downloadDialog;
	private AlertDialog sendEmailDialog;
	private News news;
	private int SENDING = 1;
	private int SENDED = 2;
	private static long lastClickTime=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String newsId = intent.getStringExtra("newsId");
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("数据加载中..");
		this.progressDialog.show();
		Thread thread = new Thread(new DataThread(newsId));
		thread.start();
		
	}

	@Override
	protected void init() {
		// Until news is loaded this does nothing, so an earlier call cannot load a page without a
		// url.
		if(news!=null){
			this.title = news.getTitle();
			url = Common.getHostName()+"News/show/ukey/YOUR_UKEY/id/"+news.getId();
			super.init();
		}	
	}

    class DataThread implements Runnable {
		String news_id = null;
		public DataThread(String news_id) {
			this.news_id = news_id;
		}
		
		@Override
		public void run() {
			mModel = new Model(NewsShowActivity.this, true);
			PostData postData = new PostData();
			mModel.select(postData.add("m", "News").add("id", news_id));
			// Success needs status 1 and at least one row.
			if(mModel.getStatus()==1 && mModel.getList().size()>0){
				news = (News) Common.MapToBean(mModel.getList().get(0), News.class);
				// news is assigned before the message is sent, so the handler sees it set.
				newsHandler.sendEmptyMessage(1);
			}else{
				newsHandler.sendEmptyMessage(0);
			}
		}
	}
    
    private Handler newsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed for both outcomes.
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			if(msg.what==1){
				init();
			}else{
				Toast.makeText(NewsShowActivity.this, mModel.getInfo(), Toast.LENGTH_LONG).show();
			}
		}
	};
	
}
