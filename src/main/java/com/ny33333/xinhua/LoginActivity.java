/*
 * Member login screen. A tapped button or a remembered username starts a login on a worker thread,
 * which stores its Model in loginModel and then signals handler. The handler closes the progress
 * dialog. On status 1 it toasts success and finishes the activity; otherwise it shows the server's
 * info text.
 */
package com.ny33333.xinhua;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ny33333.xinhua.model.Model;
import com.ny33333.xinhua.widget.ProDialog;

/**
 * 会员登录. 勾选"记住密码"时保存账号, 下次打开时自动登录
 */
public class LoginActivity extends MyActivity {

	private EditText username, password;
	private CheckBox remmber;
	private ProgressDialog progressDialog;
	private Model loginModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setHeader("会员登录");
		progressDialog = ProDialog.setProgressDialog(this);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		remmber = (CheckBox) findViewById(R.id.remmber);
		Button login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String user = username.getText().toString().trim();
				final String pwd = password.getText().toString().trim();
				// Both fields are trimmed first, so input of only spaces counts as empty and no
				// request is made.
				if (user.length() == 0 || pwd.length() == 0) {
					Toast.makeText(LoginActivity.this, "手机号和密码不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				// Read on the main thread before the worker starts, so the worker never touches
				// the view.
				final boolean remember = remmber.isChecked();
				progressDialog.show();
				new Thread(new Runnable() {
					public void run() {
						loginModel = login(user, pwd, remember);
						handler.sendEmptyMessage(0);
					}
				}).start();
			}
		});

		// 记住了账号: 自动登录
		if (sp.getString("username", "").length() > 0) {
			remmber.setChecked(true);
			progressDialog.show();
			new Thread(new Runnable() {
				public void run() {
					loginModel = autoLogin();
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (loginModel.getStatus() == 1) {
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(LoginActivity.this, loginModel.getInfo(), Toast.LENGTH_LONG).show();
			}
		}
	};
}
