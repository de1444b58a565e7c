/*
 * Wraps one shared AsyncHttpClient so every GET and POST sent through these helpers uses the same
 * retry and timeout settings.
 */
package com.dalvinia.travel.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {

	static final int MAX_RETRY_TIME = 5;
	static final int DEFAULT_TIMEOUT = 1000 * 15;

	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// Runs once when the class loads, before any request: up to five retries and a 15000 ms
		// timeout.
		client.setMaxRetriesAndTimeout(MAX_RETRY_TIME, DEFAULT_TIMEOUT);
	}

	public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler asy) {
		client.get(urlString, params, asy);
	}
	
	public static void post(String url,RequestParams params,AsyncHttpResponseHandler asy) {
		client.post(url, params, asy);
		new JsonHttpResponseHandler(){};
	}

}
