/*
 * ListView with a text header row for pull-to-refresh and an end-of-list trigger for loading more.
 * Touch events decide a refresh and scroll events decide a load; each trigger stays blocked until
 * its complete method resets the flag.
 */
package com.ny33333.xinhua.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ny33333.xinhua.R;

/**
 * 带下拉刷新和滑到底加载更多的ListView. 第0行是头部(refresh_head), 所以数据行的position从1开始.
 */
public class MyRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnMoreListener {
		void onMore();
	}

	/* 下拉超过这个距离(dp)松手即刷新 */
	private static final int PULL_DISTANCE = 60;

	private TextView headView;
	private OnRefreshListener refreshListener;
	private OnMoreListener moreListener;
	private boolean refreshing = false;
	/**
	 * Volatile because onMoreComplete may be called from another thread.
	 */
	private volatile boolean loadingMore = false;
	/**
	 * -1 means the gesture did not start at the top of the list.
	 */
	private float startY = -1;

	public MyRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (TextView) LayoutInflater.from(context).inflate(R.layout.refresh_head, this, false);
		// Added as not selectable, so the header row cannot be selected like a data row.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnMoreListener(OnMoreListener moreListener) {
		this.moreListener = moreListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_UP:
				// The distance is in dp: 150 px down at density 2 is 75dp, over the 60dp limit, so
				// a refresh starts.
				float pulled = (ev.getY() - startY) / getResources().getDisplayMetrics().density;
				if (startY >= 0 && pulled > PULL_DISTANCE && !refreshing && refreshListener != null) {
					refreshing = true;
					headView.setText(R.string.pull_to_refresh_refreshing_label);
					refreshListener.onRefresh();
				}
				startY = -1;
				break;
		}
		// The event always reaches ListView, so normal scrolling goes on during a pull.
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		refreshing = false;
		headView.setText(R.string.pull_to_refresh_pull_label);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一行已显示, 且头部之外有数据
		if (firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() && !loadingMore && moreListener != null) {
			// Set before the callback, so further scroll events do nothing until onMoreComplete.
			loadingMore = true;
			moreListener.onMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/* 可在工作线程调用 */
	public void onMoreComplete() {
		loadingMore = false;
	}
}
