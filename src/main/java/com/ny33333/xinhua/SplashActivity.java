/*
 * Splash screen that waits for three events, a 3-second timer, the login request and the ad
 * request, before opening the home screen; sendMsg counts them and the third call posts to the
 * handler. If the app is already marked running, it skips the requests and opens home after one
 * second. Offline, the two request slots are filled at once, so only the timer remains.
 */
package com.ny33333.xinhua;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ny33333.xinhua.beans.Ad;
import com.ny33333.xinhua.beans.PostData;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.model.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SplashActivity extends MyActivity {

	private Model model,loginModel;
	private int status = 0;
	ArrayList<Ad> list;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		Session.setOpenUUID(Common.getOpenUDID(SplashActivity.this));
		if (Session.getIsRunning()) {
			handler.postDelayed(new OpenHome(), 1000);
		} else {
			handler.postDelayed(new SplashTimer(), 3000);
			if (networkState) {
				Thread t1 = new Thread(runLogin);
				t1.start();
				Thread t2 = new Thread(runAd);
				t2.start();
			} else {
				sendMsg();
				sendMsg();
			}
		}
	}
	
	/**
	 * Runs on the main thread; marks the app as running and initialised, then replaces the splash
	 * with the home screen using a fade.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(!Session.getIsRunning()) {
				Session.setIsRunning(true);
			}
			Session.setInitFinished(true);
			Intent intent = new Intent(SplashActivity.this,
					HomeFragmentActivity.class);
			SplashActivity.this.startActivity(intent);
			SplashActivity.this.finish();
			SplashActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	
	Runnable runAd=new Runnable(){
		public void run() {
			model = new Model(SplashActivity.this,networkState);
			model.select(new PostData().add("m","Ad"));
			if(model.getStatus()==1){
				Log.d("xinhua", "get success");
				List<Map<String, Object>> data = model.getList();           //解析数据， Java泛型
				// Converts each map row into an Ad bean before caching the list in Session; when
				// the status is not 1, Session's list is left untouched.
				List<Ad> adList = (List)Common.ListToBean(data, Ad.class);

				Session.setAdlist(adList);
			}
			Log.d("xinhua", "get statue finish");
			sendMsg();
		}
	};
	
	Runnable runLogin = new Runnable() {
		public void run() {
			loginModel = getUserInfo();
			sendMsg();
		}
	};
	
	/**
	 * 同步发送handler信息
	 */
	private synchronized void sendMsg() {
		// Synchronized because the timer and both worker threads call it; calls one and two raise
		// status from 0 to 1 to 2, and the third finds status 2 and sends the message.
		if (status < 2) {
			status++;
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	
	class OpenHome implements Runnable {
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }
	
	class SplashTimer implements Runnable {
        public void run() {
            sendMsg();
        }
    }
}
