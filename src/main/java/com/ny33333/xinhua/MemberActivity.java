/*
 * Shows the logged-in student's profile screen: name, student number, unread-message badge and
 * avatar come from the session user info, and six tiles open the inbox, web pages, news lists or a
 * settings dialog. Tapping the avatar offers camera capture or a gallery pick. onActivityResult
 * decodes the chosen image, shrinks it, writes it to a new JPEG through saveBitmap, then starts
 * uploadThread on a background thread. That thread posts the file with the user's uid and token
 * and stores the returned image URL in the session. It reports through handler, which dismisses
 * the progress dialog and shows the new avatar or an error toast; the fields file, uploadFile and
 * errorTip carry state between these steps.
 */
package com.ny33333.xinhua;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ny33333.xinhua.adapter.AsyncImageLoader;
import com.ny33333.xinhua.beans.FormFile;
import com.ny33333.xinhua.beans.PostData;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.common.SimplePost;
import com.ny33333.xinhua.component.TopMenuHeader;
import com.ny33333.xinhua.model.Model;
import com.ny33333.xinhua.widget.ProDialog;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberActivity extends MyActivity {
	private static final int TAKE_PHOTO_ID = 1;
	private static final int RESULT_LOAD_IMAGE = 2;
	/**
	 * The upload endpoint is built once, at class load, from Common.getAccessUrl() plus the fixed
	 * "Headpic/index/" path.
	 */
	private static final String FILE_UPLOADER_URL = Common.getAccessUrl() + "Headpic/index/";
	
	Dialog photoUploadDialog;
	Dialog settingUploadDialog;
	ImageView imgUserAvatar;
	protected ProgressDialog progressDialog;

	/**
	 * The camera capture target set by startCamera; it is deleted after a successful upload or
	 * when decoding it runs out of memory.
	 */
	private File file = null;
	/**
	 * The file actually sent: onActivityResult first points it at the picked image, then
	 * saveBitmap repoints it at the resized copy before the upload thread reads it.
	 */
	private File uploadFile;

    /**
     * Text shown by the handler for message 2; it is written on the worker thread before that
     * message is sent.
     */
    String errorTip;
    /**
     * Runs off the UI thread, so it reaches views only through handler messages: 1 on success, and
     * 2 followed by -1 on a reported failure.
     */
    Runnable uploadThread = new Runnable() {   
        public void run() {
    		try {            
                // The file part is sent under the form field "head_pic".
                List<FormFile> fileList = new ArrayList<FormFile>();  
                FormFile photo = new FormFile( uploadFile.toString() ,"head_pic");
                fileList.add(photo);
                
        		PostData postData = new PostData();
                postData.add("ukey", "YOUR_UKEY");
                postData.add("uid", Session.getUserInfo().getUid());
                postData.add("token", Session.getUserInfo().getToken());
        		String result = SimplePost.post(FILE_UPLOADER_URL, postData.getMap(), fileList);
        		Log.d("nimei", "结果: "+ result);
        		
					// The reply is parsed into a map, and success requires its status to read "1".
					Map<String,Object> map = Common.stringToMap(result);
					if(map != null) {
						if(map.get("status") != null && map.get("status").toString().equals("1")) {
							Log.e("nimei", "上传成功啦");
							if(map.get("data") != null) {
								try {
									// The new image URL is the "image" key of the first element of
									// the data array. Any failure here, such as a non-array value,
									// an empty array or a missing key, clears the stored image
									// instead of aborting the success path.
									JSONObject obj = 
										((JSONArray) map.get("data")).getJSONObject(0);
									
									Session.getUserInfo().setImage(obj.get("image").toString());
								} catch (Exception e2) {
									Session.getUserInfo().setImage("");
								}
							}
							
							handler.sendEmptyMessage(1);
							
							// Returning here skips the trailing -1 message, because message 1
							// already dismisses the progress dialog.
							return;
						} 
						// The server's info text is preferred over the generic failure text.
						errorTip = 
							map.get("info") != null ? map.get("info").toString() : "图片上传失败!";
						handler.sendEmptyMessage(2);
					} else {
						errorTip = "头像上传失败!";
						handler.sendEmptyMessage(2);
					}
    		} catch (IOException e1) {
    			errorTip = "头像上传失败!!";
    			handler.sendEmptyMessage(2);
    			Log.d("nimei", "噢，出错了!!");
    			e1.printStackTrace();
    		}
    		
    		// Reached after each reported failure, following message 2; for -1 the handler only
    		// dismisses the progress dialog.
    		handler.sendEmptyMessage(-1);
        }   
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		
 	    progressDialog = ProDialog.setProgressDialog(this);
 	    // With cancel disabled, the back key cannot close the progress dialog, so it stays up
 	    // until the handler dismisses it.
 	    progressDialog.setCancelable(false);
 	    
 	    TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
 	    
 	    Intent intent = getIntent();
		// This default title is used unless the launching intent passes a "title" extra.
		String title = "学员信息";
		if(intent.getStringExtra("title") != null) {
			title = intent.getStringExtra("title");
		}
 		topMenu.topMenuTitle.setText(title);
 		topMenu.topMenuRight.setVisibility(View.GONE);
 		topMenu.topMenuLeft.setOnClickListener(back());
 		
		LinearLayout userInfo = (LinearLayout)findViewById(R.id.userInfo);
		// The header block keeps a 720:508 aspect ratio; for example, a 1080px-wide screen gives
		// 1080*508/720 = 762px.
		userInfo.getLayoutParams().height = widthOfScreen * 508/720; 
		
		imgUserAvatar = (ImageView)findViewById(R.id.imgUserAvatar);
		// The avatar takes a third of the screen width minus 10dp, at a 3:4 width-to-height ratio;
		// for example, imgWidth 300 gives a height of 400.
		int imgWidth = widthOfScreen/3 - Common.dip2px(this, 10);
		imgUserAvatar.getLayoutParams().width = imgWidth;
		imgUserAvatar.getLayoutParams().height = imgWidth*4/3;
		
		//控制角标显示
		final TextView txtMsgCount = (TextView)findViewById(R.id.txtMsgCount);
		// Msg_count must parse as an integer, or parseInt throws here.
		if (Integer.parseInt(Session.getUserInfo().getMsg_count()) > 0) {
			txtMsgCount.setVisibility(View.VISIBLE);
		} else {
			txtMsgCount.setVisibility(View.INVISIBLE);
		}
		txtMsgCount.setText(Session.getUserInfo().getMsg_count());
		
		
		TextView txtUserName = (TextView)findViewById(R.id.txtUserName);
		txtUserName.setText(Session.getUserInfo().getName());
		TextView txtStuNumber = (TextView)findViewById(R.id.txtStuNumber);
		txtStuNumber.setText(Session.getUserInfo().getStu_number());
		
		imgUserAvatar.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				showPhotoUploadDialog();
			}
			
		});
		
		RelativeLayout layout_btn1 = (RelativeLayout)findViewById(R.id.layout_btn1);
		RelativeLayout layout_btn2 = (RelativeLayout)findViewById(R.id.layout_btn2);
		RelativeLayout layout_btn3 = (RelativeLayout)findViewById(R.id.layout_btn3);
		RelativeLayout layout_btn4 = (RelativeLayout)findViewById(R.id.layout_btn4);
		RelativeLayout layout_btn5 = (RelativeLayout)findViewById(R.id.layout_btn5);
		RelativeLayout layout_btn6 = (RelativeLayout)findViewById(R.id.layout_btn6);
		
		layout_btn1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// Hides the badge as soon as the inbox opens; MessageActivity records the read
				// time.
				txtMsgCount.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(MemberActivity.this, MessageActivity.class);
				intent.putExtra("title", "消息信箱");
				startActivity(intent);
			}
		});

		layout_btn2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Intent intent = new Intent(MemberActivity.this, WebActivity.class);
				// The uid and token go into the URL path so the web page receives the user's
				// credentials.
				String str = Common.getHostName() + "Stu_inquiry/index/uid/"
						+ Session.getUserInfo().getUid() + "/token/" + Session.getUserInfo().getToken();
				intent.putExtra("url", str);
				intent.putExtra("title", "读报进度");
				startActivity(intent);
			}
		});
		
		
		layout_btn3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Intent intent = new Intent(MemberActivity.this, WebActivity.class);
				String str = Common.getHostName() + "Stu_charge/index/uid/"
						+ Session.getUserInfo().getUid() + "/token/" + Session.getUserInfo().getToken();
				intent.putExtra("url", str);
				intent.putExtra("title", "收费查询");
				startActivity(intent);
			}
		});
		
		layout_btn4.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// Builds the settings dialog: item 0 opens password change and item 1 logs out.
				AlertDialog.Builder photoUploadBuilder = new AlertDialog.Builder(MemberActivity.this);
				photoUploadBuilder.setTitle("其它设置");
				String[] photoUploadItems = {"修改密码", "安全退出"};
				ArrayAdapter<String> adapter =
				       new ArrayAdapter<String>(MemberActivity.this, android.R.layout.simple_expandable_list_item_1, photoUploadItems);
				ListView listView = new ListView(MemberActivity.this);
				listView.setBackgroundColor(getResources().getColor(R.color.white));
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new ListView.OnItemClickListener(){
				public	void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch(position) {
					case 0: //修改密码
						Intent intent = new Intent(MemberActivity.this, ChangePwdActivity.class);
						startActivity(intent); 
						settingUploadDialog.hide();
						break;
					case 1: //安全退出
						if(Session.getUserInfo() != null) {
							// The server logout runs on its own thread, and the local session is
							// cleared right away without waiting for it.
							Thread thread = new  Thread(new LogoutThread( 
								Session.getUserInfo().getUid(), Session.getUserInfo().getToken()
							));
							
							thread.start();
						}
						
						Session.setUserInfo(null);

						// Removes the saved uid and token through the editor inherited from
						// MyActivity.
						editor.remove("uid");
						editor.remove("token");
						editor.commit();
						
						settingUploadDialog.dismiss();
						finish();
						
						break;
					}
				}});
				
				photoUploadBuilder.setView(listView);
				photoUploadBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Kept in a field so the list's click handler can hide or dismiss it.
				settingUploadDialog = photoUploadBuilder.show();
			}
		});
		
		layout_btn5.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Intent intent = new Intent(MemberActivity.this, NewsActivity.class);
				// cat_id selects which news category NewsActivity lists.
				intent.putExtra("cat_id", "61");
				intent.putExtra("title", "学员优惠");
				startActivity(intent);
			}
		});
		
		layout_btn6.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Intent intent = new Intent(MemberActivity.this, NewsActivity.class);
				intent.putExtra("cat_id", "63");
				intent.putExtra("title", "招工信息");
				startActivity(intent);
			}
		});
		
		// The avatar is fetched only when the session holds a non-empty image URL.
		if(Session.getUserInfo().getImage() != null &&
				!Session.getUserInfo().getImage().equals("")) {
			setAvatar(Session.getUserInfo().getImage());
		}
	}
	
	/*
	 * 显示修改头像对话框
	 */
	void showPhotoUploadDialog() {
		// Each call builds a fresh dialog and stores it in photoUploadDialog, which the handler
		// closes after a successful upload.
		AlertDialog.Builder photoUploadBuilder = new AlertDialog.Builder(MemberActivity.this);
		photoUploadBuilder.setTitle("修改头像");
		String[] photoUploadItems = {"拍照上传", "选择手机中的相片"};
		ArrayAdapter<String> adapter =
		       new ArrayAdapter<String>(MemberActivity.this, android.R.layout.simple_expandable_list_item_1, photoUploadItems);
		ListView listView = new ListView(MemberActivity.this);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListView.OnItemClickListener(){
		public	void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch(position) {
			case 0: //拍照上传
				startCamera();
				
				break;
			case 1: //本地图片
				// Opens the gallery picker; its result arrives as RESULT_LOAD_IMAGE in
				// onActivityResult.
				Intent i = new Intent(
			            Intent.ACTION_PICK,
			            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				try {
					startActivityForResult(i, RESULT_LOAD_IMAGE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MemberActivity.this, "相册不可用!!", Toast.LENGTH_LONG).show();
				}
				
				break;
			}
			
		}});
		
		photoUploadBuilder.setView(listView);
		photoUploadBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		photoUploadDialog = photoUploadBuilder.show();
	}
	
	void closePhotoUploadDialog() {
		// Requires showPhotoUploadDialog to have run first; otherwise photoUploadDialog is null.
		if(photoUploadDialog.isShowing()) {
			photoUploadDialog.dismiss();
		}
	}
	
	void startCamera() {
		// The capture target lives on external storage, so the camera path needs it mounted.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //有SD卡
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Log.d("nimei", " File.separator " + File.separator);
			
			// Names the file by timestamp down to the second, giving a 12-digit name plus ".jpg".
			SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");  
			String dateSfx = df.format(new Date());
			file = new File(Common.getsdCardPath("/shanping/tmp/")
					.toString() + File.separator + dateSfx + ".jpg");
			
			Log.d("nimei", "file is : " + file.toString());
			
			// EXTRA_OUTPUT makes the camera write the full photo to file instead of returning it
			// in data, which is why the camera branch reads file and never reads data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, TAKE_PHOTO_ID);
		} else {
			Toast.makeText(this, "请插入SD卡", Toast.LENGTH_LONG).show();
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	Bitmap tmpBitMap = null;
		if (TAKE_PHOTO_ID == requestCode) {  //如果调用照相机相机
			if (resultCode != RESULT_OK) {
				return;
			}
			// file is null if startCamera never set it or a previous out-of-memory failure cleared
			// it.
			if (file != null) {  
				try {
					// Decoding a full camera photo can exhaust memory. The capture is then deleted
					// and tmpBitMap stays null, so nothing is uploaded. A missing or undecodable
					// capture leaves it null too.
					Drawable d = Drawable.createFromPath(file.toString());
		            tmpBitMap = d != null ? ((BitmapDrawable) d).getBitmap() : null;
		            
		            uploadFile = file;
		            Log.d("nimei", "图片保存成功");
				} catch (OutOfMemoryError e) {
					Toast.makeText(this, "内存不足，请释放后再重试!!", Toast.LENGTH_LONG).show();
					//销毁新建的文件
		            file.delete();
					file = null;
				}
			}
		} else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK 
					&& null != data) {
			// Resolves the content URI to a filesystem path through the MediaStore DATA column.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (cursor.moveToFirst() && columnIndex >= 0) {
					picturePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
	
			// An empty or null path (no cursor, no row or no DATA column too) means the image has
			// no local file, so no upload starts.
			if(picturePath == null || picturePath.equals("")) { //处理不存在的图片
				Toast.makeText(this, "您选择的图片不存在，请换个相册试试!!", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Points at the original first; saveBitmap later replaces it with the resized copy.
			uploadFile = new File(picturePath);
			Log.d("nimei", "图片路径： " + picturePath);

			try {
				tmpBitMap = BitmapFactory.decodeFile(picturePath);
			} catch (OutOfMemoryError e) {
				Toast.makeText(this, "内存不足，请释放后再重试!!", Toast.LENGTH_LONG).show();
			}
		}
		
			
		// tmpBitMap is null when the result was cancelled, undecodable or out of memory, and then
		// no upload starts.
		if(tmpBitMap != null) {
			try {
				// Shrinks the image through Common.resizeBitmap to 200x240; if that runs out of
				// memory, the unresized bitmap is saved instead.
				tmpBitMap = Common.resizeBitmap(tmpBitMap, 200, 240);
			} catch (OutOfMemoryError e) {
				
			}
			saveBitmap(tmpBitMap);
			
		    progressDialog.setMessage("图片上传中..");
		    // The handler dismisses this dialog on any message it receives.
		    progressDialog.show();
		                
		    Thread t = new Thread(uploadThread);
		    t.start();
		}
    }
    
    /*
	 * 把压缩后的图片写入待上传的文件
	 */
    void saveBitmap(Bitmap bitmap) {
    	try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 keeps full JPEG quality; the size reduction comes from the earlier
			// resize.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); // convert
																	// camera
																	// photo to
																	// jpg
																	// format
			byte[] photoBytes = baos.toByteArray();

			//另存为新文件, 不覆盖拍照原图或相册中的图片
			SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");  
			String dateSfx = df.format(new Date());
			uploadFile = new File(Common.getsdCardPath("/shanping/tmp/")
					.toString() + File.separator + dateSfx + ".jpg");
			
			// write photo to the external storage folder
			FileOutputStream fos = new FileOutputStream(uploadFile);
			fos.write(photoBytes);
			fos.close();
			Log.d("info", "onPictureTaken - wrote bytes: " + photoBytes.length);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
    }
	
	/**
	 * 从网络获取学员头像
	 * @param img  图片地址
	 */
	void setAvatar(String img) {
		AsyncImageLoader imageLoader = new AsyncImageLoader();
		imageLoader.loadDrawable(this, img, new AsyncImageLoader.ImageCallback(){
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// A missing or zero-width drawable is ignored, so the current image stays.
				if(imageDrawable != null && imageDrawable.getIntrinsicWidth() > 0) {
					
					imgUserAvatar.setImageDrawable(imageDrawable);
				}
			}
		});
	}
	
	/**
	 * Created on the main thread, so every view update from the upload thread goes through here;
	 * each message first dismisses the progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			if(msg.what == 0) {
				
			} else if(msg.what == 1) {
				closePhotoUploadDialog();
				
				// Shows the locally saved, resized JPEG instead of downloading the new URL.
				imgUserAvatar.setImageBitmap(BitmapFactory.decodeFile(uploadFile.toString()));
				
				Toast.makeText(MemberActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
				// file only ever holds a camera capture path, so a gallery original is never
				// deleted here.
				if(file != null) {
					file.delete();
					file = null;
				}
				
				// Cleared so the next upload must set it again.
				uploadFile = null;
			} else if(msg.what == 2) {
				Toast.makeText(MemberActivity.this, errorTip, Toast.LENGTH_SHORT).show();
			} else if(msg.what == 5) { //登录失效
				AlertDialog.Builder builder = new AlertDialog.Builder(MemberActivity.this);
				builder.setMessage("当前登录已失效，请重新登录!!")
				.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int id) {  
						
					} 
				});
				
				builder.show();
			}
		};
	};
	
	/**
	 * Holds the uid and token captured before the session is set to null, which happens right
	 * after this thread starts.
	 */
	class LogoutThread implements Runnable {
		String uid;
		String token;

		public LogoutThread(String uid, String token) {
			this.uid = uid;
			this.token = token;
		}

		public void run() {
			Model model = new Model(MemberActivity.this, true);
			model.select(new PostData()
				.add("m", "Xinhua")
				.add("a", "logout")
				.add("uid", uid)
				.add("token", token)
			);
		}
	}
}
