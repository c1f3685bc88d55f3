/*
 * Shows the signed-in member's avatar and nickname, offers logout, and lets the user replace the
 * avatar with a camera photo or a gallery picture. Tapping the avatar opens a chooser whose items
 * start an activity for result. onActivityResult decodes the returned image into tmpBitMap,
 * shrinks it to screen width when wider (writing the smaller copy to a new file), then shows a
 * progress dialog and runs uploadThread on a background thread. That thread posts uploadFile with
 * the user's id and token and reports to handler with code 1 (accepted), 2 (rejected with the
 * server's info) or -1 (I/O error or unparsable reply). The fields file, uploadFile, tmpBitMap and
 * errorTip carry state between these steps.
 */
package com.ny33333.xinhua.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ny33333.xinhua.HomeFragmentActivity;
import com.ny33333.xinhua.R;
import com.ny33333.xinhua.Session;
import com.ny33333.xinhua.WebActivity;
import com.ny33333.xinhua.adapter.AsyncImageLoader;
import com.ny33333.xinhua.beans.FormFile;
import com.ny33333.xinhua.beans.PostData;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.common.SimplePost;
import com.ny33333.xinhua.component.TopMenuHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MemberFragment extends BaseFragment implements View.OnClickListener {

	private SharedPreferences.Editor editor;  
	private SharedPreferences sp; 
	/**
	 * Set by showPhotoUploadDialog and dismissed by closePhotoUploadDialog once an upload
	 * succeeds.
	 */
	Dialog photoUploadDialog;
	private LinearLayout button1;
	private LinearLayout button2;
	private LinearLayout button3;
	private LinearLayout button4;
	private ImageView imgUserAvatar;
	private TextView username;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int TAKE_PHOTO_ID = 1;
	private static final int RESULT_LOAD_IMAGE = 2;
	/**
	 * Built once, when the class loads, from Common.getAccessUrl().
	 */
	private static final String FILE_UPLOADER_URL = Common.getAccessUrl() + "User/uploadAvatar/";
	/**
	 * File the upload thread sends: the camera photo, the picked gallery picture, or the resized
	 * copy written by saveBitmap; set to null after a successful upload.
	 */
	private File uploadFile;
	private View v;
	
	/**
	 * Counts onActivityResult calls; only used for logging.
	 */
	private int mystate = 1;
	
	/**
	 * Camera output target chosen by startCamera; deleted after a successful upload, or when
	 * decoding it runs out of memory.
	 */
	private File file = null;
	/**
	 * Decoded picture from the last result; reset at the start of every onActivityResult, and a
	 * non-null value is what triggers an upload. onCreateView and updateAvatar show it instead of
	 * fetching the remote image.
	 */
	private Bitmap tmpBitMap = null;
	
	protected ProgressDialog progressDialog;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("xinhua", "member on create");
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("xinhua", "member create view");
		v = inflater.inflate(R.layout.fragment_member, container, false);
		
		
		TopMenuHeader topMenu = new TopMenuHeader(v);
		topMenu.topMenuTitle.setText("会员管理");
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.logo);
		topMenu.topMenuRight.setText("注销");
		topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_text_selector);
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("是否确认注销登录?");
				builder.setPositiveButton(R.string.Confirm,new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logout clears the session user, tells the hosting HomeFragmentActivity
						// through its logoutHandler, then removes the stored token and userid;
						// commit writes the preferences synchronously.
						dialog.dismiss();
						Session.setUserInfo(null);
						
						((HomeFragmentActivity) getActivity()).logoutHandler.sendEmptyMessage(0);
						
						sp = getActivity().getSharedPreferences(Common.getSharedPreferencesFile(), Activity.MODE_PRIVATE);  
						editor = sp.edit();

						editor.remove("token");
						editor.remove("userid");
						editor.commit();
					}
				});
				builder.setNegativeButton(R.string.Cancel,null);			
				builder.create().show();
			}
		});
		

		imgUserAvatar = (ImageView) v.findViewById(R.id.imgUserAvatar);
		 username = (TextView)v.findViewById(R.id.fragment_member_username);
		 // Without user info the avatar and name keep their layout defaults.
		 if(Session.getUserInfo() != null){
			 
			String url = Session.getUserInfo().getImage();
			Log.d("xinhua","Url=" + url);
			if(tmpBitMap != null){
				imgUserAvatar.setImageBitmap(tmpBitMap);
			}else{
				
				// setViewImage uses the imageLoader field, so it has to be created first.
				imageLoader = new AsyncImageLoader();
				setViewImage(getActivity(), imgUserAvatar, url);				
			}

			username.setText(Session.getUserInfo().getNickname());

		 }else
			 Log.d("xinhua","user info is null");
	
		
		imgUserAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoUploadDialog();
			}
		});

		button1 = (LinearLayout) v.findViewById(R.id.fragment_member_modifyinfo);
		button2 = (LinearLayout) v.findViewById(R.id.fragment_member_modifypassword);
		button3 = (LinearLayout) v.findViewById(R.id.fragment_member_modifysignup);
		button4 = (LinearLayout) v.findViewById(R.id.fragment_member_record);
		
		// Tags are read back in onClick through Integer.parseInt(getTag().toString()); only tag 3
		// leads anywhere.
		button1.setTag(0);
		button2.setTag(1);
		button3.setTag(2);
		button4.setTag(3);
		
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);

		return v;
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(Integer.parseInt(v.getTag().toString())){
			case 3:
				
				intent=new Intent(getActivity(), WebActivity.class); 
				intent.putExtra("str", "News/show/id/16"); 
				intent.putExtra("title", "摇奖");
				startActivity(intent);
				break;

			default:
				break;
		}		
	}
	
	void showPhotoUploadDialog(){

		AlertDialog.Builder photoUploadBuilder = new AlertDialog.Builder(getActivity());
		photoUploadBuilder.setTitle("修改头像");
		String[] photoUploadItems = {"拍照上传","选择手机中的相片"};
		 
	    ArrayAdapter<String> adapter= new ArrayAdapter<String>( getActivity(),
	    			android.R.layout.simple_expandable_list_item_1,
	    			photoUploadItems);
	             
		ListView listView = new ListView(getActivity());
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		 listView.setAdapter(adapter);
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			 public void onItemClick(final AdapterView<?> arg0,final View arg1,final int arg2,final long arg3) {
				 // arg2 is the position in photoUploadItems: 0 is the camera, 1 the gallery.
				 switch(arg2){
				 case 0:
					 startCamera();
					 break;
				 case 1:
					 Log.d("xinhua", "选择相册");
						Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						try{
							 startActivityForResult(i, RESULT_LOAD_IMAGE);
							 Session.setChangeAvatar(true);
						}catch(ActivityNotFoundException e){
							 // Thrown when no installed app handles ACTION_PICK for images; the
							 // change-avatar flag is then not set.
							 Toast.makeText(getActivity(), "相册不可用!!", Toast.LENGTH_LONG).show(); 
						}
						 
					 break;
				 }
			 }
		 });
		
		photoUploadBuilder.setView(listView);
		
		
		photoUploadBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		photoUploadDialog = photoUploadBuilder.show();
	}
	
	void startCamera(){
        String status = Environment.getExternalStorageState();
        
		// The camera writes to a file on external storage, so it only starts while storage is
		// mounted.
		if (status.equals(Environment.MEDIA_MOUNTED))
        {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			Log.d( "nimei"," File.separator "+ File.separator );

			// yyMMddHHmmss gives a 12-digit, second-resolution file name.
			SimpleDateFormat df = new SimpleDateFormat( "yyMMddHHmmss");
			String dateSfx =  df.format(new Date());
			file = new File( Common.getsdCardPath( "/obar/tmp/").toString()+ File.separator + dateSfx +".jpg");
	        Log.d("nimei", "file is : "+file.toString());
			// With EXTRA_OUTPUT the camera writes the full image to file, so onActivityResult
			// reads that file rather than the returned Intent.
			intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, TAKE_PHOTO_ID);
		  }else{
				// Duration 1 is Toast.LENGTH_LONG.
				Toast.makeText(getActivity(), "请插入SD卡", 1).show();	
		  }
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d("xinhua","mystate:" +  mystate);
		mystate++;
		

		Log.d("xinhua", "resultCode "+ resultCode );
		Log.d("xinhua", "requestCode "+ requestCode );
		// Cleared first so a cancelled or failed pick never uploads an earlier bitmap.
		tmpBitMap = null;
		if( TAKE_PHOTO_ID == requestCode ){
			if (resultCode != Activity.RESULT_OK) {
				return ;
			}
			if( file != null)
			{
				Log.d("xinhua"," file != null "+ file.toString() );

				try{
					Drawable drawable = Drawable.createFromPath(file.toString() ); 
					// createFromPath returns null for a missing or undecodable file, which leaves
					// tmpBitMap null and skips the upload.
					tmpBitMap = drawable != null ? ((BitmapDrawable)drawable).getBitmap() : null; 
					uploadFile = file;
					Log.d("xinhua","图片保存成功");
				}catch(OutOfMemoryError e){
					Toast.makeText(getActivity(), "内存不足，请释放后再重试!!", Toast.LENGTH_LONG).show();   
					// After running out of memory the photo is deleted and nothing is uploaded,
					// since tmpBitMap stays null.
					file.delete();
					file= null;
				}
			}
		}else if( requestCode == RESULT_LOAD_IMAGE){
			 if(resultCode == Activity.RESULT_OK && null != data){
				 Uri selectedImage = data.getData();
				 // Asks MediaStore for the DATA column to turn the content Uri into a filesystem
				 // path; moveToFirst is false for an empty cursor.
				 String[] filePathColumn = {MediaStore.Images.Media.DATA};
				 Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				 String picturePath = null;
				 if(cursor != null){
					 int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					 if(cursor.moveToFirst() && columnIndex >= 0) picturePath = cursor.getString(columnIndex);
					 cursor.close();
				 }
				 // A null or empty path (no cursor, row or DATA column too) stops here with a toast.
				 if(	picturePath == null || picturePath.equals(""))
				 {
					 Toast.makeText(getActivity(), "您选择的图片不存在，请换个相册试试!!", Toast.LENGTH_LONG).show(); 
					 return ;
				 }
				 uploadFile = new File( picturePath);
				 Log.d("xinhua","图片路径： " +  picturePath );
				 
				 
				 // decodeFile returns null for an unreadable file, which skips the upload below, as
				 // does running out of memory on a large picture.
				 try{
					 tmpBitMap  = BitmapFactory.decodeFile(picturePath);
				 }catch(OutOfMemoryError e){
					 Toast.makeText(getActivity(), "内存不足，请释放后再重试!!", Toast.LENGTH_LONG).show();
				 }
			 } 
		}
		
		if(tmpBitMap != null){
			// If getMetrics throws, dm keeps its default values.
			DisplayMetrics dm = new DisplayMetrics();     
			try{
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);     
			}catch(Exception e){
				Log.d("xinhua","get the Metrics Error!");
			}
			int widthOfScreen = dm.widthPixels;
			
			// Shrink images wider than the screen before uploading
			if(tmpBitMap.getWidth() > widthOfScreen){
				
				// The resized bitmap is written to a new file so the uploaded file matches it;
				// narrower images are uploaded from the original file.
				tmpBitMap = Common.resizeBitmap(tmpBitMap, widthOfScreen);
				// For example, a 1080-px-wide photo on a 720-px screen is passed to
				// Common.resizeBitmap with 720 and saved to a new file, while a 640-px one is
				// uploaded unchanged.
				saveBitmap(tmpBitMap);
			}
			// Dismissed by handler whatever the outcome.
			progressDialog = new ProgressDialog(getActivity());
			
			progressDialog.setMessage("图片上传中..");
			progressDialog.show();
			// The network post runs off the main thread; its outcome comes back through handler.
			Thread t = new Thread(uploadThread);
			t.start();
		}

	}

	/**
	 * Compresses the bitmap as JPEG at quality 100 and points uploadFile at the new file. I/O
	 * exceptions are only printed, so the caller still starts the upload.
	 */
	void saveBitmap(Bitmap bitmap) {  

	    try {  
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
	        byte[] photoBytes =  baos.toByteArray();  
	          
        	// The bytes go to a new timestamped file, so neither the camera's photo nor the picked
        	// gallery picture is overwritten.
            SimpleDateFormat df = new SimpleDateFormat( "yyMMddHHmmss");
            String dateSfx =  df.format(new Date());
            uploadFile = new File( Common.getsdCardPath( "/obar/tmp/").toString()+ File.separator + dateSfx +".jpg");
            Log.d("xinhua", "uploadFile to String:"+ uploadFile.toString());
            FileOutputStream fos =new FileOutputStream(uploadFile);  
            fos.write(photoBytes);  
            fos.close();  
	        Log.d("info", "onPictureTaken - wrote bytes: "+ photoBytes.length );  
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }  
	}  
	
	/**
	 * Runs on a worker thread and reads uploadFile and the session's user info as they are when it
	 * starts.
	 */
	Runnable uploadThread = new Runnable()
	{
			public void run() {
			try {
				
				List<FormFile> fileList = new ArrayList<FormFile>();
				
				
				// Sent under the multipart field name "photo".
				FormFile photo = new FormFile(uploadFile.toString(), "photo");
				
				fileList.add(photo);
				
				PostData postData= new PostData();
				// User id and token go along as form fields with the file.
				postData.add("userid", Session.getUserInfo().getUid() );
				postData.add("token", Session.getUserInfo().getToken() );
				postData.add("ukey", "YOUR_UKEY" );
				
				// An IOException from the post skips to the -1 path below.
				String result  = SimplePost.post( FILE_UPLOADER_URL, postData.getMap() , fileList);
				Log.d("xinhua" , "结果: "+ result);
				
				// A null map also falls through to the -1 path.
				Map<String,Object> map = Common.stringToMap(result);	
				
				if(map != null){
					// Status is compared as text, so a reply whose status renders as "1" counts as
					// success, sends code 1 and stores the returned avatar URL in the session.
					if(map.get( "status" )!= null && map.get( "status" ).toString().equals("1"))
					{
						handler.sendEmptyMessage(1);
						Session.getUserInfo().setImage(map.get("avatar").toString());
						return;
					} else{
						// errorTip is set before the message is sent, because handler reads it;
						// without an info field a default text is used.
						errorTip = (map.get( "info" )!= null)?map.get( "info" ).toString() : "图片上传失败!" ;		
						handler.sendEmptyMessage(2);
						return;
					}
				}		
				
			} catch (IOException e) {
				Log.d("nimei" , "噢，出错了!!");
				e.printStackTrace();
			}
			// Reached on an IOException or an unparsable reply.
			errorTip = "头像上传失败!";
			handler.sendEmptyMessage(-1);
		}
	};
	
	/**
	 * Written by the upload thread and read by handler on the main thread.
	 */
	String errorTip;
	
	/**
	 * A Handler built without a Looper binds to the thread that creates the fragment, so
	 * handleMessage runs on that thread and may touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// The progress dialog is closed first, for every message code.
			if(progressDialog.isShowing())
				progressDialog.dismiss();

			if(msg.what == 1){
				closePhotoUploadDialog();
				Log.d("xinhua", "change imgUserAvatar");
				// Re-decodes uploadFile so the view shows exactly what was uploaded, which may be
				// the resized copy.
				imgUserAvatar.setImageBitmap(BitmapFactory.decodeFile(uploadFile.toString()));
				Toast.makeText(getActivity(), "图片上传成功", Toast.LENGTH_SHORT).show();
				// Only the camera file recorded in file is deleted; uploadFile, which may be a
				// gallery picture, is merely dropped.
				if(file != null){
					file.delete();
					file = null;
				}
				uploadFile = null;

						
			}else if(msg.what == 2){
				Toast.makeText(getActivity(), errorTip, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(), errorTip, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Called only from handler's success branch.
	 */
	void closePhotoUploadDialog(){
		if(photoUploadDialog.isShowing()) photoUploadDialog.dismiss();
	}
	
	protected AsyncImageLoader imageLoader;
	
	/**
	 * The callback ignores null or zero-width drawables, so the view keeps its current image.
	 */
	public void setViewImage(final Context context,final ImageView v, String url) {
		Log.d("xinhua","save image url:" +url);

		imageLoader.loadDrawable(context, url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null && imageDrawable.getIntrinsicWidth() > 0) {
					v.setImageDrawable(imageDrawable);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("xinhua", "member resume");
	}
	
	/**
	 * Repeats onCreateView's avatar and name setup to refresh an existing view, so onCreateView
	 * must have run first.
	 */
	public void updateAvatar(){
		if(Session.getUserInfo() != null){
			 
			String url = Session.getUserInfo().getImage();
			Log.d("xinhua","update Url=" + url);
			if(tmpBitMap != null){
				imgUserAvatar.setImageBitmap(tmpBitMap);
			}else{
				
				imageLoader = new AsyncImageLoader();
				setViewImage(getActivity(), imgUserAvatar, url);				
			}

			username.setText(Session.getUserInfo().getNickname());

		 }
	}
	/**
	 * Reads the session's user info without a null check, so a user must be signed in.
	 */
	public void updateNickName(){
		username.setText(Session.getUserInfo().getNickname());
	}

}
