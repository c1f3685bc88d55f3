/*
 * Feeds a ViewPager of ad banners: the constructor makes one ImageView per Ad up front, starts
 * each image loading and wires clicks, and the pager callbacks only add and remove those same
 * views. A tap opens WebActivity with the ad's link and title when its module is "Ad".
 */
package com.ny33333.xinhua.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ny33333.xinhua.WebActivity;
import com.ny33333.xinhua.beans.Ad;

import java.util.ArrayList;
import java.util.List;

public class MainPageAdapter extends PagerAdapter{

	/**
	 * Views are built once and reused every time a page is instantiated, so each image is
	 * requested only once.
	 */
	private List<ImageView> adList = new ArrayList<>();
	private ImageView[] imageView = new ImageView[3];
	/**
	 * Stays 0 for a null or empty list, leaving the pager with no pages.
	 */
	private int count = 0;
	private Context context;
	private AsyncImageLoader imageLoader;
	private List myList;

    /**
     * Every element of list must be an Ad, because both the click handler and image setup cast to
     * it.
     */
    public MainPageAdapter(final Context context, List list) {
            super();
            this.context = context;
            imageLoader = new AsyncImageLoader();
            this.myList=list;

            if(list != null && list.size()>0){
                    count = list.size();
                    for (int i = 0; i < list.size(); i++) {
                            	ImageView iv = new ImageView(context);
								iv.setScaleType(ImageView.ScaleType.FIT_XY);
								iv.setClickable(true);  
								// The tag stores the item's index, which the click handler parses
								// back to find its Ad.
								iv.setTag(i);
								iv.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									String module = ((Ad)myList.get(Integer.parseInt(v.getTag().toString()))).getModule();
									if("Ad".equals(module)) {
										Intent intent = new Intent(context,
												WebActivity.class);
										intent.putExtra(
												"url",
												((Ad)myList.get(Integer.parseInt(v.getTag().toString()))).getLink());
										intent.putExtra(
												"title",
												((Ad)myList.get(Integer.parseInt(v.getTag().toString()))).getTitle());
										context.startActivity(intent);
									}
									if("Recruit".equals(module)) {
										
									}
									if("Titbits".equals(module)) {
										
									}
									if("Vote".equals(module)) {
										
									}
									if("Guess".equals(module)) {
										
									}
							}  
							
						});
                        adList.add(iv);
                        // Loading starts as soon as the view is built, before the pager shows it.
                        setViewImage(context, adList.get(i), ((Ad)list.get(i)).getImage());
                    }
            }
    }

    @Override
    public int getCount() {
            return count;
    }

    @Override
    public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(adList.get(position), 0);
            return adList.get(position);
    }
    
    @Override
    public void destroyItem(View container, int position, Object view) {
            ((ViewPager)container).removeView((ImageView) view);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
    }

    @Override
    public void finishUpdate(View arg0) { }
    
    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) { }

    @Override
    public Parcelable saveState() {
            // Returning null means no pager state is saved or restored.
            return null;
    }

    @Override
    public void startUpdate(View arg0) { }
    
    public void setViewImage(Context context, final ImageView v, String url){
		
		Log.d("xinhua","url:"+url);
		imageLoader.loadDrawable(context, url,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// A null or zero-width drawable leaves the view's current image in place.
						if (imageDrawable != null && imageDrawable.getIntrinsicWidth() > 0) {
							v.setImageDrawable(imageDrawable);
						}
					}
		});
	}
    
}
