/*
 * Shows contact details, one bottom tab per area. onCreate installs a "..." tab and starts
 * dataThread, which queries the Contactus module off the UI thread and sends handler what=1 on
 * status 1, otherwise 0. handler then removes every tab and, on success, adds a ContactusFragment
 * tab per returned row with its Contactus bean as argument; on failure it shows only a toast.
 * onTabChanged hides the previous tab's fragment and shows the new one, tracked by tag in prevTab.
 */
package com.ny33333.xinhua;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ny33333.xinhua.beans.College;
import com.ny33333.xinhua.beans.Contactus;
import com.ny33333.xinhua.beans.PostData;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.component.TopMenuHeader;
import com.ny33333.xinhua.fragment.ContactusFragment;
import com.ny33333.xinhua.fragment.BaseFragment;
import com.ny33333.xinhua.model.Model;

@SuppressLint("ResourceAsColor") 
public class ContactusFragmentActivity extends FragmentActivity implements TabHost.OnTabChangeListener  {
	
    public FragmentTabHost mTabHost;
    private FragmentTransaction ft;
    private String prevTab;
    private Model mModel;
    public College college;
    
    
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contactus_bottom_tabs);

		TopMenuHeader topMenu = new TopMenuHeader(
                this.getWindow().getDecorView());
		topMenu.topMenuTitle.setText("联系我们");
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			} 
		});
        
         
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        
        mTabHost.setOnTabChangedListener(this);
        
        // Placeholder tab shown until the data arrives; handler removes it with clearAllTabs.
        mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator(customIndicator("...",-1)),BaseFragment.class, null);
        
        mTabHost.setCurrentTab(0);
        
        // mModel must be assigned before the thread starts, because dataThread reads it straight
        // away.
        mModel = new Model(this,Common.networkChecking(this));
        Thread t = new Thread(dataThread);
    	t.start();
    }
    
    public Handler handler    = new Handler() 
    {  
        @Override
        public void handleMessage(Message msg) 
        {  
        	// Clearing first removes the placeholder in both outcomes, so after a failed load the
        	// host has no tabs.
        	mTabHost.clearAllTabs();
        	if(msg.what == 1){
        		for (int i = 0; i < mModel.getList().size(); i++) {
        			Contactus contactus = (Contactus) Common.MapToBean(mModel.getList().get(i), Contactus.class);
        			Bundle bundle = new Bundle();
        			bundle.putSerializable("contactus", contactus);
        			// Tags run contact0, contact1 and so on by row index; onTabChanged finds
        			// fragments by these tags.
        			mTabHost.addTab(mTabHost.newTabSpec("contact"+i).setIndicator(customIndicator(contactus.getArea(),i)),ContactusFragment.class, bundle);
				}
        		// Resetting prevTab to the first new tag means the next switch hides contact0, not
        		// the removed placeholder.
        		prevTab="contact0";
        		mTabHost.setCurrentTab(0);
        	}else{
        		Toast.makeText(ContactusFragmentActivity.this, "没有数据", Toast.LENGTH_LONG).show();
        	}
        }  
    };
 
    Runnable dataThread = new Runnable(){
        @Override
        public void run() {
            // Runs on the worker thread; handler reads mModel only after this message arrives.
            mModel.select(new PostData().add("m", "Contactus"));
            if(mModel.getStatus() == 1){
            	handler.sendEmptyMessage(1);
            }else{
                handler.sendEmptyMessage(0);
            }
        }
    };
    
    @Override
    public void onTabChanged(String tabId) {
    	Log.d("xinhua", "tag id:"+tabId);
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        // Switching from contact0 to contact2 hides contact0's fragment and shows contact2's; a
        // tag with no fragment yet is skipped in either step.
        if (fm.findFragmentByTag(prevTab)!= null) {
            ft.hide(fm.findFragmentByTag(prevTab)); // Hide prev tab if it was shown before
        }
        prevTab = tabId;
        if (fm.findFragmentByTag(prevTab)!= null) {
            ft.show(fm.findFragmentByTag(prevTab));
        }
        // commitAllowingStateLoss does not throw if the activity state has already been saved, at
        // the cost of the change possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }
    
    @SuppressLint("ResourceAsColor") 
    public View customIndicator(String label,int position){
    	// Each indicator is a fresh tab_indicator_contactus view showing only the label text.
    	View v = LayoutInflater.from(this).inflate(R.layout.tab_indicator_contactus, null);
    	TextView title = (TextView)v.findViewById(R.id.title);
    	title.setText(label);
    	return v;
    }
}
