package com.milelix.httpconn;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.milelix.tools.FParame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnect {

	public static String sUrl;
	static HttpListener listener;

	public static void register_Listener(HttpListener httpListener) {
		listener = httpListener;
	}

	/**
	 * One GET of sUrl on a worker thread; the answer goes on the main thread to the listener that
	 * was registered at this call, with status 0, or status 1 after a failure (FParame.ErrorString).
	 */
	public static void Gethttp(final String tag) {
		final String url = sUrl;
		final HttpListener httpListener = listener;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				String results = "";
				int status = 0;
				try {
					results = Request(url, null);
				} catch (IOException e) {
					FParame.ErrorString = e.toString();
					status = 1;
				}
				Log.d(tag, url + " : " + results);
				final String r = results;
				final int s = status;
				handler.post(new Runnable() {
					public void run() {
						httpListener.onRequest(r, s);
					}
				});
			}
		}.start();
	}

	/** GET of url, or POST of post when it isn't null; returns the answer's body. */
	public static String Request(String url, String post) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (post != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(post.getBytes("UTF-8"));
			out.close();
		}
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
