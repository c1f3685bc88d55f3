/*
 * Fetches images on a thread pool: each loadDrawable call queues a task that finds the image in a
 * disk cache or downloads it, records it in an in-memory map, and posts the drawable back through
 * a Handler made on the calling thread. The caller gets null at once and the result only through
 * ImageCallback, which is skipped when no drawable was produced. loadDrawable must therefore run
 * on a thread with a Looper, such as the main thread.
 */
package com.ny33333.xinhua.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ny33333.xinhua.common.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {
	private static final String TAG = "business";
	private HashMap<String, SoftReference<Drawable>> imageCache;
	private BlockingQueue<Runnable> queue;
	private ThreadPoolExecutor executor;

	public AsyncImageLoader() {
		imageCache = new HashMap<>();
		queue = new LinkedBlockingQueue<>();
		// With an unbounded LinkedBlockingQueue the pool stays at its 30 core threads; further
		// tasks wait in the queue instead of creating threads up to 50.
		executor = new ThreadPoolExecutor(30, 50, 1, TimeUnit.SECONDS, queue);
	}
	
	public AsyncImageLoader(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
		imageCache = new HashMap<>();
		queue = new LinkedBlockingQueue<>();
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
	}

	public AsyncImageLoader(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit) {
		imageCache = new HashMap<>();
		queue = new LinkedBlockingQueue<>();
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, queue);
	}

	public Drawable loadDrawable(final Context context, final String imageUrl,
			final ImageCallback imageCallback) {

		// cached entries are not reused; every call loads again
		if (imageCache.containsKey(imageUrl)) {
		}

		// A Handler built with no Looper argument binds to the current thread's Looper, so the
		// callback runs where loadDrawable was called.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				Log.d("xinhua","msg:"+message.obj+",imageUrl:"+imageUrl);
				if(message.obj!=null){
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			}
		};

		Log.d("xinhua","runnable");
		executor.execute(new Runnable() {
			public void run() {
				Drawable drawable = loadImageFromUrl(context, imageUrl);
				// The pool's threads share the map.
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<>(drawable));
				}

				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		});

		return null;
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public static Drawable loadImageFromUrl(Context context, String imageUrl) {
		if(imageUrl == null){
			return null;
		}else{
			
			Drawable d=null;
			File file;
			InputStream is;
			FileOutputStream fos;
			File cache,tmp;
			
			String fileName = "",fileSize = "";
			Log.d("xinhua","imageUrl:"+imageUrl);
			if(imageUrl == null || imageUrl.length() == 0){
				
			}else{
				// The name after the last slash is split at its last "!" when that lies past index
				// 0: "a.jpg!128x128" gives fileName "a.jpg" and fileSize "!128x128", so each size
				// gets its own folder.
				fileName = imageUrl.substring(imageUrl.lastIndexOf("/")+1);
				int start = fileName.lastIndexOf("!");
				if(start>0){
					fileSize = fileName.substring(start);
					fileName = fileName.substring(0, start);
				}
				
			}
			
			cache = Common.getsdCardPath("/xinhua/image/"+fileSize+"/");
			if(cache == null){
				// Without an external path the cache goes in the parent of the app's cache
				// directory.
				cache = new File(context.getCacheDir().getParentFile().toString()+"/image/"+fileSize);
				try{
					if(!cache.exists()){
						cache.mkdirs();
					}
				}catch(Exception e){
					Log.d("xinhua",cache.toString()+"目录创建失败");
					// If creating the folder throws, the size suffix moves back into the file name
					// so sizes still get separate files in the shared cache directory.
					cache = context.getCacheDir();
					fileName = fileName+fileSize;
				}
				
			}
			
			String imagePath = cache + "/" + fileName;
			Log.d("xinhua", "imagePath = " + imagePath);
		
			file = new File(cache,fileName);
			// URLs with no "http" in them are treated as relative and prefixed with
			// Common.getImagePath().
			if(imageUrl.indexOf("http")<0){
				imageUrl = Common.getImagePath()+imageUrl;
			}
			// A missing, empty or directory path counts as not cached.
			if (!file.exists() || file.isDirectory() || file.length()<=0){
				try {
					Log.d("xinhua","图片不存在,远程读取,URL: "+imageUrl);
					URL m = new URL(imageUrl);
					is = m.openStream();
					// The download goes to a _tmp file first, so an interrupted transfer is never
					// taken for a finished entry under the real name.
					tmp = new File(cache,fileName+"_tmp");
					fos = new FileOutputStream(tmp);
					int data = is.read();
					while (data != -1) {
						fos.write(data);
						data = is.read();
					}
					fos.close();
					is.close();
					Log.d("nimei", "文件读取完成，重命名");
					// Where the rename fails, the download is read from the temp file.
					if (!tmp.renameTo(file)) {
						file = tmp;
					}
					Log.d("nimei", "文件读取完成，重命名完成");
					try{
						d = Drawable.createFromPath(file.toString());
					}catch(OutOfMemoryError e){
						e.printStackTrace();
						Log.d("nimei", "文件太大..");
					}
				} catch (IOException e) {
					// A failed download or write returns null.
					Log.d("xinhua",e.toString()+"图片下载及保存时出现异常~~~!!!");
					if(imageUrl.indexOf(Common.getHostName())>-1){
					}
				}

			}else{
				Log.d("xinhua","图片存在,本地读取,URL: "+file.toString());

				try{
					d = Drawable.createFromPath(file.toString());
				}catch(OutOfMemoryError e){
					e.printStackTrace();
					Log.d("nimei", "文件太大啦~");
				}
			}
			
			return d;
		}
	}
}
