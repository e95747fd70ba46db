/*
 * Base game activity that plugs a channel SDK agent, reached through MyPlatform, into the Android
 * lifecycle of GameApp. initializeSDK either builds the platform and hands it to JniProxy at once,
 * or, when delayInitSDk is set, runs the network check first and builds the platform only once a
 * network is found. Each lifecycle override calls the matching GameApp method and forwards to the
 * SDK agent only when the platform and agent exist and the agent reports support for that
 * callback. Pause, stop and resume share m_parentOnPause,
 * ChannelPlatformInterfaceImpl.s_isInSDKRun and isAppActived to decide how to pause and whether to
 * show the pause screen on return.
 */
package com.gm99.fzzj;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.JniProxy;
import com.dorrolin.fantasy.game.SystemUIUtil;
import com.dorrolin.fantasy.game.Utils;

import java.util.List;

import onlysdk.framework.enumtype.AgentFuncType;

public abstract class GameAppImpl extends GameApp {
	    /**
	     * Cleared in onStop when no process of this package is in the foreground; onResume then
	     * shows the pause screen and sets it back to true.
	     */
	    protected boolean isAppActived = true;
	    /**
	     * Stays null until initializeSDK or a passing delayed network check creates it, so every
	     * forwarding method checks it first.
	     */
	    protected MyPlatform m_platform = null;
	    /**
	     * Records that onPause took the parentPause path because an SDK screen was showing; read
	     * by onStop and reset by onResume for agents that support
	     * kAgentFuncTypeGameWillNotShowInSDKRun.
	     */
	    private boolean m_parentOnPause = false;
	    /**
	     * Set false by a failed network check; onStop then finishes the app and ends the process.
	     */
	    private boolean m_hasNetWork = true;
	    
	    public GameAppImpl() {
	    	super();
	    	// Comparing two string literals picks the init mode; with the literals as written the
	    	// result is false, so initializeSDK creates the platform directly.
	    	if ("0".equals("1")) {
	    		delayInitSDk = true;
	    	}else {
	    		delayInitSDk = false;
	    	}
	    }
	    @Override
	    protected void CheckAndShowNetworkDialog() {
			// On success the delayed path creates the platform here; otherwise the game starts
			// only if GameApp reports its start condition as met.
			boolean result = GameApp.checkNetwork(this);
			if (result) {
				GameApp.getApp().setCheckNetworkOKFlag(true);
				m_hasNetWork = true;
				if (delayInitSDk) {
					m_platform = new MyPlatform(this);
					JniProxy.initialize(this,m_platform);
				}else {
					if (GameApp.getApp().isMeetStartGameCondition()) {
						GameApp.getApp().startGame();
					}
				}
			} else {
				// The buttons are wired to listenerYES, which exits, and listenerNO, which reruns
				// this check, so the dialog returns until a network is found or the user quits.
				SystemUIUtil.showDialog("\u7f03\u6220\u7cb6\u5bee\u509a\u7236",
						"\u7f03\u6220\u7cb6\u5bee\u509a\u7236,\u7487\u950b\ue5c5\u93cc\u30e7\u7d89\u7f01\u6ec3\u6097\u95b2\u5d88\u762f",
						"\u95ab\ufffd\u9351\ufffd", listenerYES, "\u95b2\u5d88\u762f", listenerNO, false);

				m_hasNetWork = false;
			}
	    }
		
	    @Override
		protected void initializeSDK() {
			// In delayed mode the platform is created only after the network check passes;
			// otherwise it is created immediately.
			if (delayInitSDk) {
				CheckAndShowNetworkDialog();
			}else {
				m_platform = new MyPlatform(this);
				JniProxy.initialize(this,m_platform);
			}
		}
	    @Override
	    protected Class<?> getUpdateResourceClass() {
		    Class c=null;
	    	try{
	    		// Builds the R class name from the prefix Utils returns; if that class cannot be
	    		// loaded, the stack trace is printed and null is returned.
	    		String className=Utils.GetCurMainRFileDirMark()+".R";
	    		c = Class.forName(className);
	    	} catch (ClassNotFoundException e) {
	    		e.printStackTrace();
			}
	    	return c;
		}
	    @Override
		protected void submitExtendDataToSDKJsonStr(String strJson) {
	    	if (m_platform != null)
	    		m_platform.submitExtendDataToSDKJsonStr(strJson);
		}
	    //开始调用SDK支付
	    @Override
	    protected int purchaseWithJsonStrParam(String strJson)
	    {
	    	// Returns 0 while the platform is not yet created; otherwise passes through whatever
	    	// the platform returns.
	    	int iResult = 0;
	    	if(m_platform != null)
	    		iResult = m_platform.purchaseWithJsonStrParam(strJson);
	    	return iResult;
	    }
	    
	    //调用SDK分享
	    @Override
	    protected int socialShareWithJsonParam(String strJson)
	    {
	    	// Same rule as purchasing: 0 until the platform exists, then the platform's own
	    	// result.
	    	int iResult = 0;
	    	if(m_platform != null)
	    		iResult = m_platform.socialShareWithJsonParam(strJson);
	    	return iResult;
	    }
	    
	    @Override
		protected void onRestart() {
			super.onRestart();
			// Each lifecycle forward repeats this guard of platform, agent and supported function,
			// so agents that lack a callback are skipped.
			if (m_platform != null && m_platform.getSDKAgent() != null && 
					m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnRestartHandle)) {
				m_platform.getSDKAgent().onRestart();
			}
		}
		
		@Override
		protected void onStart() {
			super.onStart();
			if (m_platform != null && m_platform.getSDKAgent() != null && 
					m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnStartHandle)) {
				m_platform.getSDKAgent().onStartHandle(null);
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			
			if (m_platform != null && m_platform.getSDKAgent() != null && 
					m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnResumeHandle)) {
				m_platform.getSDKAgent().onResumeHandle(null);
			}
			// The pause screen is shown once on return from the background, then the flag is reset
			// so later resumes skip it.
			if(!isAppActived)
			{
				JniProxy.showPauseScreen();//调用jni来设置重新回到游戏时的黑帘
				isAppActived = true;
			}
			// Clears the flag for agents that hide the game during SDK runs, so a stale value
			// cannot reach onStop.
			if (m_platform != null && m_platform.getSDKAgent() != null && 
					m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeGameWillNotShowInSDKRun)) {
				m_parentOnPause = false;
			}

		}
		
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			if (m_platform != null && m_platform.getSDKAgent() != null && 
					m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnSaveInstanceStateHandle)) {
				m_platform.getSDKAgent().onSaveInstanceStateHandle(outState, null);
			}
		}
		
		@Override
		protected void onPause() {
			// When an SDK screen is in front and the agent hides the game during SDK runs, only
			// parentPause is called instead of the full super.onPause, and m_parentOnPause records
			// which path was taken.
			boolean bParentOnPauseHandle = false;
			// sdk服务在前台显示时，只调用parentPause()
			if (m_platform != null && ChannelPlatformInterfaceImpl.s_isInSDKRun && m_platform.getSDKAgent() != null 
					&& m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeGameWillNotShowInSDKRun)) {
				bParentOnPauseHandle = true;
			}
			
			if (bParentOnPauseHandle) {
				m_parentOnPause = true;
				parentPause();
			}else {
				m_parentOnPause = false;
				super.onPause();
			}
			// The agent's pause handler runs after either pause path.
			if (m_platform != null && m_platform.getSDKAgent() != null && 
					m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnPauseHandle)) {
				m_platform.getSDKAgent().onPauseHandle(null);
			}
		}
		
		@Override
		protected void onStop() {
			// Without a network the activity finishes and System.exit(0) ends the process before
			// any other stop handling runs.
			if (!m_hasNetWork) {
				GameApp.getApp().finish();
				System.exit(0);
			}
			boolean bGameWillNotShowInSDKRun = false;
			if (m_platform != null && m_platform.getSDKAgent() != null && 
					m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeGameWillNotShowInSDKRun)) {
				bGameWillNotShowInSDKRun = true;
			}
			if (m_parentOnPause && bGameWillNotShowInSDKRun) {
				if (mView != null) {
					
				}
				
			}
			super.onStop();
			
			if (m_platform != null && m_platform.getSDKAgent() != null && 
					m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnStopHandle)) {
				m_platform.getSDKAgent().onStopHandle(null);
			}
			
			
			// Marks the app inactive only when no process of this package has foreground
			// importance, as isAppOnFrontground reports.
			if (!isAppOnFrontground()) {
				isAppActived = false;
			}
			
			// For agents that hide the game during SDK runs, the SDK-run flag is cleared on each
			// stop, so the next onPause takes the normal path unless the flag is set again.
			if (bGameWillNotShowInSDKRun) {
				if (m_platform != null) {
					ChannelPlatformInterfaceImpl.s_isInSDKRun = false;
				}
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			if (m_platform != null && m_platform.getSDKAgent() != null && 
					m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnActivityResultHandle)) {
				m_platform.getSDKAgent().onActivityResultHandle(requestCode, resultCode, data, null);
			}
		}
		
		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			if (m_platform != null && m_platform.getSDKAgent() != null && 
					m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnNewIntentHandle)) {
				m_platform.getSDKAgent().onNewIntentHandle(intent);;
			}
		}
		
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);	
			if (m_platform != null && m_platform.getSDKAgent() != null && 
					m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnWindowFocusChangedHandle)) {
				m_platform.getSDKAgent().onWindowFocusChangedHandle(hasFocus, null);
			}
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (m_platform != null && m_platform.getSDKAgent() != null && 
					m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnCreateHandle)) {
				m_platform.getSDKAgent().onCreateHandle(savedInstanceState);
			}
		}
		
		@Override
		protected void onDestroy() {
			// The agent's destroy handler runs before super.onDestroy, the reverse of the other
			// callbacks, which call the parent first.
			if (m_platform != null && m_platform.getSDKAgent() != null && 
					m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnDestroyHandle)) {
				m_platform.getSDKAgent().onDestroyHandle(null);
			}
			super.onDestroy();
		}
		
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			if (m_platform != null && m_platform.getSDKAgent() != null && 
					m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnBackPressedHandle)) {
				m_platform.getSDKAgent().onBackPressedHandle(null);
			}
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			if (m_platform != null && m_platform.getSDKAgent() != null && 
					m_platform.getSDKAgent().isSupportFunction(AgentFuncType.kAgentFuncTypeOnConfigurationChangedHandle)) {
				m_platform.getSDKAgent().onConfigurationChangedHandle(newConfig, null);
			}
		}
		
	    /**
	     * Releases the native side through JniProxy before finishing and exiting the process.
	     */
	    DialogInterface.OnClickListener listenerYES = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				JniProxy.release();
				GameApp.getApp().finish();
				System.exit(0);
			}
		};
	    
		/**
		 * Reruns the network check, which shows this dialog again if there is still no network.
		 */
		DialogInterface.OnClickListener listenerNO = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				CheckAndShowNetworkDialog();
			}
		};
		
		/**
		 * Scans running processes for one named after this package with foreground importance; a
		 * null process list counts as not in the foreground.
		 */
		public boolean isAppOnFrontground(){
	        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);// 获取应用程序管理器
	        String packageName = getApplicationContext().getPackageName();// 获取当前应用程序 的包名

	      	List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses(); // 获取正在运行的应用程序列表
	      	if (appProcesses == null) {
	      		return false;
			}
	       	for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	           if (appProcess.processName.equals(packageName)
	                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	               return true;
	           }
	        }
	       	return false;
	    }

	}
