/*
 * Renders the intro page for the college in the activity intent under "college": its name and
 * English name, a logo fetched asynchronously, and the intro text parsed as HTML. The logo request
 * is skipped when the image field is null or empty, and its callback applies only drawables with a
 * positive intrinsic width.
 */
package com.ny33333.xinhua.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.ny33333.xinhua.R;
import com.ny33333.xinhua.adapter.AsyncImageLoader;
import com.ny33333.xinhua.beans.College;
import com.ny33333.xinhua.common.URLImageParser;

public class CollegeIntroFragment extends MyFragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHeader2("学院介绍");
		College college = (College)getActivity().getIntent().getSerializableExtra("college");		
		TextView txtName = (TextView)mView.findViewById(R.id.txtName);
		txtName.setText(college.getName());
		TextView txtEName = (TextView)mView.findViewById(R.id.txtEName);
		txtEName.setText(college.getName_en());
		if(college.getImage() != null && !college.getImage().equals("")){
			final ImageView logo = (ImageView)mView.findViewById(R.id.logo);			
			AsyncImageLoader imageLoader = new AsyncImageLoader();
			// The logo URL is the college image followed by the collegeLogoSize string resource.
			imageLoader.loadDrawable(getActivity(), college.getImage() + getResources().getString(R.string.collegeLogoSize), new AsyncImageLoader.ImageCallback(){
				
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if(imageDrawable!=null && imageDrawable.getIntrinsicWidth()>0){
						logo.setImageDrawable(imageDrawable);
					}
				}
				
			});
		}
		TextView txtIntro = (TextView)mView.findViewById(R.id.txtIntro);
		// Lets the TextView scroll its own long content.
		txtIntro.setMovementMethod(ScrollingMovementMethod.getInstance());	
		URLImageParser u = new URLImageParser(getActivity(), txtIntro);
		// URLImageParser is passed as the image getter, so Html.fromHtml hands it the source of
		// each img tag; no tag handler is given.
		Spanned content = Html.fromHtml(college.getIntro(),u,null);	
		txtIntro.setText(content);
	}


	@Override
	public int getContentView() {
		return R.layout.fragment_college_intro;
	}

}
