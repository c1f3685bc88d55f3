/*
 * Base for list screens built on a MyRefreshListView. onCreate sets the layout from getContentView
 * and wires pull-to-refresh to init and scroll-to-end to loadMore. Subclasses then fill postData,
 * set mAdapter over result and call init. init clears result, builds a fresh Model observing this
 * activity, and sends LOAD to one background HandlerThread. That thread surrounds
 * mModel.updateData(postData) with LOADING and LOADED messages to the main-thread handler. On
 * LOADED the handler hides the progress views and calls mModel.update(), and update() appends the
 * model's list to result and refreshes the adapter.
 */
package com.ny33333.xinhua;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ny33333.xinhua.model.Model;
import com.ny33333.xinhua.widget.MyRefreshListView;
import com.ny33333.xinhua.widget.ProDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 列表数据Activity基类
 * 
 */
public class MyListActivity extends MyActivity implements AdapterView.OnItemClickListener,
        Observer {
    protected int firstItem;
    protected int lastItem;

    /**
     * Handed to the adapter by subclasses; init empties it and update() appends each loaded page.
     */
    protected List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    protected BaseAdapter mAdapter;

    // 自定义带滑动事件的ListView
    protected MyRefreshListView mListView;
    protected FrameLayout frameLayout;

    protected LinearLayout loading_footer;
    protected ProgressBar pbar;
    protected TextView loading;
    protected TextView nodata;
    protected MyHandler myHandler;
    protected int textViewPosition = -1;
    /**
     * LOAD shares the value 0 with ERROR without clashing, since LOAD goes only to the loader
     * thread's handler and the other codes go only to the main-thread handler.
     */
    final protected static int ERROR = 0, LOADED = 1, LOADING = 2, FULL = 3,
            LOAD = 0;
    /**
     * Set to 2 by loadMore and back to 1 on LOADED.
     */
    protected int mark = 1;
    protected ProgressDialog progressDialog;

    /**
     * False only during a pull refresh, so no progress dialog covers the list; the main handler
     * sets it back to true after every message.
     */
    protected boolean show_dialog = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default getContentView returns 0, so a subclass must override it with a layout that
        // holds R.id.mListView for getListView to find.
        setContentView(getContentView());
        mListView = getListView();
        mListView.setOnRefreshListener(new MyRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                show_dialog = false;
                init();
            }
        });
        mListView.setOnMoreListener(new MyRefreshListView.OnMoreListener() {
            @Override
            public void onMore() {
                Log.d("xinhua", "count: " + mModel.getCount());
                Log.d("xinhua", "page: " + mModel.getPage());
                Log.d("xinhua", "rows: " + mModel.getListRows());
                Log.d("xinhua", "listSize: " + mModel.getList().size());
                // More is requested only when the last page came back full. With 10 rows a page, a
                // 10-row page loads another, while 7 rows means the end was reached.
                if (mModel.getList().size() >= mModel.getListRows()) {
                    loadMore();
                }
            }
        });

        progressDialog = ProDialog.setProgressDialog(this);
    }

    /*
     * 显示view
     */
    public int getContentView() {
        return 0;
    }

    protected List<Map<String, Object>> changeListValue(
            List<Map<String, Object>> list) {
        return list;
    }

    /*
     * 初始化实例对象
     */
    public void init() {
        // Clearing first makes a refresh replace the rows instead of adding to them.
        result.clear();
        // Replaces mModel on every call, so the model a subclass built before init is not the one
        // that loads.
        createModel();
        if (show_dialog) {
            progressDialog.show();
        }
        // One loader thread a screen: a refresh reuses it, and onDestroy ends it.
        if (myHandler == null) {
            HandlerThread handlerThread = new HandlerThread("getData");
            handlerThread.start();
            myHandler = new MyHandler(handlerThread.getLooper());
        }
        // The main handler toggles pbar and loading, so both must exist before the LOADING message
        // arrives.
        loading_footer = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.loading_progress_bar, null);
        pbar = (ProgressBar) loading_footer.findViewById(R.id.mProgressBar);
        loading = (TextView) loading_footer.findViewById(R.id.loading);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // LOAD is handled on the loader thread, which keeps the request off the main thread.
        myHandler.sendEmptyMessage(LOAD);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myHandler != null) {
            // Quitting the looper ends the loader thread and drops any load still queued.
            myHandler.getLooper().quit();
        }
    }

    protected void createModel() {
        // 实例数据模型
        mModel = new Model(this, networkState);
        // 绑定该类到观察者
        mModel.addObserver(this);
    }

    /*
     * 获取XML文件中的ListView对象
     */
    protected MyRefreshListView getListView() {
        return (MyRefreshListView) findViewById(R.id.mListView);
    }

    /*
     * 实现Observer接口，当监听到model类中数据有变化时触发函数
     */
    @Override
    public void update(Observable observable, Object data) {
        // Rows accumulate across loadMore pages; only init clears them.
        result.addAll(mModel.getList());
        mAdapter.notifyDataSetChanged();
        Log.d("xinhua", "come to update");
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    protected class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (this) {
                switch (msg.what) {
                    case LOAD:
                        // LOADING is sent before the request so progress shows during it, and
                        // LOADED only after updateData returns, so the main thread reads complete
                        // data.
                        handler.sendEmptyMessage(LOADING);
                        mModel.updateData(postData);
                        handler.sendEmptyMessage(LOADED);
                        moreCompleted();
                        break;
                }
            }

        }
    };

    public void loadMore() {// 滑到底 分页
        mark = 2;
        // Sends LOAD with the same postData; myHandler stays null until init has run.
        myHandler.sendEmptyMessage(LOAD);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MyListActivity.ERROR:
                    Log.d("xinhua", "error,missing data");
                    break;
                case MyListActivity.LOADED:
                    mark = 1;
                    if (show_dialog) {
                        progressDialog.dismiss();
                    }
                    pbar.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                    mModel.update();
                    refreshCompleted();
                    break;
                case MyListActivity.LOADING:
                    if (show_dialog) {
                        progressDialog.show();
                    }
                    pbar.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.VISIBLE);
                    break;
                case FULL:
                    pbar.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                    Toast.makeText(MyListActivity.this,
                            getResources().getString(R.string.nodata),
                            Toast.LENGTH_LONG).show();
                    break;
            }
            // Any message except LOADING closes a showing dialog, including ERROR and FULL.
            if (progressDialog.isShowing() && msg.what != LOADING) {
                progressDialog.dismiss();
            }
            // After a pull refresh, the LOADING message already restores true, so later messages
            // and loads show the dialog again.
            show_dialog = true;
        }
    };

    protected void refreshCompleted() {
        show_dialog = true;
        // Stops the pull-to-refresh indicator once the data has been handed to the model.
        mListView.onRefreshComplete();
    }

    protected void moreCompleted() {
        mListView.onMoreComplete();
    }

}
