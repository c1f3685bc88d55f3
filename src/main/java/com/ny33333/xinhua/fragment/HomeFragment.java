/*
 * Builds the home screen: an ad pager with a caption line and page dots, four buttons that open
 * other activities, and banner and centre sizes worked out from the screen size. Ads come from the
 * session cache or from a background query in runAd. Either way, message 1 to handler builds the
 * pager, and changeTextHandler keeps the caption on the current ad. ad_list is written on that
 * background thread and read on the handler side, and the second button's route depends on the
 * session's login state.
 */
package com.ny33333.xinhua.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ny33333.xinhua.CourseIntroActivity;
import com.ny33333.xinhua.HomeFragmentActivity;
import com.ny33333.xinhua.LoginActivity;
import com.ny33333.xinhua.MemberActivity;
import com.ny33333.xinhua.NewsCatActivity;
import com.ny33333.xinhua.R;
import com.ny33333.xinhua.Session;
import com.ny33333.xinhua.adapter.MainPageAdapter;
import com.ny33333.xinhua.beans.Ad;
import com.ny33333.xinhua.beans.PostData;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.model.Model;
import com.ny33333.xinhua.pageindicator.AdViewPager;
import com.ny33333.xinhua.pageindicator.CirclePageIndicator;
import com.ny33333.xinhua.pageindicator.PageIndicator;

import java.lang.reflect.Field;
import java.util.List;

public class HomeFragment extends MyFragment{

	/**
	 * Null until handler receives message 1; changeTextHandler checks it before reading the
	 * current page.
	 */
	private AdViewPager advertisement;
	PageIndicator mIndicator;
	private MainPageAdapter viewPagerAdapter;
	private TextView textView1;
	/**
	 * Null until ads arrive; getAd fetches only while it is still null, so ads load once per
	 * fragment instance.
	 */
	private List<Ad> ad_list = null;
	private Model model;
	private ListView main_list;


	
	
	
	/**
	 * Sets the caption to the current ad's title. It ignores msg.what and does nothing while
	 * ad_list is null or empty, or while the pager is not built yet (the ad thread sets ad_list
	 * before the pager exists).
	 */
	Handler changeTextHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(null != ad_list 
					&& ad_list.size() > 0 && advertisement != null)
				textView1.setText(ad_list.get(advertisement.getCurrentItem()).getTitle());
		}
	};
	
	Handler  handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only status 1 builds the pager; any other status from runAd leaves the ad area
			// unbuilt.
			if(msg.what == 1){
				viewPagerAdapter = new MainPageAdapter(getActivity(),ad_list);
				advertisement = (AdViewPager)mView.findViewById(R.id.viewpager);
				advertisement.setAdapter(viewPagerAdapter);
				advertisement.setChangeTextHandler(changeTextHandler);
				mIndicator = (CirclePageIndicator) mView.findViewById(R.id.indicator);
		        mIndicator.setViewPager(advertisement);
		        // Sets the caption for the current page right away instead of waiting for a page
		        // change.
		        changeTextHandler.sendEmptyMessage(0);
			}
		}
	};
	
	Runnable runAd = new Runnable() {
		@Override
		public void run() {
			// Runs on a worker thread, so the blocking select happens off the UI thread.
			Model nm = new Model(getActivity(),networkState);
			nm.select(new PostData().add("m", "Ad"));
			if(nm.getStatus() == 1){
				ad_list = (List<Ad>)Common.ListToBean(nm.getList(), Ad.class);
			}
			// The status is the message code, so a failed query still posts, and handler ignores
			// it.
			handler.sendEmptyMessage(nm.getStatus());
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looked up before getAd, whose message path ends in changeTextHandler writing to this
		// view.
		textView1 = (TextView)mView.findViewById(R.id.fragment_home_text1);
		getAd();//获取广告
		RelativeLayout home_btn_1 = (RelativeLayout)mView.findViewById(R.id.home_btn_1);
		RelativeLayout home_btn_2 = (RelativeLayout)mView.findViewById(R.id.home_btn_2);
		RelativeLayout home_btn_3 = (RelativeLayout)mView.findViewById(R.id.home_btn_3);
		RelativeLayout home_btn_4 = (RelativeLayout)mView.findViewById(R.id.home_btn_4);
	        home_btn_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),NewsCatActivity.class);
					intent.putExtra("title","机构咨询");
					intent.putExtra("cat_id","4");
					startActivity(intent);
				}
			});
	        home_btn_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A missing session user and a user without a uid both count as logged out.
					if(Session.getUserInfo() == null || Session.getUserInfo().getUid() == null){
						Toast.makeText(getActivity(),"请先登录!",Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(getActivity(),LoginActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(),MemberActivity.class);
						startActivity(intent);
					}
				}
			});
	        home_btn_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),NewsCatActivity.class);
					intent.putExtra("cat_id","2");
					intent.putExtra("title","成人教育");
					startActivity(intent);
				}
			});
	        home_btn_4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(),CourseIntroActivity.class));
				}
			});
	        
	        Log.d("nimei", "分辨率：" + widthOfScreen + " " + heightOfScreen);
	        
	        // Integer math from the screen width: width 720 gives 562, and width 1080 gives 606960
	        // / 720 = 843.
	        int adHeight = (widthOfScreen * 562) / 720 ;
	        RelativeLayout banner = (RelativeLayout) mView.findViewById(R.id.banner);
	        ViewGroup.LayoutParams bannerLp = banner.getLayoutParams();
	        bannerLp.height = adHeight;
	        int statusBarHeight = getStatusBarHeight(getActivity());
	        // The centre sizing runs only when the screen width is positive; otherwise the
	        // layout's own heights stay.
	        if (widthOfScreen > 0) {
	        	int marginY = Common.dip2px(getActivity(), 10);
				int centerHeight;
				int centerWidth;
				// Height taken by everything but the centre: status bar, banner and 64dp.
				int heightOfOther = statusBarHeight + adHeight + Common.dip2px(getActivity(), 64);
				int heightOfSurplus = heightOfScreen - heightOfOther;
				//控制中间部分比例用的
				RelativeLayout home_center = (RelativeLayout) mView.findViewById(R.id.home_center);
				// Margins come off both ends because the scroll view gets marginY padding at top
				// and bottom. For a 720x1280 screen, with dip2px giving 20 and 128 and a 50px
				// status bar: other 740, surplus 540, centre 500, width 500*470/554 = 424, each
				// button 250.
				centerHeight = heightOfSurplus - marginY*2;
				centerWidth = (centerHeight * 470) /554 ;
				Log.d("nimei", "其它：" + heightOfOther + " 剩余：" + heightOfSurplus + "状态栏：" + statusBarHeight + " 中间内容高度：" + centerHeight );
			    //父布局中间部分
				int heightOfAverage = centerHeight / 2 ;
				//其它 - 小于 适应手机需求系列
				ScrollView scroll_home_center = (ScrollView) mView.findViewById(R.id.scroll_home_center);
				scroll_home_center.setPadding(0, marginY, 0, marginY);
				
				Log.d("nimei", "重置高度" );
				ViewGroup.LayoutParams homeCenterLp = home_center.getLayoutParams();
	        	homeCenterLp.height = centerHeight;
	        	//父布局中间部分图片
	        	ImageView home_center_img = (ImageView) mView.findViewById(R.id.home_center_img);
	        	home_center_img.getLayoutParams().height = centerHeight;
	        	home_center_img.getLayoutParams().width = centerWidth;
	        	//按钮高度
	        	home_btn_1.getLayoutParams().height = heightOfAverage;
	        	home_btn_2.getLayoutParams().height = heightOfAverage;
	        	home_btn_3.getLayoutParams().height = heightOfAverage;
	        	home_btn_4.getLayoutParams().height = heightOfAverage;
	        	
			}
	        	
	        // Queued on the same looper after any message 1 from getAd, so with session ads the
	        // pager is built before this caption update runs.
	        changeTextHandler.sendEmptyMessage(0);
	}
	
    
    /**
     * Does nothing once ad_list is set. A non-empty session list is used directly. Otherwise the
     * query thread starts only when Common.networkChecking passes, and if that check fails nothing
     * happens until the next onResume.
     */
    public void getAd(){
    	if(ad_list == null){
    		if(Session.getAdlist() != null && Session.getAdlist().size() > 0)
	    	{
	    		this.ad_list = Session.getAdlist();
	    		handler.sendEmptyMessage(1);
	    	}else if(Common.networkChecking(getActivity())){
	    		Thread  thread = new Thread(runAd);
	            thread.start();
	    	}
    	}
		
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	
			switch (pos) {
			case 0:
				// Only position 0 acts, and only with no session user; the confirm button switches
				// the host's tab host to tab 3, which needs the host to be a HomeFragmentActivity.
				if(null == Session.getUserInfo()){
            	   AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            	   builder.setTitle("温馨提示");
            	   builder.setMessage("只限本平台会员才能报名，是否登录或注册成本平台会员？");
            	   builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							 dialog.dismiss();
				             ((HomeFragmentActivity)getActivity()).mTabHost.setCurrentTab(3);//跳转到注册				
						}
				  });
            	  // A null listener on Cancel just closes the dialog.
            	  builder.setNegativeButton(R.string.Cancel, null);
            	  builder.create().show();
				}
			
				break;
			
			default:
				break;
			}		
	}
	@Override
	public void onResume() {
		super.onResume();
		// A no-op once ad_list is set. The -1 message still refreshes the caption because
		// changeTextHandler ignores msg.what.
		getAd();
		changeTextHandler.sendEmptyMessage(-1);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public int getContentView() {
		return R.layout.fragment_home;
	}
    
	
	    
    /** 
     * 获取状态栏高度 
     */  
    public static int getStatusBarHeight(Context context) {  
        int statusBarHeight = 0;  
        // Reads the platform's internal status_bar_height resource id by reflection and converts
        // it to pixels.
        try {  
            Class<?> c = Class.forName("com.android.internal.R$dimen");  
            Object obj = c.newInstance();  
            Field field = c.getField("status_bar_height");  
            int x = Integer.parseInt(field.get(obj).toString());  
            statusBarHeight = context.getResources().getDimensionPixelSize(x);  
        } catch (Exception e1) {  
            e1.printStackTrace();  
        }  
        return statusBarHeight;  
    }  

}
