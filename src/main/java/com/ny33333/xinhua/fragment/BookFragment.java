/*
 * Member screen that shows the logged-in user's avatar and nickname from Session, offers logout,
 * and lets the user replace the avatar. Logout clears the session, notifies HomeFragmentActivity,
 * and removes the stored token and userid. An avatar change runs in a fixed order. The dialog
 * starts the camera or the gallery picker. onActivityResult decodes the image into tmpBitMap and
 * sets uploadFile, shrinking and re-saving the image when it is wider than the screen.
 * uploadThread then posts the file on a background thread, and handler reports the outcome on the
 * UI thread through errorTip and message codes.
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

/**
 * The four menu rows share this fragment as their click listener, and the row is told apart by its
 * integer tag.
 */
public class BookFragment extends BaseFragment implements View.OnClickListener{
	private View  v;
	private LinearLayout button1;
	private LinearLayout button2;
	private LinearLayout button3;
	private LinearLayout button4;
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;
	private TextView username;
	
	/**
	 * The upload thread writes this just before it posts message 2 or -1, so handler always shows
	 * the text for the attempt that just ended.
	 */
	String errorTip; //错误提示信息
	protected ProgressDialog progressDialog=null;
	
	protected AsyncImageLoader imageLoader;
	private ImageView imgUserAvatar;
	/**
	 * This is the file that uploadThread sends. It is the camera file, the picked gallery path, or
	 * the resized copy written by saveBitmap. handler clears it after a successful upload.
	 */
	private File uploadFile;
	
	/**
	 * Counts calls to onActivityResult and is only written to the log.
	 */
	private int  mystate=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Log.d("xinhua","member on create");
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		Log.d("xinhua","member create view");
		v = inflater.inflate(R.layout.fragment_member, container, false);
		
		//初始化顶部菜单
		TopMenuHeader topMenu = new TopMenuHeader(v);
		topMenu.topMenuTitle.setText("会员管理");
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.logo);
		//注销
		topMenu.topMenuRight.setText("注销");
		topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_text_selector);
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("是否确认注销登录?");
				builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		           	   dialog.dismiss();
		           	   // Logout first clears the in-memory user, then sends message 0 to the
		           	   // activity's logoutHandler, then removes the persisted token and userid so
		           	   // they cannot be reused on the next launch.
		           	   Session.setUserInfo(null);		           	   
		           	   ((HomeFragmentActivity)getActivity()).logoutHandler.sendEmptyMessage(0);
		           	   sp = getActivity().getSharedPreferences(Common.getSharedPreferencesFile(), Context.MODE_PRIVATE);
		           	   editor = sp.edit();
				       editor.remove("token");
				       editor.remove("userid");
				       editor.commit();
		            }
				});
				builder.setNegativeButton(R.string.Cancel, null);
				builder.create().show();
			}
		});
		
		imgUserAvatar= (ImageView)v.findViewById(R.id.imgUserAvatar);
		username = (TextView)v.findViewById(R.id.fragment_member_username);
		if(Session.getUserInfo() != null){
			String url = Session.getUserInfo().getImage();
			Log.d("xinhua","Url="+url);
			// A bitmap decoded from the last camera or gallery result in this instance takes
			// priority over downloading the session's image URL.
			if(tmpBitMap != null){
				imgUserAvatar.setImageBitmap(tmpBitMap);
			}else{
				// The loader is created only on this branch, and setViewImage needs it to be
				// non-null.
				imageLoader = new AsyncImageLoader();
				setViewImage(getActivity(),imgUserAvatar,url);
			}
			username.setText(Session.getUserInfo().getNickname());

		}else{
			Log.d("xinhua","user info is null");
		}
		imgUserAvatar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showPhotoUploadDialog();
			}
		});
		
		
		button1= (LinearLayout)v.findViewById(R.id.fragment_member_modifyinfo);
		button2= (LinearLayout)v.findViewById(R.id.fragment_member_modifypassword);
		button3= (LinearLayout)v.findViewById(R.id.fragment_member_modifysignup);
		button4= (LinearLayout)v.findViewById(R.id.fragment_member_record);
		// onClick reads these tags back with Integer.parseInt, so each row must carry an integer
		// tag.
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
		// Only tag 3, the record row, has a case. It opens WebActivity with a relative page path
		// and a title. Tags 0 to 2 match no case and do nothing here.
		switch (Integer.parseInt(v.getTag().toString())) {	
		case 3: 			
			Intent intent=new Intent(getActivity(),WebActivity.class);
			intent.putExtra("str", "News/show/id/16");
			intent.putExtra("title", "摇奖");
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * The request codes let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int TAKE_PHOTO_ID = 1;
	/** 从相册选取照片 */
    private static final int RESULT_LOAD_IMAGE = 2;
    /**
     * Holds the camera output path set by startCamera. It is deleted and nulled after a successful
     * upload or when decoding runs out of memory.
     */
    private File file = null;
    Dialog photoUploadDialog;
    
    /**
     * Holds the decoded, possibly downscaled, new avatar. A non-null value after onActivityResult
     * is what starts an upload.
     */
    private Bitmap tmpBitMap = null;
    
    void showPhotoUploadDialog(){
    	AlertDialog.Builder photoUploadBuilder = new AlertDialog.Builder(this.getActivity());
    	
		photoUploadBuilder.setTitle("修改头像");
		
		String[] photoUploadItems = {"拍照上传","选择手机中的相片"};
		ArrayAdapter<String> adapter = new  ArrayAdapter<String>(getActivity(),android.R.layout.simple_expandable_list_item_1,photoUploadItems);

		ListView listView = new ListView(getActivity());
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The position follows the order of photoUploadItems: 0 starts the camera and 1
				// opens the gallery picker.
				switch (arg2) {
				case 0:
					startCamera();
					break;
				case 1:
					Log.d("xinhua","选择相册");
					Intent i = new Intent(Intent.ACTION_PICK,	MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					try{
						startActivityForResult(i, RESULT_LOAD_IMAGE);
						// The flag is set only after the picker actually launches. A missing
						// gallery activity lands in the catch and leaves it unset.
						Session.setChangeAvatar(true);
					}catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(), "相册不可用!!", Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}
			}
			
		});
		photoUploadBuilder.setView(listView);
		
		photoUploadBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});
		// show() returns the dialog. It is kept so that closePhotoUploadDialog can dismiss it once
		// an upload succeeds.
		photoUploadDialog = photoUploadBuilder.show();
    }
    
  

    /**
     * Built once, when the class is initialised, from Common.getAccessUrl().
     */
    private static final String FILE_UPLOADER_URL=Common.getAccessUrl()+"User/uploadAvatar/";// 上传文件的请求地址
	/** 调用系统照相机拍照并存储到本地SDCARD */
    void startCamera(){
    	// The camera is started only when external storage is mounted, because the photo is
    	// written to a file there.
    	if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
		      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		      Log.d("nimei"," File.separator "+File.separator);
		      // The name is twelve timestamp digits plus .jpg, so two captures in the same second
		      // would get the same path.
		      SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
		      String dateSfx = df.format(new Date());
		      file = new File(Common.getsdCardPath("/obar/tmp/").toString()+ File.separator+dateSfx+".jpg");
		      Log.d("nimei","file is : "+ file.toString());
		      // EXTRA_OUTPUT makes the camera write the full image to this file. The result
		      // therefore reads the file, not the returned Intent.
		      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		      startActivityForResult(intent, TAKE_PHOTO_ID);
		} else {
	      Toast.makeText(getActivity(), "请插入SD卡", Toast.LENGTH_LONG).show();
		}
    }
  
	/** 获取上传的文件,存储到本地文件和临时变量
	 * 其他业务在uploadFile文件内取值 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("xinhua", "mystate:"+mystate);
		mystate++;
		Log.d("xinhua", "resultCode "+resultCode);
		Log.d("xinhua", "requestCode "+requestCode);
		// tmpBitMap is cleared on every result so that a cancelled or failed pick cannot re-upload
		// the previous image.
		tmpBitMap = null;
	    if (TAKE_PHOTO_ID == requestCode){// 拍摄照片
	    	// A cancelled capture returns here with tmpBitMap null, so nothing is uploaded.
	    	if(resultCode!=Activity.RESULT_OK) {
	    		return;
	    	}
	    	if( file != null ){
	    	      	Log.d("xinhua"," file != null "+ file.toString());
			      	try{
				      	Drawable drawable = Drawable.createFromPath(file.toString());
				      	// createFromPath gives null when the file cannot be decoded, and the
				      	// upload is then skipped. uploadFile is set either way.
				      	tmpBitMap = drawable != null ? ((BitmapDrawable)drawable).getBitmap() : null;
					  	uploadFile = file;
			    	  	Log.d("xinhua","图片保存成功");
			      	} catch (OutOfMemoryError e) {
			      	  	Toast.makeText(getActivity(), "内存不足，请释放后再重试!!",Toast.LENGTH_LONG).show();
			      	  	file.delete();
				  	  	file = null;
				    }
	    	}
	    }else if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
	          Uri selectedImage = data.getData();
	          String[] filePathColumn = { MediaStore.Images.Media.DATA };
	          // The gallery returns a content Uri. Querying its DATA column yields a filesystem
	          // path, and the query may return a null cursor.
	          Cursor cursor =getActivity().getContentResolver().query(selectedImage,filePathColumn, null, null, null);
	          String picturePath = null;
	          if( cursor != null ){
	        	  int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        	  // The path stays null when there is no row or the DATA column is absent, and the
	        	  // null check below then rejects it.
	        	  if( cursor.moveToFirst() && columnIndex >= 0 ) picturePath = cursor.getString(columnIndex);
	        	  cursor.close();
	          }
	          // 是否获取图片
	          if( picturePath == null || picturePath.equals("") ){
	        	  Toast.makeText(getActivity(), "您选择的图片不存在，请换个相册试试!!", Toast.LENGTH_LONG).show();
	        	  return;
	          }
			  uploadFile = new File(picturePath);
			  Log.d("xinhua","图片路径： "+picturePath);
	          try{
	        	  // decodeFile returns null for an unreadable image, which leaves tmpBitMap null
	        	  // and skips the upload.
	        	  tmpBitMap = BitmapFactory.decodeFile(picturePath);
	          } catch (OutOfMemoryError e) {
	        	  Toast.makeText(getActivity(), "内存不足，请释放后再重试!!",Toast.LENGTH_LONG).show();
	          }
	    }
	    
		// uploadFile has been set on every path that leaves tmpBitMap non-null, which uploadThread
		// relies on.
		if (tmpBitMap != null) {
			DisplayMetrics dm = new DisplayMetrics();
			try {
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			} catch (Exception e) {
				Log.d("xinhua", "get the Metrics Error!");
				
			}
			// 获取屏幕区域
			int widthOfScreen = dm.widthPixels;
			// 压缩图片
			if (tmpBitMap.getWidth() > widthOfScreen) { // 大于屏幕宽度
				tmpBitMap = Common.resizeBitmap(tmpBitMap,widthOfScreen);
				saveBitmap(tmpBitMap);
			}
			// The dialog is shown before the thread starts. handler dismisses it for every
			// outcome.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("图片上传中..");
			progressDialog.show();
			// The network post runs off the UI thread. Results come back only through handler
			// messages.
			Thread t = new Thread(uploadThread);
			t.start();
		}
    }
 
    /**
     * Writes the bitmap as JPEG at quality 100 to a new timestamped uploadFile, so neither the
     * camera's photo nor the picked gallery picture is overwritten. IO errors are only printed.
     */
    void saveBitmap(Bitmap bitmap){
		try{
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        // Quality 100 keeps the resized image at full JPEG quality. Only the width reduction
	        // shrinks the upload.
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	        byte[] photoBytes = baos.toByteArray();
	        //文件名生成
	        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
	        String dateSfx = df.format(new Date());
	        // 结果
	        uploadFile = new File(Common.getsdCardPath("/obar/tmp/").toString()+ File.separator+dateSfx+".jpg");
	        Log.d("xinhua","uploadFile to String:"+ uploadFile.toString());
	        FileOutputStream fos = new FileOutputStream(uploadFile);
	        fos.write(photoBytes);
	        fos.close();
	        Log.d("info", "onPictureTaken - wrote bytes: " + photoBytes.length);
		}catch(FileNotFoundException e) {
	        e.printStackTrace();
		}catch(IOException e) {
	        e.printStackTrace();
		}
}
    
    /**
     * The thread sends uploadFile as the multipart field "photo" along with userid, token and
     * ukey. The response is parsed into a map. A status of "1" sends message 1 and stores the
     * returned avatar URL in the session. Any other status sends message 2 with the server's info
     * text or a default. A null map or an IOException falls through to message -1 with a generic
     * text.
     */
    Runnable uploadThread = new Runnable() {
		
		@Override
		public void run() {
			try {
				List<FormFile> fileList = new ArrayList<FormFile>();
				// This needs uploadFile and Session.getUserInfo() to be non-null. onActivityResult
				// starts the thread only when a bitmap was decoded.
				FormFile photo = new FormFile(uploadFile.toString(), "photo");
				fileList.add(photo);
				PostData postData =new PostData();
				postData.add("userid", Session.getUserInfo().getUid());
				postData.add("token", Session.getUserInfo().getToken());
				postData.add("ukey", "YOUR_UKEY");
				String result = SimplePost.post(FILE_UPLOADER_URL, postData.getMap(), fileList);
				Log.d("xinhua","结果: "+result);
			    Map<String, Object> map = Common.stringToMap(result);
			    if( map != null ){
			    	   if( map.get("status") != null && map.get("status").toString().equals("1")  ){
		    		   			handler.sendEmptyMessage(1);
		    		   			Session.getUserInfo().setImage(map.get("avatar").toString());
		    		   			return;
			    	   }
			    	   errorTip = (map.get("info") != null ? map.get("info").toString() : "图片上传失败!"); 
			    	   handler.sendEmptyMessage(2);
			    	   return;
			    }
		    } catch (IOException e) {
		    	Log.d("nimei", "噢，出错了!!");
		    	e.printStackTrace();
		    }
		    errorTip = "头像上传失败!";
		    handler.sendEmptyMessage(-1);
		}
	};
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
	 * handleMessage runs on that thread and can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// progressDialog is always created in onActivityResult before the thread starts, so it
			// is non-null here.
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if (msg.what == 1) {
				closePhotoUploadDialog();
				Log.d("xinhua","change imgUserAvatar");
				// The avatar view is refreshed from the uploaded file itself. After that, the
				// camera file, when set, is deleted, and uploadFile is cleared for the next pick.
				imgUserAvatar.setImageBitmap(BitmapFactory.decodeFile(uploadFile.toString()));
				Toast.makeText(getActivity(), "图片上传成功", Toast.LENGTH_SHORT).show();
				if( file != null ){
			        file.delete();
			        file = null;
			    }
				uploadFile = null;
			}else if(msg.what == 2){
			    Toast.makeText(getActivity(), errorTip, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(),errorTip, Toast.LENGTH_SHORT).show();
			}
		}
	};
  
	void closePhotoUploadDialog(){
		// photoUploadDialog is set whenever a result can arrive, because the camera and the picker
		// are launched only from that dialog.
		if(photoUploadDialog.isShowing()) photoUploadDialog.dismiss();
	}
	
    /**
     * The callback applies the drawable only if it is non-null and has a positive intrinsic width.
     * Otherwise the view keeps its current image.
     */
    public void setViewImage(final Context context,final ImageView v, String url){
		Log.d("xinhua", "save image url:"+url);
		imageLoader.loadDrawable(context,url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if( imageDrawable != null && imageDrawable.getIntrinsicWidth() > 0){
					v.setImageDrawable(imageDrawable);
				}
			}
		});
	}

    @Override
    public void onResume() {
        super.onResume();
        Log.d("xinhua","member resume");
    }
    
    
    /**
     * 更新头像
     */
    public void updateAvatar(){
    	if(Session.getUserInfo() != null){
			String url = Session.getUserInfo().getImage();
			Log.d("xinhua","update Url="+url);
			if(tmpBitMap != null){
				imgUserAvatar.setImageBitmap(tmpBitMap);
			}else{
				imageLoader = new AsyncImageLoader();
				setViewImage(getActivity(),imgUserAvatar,url);
			}
			username.setText(Session.getUserInfo().getNickname());
    	}
    }
    /**
     * 更新变更后的昵称
     */
    public void updateNickName(){
    	// Session.getUserInfo() must be non-null here, because, unlike updateAvatar, this method
    	// does not check it.
    	username.setText(Session.getUserInfo().getNickname());
    }

}
