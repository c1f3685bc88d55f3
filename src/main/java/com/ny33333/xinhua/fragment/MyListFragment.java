/*
 * Paged list fragment. init starts a fresh Model at page 1, and load fetches the next page on a
 * worker thread. handler then makes the model notify this observer on the main thread, and update
 * appends the page to result and refreshes the adapter. Pull to refresh calls init again.
 */
package com.ny33333.xinhua.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.ny33333.xinhua.R;
import com.ny33333.xinhua.model.Model;
import com.ny33333.xinhua.widget.MyRefreshListView;
import com.ny33333.xinhua.widget.ProDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 列表数据Fragment基类, 与MyListActivity相同: 下拉刷新从第1页重新读取, 滑到底且上一页已满时读取下一页
 */
public class MyListFragment extends MyFragment implements Observer {

	protected List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	protected BaseAdapter mAdapter;
	protected MyRefreshListView mListView;
	protected ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = (MyRefreshListView) mView.findViewById(R.id.mListView);
		mListView.setOnRefreshListener(new MyRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				init();
			}
		});
		mListView.setOnMoreListener(new MyRefreshListView.OnMoreListener() {
			@Override
			public void onMore() {
				// Fetches the next page only when the last one was full: with listRows 10, a page
				// of 10 loads page 2, and a page of 7 stops.
				if (mModel.getList().size() >= mModel.getListRows()) {
					load();
				}
			}
		});
		progressDialog = ProDialog.setProgressDialog(getActivity());
	}

	public void init() {
		result.clear();
		// A new Model starts its page count at zero, so the next load asks for page 1.
		mModel = new Model(getActivity(), networkState);
		mModel.addObserver(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		progressDialog.show();
		load();
	}

	private void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mModel.updateData(postData);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			// Notifying from here keeps update and the adapter change on the main thread, and the
			// list's refresh and load-more states are then cleared.
			mModel.update();
			mListView.onRefreshComplete();
			mListView.onMoreComplete();
		}
	};

	@Override
	public void update(Observable observable, Object data) {
		result.addAll(mModel.getList());
		mAdapter.notifyDataSetChanged();
	}
}
