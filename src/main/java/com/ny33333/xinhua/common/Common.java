/*
 * Static helpers shared by the app: server addresses all derived from getHostName, the preferences
 * file and device id, network and storage checks, unit and bitmap scaling, JSON-to-map and
 * map-to-bean conversion, timestamp formatting and an exit prompt.
 */
package com.ny33333.xinhua.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.ny33333.xinhua.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 公共方法和服务器地址
 */
public class Common {

	/**
	 * 服务器根地址, 以"/"结尾. 由系统属性 xinhua.host 设定, 默认本机.
	 */
	public static String getHostName() {
		// Read on every call, so setting the property later changes every derived address.
		return System.getProperty("xinhua.host", "http://127.0.0.1:8080/");
	}

	/* 接口入口 */
	public static String getAccessUrl() {
		return getHostName() + "api/";
	}

	/* 相对图片路径的前缀 */
	public static String getImagePath() {
		return getHostName() + "Uploads/";
	}

	/* 版本检测入口 */
	public static String getPushHost() {
		return getHostName() + "push/";
	}

	public static String getSharedPreferencesFile() {
		return "xinhua";
	}

	/**
	 * 设备id: 第一次生成后保存在共享参数中
	 */
	public static String getOpenUDID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(getSharedPreferencesFile(), Context.MODE_PRIVATE);
		String udid = sp.getString("openudid", "");
		// Generated once and committed synchronously, so later calls return the same id until the
		// preferences are cleared.
		if (udid.equals("")) {
			udid = UUID.randomUUID().toString();
			sp.edit().putString("openudid", udid).commit();
		}
		return udid;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 marks a version that could not be read.
			return 0;
		}
	}

	public static boolean networkChecking(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// False when no network is active, or when the active one is unavailable.
		return info != null && info.isAvailable();
	}

	/**
	 * 外部存储下的目录, 不存在则创建; 未挂载时返回null
	 */
	public static File getsdCardPath(String path) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		// The path is appended without a separator, so it should begin with "/", as in
		// "/xinhua/cache".
		File dir = new File(Environment.getExternalStorageDirectory() + path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/* 按宽度等比缩放 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width) {
		// Integer math keeps the aspect ratio: 400x300 scaled to width 200 gets height 300 * 200 /
		// 400 = 150.
		return resizeBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth());
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * JSON对象的第一层键值, JSON数组保持为JSONArray; 无法解析时返回null
	 */
	public static Map<String, Object> stringToMap(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Values stay as the parser gives them, so nested objects remain JSONObject and
				// arrays remain JSONArray.
				map.put(key, obj.get(key));
			}
			return map;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 按字段名把Map的值赋给Bean的同名字符串字段
	 */
	public static Object MapToBean(Map<String, Object> map, Class<?> c) {
		try {
			Object bean = c.newInstance();
			for (Field field : c.getDeclaredFields()) {
				Object value = map.get(field.getName());
				// Only String fields are filled, each with the value's toString; other fields keep
				// their defaults, and missing keys are skipped.
				if (value != null && field.getType() == String.class) {
					field.setAccessible(true);
					field.set(bean, value.toString());
				}
			}
			return bean;
		} catch (Exception e) {
			// Any failure, such as a class without an accessible no-argument constructor, yields
			// null.
			return null;
		}
	}

	public static List ListToBean(List<Map<String, Object>> list, Class<?> c) {
		List<Object> beans = new ArrayList<Object>();
		for (Map<String, Object> map : list) {
			// A map that fails conversion adds a null entry, so the list stays the same length as
			// the input.
			beans.add(MapToBean(map, c));
		}
		return beans;
	}

	/**
	 * 秒级时间戳转日期字符串, pattern为null时用"yyyy-MM-dd"
	 */
	public static String TimeStampDate(String seconds, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern == null ? "yyyy-MM-dd" : pattern);
		// Seconds are multiplied by 1000 for Date's milliseconds and formatted in the default time
		// zone; non-numeric input throws NumberFormatException.
		return format.format(new Date(Long.parseLong(seconds) * 1000));
	}

	/**
	 * The context must be an Activity, since the confirm button casts it in order to finish it.
	 */
	public static void exitDialog(final Context context) {
		new AlertDialog.Builder(context).setMessage("确定要退出吗?")
				.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).finish();
					}
				}).setNegativeButton(R.string.Cancel, null).show();
	}
}
