/*
 * Observable data model for one server interface. select posts form-encoded parameters and parses
 * the JSON reply into status, info and a list of row maps; updateData adds an increasing page
 * number first. Results stay until the next call replaces them, and observers hear of them only
 * when update is called. A session cookie from a reply is stored in Session and sent with later
 * requests.
 */
package com.ny33333.xinhua.model;

import android.content.Context;
import android.util.Log;

import com.ny33333.xinhua.R;
import com.ny33333.xinhua.Session;
import com.ny33333.xinhua.beans.PostData;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.common.SimplePost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * 数据模型: 每次select是一次阻塞的POST请求, 返回 {status, info, data:[...], count, page, listRows, ...}
 */
public class Model extends Observable {

	private Context context;
	private boolean networkState;
	/**
	 * Fixed when the model is built; setAccessURL points it elsewhere.
	 */
	private String accessURL = Common.getAccessUrl();
	private Map<String, Object> result = new HashMap<String, Object>();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private int status = 0;
	private String info = "";
	/**
	 * Counts the pages requested so far; 0 means none yet.
	 */
	private int page = 0;

	public Model(Context context, boolean networkState) {
		this.context = context;
		this.networkState = networkState;
	}

	public void setAccessURL(String accessURL) {
		this.accessURL = accessURL;
	}

	/**
	 * 翻页: 每次调用取下一页, 第一次为第1页
	 */
	public void updateData(PostData postData) {
		page++;
		// The "p" entry is added to the caller's PostData, replacing any earlier value.
		select(postData.add("p", page + ""));
	}

	public void select(PostData postData) {
		result = new HashMap<String, Object>();
		list = new ArrayList<Map<String, Object>>();
		// Cleared first, so a failed request leaves an empty list and status 0.
		status = 0;
		// Uses the network state given at construction; when it is false, no request is made.
		if (!networkState) {
			info = context.getString(R.string.network_error);
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(accessURL).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (Session.getSessionId() != null) {
				conn.setRequestProperty("Cookie", Session.getSessionId());
			}
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : postData.getMap().entrySet()) {
				if (entry.getValue() != null) {
					// Null values are skipped and the rest are URL-encoded as UTF-8, e.g. m=Course
					// and p=1 give "m=Course&p=1".
					body.append(body.length() > 0 ? "&" : "").append(entry.getKey()).append("=")
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			String cookie = conn.getHeaderField("Set-Cookie");
			if (cookie != null) {
				// Only the part before the first ";" is kept, e.g. "sid=abc; path=/" becomes
				// "sid=abc".
				Session.setSessionId(cookie.split(";")[0]);
			}
			parse(SimplePost.readBody(conn.getInputStream()));
		} catch (IOException e) {
			// Any IO failure, including an error status, ends as the network error text.
			Log.d("xinhua", "request failed: " + e);
			info = context.getString(R.string.network_error);
		}
	}

	private void parse(String json) {
		Map<String, Object> map = Common.stringToMap(json);
		if (map == null) {
			info = context.getString(R.string.network_error);
			return;
		}
		result = map;
		status = getInt("status");
		info = map.get("info") == null ? "" : map.get("info").toString();
		if (map.get("data") instanceof JSONArray) {
			JSONArray data = (JSONArray) map.get("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject row = data.optJSONObject(i);
				// Entries that are not JSON objects are skipped.
				if (row == null) {
					continue;
				}
				Map<String, Object> item = new HashMap<String, Object>();
				Iterator<String> keys = row.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					item.put(key, row.opt(key));
				}
				list.add(item);
			}
		}
	}

	private int getInt(String key) {
		try {
			// A missing key becomes "null", and a non-integer such as "1.5" fails to parse, so
			// both return 0.
			return Integer.parseInt(String.valueOf(result.get(key)));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/* 通知观察者数据已更新 */
	public void update() {
		// Observable only notifies after setChanged, so these two calls must stay together.
		setChanged();
		notifyObservers();
	}

	public int getStatus() {
		return status;
	}

	public String getInfo() {
		return info;
	}

	public List<Map<String, Object>> getList() {
		return list;
	}

	public int getCount() {
		return getInt("count");
	}

	public int getPage() {
		return getInt("page");
	}

	public int getListRows() {
		return getInt("listRows");
	}

	public Object get(String key) {
		return result.get(key);
	}
}
