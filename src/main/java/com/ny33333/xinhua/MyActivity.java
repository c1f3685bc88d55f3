/*
 * Base activity for the app's screens. onCreate hides the title bar and keyboard and, unless the
 * runtime class is named WebActivity, starts a one-off update check on a new thread. It also
 * records network state and screen size, opens the app's SharedPreferences with an editor, and
 * creates an empty PostData for subclasses to fill. The login helpers send credentials, or the
 * saved uid and token, through Model.select, put the first returned UserInfo into Session and keep
 * Base64-encoded values in preferences. The update thread leaves its result in checkUpdateModel
 * and then messages a Handler that shows the update dialog.
 */
package com.ny33333.xinhua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ny33333.xinhua.beans.PostData;
import com.ny33333.xinhua.beans.UserInfo;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.component.TopMenuHeader;
import com.ny33333.xinhua.model.Model;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.transform.Templates;

/**
 * 所有类的基类
 * 
 */
public class MyActivity extends Activity{

    /* 共享参数空间名 */
    protected SharedPreferences sp;

    /* 恢复用的修改器 */
    protected SharedPreferences.Editor editor;

    /* 模板 */
    protected Templates templates;

    /* 调用Model */
    protected Model mModel;

    /* 总管理类 */
    protected Session session;

    /* 数据收集器 */
    protected PostData postData;

    /* 是否是restart */
    protected boolean restart = false;

    /**
     * Filled from the default display in onCreate; if getMetrics throws, its width and height
     * fields keep their zero defaults.
     */
    protected DisplayMetrics dm;

    /* 获取屏幕信息用的 */
    protected int widthOfScreen = 0;
    /**
     * Copied from dm in onCreate, so both are 0 before that and whenever reading the metrics
     * failed.
     */
    protected int heightOfScreen = 0;

    /* 网络状态变量 */
    protected boolean networkState = false;

    /* 网络名称，如果为"wifi"的话就说明是wifi否则都处于非wifi状态 */
    protected String networkName = "";

    protected TopMenuHeader topMenu;

    /**
     * Written by the update thread and read later by checkUpdateHandler and by the dialog's update
     * button; it stays null until that thread has run.
     */
    private Model checkUpdateModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getSimpleName gives the runtime subclass's own name, so only a class named exactly
        // WebActivity skips the check; a subclass such as NewsShowActivity still runs it.
        if (!this.getClass().getSimpleName().equals("WebActivity")) {
            checkUpdate();
        }
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 每个页面都检测网络状态
        checkNetworkState();

        // 初始化版本统计
        uMengSetting();
        dm = new DisplayMetrics();
        try {
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        } catch (Exception e) {
            Log.d("xinhua", "get the Metrics Error!");
        }
        heightOfScreen = dm.heightPixels;
        widthOfScreen = dm.widthPixels;

        // sp and editor are null until this line, so autoLogin, login, getUserInfo and isWIFI must
        // not run before onCreate reaches it.
        sp = getSharedPreferences(Common.getSharedPreferencesFile(), MODE_PRIVATE);
        editor = sp.edit();
        // Subclasses add their request parameters to this object after super.onCreate;
        // MyListActivity's loader sends it on every load.
        postData = new PostData();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Nothing in this class sets it back to false.
        restart = true;
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();

        // editTextList holds every view passed to autoShowKeyBroad, duplicates included, so the
        // keyboard is hidden for each one before the screen leaves the foreground.
        if (editTextList != null && editTextList.size() > 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            for (EditText ed : editTextList) {
                imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
            }
        }

        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event of a press is handled; repeats from a held key fall through
        // and return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {

            String nowClass = this.getClass().getSimpleName();

            // These simple names mark the top-level screens, where back asks about leaving the app
            // instead of closing the page.
            if (nowClass.equals("HomeActivity")
                    || nowClass.equals("CouponListActivity")
                    || nowClass.equals("ActivitiesActivity")
                    || nowClass.equals("MyProfileActivity")
                    || nowClass.equals("MoreActivity")) {

                Common.exitDialog(this);
                return true;

            } else {
                // The screen is finished but false is still returned, so the key event is reported
                // as not consumed.
                finish();
            }

        }
        return false;
    }

    /*
     * 检测当前网络状态
     */
    public boolean checkNetworkState() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Reset on each call. It becomes "WIFI" only when the type name is exactly "WIFI", so a
        // mobile connection leaves it empty while networkState is still true.
        networkName = "";
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            if (mNetworkInfo.getTypeName().equals("WIFI")) {
                networkName = mNetworkInfo.getTypeName();
            }
            networkState = true;
        } else {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG)
                    .show();
            networkState = false;
            return false;
        }
        return true;
    }

    /*
     * 统计服务
     */
    public void uMengSetting() {
    }

    public Session getSession() {
        // The cast holds only when the application object is a Session; otherwise it throws
        // ClassCastException.
        return (Session) this.getApplication();
    }

    /* 自动弹出输入法的一个简单实现 */
    private List<EditText> editTextList;

    /**
     * The view is cast to EditText at the end, so passing any other view throws after the timer is
     * already scheduled. The keyboard calls run 300 ms later on the Timer's own thread.
     */
    public void autoShowKeyBroad(final View v) {
        v.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                timer.cancel();
            }
        }, 300);
        if (editTextList == null) {
            editTextList = new ArrayList<EditText>();
        }

        editTextList.add((EditText) v);
    }

    /*
     * view初始化,后退按钮
     */
    public View.OnClickListener back() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    /*
     * 网络情况对比
     */
    boolean isWIFI() {
        // Returns false only when a network is up, it is not WiFi, and the "photoOn" preference is
        // false. For example, mobile data with photoOn unset (default true) gives true. Being
        // offline also gives true, because checkNetworkState short-circuits, though it still shows
        // the offline toast.
        if (this.checkNetworkState()
                && !networkName.toUpperCase().equals("WIFI")
                && !sp.getBoolean("photoOn", true)) {
            Log.d("nimei", "当前网络状态：2/3G");
            return false;
        } else {
            Log.d("nimei", "当前网络状态：" + networkName + sp.getBoolean("photoOn", true));
            return true;
        }
    }

    /**
     * view初始化，除后退按钮(功能键)
     */
    protected void setHeader(String title) {
        // The left button finishes the screen through back(), and the right button is hidden.
        topMenu = new TopMenuHeader(this.getWindow().getDecorView());
        topMenu.topMenuTitle.setText(title);
        topMenu.topMenuRight.setVisibility(View.GONE);
        topMenu.topMenuLeft.setOnClickListener(back());
    }

    /**
     * Static, so one timestamp is shared by every activity in the process.
     */
    private static long lastClickTime = 0;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // lastClickTime moves only when a click is accepted: clicks at 0, 500 and 1000 ms return
        // false, true, false, since at 1000 the gap to 0 is not under 1000. A gap of 0 or less
        // also counts as a normal click.
        if (0 < timeD && timeD < 1000) { // 1000毫秒内算作是快速点击事件
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public Model autoLogin() {
        // Missing or empty saved credentials return null without any request.
        String username = sp.getString("username", "");
        String password = sp.getString("password", "");
        if (username == null || username.length() <= 0 || password == null
                || password.length() <= 0) {
            return null;
        }
        // These flag values match the ones used to encode the same keys in login, so decoding
        // reverses what was stored.
        username = new String(Base64.decode(username.getBytes(), 10086));
        password = new String(Base64.decode(password.getBytes(), 10010));

        return login(username, password, true);
    }

    public Model login(String username, String password, boolean autologin) {
        Model loginModel = new Model(this, true);
        loginModel.select(new PostData().add("m", "Xinhua").add("a", "login")
                .add("tel", username).add("password", password)
                .add("lastReadTime", sp.getString("lastReadTime", ""))
                .add("device_id", Common.getOpenUDID(this)));
        // Status 1 is taken as success. On any other status, or an empty result, nothing is
        // written to Session or preferences, and the model is still returned for its status and
        // info.
        if (loginModel.getStatus() == 1) {
            List<Map<String, Object>> data = loginModel.getList();
            List<Object> list = (List<Object>) Common.ListToBean(data, UserInfo.class);
            if (list != null && list.size() > 0) {
                Session.setUserInfo((UserInfo) list.get(0));
                // uid and token are saved encoded so getUserInfo can restore the session without
                // the password.
                if (Session.getUserInfo() != null) {
                    editor.putString(
                            "uid",
                            new String(Base64.encode(Session.getUserInfo()
                                    .getUid().getBytes(), 10086)));
                    editor.putString(
                            "token",
                            new String(Base64.encode(Session.getUserInfo()
                                    .getToken().getBytes(), 10010)));
                }

                // With autologin set, the credentials are kept for autoLogin, which itself passes
                // true, so each successful auto-login rewrites them. Without it, any saved pair is
                // removed.
                if (autologin) {
                    editor.putString("username",
                            new String(Base64.encode(username.getBytes(), 10086)));
                    editor.putString("password",
                            new String(Base64.encode(password.getBytes(), 10010)));
                } else {
                    editor.remove("username");
                    editor.remove("password");
                }

                // A single commit after all the puts writes the login state together.
                editor.commit();

            }
        }
        return loginModel;
    }

    public Model getUserInfo() {
        Model loginModel = null;
        String uid = sp.getString("uid", "");
        String token = sp.getString("token", "");
        // Returns null without a request when either saved value is missing.
        if (uid.equals("") || token.equals("")) {
            return loginModel;
        }
        uid = new String(Base64.decode(uid.getBytes(), 10086));
        token = new String(Base64.decode(token.getBytes(), 10010));
        loginModel = new Model(this, true);
        loginModel.select(new PostData().add("m", "Xinhua")
                .add("a", "getuserinfo").add("uid", uid).add("token", token)
                .add("lastReadTime", sp.getString("lastReadTime", ""))
                .add("device_id", Common.getOpenUDID(this)));
        if (loginModel.getStatus() == 1) {
            List<Map<String, Object>> data = loginModel.getList();
            List<Object> list = (List<Object>) Common.ListToBean(data, UserInfo.class);
            if (list != null && list.size() > 0) {
                Session.setUserInfo((UserInfo) list.get(0));

            } else {
                // A successful call with no user row drops the saved uid and token, so the next
                // call returns null early; a status other than 1 keeps them.
                editor.remove("uid");
                editor.remove("token");
                editor.commit();
            }
        }
        return loginModel;
    }

    /*
     * Runnable检查跟新
     */
    Runnable checkUpdateThread = new Runnable() {
        @Override
        public void run() {
            // Runs on the thread started by checkUpdate, so select works off the main thread.
            checkUpdateModel = new Model(MyActivity.this, true);
            checkUpdateModel.setAccessURL(Common.getPushHost());
            checkUpdateModel.select(new PostData()
                    .add("m", "Public")
                    .add("a", "checkUpdate")
                    .add("appkey", "YOUR_APP_KEY")
                    .add("versionCode",
                            Common.getVersionCode(MyActivity.this) + ""));
            // The handler was created while the activity was being constructed, so this message is
            // handled on that thread, where the dialog can be shown.
            checkUpdateHandler.sendEmptyMessage(0);
        }
    };

    /*
     * 检查更新
     */
    protected void checkUpdate() {

        if (Session.getAppUpdateState() == 1) {// 已经检测过版本，不再检测
            return;
        }

        // Every screen that reaches this point starts its own thread until the state becomes 1, so
        // screens opened before the first dialog may each run a check.
        Thread thread = new Thread(checkUpdateThread);
        thread.start();
    }

    private Handler checkUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // A screen already left gets no dialog; the next screen checks again.
            if (msg.what == 0 && !isFinishing() && checkUpdateModel.getStatus() == 1) {

                // Set before the dialog is built so that screens created afterwards return early
                // from checkUpdate.
                Session.setAppUpdateState(1);

                AlertDialog.Builder builder = new AlertDialog.Builder(MyActivity.this);
                builder.setTitle("版本有更新");
                builder.setMessage(checkUpdateModel.getInfo());
                builder.setPositiveButton("立即更新",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The "downurls" value of the response is opened by any app that
                                // handles the URI; if none can, startActivity throws and a toast
                                // is shown.
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(checkUpdateModel
                                                .get("downurls").toString()));

                                try {

                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(MyActivity.this, "下载失败，可能是因为没有安装浏览器", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                // The negative button only closes the dialog, and setCancelable(false) stops back
                // or an outside tap from closing it without a choice.
                builder.setNegativeButton("暂不更新", null);
                builder.setCancelable(false);
                builder.show();

            }

        }

    };
}
