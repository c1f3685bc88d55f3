/*
 * Shows one picture full screen: it reads the "photo" extra, appends a size suffix from resources,
 * loads the image off the main thread through AsyncImageLoader and hides the progress bar once a
 * usable drawable arrives.
 */
package com.ny33333.xinhua;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ny33333.xinhua.adapter.AsyncImageLoader;

public class PhotoShowActivity extends MyActivity {
	private String photo;
	private ImageView imgPicture;
	private ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or Android throws
		// because the window is already built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_show);
		
		photo=getIntent().getStringExtra("photo");
		imgPicture = (ImageView) findViewById(R.id.imgPicture);
		Log.d("nimei", "图片路径"+photo);
		// With a null or empty path nothing loads, and the progress bar is never looked up or
		// shown.
		if(photo!=null && !photo.equals("")){
			mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
			mProgressBar.setIndeterminate(false);
			AsyncImageLoader imageLoader = new AsyncImageLoader();
			imageLoader.loadDrawable(this, photo+getResources().getString(R.string.newsShowImgSize),
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							// A null or zero-width drawable leaves the progress bar visible and
							// the image unchanged.
							if(imageDrawable != null && imageDrawable.getIntrinsicWidth()>0){
								imgPicture.setImageDrawable(imageDrawable);
								mProgressBar.setVisibility(ProgressBar.GONE);
							}
						}
			});
		}
		
		imgPicture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
	}
}
