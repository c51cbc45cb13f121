/*
 * Posts string fields, and optionally files, to a URL over HttpURLConnection. sendRequest writes
 * the whole body in one pass, and copy streams file contents out and the reply back in.
 */
package com.bratalor.orderingapp.geocode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP POST helper for GeocodeTask: sends params as a form, or as multipart/form-data when
 * files are given, and returns the reply body ("" when the request fails).
 */
public class Downloader {

	public String sendRequest(String url, HashMap<String, String> params, HashMap<String, File> files) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// A null or empty files map means a plain URL-encoded form body.
			boolean multipart = files != null && !files.isEmpty();
			// The boundary separating multipart parts is made from the current time.
			String boundary = "----Downloader" + System.currentTimeMillis();
			conn.setRequestProperty("Content-Type", multipart
					? "multipart/form-data; boundary=" + boundary : "application/x-www-form-urlencoded");
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Null params are treated as no fields.
			if (params == null) {
				params = new HashMap<String, String>();
			}
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (multipart) {
					out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n");
					out.write(param.getValue().getBytes("UTF-8"));
					out.writeBytes("\r\n");
				} else {
					// Example: {a: "x y", b: "1"} becomes "a=x+y&b=1"; "&" goes before every pair
					// but the first, and map iteration order decides the pair order.
					form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
			if (multipart) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
							+ "\"; filename=\"" + file.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					copy(new FileInputStream(file.getValue()), out);
					out.writeBytes("\r\n");
				}
				// The closing delimiter is the boundary with two trailing dashes.
				out.writeBytes("--" + boundary + "--\r\n");
			} else {
				out.writeBytes(form.toString());
			}
			// The request body must be complete and closed before getInputStream reads the reply.
			out.close();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			return body.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Reads until read returns -1 (or 0), then closes the input stream; the output is left
		// open for the caller.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
	}
}
