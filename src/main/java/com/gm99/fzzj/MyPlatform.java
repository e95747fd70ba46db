package com.gm99.fzzj;

import android.app.Activity;

import com.dorrolin.fantasy.game.Cocos2dxLuaJavaBridge;
import com.dorrolin.fantasy.game.GameApp;

import java.util.HashMap;

import onlysdk.framework.enumtype.SDKActionResultCode;
import onlysdk.framework.enumtype.UserActionResultCode;
import onlysdk.framework.listener.SDKActionListener;
import onlysdk.framework.listener.UserActionListener;

/**
 * The gm99 channel platform: joins the SDK's results to the game start and to the engine.
 */
public class MyPlatform extends ChannelPlatformInterfaceImpl {

	public MyPlatform(Activity activity) {
		super(activity);
	}

	@Override
	public void SetSDKRelatedListener() {
		// Runs inside the superclass constructor: only base fields and statics are used.
		m_agentSDK.setSDKActionListener(new SDKActionListener() {
			@Override
			public void onSDKActionResult(SDKActionResultCode code, String msg, HashMap<String, String> info) {
				if (code == SDKActionResultCode.kSDKActionInitSuccess) {
					m_isInitSDKSuccess = true;
					GameApp.getApp().setInitSDKSucceedFlag(true);
					if (GameApp.getApp().isMeetStartGameCondition())
						GameApp.getApp().onStartGame();
				}
			}
		});

		m_agentSDK.getUserPlugin().setActionListener(new UserActionListener() {
			@Override
			public void onUserActionResult(UserActionResultCode code, String msg, HashMap<String, String> info) {
				// The engine reads session, user id and name through JniProxy once told.
				if (code == UserActionResultCode.kLoginSuccess && GameApp.s_GameJniInited && GameApp.mView != null) {
					final String userID = getUserID();
					GameApp.mView.queueEvent(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("HandleLoginSuccess", userID);
						}
					});
				}
			}
		});
	}
}
