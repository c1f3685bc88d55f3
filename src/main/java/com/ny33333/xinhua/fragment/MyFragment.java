/*
 * Base fragment that collects shared state when created: the application Session, network state,
 * screen size, a preferences editor and an empty PostData. It inflates its layout once in
 * onCreate, from getContentView, and onCreateView returns that same view each time, first
 * detaching it from any earlier parent. Subclasses override getContentView for their layout and
 * call setHeader or setHeader2 to set up the top bar, the latter with a left button that finishes
 * the activity.
 */
package com.ny33333.xinhua.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ny33333.xinhua.R;
import com.ny33333.xinhua.Session;
import com.ny33333.xinhua.beans.PostData;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.component.TopMenuHeader;
import com.ny33333.xinhua.model.Model;

public class MyFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	protected Context mContext ;
	protected Model mModel;
	
	protected DisplayMetrics dm;
	protected boolean restart = false;
	protected int widthOfScreen = 0;
	protected int heightOfScreen = 0;

	
	/**
	 * Set by checkNetworkState; networkName is only filled in for a WIFI connection and otherwise
	 * stays "".
	 */
	protected boolean networkState = false;
	protected String networkName = "";
	
	protected PostData postData;
	
	protected View mView;
	
	protected  Session session;
	protected SharedPreferences sp; 
	protected SharedPreferences.Editor editor; 

	/**
	 * False until the first onCreateView, which only sets it.
	 */
	protected boolean isOnCreateView = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	// The cast requires the app's Application class to be Session.
    	session = (Session) getActivity().getApplication();
    	checkNetworkState();
    	dm = new  DisplayMetrics(); 
		try{
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);     
		}catch(Exception e){
			Log.d("xinhua","get the Metrics Error!");
		}
		Log.d("xinhua","densityDpi:"+dm.densityDpi);

		// Stay 0 when getMetrics throws.
		heightOfScreen = dm.heightPixels;
		widthOfScreen = dm.widthPixels;
		
		sp = getActivity().getSharedPreferences(Common.getSharedPreferencesFile(), Context.MODE_PRIVATE);  
		editor = sp.edit();
		
        postData = new PostData();

		// Inflated with no parent, so the root's layout attributes are not applied here;
		// getContentView must return a valid layout before this call.
		mView = LayoutInflater.from(getActivity()).inflate(getContentView(), null);
    } 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container, savedInstanceState);
		// The view is inflated once in onCreate; detach it from its old parent, if it still has one, before reusing it
		 if(isOnCreateView && mView.getParent() != null)
		 {
			 ((ViewGroup) mView.getParent()).removeView(mView);
		 }else
			 isOnCreateView = true;
        return mView;
	}
	
	
	public boolean checkNetworkState() {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		// With no active network, or one that is not available, a network error toast is shown.
		if (networkinfo != null && networkinfo.isAvailable()) {
			flag = true;
			if (networkinfo.getTypeName().equals("WIFI")) {
				networkName = networkinfo.getTypeName();
			}
				networkState = true;
		} else {
			flag = false;
			networkState = false;
			Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
		}
		return flag;
	}
	public Session getSession(){
		return (Session)getActivity().getApplication();
	}
	/**
	 * No-op default for subclasses that register as an item click listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	
	protected TopMenuHeader setHeader(String title)
	{
		TopMenuHeader topMenu = new TopMenuHeader(mView);

		topMenu.topMenuTitle.setText(title);
		// setHeader hides both side buttons, leaving only the title.
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setVisibility(View.GONE);

		return topMenu;
	}
	protected TopMenuHeader setHeader2(String title)
	{
		TopMenuHeader topMenu = new TopMenuHeader(mView);

		topMenu.topMenuTitle.setText(title);
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setVisibility(View.VISIBLE);

		
		// The left button closes the whole hosting activity, not just this fragment.
		topMenu.topMenuLeft.setOnClickListener(back());
		return topMenu;
	}
	public View.OnClickListener back(){
		return  new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				getActivity().finish();
			}
		};
	}
	
	/**
	 * Subclasses override this to choose their layout; it is read once, in onCreate.
	 */
	protected int getContentView()
	{
		return R.layout.fragment_main;
	}


}
