/*
 * Public builders pick a URL from GM99URLConstant and call one of two private helpers. getGameMap
 * adds the game id and the current server id. getSessionMap builds on it, adding the game code,
 * login name, a fresh timestamp and an MD5 token. The activity arguments are never read; config
 * and user values come from the SDKInformation and UserInformation singletons at the moment of the
 * call.
 */
package com.lanrato.riversdk.gm99.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * 各web页面的参数，"url"为页面地址，其余为url参数
 */
public class GM99WebParamsWrapper {

	public static Map<String, Object> getFAQMap(Activity activity) {
		return getGameMap(GM99URLConstant.SERVICE_HOST + GM99URLConstant.FAQ_ACTION);
	}

	public static Map<String, Object> getAutoOnlineChatInfo(Activity activity) {
		String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
		// The chat URL is the chat prefix, the game code and the token suffix joined with no
		// separators.
		return getGameMap(GM99URLConstant.REQUEST_CHAT_URL + gameCode + GM99URLConstant.REQUEST_CHAT_TOKEN);
	}

	/**
	 * @param type	客服类型，"4"为vip客服
	 */
	public static Map<String, Object> getChatInfo(Activity activity, String type) {
		Map<String, Object> paramsMap = getGameMap(GM99URLConstant.MSUPPORT_HOST + GM99URLConstant.CUSTOMER_URL);
		paramsMap.put("type", type);
		return paramsMap;
	}

	public static Map<String, Object> getRetrievePasswordMap() {
		Map<String, Object> paramsMap = new HashMap<>();
		// Built directly rather than through getGameMap, so this map carries no server id.
		paramsMap.put("url", GM99URLConstant.PASSPORT_HOST + GM99URLConstant.FIND_PWD);
		paramsMap.put("gameId", SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));
		return paramsMap;
	}

	/**
	 * 活动公告，bundle可带url及角色信息
	 */
	public static Map<String, Object> getACParamsMap(Activity activity, Bundle bundle) {
		Map<String, Object> paramsMap = getSessionMap(GM99URLConstant.EVENTS_HOST);
		// Bundle entries are applied last, so bundle keys such as "url" or "serverId" replace the
		// values set above; a bundle url, for example, replaces the events host.
		putBundle(paramsMap, bundle);
		return paramsMap;
	}

	/**
	 * 浮层菜单页面，bundle带url、roleId、serverId、roleName
	 */
	public static Map<String, Object> getFloatViewMenuMap(Activity activity, Bundle bundle) {
		// The url stays an empty string unless the bundle supplies a "url" entry.
		Map<String, Object> paramsMap = getSessionMap("");
		putBundle(paramsMap, bundle);
		return paramsMap;
	}

	public static Map<String, Object> getUserCenterMap(Activity activity) {
		return getSessionMap(GM99URLConstant.PASSPORT_HOST + GM99URLConstant.USER_CENTER);
	}

	public static Map<String, Object> getRechargeMap(Activity activity) {
		return getSessionMap(GM99URLConstant.MSTORE_HOST + GM99URLConstant.PURCHASE_MOBILE);
	}

	public static Map<String, Object> getUpdateMap(Activity activity) {
		return getSessionMap(GM99URLConstant.PASSPORT_HOST + GM99URLConstant.UPDATE_URL);
	}

	private static Map<String, Object> getGameMap(String url) {
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("url", url);
		paramsMap.put("gameId", SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));
		paramsMap.put("serverId", UserInformation.getInstance().getServerId());
		return paramsMap;
	}

	/**
	 * 带登录会话的参数，token同GM99WebViewUtil.wrapperSessionRequestURL
	 */
	private static Map<String, Object> getSessionMap(String url) {
		DataMap configMap = SDKInformation.getInstance().getSdkConfigMap();
		String loginId = UserInformation.getInstance().getLoginAccount();
		String timeStamp = CommonUtils.getSystemTimeMillis();
		// The token is the MD5 of login name, timestamp and passport key, in that order. The same
		// timestamp is sent as "timeStamp", so the token and its time travel together.
		String token = MD5Util.getMd5(loginId + timeStamp + configMap.getStringData("PASSPORTKEY"));

		Map<String, Object> paramsMap = getGameMap(url);
		paramsMap.put("gameCode", configMap.getStringData("GAMECODE"));
		paramsMap.put("loginName", loginId);
		paramsMap.put("timeStamp", timeStamp);
		paramsMap.put("token", token);
		return paramsMap;
	}

	private static void putBundle(Map<String, Object> paramsMap, Bundle bundle) {
		// A null bundle leaves the map unchanged.
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				paramsMap.put(key, bundle.get(key));
			}
		}
	}
}
