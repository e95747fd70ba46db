// Stand-in for the repackaged loopj android-async-http client (not the real library): runs plain HTTP GETs on the given pool.
package com.loopj.wanmei.android.http;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHttpClient {
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private ExecutorService threadPool = Executors.newCachedThreadPool();
	private int timeout = 10 * 1000;

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public void setThreadPool(ExecutorService pool) {
		threadPool = pool;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(final String url, final BinaryHttpResponseHandler handler) {
		final Map<String, String> h = new LinkedHashMap<String, String>(headers);
		final int t = timeout;
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// No retry happens here, unlike loopj, whose client retries a request that fails
				// with an I/O error.
				handler.fetch(url, h, t);
			}
		});
	}
}
