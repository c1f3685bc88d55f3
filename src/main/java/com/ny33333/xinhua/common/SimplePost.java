/*
 * Sends a multipart/form-data POST with the text fields first, then each file streamed in 4 KB
 * chunks. It returns the response body read by readBody, which Model also uses.
 */
package com.ny33333.xinhua.common;

import com.ny33333.xinhua.beans.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 方式提交表单和文件
 */
public class SimplePost {

	public static String post(String url, Map<String, String> params, List<FormFile> files)
			throws IOException {
		// A random boundary makes a clash with field or file content unlikely.
		String boundary = "----" + UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (FormFile formFile : files) {
			File file = new File(formFile.getPath());
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ formFile.getFieldName() + "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Each file's bytes end with CRLF before the next boundary line.
			out.write("\r\n".getBytes());
		}
		// The closing boundary ends with "--", which marks the last part.
		out.write(("--" + boundary + "--\r\n").getBytes());
		out.close();
		// Reading the response completes the request; HttpURLConnection throws IOException here
		// for error statuses.
		return readBody(conn.getInputStream());
	}

	public static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			body.write(buffer, 0, len);
		}
		in.close();
		// The whole body is buffered in memory and decoded as UTF-8, and the stream is closed
		// after reading.
		return body.toString("UTF-8");
	}
}
