/*
 * Static helpers for the SDK's web pages. openBrowser hands a URL to whichever app handles
 * ACTION_VIEW, parseMap2URL appends encoded query pairs to a base URL, and WebType names the kinds
 * of page that callers open.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;

public class WebViewUtil {

	public static final String TAG = WebViewUtil.class.getSimpleName();

	/**
	 * web页面类型
	 */
	public enum WebType {
		FAQ, AUTOCHAT, CHATVIP, FIND_PWD, ANNOUNCEMENT, FLOATVIEW_MENU, ACCOUNT, RECHARGE, UPDATE
	}

	/**
	 * 通过系统浏览器打开url
	 */
	public static void openBrowser(Activity activity, String url) {
		LogHelper.i(TAG, "openBrowser url = " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}

	/**
	 * 把参数UrlEncoded后拼到baseUrl上，baseUrl已带参数时用&连接
	 */
	public static String parseMap2URL(String baseUrl, Map<String, Object> params) {
		StringBuilder url = new StringBuilder(baseUrl);
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			// The separator is chosen for each pair by searching what has been built so far, so
			// the first pair gets "?" unless baseUrl already has one. For example, "a?x=1" with
			// {k: "v w"} gives "a?x=1&k=v%20w", and a null value yields "k=".
			url.append(url.indexOf("?") < 0 ? "?" : "&").append(Uri.encode(entry.getKey())).append("=")
					.append(value == null ? "" : Uri.encode(String.valueOf(value)));
		}
		return url.toString();
	}
}
