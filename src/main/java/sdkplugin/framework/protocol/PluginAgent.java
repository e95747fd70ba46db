/*
 * Bridges the framework's agent callbacks to a RiverSDKApi instance for the gm99 channel. initSDK
 * creates that instance in the static riverSDKApi field, runs its init and onCreate, then reports
 * init success or failure to _lisenerSDKAct when one is set. The lifecycle handlers, release and
 * the purchase code in PluginIAP all call through riverSDKApi, so initSDK must run first or those
 * calls hit a null field. isSupportFunction names the seven lifecycle hooks it answers as
 * supported.
 */
package sdkplugin.framework.protocol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.HashMap;
import java.util.Map;

import onlysdk.framework.enumtype.AgentFuncType;
import onlysdk.framework.enumtype.EnumSDKType;
import onlysdk.framework.enumtype.SDKActionResultCode;
import onlysdk.framework.protocol.OnlySDKAgent;
import onlysdk.framework.protocol.OnlySDKIAP;
import onlysdk.framework.protocol.OnlySDKShare;
import onlysdk.framework.protocol.OnlySDKUser;

/**
 * 整个SDK的入口
 *
 */
public final class PluginAgent extends OnlySDKAgent {

	/**
	 * Shared with PluginIAP, which reads it as PluginAgent.riverSDKApi; it is null until initSDK
	 * runs and is replaced by a new instance on each initSDK call.
	 */
	public static RiverSDKApi riverSDKApi;
	/** Status of the last sqSDKInit answer, which comes before sqSDKInit returns; 1 is success. */
	private int _initStatus;
	@Override
	public String getSDKVersion() {
		return "2.0.0";
	}
	
	@Override
	public int getSDKType(){
		// The value is the enum constant's position, so reordering EnumSDKType changes what is
		// returned.
		return EnumSDKType.kSDKType_gm99.ordinal();
	}

	public PluginAgent(OnlySDKUser userSdk, OnlySDKIAP iapSdk, OnlySDKShare shareSDK) {
		super(userSdk, iapSdk, shareSDK);

		/*
		 * 务必修改渠道名字
		 */
		_channelName = "gm99";
		
		_agent = this;
	}

	@Override
	public void release() {
		super.release();
		// Depends on riverSDKApi and _activity from initSDK; if initSDK never ran, riverSDKApi is
		// null and this line throws NullPointerException.
		riverSDKApi.onDestroy(_activity);
	}

	// -------------------------------必要方法----------------------------------------
	@Override
	public void initSDK(String appName, String appID, String appKey, String appSecret, String privateKey, Activity act,
			boolean isLandScape, boolean isBgTransparent, HashMap<String, String> extraInfo) {
		super.initSDK(appName, appID, appKey, appSecret, privateKey, act, isLandScape, isBgTransparent, extraInfo);
		// Created before sqSDKInit so that the init callback, onCreate and every later forwarded
		// call act on the same instance.
		riverSDKApi = new RiverSDKApi("gm99");
		// The init result is kept and decides whether success or failure is reported below.
		riverSDKApi.sqSDKInit(act,new SDKCallback() {
			
			@Override
			public void onResult(int statusCode, Map<String, String> params) {
				_initStatus = statusCode;
				// A key missing from params comes back null and is concatenated as the text
				// "null".
				Log.d(_channelName, "----------sqSDKInit-------------"+params.get("packageName")+"  :"+params.get("gid")+"  :"+params.get("pid")+" :"+
				params.get("ptCode")+" :"+params.get("device"));
			}
		});
		riverSDKApi.onCreate(act);
		// _initStatus is read once here, after sqSDKInit and onCreate; any value but 1 reports
		// kSDKActionInitFail, including the field's default 0 when no answer has been stored. The
		// message is empty and the data is null.
		if(_lisenerSDKAct != null) {
			_lisenerSDKAct.onSDKActionResult(1 == _initStatus ? SDKActionResultCode.kSDKActionInitSuccess
					: SDKActionResultCode.kSDKActionInitFail, "", null);
		}
	}

	@Override
	public void setLanguage(HashMap<String, String> info) {
		super.setLanguage(info);
	}

	@Override
	public void setDebugMode(boolean bDebug) {
		super.setDebugMode(bDebug);
	}

	// -------------------------------Activity的回调
	@Override
	public void onStartHandle(HashMap<String, String> info) {
		riverSDKApi.onStart(_activity);
	}

	@Override
	public void onRestart() {
		riverSDKApi.onRestart(_activity);
	}

	@Override
	public void onResumeHandle(HashMap<String, String> info) {
		riverSDKApi.onResume(_activity);
	}

	@Override
	public void onPauseHandle(HashMap<String, String> info) {
		riverSDKApi.onPause(_activity);
	}

	/**
	 * Left empty; stopping is forwarded only from onStopHandle.
	 */
	@Override
	public void onStopBeforeSuperHandle(HashMap<String, String> info){
	}
	
	@Override
	public void onStopHandle(HashMap<String, String> info){
		riverSDKApi.onStop(_activity);
	}

	@Override
	public void onDestroyHandle(HashMap<String, String> info) {
		riverSDKApi.onDestroy(_activity);
	}
	
	@Override
	public void onActivityResultHandle(int requestCode, int resultCode, Intent data,HashMap<String, String> info) {
		riverSDKApi.onActivityResult(_activity,requestCode,resultCode, data);
	}
	
	/**
	 * Configuration changes, saved state and new intents are not passed on to riverSDKApi.
	 */
	@Override
	public void onConfigurationChangedHandle(Configuration newConfig,HashMap<String, String> info) {
	}

	@Override
	public void onSaveInstanceStateHandle(Bundle outState,HashMap<String, String> info) {
	}

	@Override
	public void onNewIntentHandle(Intent intent) {
	}

	/**
	 * 该类实现的功能
	 */
	@Override
	public boolean isSupportFunction(AgentFuncType type) {
		// Example: kAgentFuncTypeOnPauseHandle falls through the grouped cases to bSupport = true,
		// while any unlisted type takes default and the method returns false.
		boolean bSupport = false;

		switch (type) {
		case kAgentFuncTypeOnStartHandle:
		case kAgentFuncTypeOnResumeHandle:
		case kAgentFuncTypeOnPauseHandle:
		case kAgentFuncTypeOnStopHandle:
		case kAgentFuncTypeOnActivityResultHandle:
		case kAgentFuncTypeOnRestartHandle:
		case kAgentFuncTypeOnDestroyHandle:

			bSupport = true;
			break;
		default:
			break;
		}

		return bSupport;
	}
	
}
