/*
 * Shows one college's name, English name, logo and a gallery of its certificate images. The
 * College is read from the launching Intent, and the fragment builds on mView, postData,
 * networkState and mModel from MyFragment. onCreate fills the header, sets the query parameters
 * and runs the Model query on a background thread. handler then fills the gallery and shows the
 * first certificate large. Tapping a gallery item swaps the large image, and tapping the large
 * image opens it in PhotoShowActivity. imgPath ties these together, because the loader callback
 * uses it to ignore late images.
 */
package com.ny33333.xinhua.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ny33333.xinhua.PhotoShowActivity;
import com.ny33333.xinhua.R;
import com.ny33333.xinhua.adapter.AsyncImageLoader;
import com.ny33333.xinhua.adapter.MyGalleryAdapter;
import com.ny33333.xinhua.beans.College;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.model.Model;
import com.ny33333.xinhua.widget.ProDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CollegeCertificateFragment extends MyFragment implements AdapterView.OnItemClickListener{

	private ImageView img;
	private Gallery gallery;
	private BaseAdapter mAdapter;
	private List<Map<String, Object>> result;
	private String imgPath;
	
	private AsyncImageLoader imageLoader;
	protected ProgressDialog progressDialog=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The activity must be started with a College under "college". Otherwise the getters below
		// fail on null.
		College college = (College)getActivity().getIntent().getSerializableExtra("college");		
		
		TextView txtName= (TextView)mView.findViewById(R.id.txtName);
		txtName.setText(college.getName());
		TextView txtEName= (TextView)mView.findViewById(R.id.txtEName);
		txtEName.setText(college.getName_en());
		imageLoader = new AsyncImageLoader();
		if(college.getImage() != null && !college.getImage().equals("")){
			ImageView logo = (ImageView)mView.findViewById(R.id.logo);
			setViewImage(getActivity(),logo,college.getImage()+"!128x128");
		}
			
		img = (ImageView)mView.findViewById(R.id.img);
		img.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A tap does nothing until a certificate path has been chosen, either by the first
				// result or by a gallery click.
				if(imgPath != null && !imgPath.equals("")){
					Intent it = new Intent(getActivity(),PhotoShowActivity.class);
					it.putExtra("photo",imgPath);
					getActivity().startActivity(it);
				}
			}
			
		});
		
		// The query asks the Image model for module CollegeCertificate items belonging to this
		// college's id. getImgThread sends it.
		postData.add("m", "Image").add("module", "CollegeCertificate") .add("item_id",college.getId());
		setHeader2("学院证书");
		gallery= (Gallery)mView.findViewById(R.id.gallery);
		gallery.setOnItemClickListener(this);
		
		// The progress dialog is shown before the query thread starts, and handler dismisses it.
		progressDialog = ProDialog.setProgressDialog(getActivity());
		Thread thread = new Thread(getImgThread);
		thread.start();
	}
	
	Runnable getImgThread = new Runnable() {
		@Override
		public void run() {
			// The Model is created and queried off the UI thread. handler reads its status, list
			// and info only after message 0.
			mModel = new Model(getActivity(),networkState);
			mModel.select(postData);
			handler.sendEmptyMessage(0);
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The screen was left before the query finished: nothing to show it in.
			if(getActivity() == null){
				return;
			}
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if (msg.what == 0) {
				// A status of 1 means success. Each row of the list is a map whose "image" entry
				// is the bare file name.
				if( mModel.getStatus() == 1){
					result=mModel.getList();
					mAdapter = new MyGalleryAdapter(getActivity(),result,R.layout.adapter_gallery);				
					gallery.setAdapter(mAdapter);
					if(result.size()>0){
						// imgPath keeps the bare name. The large view requests it with "!480x800"
						// appended, which is the exact string the loader callback compares
						// against.
						imgPath = result.get(0).get("image").toString();
						setViewImage(getActivity(),img,result.get(0).get("image").toString()+"!480x800");
					}else{
						Toast.makeText(getActivity(),"没有证书" , Toast.LENGTH_LONG).show();
					}
					
				}else{
					Toast.makeText(getActivity(),mModel.getInfo() , Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		// The placeholder is shown when no cached "!480x800" copy exists, so the previous
		// certificate does not stay visible while the new one downloads.
		String fileName = result.get(position).get("image").toString();
		// 读取图片
		File tmpPath = Common.getsdCardPath("/xinhua/image/!480x800/");
		File file = null;
		if(tmpPath != null){
			  file = new File(tmpPath.toString() + "/" + fileName);
		}
		if(file == null || file.isDirectory() || !file.isFile() ){
			img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.list_default_photo_1));
		}
		imgPath = fileName;
		setViewImage(getActivity(),img,fileName+"!480x800");
	}
	
	public void setViewImage(final Context context,final ImageView v, String url){
		imageLoader.loadDrawable(context,url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// A late image for an earlier choice does not replace the selected one.
				if( v == img && !imageUrl.equals(imgPath+"!480x800") ) return;
				if( imageDrawable != null && imageDrawable.getIntrinsicWidth() > 0){
					v.setImageDrawable(imageDrawable);
				}
			}
		});
	}
	@Override
	public int getContentView() {
		// Layout that MyFragment inflates into mView, which onCreate searches for the name, logo,
		// image and gallery views.
		return R.layout.fragment_college_image;
	}
}
