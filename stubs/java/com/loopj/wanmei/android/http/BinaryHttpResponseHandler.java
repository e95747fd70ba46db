// Stand-in for the repackaged loopj BinaryHttpResponseHandler (not the real library): saves the body to destDir + fileName, results on the main looper.
package com.loopj.wanmei.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class BinaryHttpResponseHandler {
	private final String fileName;
	private final String destDir;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BinaryHttpResponseHandler(String fileName, String destDir) {
		this.fileName = fileName;
		this.destDir = destDir;
	}

	public void onSuccess(int statusCode, String key) {
	}

	public void onFailure(Throwable error, String key) {
	}

	public void onNotifySize(int notifySize, String key) {
	}

	void fetch(String url, Map<String, String> headers, int timeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			for (Map.Entry<String, String> e : headers.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
			final int status = conn.getResponseCode();
			// Only the status code is checked here, unlike loopj's BinaryHttpResponseHandler,
			// which also fails a response whose Content-Type is not in its allowed list.
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status + " " + url);
			}
			File file = new File(destDir + fileName);
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[16 * 1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
					final int n = len;
					handler.post(new Runnable() {
						@Override
						public void run() {
							onNotifySize(n, fileName);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					onSuccess(status, fileName);
				}
			});
		} catch (final Exception e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onFailure(e, fileName);
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
