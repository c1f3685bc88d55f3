/*
 * Shows a picture gallery for the college passed in the activity intent under "college". The name,
 * English name and logo are set at once. A background thread then queries the image list, and a
 * handler fills the gallery. getImgThread runs Model.select with postData off the UI thread and
 * sends message 0. On that message, handler closes the progress dialog and, on status 1, builds
 * the adapter and loads the first image into the large view. Gallery taps swap the large image,
 * and tapping the large image opens PhotoShowActivity with the current imgPath, which the load
 * callback also uses to drop stale results.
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

public class CollegeImageFragment extends MyFragment implements AdapterView.OnItemClickListener{

	private Gallery gallery;
	private BaseAdapter mAdapter;
	private ImageView img;
	private List<Map<String, Object>> result;
	/**
	 * Name of the image now in the large view, without the suffix; while it is null or empty a tap
	 * on the view does nothing.
	 */
	private String imgPath;
	private AsyncImageLoader imageLoader;
	protected ProgressDialog progressDialog; 
	
	
	/**
	 * Runs on its own thread; select blocks there, so message 0 is sent only once the result or
	 * failure is held in mModel.
	 */
	Runnable getImgThread = new Runnable() {
		@Override
		public void run() {
			mModel = new Model(getActivity(), networkState);
			mModel.select(postData);
			handler.sendEmptyMessage(0);	
		}
	};
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The screen was left before the query finished: nothing to show it in.
			if(getActivity() == null){
				return;
			}
			if(progressDialog.isShowing()){
				progressDialog.dismiss(); //不管成功与否，都关闭progressDialog
			}
			if(msg.what == 0){
				if(mModel.getStatus() == 1){
					result = mModel.getList();
					mAdapter = new MyGalleryAdapter(getActivity(), result, R.layout.adapter_gallery);
					gallery.setAdapter(mAdapter);
					if(result.size()>0)
					{
						// The first entry becomes the selection, so the large-view tap and the
						// callback filter in setViewImage both refer to it.
						imgPath = result.get(0).get("image").toString();
						setViewImage(getActivity(), img, result.get(0).get("image").toString() + "!480x800");	
					}else{
						Toast.makeText(getActivity(), "没有图片", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(getActivity(), mModel.getInfo(), Toast.LENGTH_LONG).show();
				}	
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		College college = (College)getActivity().getIntent().getSerializableExtra("college");	
		TextView txtName = (TextView)mView.findViewById(R.id.txtName);
		txtName.setText(college.getName());
		TextView txtEName = (TextView)mView.findViewById(R.id.txtEName);
		txtEName.setText(college.getName_en());
		// Must exist before the logo call below, because setViewImage goes through this loader.
		imageLoader = new AsyncImageLoader();
		if(college.getImage() != null && !college.getImage().equals("")){
			ImageView logo = (ImageView)mView.findViewById(R.id.logo);
			setViewImage(getActivity(), logo, college.getImage() + "!128x128");			
		}
		img = (ImageView)mView.findViewById(R.id.img);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(imgPath != null && !imgPath.equals("")){
					Intent it = new Intent(getActivity(),PhotoShowActivity.class);
					it.putExtra("photo", imgPath);
					getActivity().startActivity(it);
				}
			}
		});
		// Filled before the thread starts, since getImgThread reads postData.
		postData.add("m", "Image").add("module", "CollegeImage").add("item_id", college.getId());
		this.setHeader2("学院图片");
		gallery = (Gallery)mView.findViewById(R.id.gallery);
		gallery.setOnItemClickListener(this);
		progressDialog = ProDialog.setProgressDialog(getActivity());
		Thread  thread = new Thread(getImgThread);
        thread.start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			String fileName = result.get(position).get("image").toString();
			File file = null;
		    File tmpFile = Common.getsdCardPath("/xinhua/image/!480x800/");
		    if (tmpFile != null) {
		    	file = new File(tmpFile.toString()+"/"+fileName);
		    }
			// With no file of that name under the sd-card folder, or no folder at all, the
			// placeholder goes up first so the previous picture does not stay during the load.
			if(null == file || file.isDirectory() || !file.isFile()){			
				img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.list_default_photo_1));
			}	
			// Assigned before the load starts so the callback's check against imgPath plus suffix
			// accepts this request and rejects older ones.
			imgPath = fileName ;
			setViewImage(getActivity(), img, fileName + "!480x800");
	}
	
	/**
	 * Loads url through the shared imageLoader and applies a drawable only when it is non-null
	 * with a positive intrinsic width; for the large view, choosing item A then B before A
	 * finishes makes A's url differ from imgPath plus suffix, so A is skipped.
	 */
	public void setViewImage(Context context,final ImageView v, String url){
		imageLoader.loadDrawable(context, url, new AsyncImageLoader.ImageCallback(){
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// A late image for an earlier choice does not replace the selected one.
				if(v == img && !imageUrl.equals(imgPath + "!480x800")) return;
				if(imageDrawable!=null && imageDrawable.getIntrinsicWidth()>0){
					v.setImageDrawable(imageDrawable);
				}
			}
			
		});
	}
	
	@Override
	public int getContentView() {
		return R.layout.fragment_college_image;
	}
}
