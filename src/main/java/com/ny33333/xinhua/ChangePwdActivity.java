/*
 * Lets the user change their password. The submit button checks the network flag and the three
 * fields on the UI thread, stores the old and new passwords in fields, shows a spinner and starts
 * a worker thread. changePwdRun sends them to the Xinhua updatepwd action and then signals
 * handler, which hides the spinner and shows the server's info message. On status 1, the dialog's
 * confirm button toasts success and closes the screen; any other status shows an error dialog and
 * leaves the form open for another try.
 */
package com.ny33333.xinhua;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ny33333.xinhua.beans.PostData;
import com.ny33333.xinhua.model.Model;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePwdActivity extends MyActivity {

    protected ProgressDialog progressDialog;
    private Button submit;
    private EditText oldPassword,password,rePassword;
    /**
     * Written on the UI thread just before the worker starts, then read by changePwdRun; starting
     * the thread after the writes makes them visible to it.
     */
    private String oldPwd;
    private String pwd;

    Runnable changePwdRun = new Runnable(){
        @Override
        public void run() {
            // A new Model is built for each attempt with the network flag forced true, since the
            // click handler already refused to start without a network.
            mModel = new Model(ChangePwdActivity.this,true);
            mModel.select(new PostData().add("m", "Xinhua").add("a", "updatepwd").add("oldpwd", oldPwd).add("newpwd", pwd));
            // The message carries no data; handler reads the outcome from mModel, which this
            // thread has finished with by now.
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Created on the UI thread, so handleMessage runs there and may touch dialogs and views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            hideProgressDialog();
            // A result that arrives after the user left the screen has no window to show on.
            if (isFinishing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ChangePwdActivity.this);
            if(mModel.getStatus() == 1){
                builder.setTitle("温馨提示");
                builder.setMessage(mModel.getInfo());
                // Not cancelable, so the user has to press confirm, which is the only path that
                // closes the screen after success.
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.Confirm,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(ChangePwdActivity.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
                        ChangePwdActivity.this.finish();
                    }
                });
                builder.show();
            }else{
                builder.setTitle("错误");
                builder.setMessage(mModel.getInfo());
                // A null listener just dismisses the dialog, keeping the form for a retry.
                builder.setNegativeButton(R.string.Confirm, null);
                builder.show();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepwd_activity);
        setHeader("修改密码");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("数据加载中..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        oldPassword = (EditText) findViewById(R.id.oldPassword);
        oldPassword.requestFocus();
        // The keyboard is requested 300 ms later, after the layout is on screen, from the timer's
        // own thread, which then ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)ChangePwdActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(oldPassword, InputMethodManager.SHOW_FORCED);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
                timer.cancel();
            }
        }, 300);
        password = (EditText) findViewById(R.id.password);
        rePassword = (EditText) findViewById(R.id.rePassword);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if(!networkState){
                    Toast.makeText(ChangePwdActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                }else{
                    // Input is trimmed, so a field holding only spaces counts as empty. Checks run
                    // old, new, confirm, then match, and only the first failure is reported: old
                    // "a", new "123", confirm "124" gives the mismatch toast.
                    oldPwd = oldPassword.getText().toString().trim();
                    pwd = password.getText().toString().trim();
                    String rePwd = rePassword.getText().toString().trim();
                    if(oldPwd.length() == 0){
                        oldPassword.setFocusable(true);
                        Toast.makeText(ChangePwdActivity.this, "旧密码不能为空", Toast.LENGTH_LONG).show();
                    }else if(pwd.length() == 0 || pwd.equals("")){
                        password.setFocusable(true);
                        Toast.makeText(ChangePwdActivity.this, "新密码不能为空", Toast.LENGTH_LONG).show();
                    }else if(rePwd.length() == 0 || rePwd.equals("")){
                        rePassword.setFocusable(true);
                        Toast.makeText(ChangePwdActivity.this, "确认密码不能为空", Toast.LENGTH_LONG).show();
                    }else if(!pwd.equals(rePwd)){
                        rePassword.setFocusable(true);
                        Toast.makeText(ChangePwdActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
                    }else{
                        // The spinner is shown before the thread starts, so it is already up
                        // before handler can try to hide it.
                        showProgressDialog();
                        Thread t = new Thread(changePwdRun);
                        t.start();
                    }
                }
            }
        });
    }

    protected void showProgressDialog() {
        // The isShowing check keeps repeated calls from showing the dialog twice.
        if (progressDialog != null && !progressDialog.isShowing()) {
            // 防止窗体已经释放，但调用show()函数时出现“unable to add window”问题
            try {
                progressDialog.show();
            } catch (Exception e) {
                Log.e("xinhua", "WindowManager.BadTokenException");
            }
        }
    }

    protected void hideProgressDialog() {
        // Skips the dismiss when the dialog is already hidden, so a second call does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            // 防止窗体已经释放，但调用dismiss()函数时出现“unable to add window”问题
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.e("xinhua", "WindowManager.BadTokenException");
            }
        }
    }

    public void hideSystemKeyBoard() {
        InputMethodManager inputmanger;
        // peekDecorView returns null before the window's decor exists; then there is no window
        // token and nothing to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
