/*
 * Backs a gallery of rounded thumbnails: each getView inflates the item layout, picks out its
 * RoundCornerImageView, requests the item's "image" URL with a 128x128 suffix and returns that
 * image view. When a drawable arrives it is shown at 50dp square.
 */
package com.ny33333.xinhua.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ny33333.xinhua.R;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.component.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyGalleryAdapter extends BaseAdapter{
	private List<Map<String, Object>> mList;
	private Context mContext;
	private int count=0;
	protected LayoutInflater mInflater;
	private int mResource;
	int mGalleryItemBackground;
	private AsyncImageLoader imageLoader;
	
	public MyGalleryAdapter(Context context, List<Map<String, Object>> list) {
		this.mContext = context;
		imageLoader = new AsyncImageLoader();
		// A null or empty list is replaced by an empty one with count 0, so getItem returns null
		// rather than throwing.
		if(list != null && list.size()>0){
			mList = list;
			count = mList.size();
		}else{
			mList = new ArrayList<Map<String,Object>>();
		}
	}
	
	/**
	 * Only this constructor sets mInflater and mResource, which getView needs.
	 */
	public MyGalleryAdapter(Context context, List<Map<String, Object>> list,int resource){
		this(context,list);
		this.mResource = resource;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.count;
	}

	@Override
	public Object getItem(int position) {
		return this.mList.size()==0?null:this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh layout is inflated on every call; convertView is not reused.
		View mrl= mInflater.inflate(mResource,null);
		final RoundCornerImageView image=(RoundCornerImageView) mrl.findViewById(R.id.image);
		//网络读取图片
		setViewImage(mContext,image,mList.get(position).get("image").toString()+"!128x128");
		return image;
	}
	
	public void setViewImage(Context context, final ImageView v, String url){

		Log.d("xinhua","url:"+url);
		imageLoader.loadDrawable(context, url,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null && imageDrawable.getIntrinsicWidth() > 0) {
							// Both sides are set through Common.dip2px before the drawable is
							// shown, so the view is resized only once an image loads.
							v.getLayoutParams().height = Common.dip2px(mContext, 50);
							v.getLayoutParams().width = Common.dip2px(mContext, 50);
							v.setImageDrawable(imageDrawable);
						}
					}
		});
	}
	
	
}
