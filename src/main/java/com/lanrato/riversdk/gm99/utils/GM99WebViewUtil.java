/*
 * Builds the addresses for the SDK's web pages and opens them in the system browser or in the
 * SDK's own WebView screen. getParams picks a parameter map for a WebType. getUrl then takes the
 * map's "url" entry as the base and turns the remaining entries into a query string with the
 * inherited parseMap2URL. The open methods pass that result to a browser or to WebViewActivity.
 * wrapperSessionRequestURL nests such an address inside a signed request to a passport login
 * address, using the current login account and server from UserInformation.
 */
package com.lanrato.riversdk.gm99.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;

import java.util.HashMap;
import java.util.Map;

public class GM99WebViewUtil extends WebViewUtil {

	public static final String TAG = GM99WebViewUtil.class.getSimpleName();

	/**
	 * 通过系统浏览器打开url
	 * @param activity
	 * @param params	有些页面可带参数跳转，有些不需要放null
	 */
	public static void openBrowser(Activity activity, Bundle params) {
		// The web type is fixed to the floating-view menu, so params only shape that page's map.
		// An empty result from getUrl is passed on unchanged to the inherited openBrowser.
		WebType webType = WebType.FLOATVIEW_MENU;
		String url = getUrl(activity, webType, params);
		openBrowser(activity, url);
	}

	/**
	 * 通过webview打开url
	 * @param activity
	 * @param webType	web对象枚举类型
	 * @param params 	有些页面可带参数跳转，有些不需要放null
	 */
	public static void openWebView(Activity activity, WebType webType, Bundle params) {
		String url = getUrl(activity, webType, params);
		openWebView(activity, url);
	}

	/**
	 * 通过webview打开url
	 * @param activity
	 * @param url
	 */
	public static void  openWebView(Activity activity, String url) {
		if(StringVerifyUtil.isEmpty(url)) {
			LogHelper.i(TAG, "openWebView the url is empty!");
			return;
		} else {
			// These extras are the fully qualified names of GM99SDKWebview, GM99JSMethod,
			// GM99WebviewToolBar and a presenter in this package, plus an inject object name.
			// Moving or renaming those classes means updating these strings.
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("WEBVIEW_PATH", "com.lanrato.riversdk.gm99.webview.GM99SDKWebview");
			intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.gm99.webview.GM99JSMethod");
			intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.gm99.webview.GM99WebviewActivityPresenter");
			intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
			intent.putExtra("EXTEND_VIEW_PATH", "com.lanrato.riversdk.gm99.webview.GM99WebviewToolBar");
			intent.putExtra("URL", url);
			activity.startActivity(intent);
		}
	}

	public static Map<String, Object> getParams(Activity activity, WebType type, Bundle bundle) {
		Map<String, Object> paramsMap = null;
		// Any type without a case here leaves the map null, which getUrl turns into an empty URL.
		// CHATVIP reuses getChatInfo with the fixed argument "4".
		switch(type) {
			case FAQ:
				paramsMap = GM99WebParamsWrapper.getFAQMap(activity);
				break;
			case AUTOCHAT:
				paramsMap = GM99WebParamsWrapper.getAutoOnlineChatInfo(activity);
				break;
			case CHATVIP:
				paramsMap = GM99WebParamsWrapper.getChatInfo(activity, "4");
				break;
			case FIND_PWD:
				paramsMap = GM99WebParamsWrapper.getRetrievePasswordMap();
				break;
			case ANNOUNCEMENT:
				paramsMap = GM99WebParamsWrapper.getACParamsMap(activity, bundle);
				break;
			case FLOATVIEW_MENU:
				paramsMap = GM99WebParamsWrapper.getFloatViewMenuMap(activity, bundle);
				break;
			case ACCOUNT:
				paramsMap = GM99WebParamsWrapper.getUserCenterMap(activity);
				break;
			case RECHARGE:
				paramsMap = GM99WebParamsWrapper.getRechargeMap(activity);
				break;
			case UPDATE:
				paramsMap = GM99WebParamsWrapper.getUpdateMap(activity);
				break;
			default:
				break;
		}

		return paramsMap;
	}

	public static String getUrl(Activity activity, WebType webType, Bundle bundle) {
		Map<String, Object> paramsMap = getParams(activity, webType, bundle);
		String url = "";
		// A null or empty map yields "", which openWebView rejects with a log line. Otherwise the
		// "url" entry is removed before encoding so it becomes the base rather than a query
		// parameter. For example, the map {url=B, a=1} becomes parseMap2URL(B, {a=1}).
		if (paramsMap != null && !paramsMap.isEmpty()) {
			String baseURL = paramsMap.remove("url").toString();
			url = parseMap2URL(baseURL, paramsMap);
		}

		return url;
	}

	/**
	 * 获取带登录会话的跳转链接
	 * @param activity
	 * @param webType web对象枚举类型
	 * @param params 无 可不填
	 */
	public static String wrapperSessionRequestURL(Activity activity, WebType webType, Bundle params) {
		// The forward target is built first so it can be signed and then carried as one parameter
		// of the outer login URL.
		String forwardURL = getUrl(activity, webType, params);				// 需要forward 的url
		String loginId = UserInformation.getInstance().getLoginAccount();
		String mtimestamp = CommonUtils.getSystemTimeMillis();			// 沿用timestamp值
		String passportKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY");
		String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
		String serverId = UserInformation.getInstance().getServerId();

		// The token is the MD5 of login name, timestamp and passport key joined with no separator.
		// The same timestamp string goes into both the outer parameters and the forward
		// parameters, so both levels carry matching values.
		String mtoken = MD5Util.getMd5(loginId + mtimestamp + passportKey);

		HashMap<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("loginName", loginId);		// 用户名称
		paramsMap.put("token", mtoken);
		paramsMap.put("timeStamp", mtimestamp);
		paramsMap.put("gameId", gameId);
		paramsMap.put("serverId", serverId);

		String androidV = "1";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){		// android 5.0以下版本标记为0
			androidV = "0";
		}
		HashMap<String, Object> forwardMap = new HashMap<>();
		forwardMap.put("mtimestamp", mtimestamp);
		forwardMap.put("mtoken", mtoken);
		forwardMap.put("version", androidV);
		// The forward URL gets mtimestamp, mtoken and version appended. The whole string then
		// becomes the value of the outer "forward" parameter, so it passes through parseMap2URL a
		// second time when the outer URL is built below.
		String forwardENCodedURL = parseMap2URL(forwardURL, forwardMap);		// 对forward的内容进行UrlEncoded
		paramsMap.put("forward", forwardENCodedURL);

		String url = "https://passport.platform.example/" + GM99URLConstant.DIRLOGIN;
		url = parseMap2URL(url, paramsMap);		// 对整段url进行UrlEncoded
		return url;
	}

}
