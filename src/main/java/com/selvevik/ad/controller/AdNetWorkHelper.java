/*
 * Sends blocking HTTP GET requests through HttpURLConnection, using one timeout for both
 * connecting and reading, and returns either the status code or the body of a 200 answer. open
 * applies the timeout and any headers. Both request methods catch every exception, log it and
 * disconnect in finally.
 */
package com.selvevik.ad.controller;

import com.selvevik.ad.util.L;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking GET requests for reports and ad calls. Run it off the UI thread. A failure gives a
 * status of -1 or a null body, never an exception.
 */
public class AdNetWorkHelper {

	private final int timeout;

	public AdNetWorkHelper() {
		// 20000 ms, used as both the connect and the read timeout.
		this(20000);
	}

	public AdNetWorkHelper(int timeoutMs) {
		this.timeout = timeoutMs;
	}

	private HttpURLConnection open(String url, HashMap<String, String> headers) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return conn;
	}

	public int getStatusCodeByGetType(String url) {
		return getStatusCodeByGetType(url, null);
	}

	public int getStatusCodeByGetType(String url, HashMap<String, String> headers) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, headers);
			return conn.getResponseCode();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "GET failed: " + url, e);
			// -1 means there was no answer at all, for example from a malformed URL, a timeout or
			// an I/O failure.
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * @return the body of a 200 answer, null otherwise
	 */
	public String getContentByGetType(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, null);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				L.e("AdsMOGO SDK", "GET " + url + " answered " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until the stream reports its end. The whole body is gathered as bytes before
			// decoding, so a UTF-8 character split across two 4096-byte reads stays intact.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "GET failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
