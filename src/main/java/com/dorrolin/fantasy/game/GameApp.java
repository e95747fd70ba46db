/*
 * The abstract base Activity for the game process: it starts the launch music and splash timer,
 * and hands off to UpdateEngineActivity once network, splash and SDK flags are all true. When the
 * update engine ends, it builds the GL GameView with a launch image and loading-animation overlay
 * and loads the native library. Shared static state (m_gameApp, mHandler, mView) connects native
 * callbacks, worker threads and lifecycle events. UI changes are posted as numbered messages to
 * mHandler, and calls into the native library are queued onto the GL thread with mView.queueEvent.
 * Subclasses supply the SDK hooks for purchase, share, extend data and network dialogs.
 */
package com.dorrolin.fantasy.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrolin.fantasy.update.UpdateEngineActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.apache.http.util.EncodingUtils;

@SuppressLint("NewApi")
public abstract class GameApp extends Activity implements IcefireHelper.IcefireHelperListener {
	
	private static final String TAG = "GameApp:";
	/**
	 * Both margins are in dp and are used twice: once to place the loading view in initializeGame
	 * and once in the touchBegin hit test. Changing one place without the other makes taps miss
	 * the drawn image.
	 */
	private static final int RUNVIEW_MARGIN_RIGHT = 60;
	private static final int RUNVIEW_MARGIN_BOTTOM = 10;
	
	/**
	 * Static, so worker threads and static JNI entry points can post UI work without an Activity
	 * reference; it is created in onCreate before initializeApplication starts the thread that
	 * uses it.
	 */
	public static IcefireHandler mHandler;
	public static GameView mView;
	/**
	 * Set in onCreate when a second instance is launched; every lifecycle method checks it so the
	 * duplicate instance does no setup or teardown of shared state.
	 */
	protected boolean needFinish = false;


	/**
	 * Set only by the instance that passes the launch guard in onCreate; static callers get null
	 * before that.
	 */
	private static GameApp m_gameApp = null;
	
	public static GameApp getApp(){
		return m_gameApp;
	}
	
	public static boolean s_bNeedHideDevVirtualKey = true ;
	
	/* Is Game jni Initialized at Android Main ?*/
	public static boolean s_GameJniInited = false ;
	
	private String m_channelID;//渠道ID
	public String getChannelId(){
		return m_channelID;
	}
	
	
	private static String s_strFileOutDir = "";
	public static String getFileOutDir(){
		// The path is resolved lazily and cached for the life of the process; the external app
		// directory is preferred and the internal files directory is the fallback when external
		// storage gives null.
		if( s_strFileOutDir == null || s_strFileOutDir.equals("") ){
			if( getApp() != null && getApp().getExternalFilesDir( null ) != null ){
		    	File out = getApp().getExternalFilesDir( null ); //外部存储下的应用目录
		    	s_strFileOutDir = out.getAbsolutePath();
	    	}else{
	    		File out = getApp().getFilesDir(); //应用的内部数据目录
	    		s_strFileOutDir = out.getAbsolutePath();
	    	}	
		}
		return s_strFileOutDir ;
	}
	
	static private boolean s_bHasInitLedoCrashSDK = false ;
	static public void LogForLedoCrashSDK( String strlog ){
	}
	
	/** 是否延迟初始化SDK **/
	protected boolean delayInitSDk = true;
	private static IcefireMusic m_launchBGMp3;
	public static IcefireMusic getLaunchBGMp3() {
		return m_launchBGMp3;
	}
	
	private static boolean s_bHasInitPlayerAnalyzerSDK = false ;
	
	private static boolean s_hasCheckFirstPlayCurInstall = false ;
	private static boolean s_bIsFirstPlayCurInstall = false ;
	/**
	 * Runs at most once per process because of s_hasCheckFirstPlayCurInstall, and reads a marker
	 * file under getFileOutDir.
	 */
	private void checkFirstPlayGameCurInstall(){
		if( s_hasCheckFirstPlayCurInstall != true ){
			boolean bFirstPlayCurIns = true ;
			try {
				// A missing file or a missing "played" key leaves bFirstPlayCurIns true, so a
				// fresh install counts as a first play.
				Properties firstplayProp = com.dorrolin.fantasy.update.Utils.loadConfig(getFileOutDir() + "/firstplaycurinstall");
				if (firstplayProp != null) {
					String has_playedString = (String) firstplayProp.get("played");
					if( has_playedString != null ){
						// Only the exact value "yes" marks a previous play; any other value is
						// treated as first play and the marker is rewritten.
						if( has_playedString.equals("yes") )
							bFirstPlayCurIns = false ;
						else
							bFirstPlayCurIns = true ;
					}
				}
				
				// The marker is written in the same run that detects first play, so the next
				// launch reads "yes" and reports 0. If the load throws, the flag stays true.
				if( bFirstPlayCurIns ){
					Properties prop = new Properties();
					prop.put("played", "yes");
					com.dorrolin.fantasy.update.Utils.saveConfig(getFileOutDir()+ "/firstplaycurinstall", prop);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}		//在游戏目录下写入标记文件 firstplaycurinstall,游戏刚安装时该文件不存在
			s_bIsFirstPlayCurInstall = bFirstPlayCurIns ;
			
			// The int mirror exists for the native side, which reads it through IsFirstPlayGame.
			if( bFirstPlayCurIns )
				s_iFirstPlayCurInstall = 1 ;
			else
				s_iFirstPlayCurInstall = 0 ;
			s_hasCheckFirstPlayCurInstall = true ;
		}
	}
	
	public static boolean IsFirstPlayCurInstall(){
		return s_bIsFirstPlayCurInstall ;
	}
	public static int s_iFirstPlayCurInstall = 0 ;
	public static int  IsFirstPlayGame(){ // java端统一 0 代表假，1 代表真 
		return s_iFirstPlayCurInstall ;
	}
	
	protected static boolean sHasLaunched = false;
	
	boolean bMusicEnable = true ; 
	
	private static ImageView m_launchView = null;
	private static ImageView m_loadingRunView = null;//loading时的跑马熊
	private static AnimationDrawable m_bearRunanim=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate called");
		
		// sHasLaunched is static and survives Activity recreation in the same process, so any
		// later instance calls finish() and marks itself needFinish. super.onCreate still runs, as
		// Activity requires.
		if(!sHasLaunched){
			sHasLaunched = true;
			needFinish = false;
		}else{
			needFinish = true;
			finish();
		}
	
		super.onCreate(savedInstanceState);
		
		
		
		if(!needFinish )
		{
			m_gameApp = this ;
			SystemUIUtil.setActivity( m_gameApp );
			
			// A placeholder value; it is overwritten from the channel_id string resource further
			// down.
			m_channelID = "0";
			
			this.checkFirstPlayGameCurInstall() ;
			this.checkHasEnterGameSceneCurInstall() ;
			
			
			// One specific platform suffix turns off the immersive hiding of the navigation bar;
			// every other value keeps it on.
			if( getApp().getString(R.string.platform_suffix).equals("youk") )
				s_bNeedHideDevVirtualKey = false ;
			else
				s_bNeedHideDevVirtualKey = true ;
			
			LocalNotificationManager.init(this) ;
			
			//PlayerAnalyse SDK
			if( s_bHasInitPlayerAnalyzerSDK != true ){
				s_bHasInitPlayerAnalyzerSDK = true ;
				
			}
			
			FlurryManager.checkFirstInstall();
			
			FlurryManager.LogEvent("EVENT_APPONCREATE");

			CrashHandler crashHandler  = CrashHandler.getInstance();
			crashHandler.init();

			m_launchBGMp3 = new IcefireMusic(this);
			String strPathSoundsetting = getAssetsOutDir() + "/soundsetting" ;
			Properties prop = com.dorrolin.fantasy.update.Utils.loadConfig(strPathSoundsetting);
			// In the soundsetting file, "music" equal to "0" enables the launch music and any
			// other value disables it; a missing file or key keeps the default true.
			if (prop != null) {
				String open_musicString = (String) prop.get("music");
				if (open_musicString != null)
					bMusicEnable = open_musicString.equals("0") ? true : false;
			}
				
			if( bMusicEnable ){
				m_launchBGMp3.playBackgroundMusic( "select.mp3", true );
			}else{
				m_launchBGMp3.stopBackgroundMusic() ;
			}
				
			// The handler is created before initializeApplication, whose worker thread posts to it
			// after the splash delay.
			mHandler = new IcefireHandler(this);
			
			JniProxy.currentActivity = this;
			
			m_channelID = getString(R.string.channel_id);

			// requestWindowFeature must run before any setContentView, which here happens later in
			// initializeGame.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// With delayInitSDk true (the default), the SDK is not started here; a subclass must
			// start it and report through setInitSDKSucceedFlag.
			if (!delayInitSDk) {
				getApp().initializeSDK();
			}

			initializeApplication();

			monitorBatteryState();

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			if( Build.VERSION.SDK_INT  >=  Build.VERSION_CODES.KITKAT && s_bNeedHideDevVirtualKey ){
			    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
	                @Override
	                public void onSystemUiVisibilityChange(int visibility) {
	                    		// The system clears immersive flags when the user swipes the bars
	                    		// in, so this listener reapplies them on every visibility change.
	                    		getWindow().getDecorView().setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | 
								View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	                }
	            });
			}
		}	
	}
	
	public int getUpdateResourceId( String name ){
		return Utils.getResourceId( getUpdateResourceClass(), name );
	}
	
	
	private BroadcastReceiver batteryRcvr;
	private IntentFilter batteryLevelFilter;

	private void monitorBatteryState() {
		// Get battery level
		if (batteryLevelFilter == null) {
			// The receiver is created only once, guarded by batteryLevelFilter, so repeated calls
			// do not register it twice.
			batteryRcvr = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
						int rawlevel = intent.getIntExtra("level", -1);
						int scale = intent.getIntExtra("scale", -1);
						int plugged = intent.getIntExtra("plugged", -1);
						boolean isPlugged = (plugged == BatteryManager.BATTERY_PLUGGED_AC
								|| plugged == BatteryManager.BATTERY_PLUGGED_USB ? true : false);
						// Level is scaled to a percentage, and 1000 is added while charging on AC
						// or USB (other plug types do not count). Example: level 45 of scale 50
						// gives 90, or 1090 when plugged.
						if (rawlevel >= 0 && scale > 0){
							int level = rawlevel * 100 / scale;
							level = isPlugged ? (level + 1000) : level;
							AndroidSystemInfo.setBatteryAvaliable(level);
						}
					}
					// Native code is told about the change only after the .so has been copied, the
					// GL view exists and JNI is initialised; the call is queued so it runs on the
					// GL thread.
					if( UpdateEngineActivity.mHasCopiedSo && mView != null && s_GameJniInited == true ){
						mView.queueEvent(new Runnable(){
							public void run() {
								Log.d(TAG, "call jnilib onResume at thread "+Thread.currentThread().getId());
								GameJNILib.onBatteryPowerChange( AndroidSystemInfo.getBatteryAvaliable() );
							}
						});
					}
				}
			};
			batteryLevelFilter=  new IntentFilter(Intent.ACTION_BATTERY_CHANGED); 
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
			// state at once as well as later changes.
			registerReceiver(batteryRcvr, batteryLevelFilter);
		}
	}

	protected abstract Class<?> getUpdateResourceClass();

	protected abstract void initializeSDK();

	protected abstract void CheckAndShowNetworkDialog();

	public void initializeApplication() {
		new Thread(new Runnable() {
			public void run() {
				int time1 = 0;
				try {
					// The splash duration in milliseconds comes from a string resource; the worker
					// thread sleeps for that long and then posts message 4 so the handler runs on
					// the UI thread.
					time1 = Integer.parseInt(GameApp.getApp().getString(R.string.ledo_fantasy_splash_time1));
					Thread.sleep(time1);
					Message msg1 = new Message();
					// 闪屏结束
					msg1.what = 4;
					mHandler.sendMessage(msg1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private boolean m_isCheckNetworkOK = false;
	private boolean m_isSplashEnd = false;
	private boolean m_isInitSDKSucceed = false;
	
	public boolean isCheckNetworkOK(){
		return m_isCheckNetworkOK;
	}
	
	public boolean isSplashEnd(){
		return m_isSplashEnd;
	}
	
	public boolean isInitSDKSuccess(){
		return m_isInitSDKSucceed;
	}
	
	public void setCheckNetworkOKFlag(boolean bFlag){
		m_isCheckNetworkOK = bFlag;
	}
	
	public void setSplashEndFlag(boolean bFlag){
		m_isSplashEnd = bFlag;
	}
	
	public void setInitSDKSucceedFlag(boolean bFlag){
		m_isInitSDKSucceed = bFlag;
	}
	
	/**
	 * All three flags must be set, by the splash timer, the network check and the SDK init, before
	 * startGame may be called; the order they arrive in does not matter.
	 */
	public boolean isMeetStartGameCondition(){
		return m_isCheckNetworkOK  && m_isSplashEnd && m_isInitSDKSucceed ;
	}
	
	private boolean m_isUpdateEngineStart = false;
	
	/**
	 * While m_isUpdateEngineStart is true, onResume, onPause and onDestroy forward to the update
	 * engine instead of touching music or native code.
	 */
	public void startGame(){
		Log.d(TAG, "gameapp start updateengine plz");
		UpdateEngineActivity.CreateUpdateEngineActivity().showUpdateEngineView();
		m_isUpdateEngineStart = true;
	}
	
	/**
	 * Called when the update engine finishes: the launch music is stopped and released, and the
	 * window background is cleared before the game view is built.
	 */
	public void onUpdateEngineEnded(){
		Log.d("gameapp", "initialize game!");
		m_isUpdateEngineStart = false;
		getLaunchBGMp3().stopBackgroundMusic();
		getLaunchBGMp3().end();
		getApp().getWindow().setBackgroundDrawable(null);
		initializeGame();
	}
	
	/**
	 * Replaces the content view with a RelativeLayout. Views are stacked in the order they are
	 * added, so the GameView is at the bottom, the full-screen launch image covers it, and the
	 * loading animation sits on top.
	 */
	private void initializeGame(){
		ActivityManager am = ((ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE));
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		RelativeLayout mainLayout = new RelativeLayout(this);

		setContentView(mainLayout);
		
		// The views are held in static fields and are created and added only when null; existing
		// instances are not added to the new layout.
		if( mView == null ){
			mView = new GameView(getApplication());
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

			mainLayout.addView(mView, lp1);
		}
			
		
		if (m_launchView == null ) 
		{
			m_launchView = new ImageView(this);
			m_launchView.setImageResource(R.drawable.ledo_fantasy_gamelaunch);
			m_launchView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			mainLayout.addView(m_launchView, lp1);
		}
		
		//loading跑马熊
		if (m_loadingRunView == null) 
		{
			m_loadingRunView = new ImageView(this);
			m_loadingRunView.setBackgroundResource(R.anim.loading);  
			m_loadingRunView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The loading image is 120 dp square and anchored bottom-right with the RUNVIEW
			// margins. At density 2.0 that is 240 px, inset 120 px from the right and 20 px from
			// the bottom.
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(dpi2px(120), dpi2px(120));
			//位于该view的右下
			lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp1.setMargins(0, 0, dpi2px(RUNVIEW_MARGIN_RIGHT), dpi2px(RUNVIEW_MARGIN_BOTTOM));
			
			mainLayout.addView(m_loadingRunView, lp1);
			 //  获得该view的帧动画,并启动 
			m_bearRunanim = (AnimationDrawable) m_loadingRunView.getBackground();
			m_bearRunanim.start(); 
		}
		
		// The renderer and edit text are attached only once per GameView, because mView is static
		// and may outlive this layout.
		if ( ! mView.hasLordRenderer() )
			mView.setLordRenderer(new LordRender(getApplication()));

        if ( ! mView.hasIcefireEditText() ) {
                ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                IcefireEditText edittext = new IcefireEditText(this);
                edittext.setLayoutParams(edittext_layout_params);
                mView.setIcefireEditText(edittext);
        }
	
            // The helper is initialised before the native library is loaded, with this Activity as
            // its listener for dialogs, edit boxes and GL-thread work.
            IcefireHelper.init(this, this);
            GameJNILib.loadLib();

	}
	
	/**
	 * Converts dp to pixels by multiplying by display density and truncating. Example: 120 dp at
	 * density 1.5 gives 180 px, and 10 dp at 0.75 gives 7.
	 */
	private int dpi2px(int dp){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);  
		float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
		return (int) (dp * density );
	}
	
	
	/**
	 * Posts message 5, which the existing comment describes as hiding the launch page, so the view
	 * change happens on the handler's thread rather than the caller's.
	 */
	public void onGameLaunched(){
		Message msg = new Message();
		// 隐藏启动页
		msg.what = 5;
		mHandler.sendMessage( msg );
	}
	
	public void onStartGame(){
		Message msg = new Message();
		// 开始游戏
		msg.what = 9;
		mHandler.sendMessage( msg );
	}
	
	//隐藏LACH页
	public void hideLaunchView(){
		// Expects initializeGame to have created both views and the animation; removing the
		// background also drops the running frame animation.
		m_launchView.setVisibility(View.INVISIBLE);
		m_loadingRunView.setBackgroundResource(0);
		m_LoadingViewVisible = false;
		m_bearRunanim.setVisible(false, true);
	}
	
	//隐藏、显示跑马熊
	public void setRunImageVisible( boolean visible ){
		// Does nothing before initializeGame has created the view; otherwise it posts 6 for
		// visible or 7 for hidden to the handler.
		if( m_loadingRunView != null ){            
  		  	Message msg = new Message();                      
  		  	if(visible){
  		  		msg.what = 6;
  		  	}else{
  		  		msg.what = 7;
  		  	}
  		  	mHandler.sendMessage( msg );                    
		}
  }
	
	private boolean m_LoadingViewVisible = true;
	/**
	 * Clearing m_LoadingViewVisible makes touchBegin ignore taps and stops the polling in
	 * CheckAnimDone.
	 */
	public void hideRunView(){
		m_LoadingViewVisible = false;
		m_bearRunanim.setVisible(false, true);
		m_loadingRunView.setBackgroundResource(0);
	}
	
	/**
	 * The animation object is fetched again after setBackgroundResource, because setting the
	 * resource creates a new drawable.
	 */
	public void showRunView(){
		m_LoadingViewVisible = true;
		m_loadingRunView.setBackgroundResource(R.anim.loading);
		m_bearRunanim = (AnimationDrawable) m_loadingRunView.getBackground();
		m_bearRunanim.start(); 
	}
	
	//当前x和y是否在可点击范围内
	public void touchBegin(int mousex, int mousey){
		// Hit-tests the tap against the loading image's rectangle, rebuilt from screen size,
		// margins and layout size. With a 1920x1080 screen at density 2.0, x must be strictly
		// between 1560 and 1800 and y strictly between 820 and 1060.
		if(m_loadingRunView != null && m_LoadingViewVisible){
			// The width and height here are the pixel values set in initializeGame, so the test
			// relies on that fixed 120 dp size rather than on WRAP or MATCH constants.
			ViewGroup.LayoutParams layout = m_loadingRunView.getLayoutParams();
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int screenwidth = metric.widthPixels;
			int screenheight = metric.heightPixels;
			//手势在可点击范围内
			if(mousex > (screenwidth - dpi2px(RUNVIEW_MARGIN_RIGHT)) - layout.width && 
					mousex < (screenwidth - dpi2px(RUNVIEW_MARGIN_RIGHT)) && 
					   mousey > (screenheight - dpi2px(RUNVIEW_MARGIN_BOTTOM)) - layout.height && 
					   mousey < (screenheight - dpi2px(RUNVIEW_MARGIN_BOTTOM))){
				//UI消息转发
				Message msg = new Message();
				msg.what = 8;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	public void clickRunView(){
		if(m_LoadingViewVisible){
			// The running animation is stopped before the background is swapped to the touch
			// animation, and the new drawable is fetched and started.
			m_bearRunanim = (AnimationDrawable) m_loadingRunView.getBackground();
			m_bearRunanim.stop();
			m_loadingRunView.setBackgroundResource(R.anim.loadingtouch);
			
			m_bearRunanim = (AnimationDrawable) m_loadingRunView.getBackground();
			m_bearRunanim.start(); 
			
			//帧动画播放完成
			CheckAnimDone();
		}
	}
	
	private void CheckAnimDone(){
		if(m_LoadingViewVisible){
			// Captures the drawable that is current when polling starts, so frames are checked on
			// the touch animation that clickRunView installed.
			final AnimationDrawable anim = (AnimationDrawable) m_loadingRunView.getBackground();
			// Milliseconds between checks; a shorter interval reacts faster to the last frame but
			// posts more runnables.
			int CheckInterval = 50;

			//延迟检查动画是否播放完毕
			Handler h = new Handler();
			// new Handler() binds to the calling thread's looper, so clickRunView must be called
			// on a thread that has one, such as the UI thread.
			h.postDelayed(new Runnable() {    
				public void run() {
				        // Completion is detected when the current frame is the last frame; it then
				        // posts message 6, the same one setRunImageVisible(true) sends. Otherwise
				        // it re-arms itself for another 50 ms.
				        if(anim.getCurrent() == anim.getFrame(anim.getNumberOfFrames() - 1) )//播放到最后一帧了    
				        {
							Message msg = new Message();
							msg.what = 6;
							mHandler.sendMessage(msg);
				        }else//没有播放完    
				        {
				            //继续检查
				        	CheckAnimDone(); 
				        }    
				    }
			},CheckInterval);  
		}
	}
	
	
	/**
	 * Lets subclasses run only Activity's own onPause and skip the forwarding logic in this
	 * class's override.
	 */
	protected void parentPause(){
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(!needFinish)
		{
			Log.e(TAG, "onStart called");
			
		}
    }
    
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop called");
		super.onStop();
		if(!needFinish )
		{
		FlurryManager.LogEvent("EVENT_GAMEAPP_ONSTOP",true);
		}
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		if(needFinish)
		{

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(!needFinish)
		{
			// During the update engine phase, the resume is forwarded to it, and the launch music
			// and native resume are not touched.
			if (m_isUpdateEngineStart) {
				UpdateEngineActivity.getUpdateEngineActivity().onResume();
			} else {
				Log.i(TAG, "onResume called");
				if( this.bMusicEnable )
					m_launchBGMp3.resumeBackgroundMusic();
				// Native onResume is queued on the GL thread, and only after the .so has been
				// copied, so the library is available when it runs.
				if( UpdateEngineActivity.mHasCopiedSo ){
					mView.queueEvent(new Runnable(){
						public void run() {
							Log.d(TAG, "call jnilib onResume at thread "+Thread.currentThread().getId());
							GameJNILib.onResume();
						}
					});
				}
			}
			
			// The immersive flags are applied again on each resume because the system may have
			// reset them while the Activity was in the background.
			if( Build.VERSION.SDK_INT  >=  Build.VERSION_CODES.KITKAT && s_bNeedHideDevVirtualKey){
				getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) ;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(!needFinish )
		{
			Log.i(TAG, "onPause called");
			if (m_isUpdateEngineStart) {
				UpdateEngineActivity.getUpdateEngineActivity().onPause();
			} else {
				
				// Music is paused whether or not it was enabled, whereas onResume resumes it only
				// when bMusicEnable is true.
				m_launchBGMp3.pauseBackgroundMusic();
				
				if( UpdateEngineActivity.mHasCopiedSo ){
					mView.queueEvent(new Runnable(){
						public void run() {
							GameJNILib.onPause();
						}
					});
				}
			}
			
			Log.w("onPause","");
		}
	}
	protected abstract void submitExtendDataToSDKJsonStr(String strJson);
	protected abstract int purchaseWithJsonStrParam(String strJson);
	protected abstract int socialShareWithJsonParam(String strJson);


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!needFinish )
		{
			Log.i(TAG, "onDestroy called");
			// The update engine is destroyed first, then the analytics event, the JNI proxy
			// release and the session end follow.
			if (m_isUpdateEngineStart) {
				UpdateEngineActivity.getUpdateEngineActivity().onDestroy();
			}
			
				FlurryManager.LogEvent("EVENT_GAMEAPP_ONDESTROY",true);

			JniProxy.release();
			
			FlurryManager.EndSession(this);
			
			// Unregisters the receiver that monitorBatteryState registered, so the Activity is not
			// leaked after destruction.
			if(batteryRcvr != null){
				unregisterReceiver(batteryRcvr); 
			}
		}
	}

	/**
	 * The launch music is stopped, not paused, when state is saved, so it does not keep playing
	 * when the Activity is backgrounded.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//stop background music
		m_launchBGMp3.stopBackgroundMusic();
		super.onSaveInstanceState(outState);
		Log.i(TAG, "OnSaveInstanceState called");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(TAG, "OnRestoreInstanceState called");
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// When the platform exit flag is set, its exit screen is shown and the key still
			// passes to super; if the game view is not yet built, the Back key is consumed.
			if (JniProxy.usePlatformExitAfterOnKeyDownBackPressEvent )
				JniProxy.showExitScreenAfterOnKeyDownBackPressEvent(event);
			else if( mView == null)
				return true;
		}
		// Passing Back to super normally leads on to onBackPressed, which checks the same flag and
		// returns so the exit screen is not shown twice.
		return super.onKeyDown(keyCode, event);
	}
	
	//点ok 的时候直接finish,然后exit
	public void ShowOriginalExitWnd(){
		// Builds a confirmation dialog from the exit string resources; setCancelable(false) below
		// means only the two buttons can close it.
		AlertDialog.Builder exitGame = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		exitGame.setMessage(this.getString(R.string.exittip));

		exitGame.setPositiveButton(this.getString(R.string.exityes),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				// The JNI proxy is released before finish and System.exit, so native resources are
				// freed before the process ends.
				JniProxy.release();
				getApp().finish();
				System.exit(0);
			}
		});
		
		exitGame.setNegativeButton(this.getString(R.string.exitno),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
		});
		
		exitGame.setCancelable(false);
		exitGame.create().show();
	}
	
	@Override
	public void onBackPressed(){
		// Chooses the platform exit screen if one is configured; otherwise it shows the local
		// confirmation dialog.
		if (JniProxy.usePlatformExitAfterOnKeyDownBackPressEvent ) //onkeyDown中已经处理
			return ;
		else if( JniProxy.usePlatformExit ){
			JniProxy.showExitScreen();
		}else{
			ShowOriginalExitWnd();
		}
	}

	/** JNI -> Java 接口:  Java通知底层,原生系统接口询问的相关的返回结果 **/
	public static void transferExtendDataToSDKJsonStr( String strJson ){
		// Static bridges called from native code; each returns 0 or does nothing when no game
		// Activity exists yet.
		if( getApp() != null )
        	getApp().submitExtendDataToSDKJsonStr(strJson);
	}
	/** JNI -> Java 接口:  C++请求购买的通知  **/
	public static int purchaseWithJson( String strJson ){
		int result = 0 ;
		if( getApp() != null )
			result = getApp().purchaseWithJsonStrParam(strJson);
		return result ;
	}
	/** JNI -> Java 接口:  C++分享的通知  **/
	public static int socialShareWithJson( String strJson ){
		int result = 0 ;
		if( getApp() != null )
			result = getApp().socialShareWithJsonParam(strJson);
		return result ;
	}
	
	@Override
	public void showEditTextDialog(String pTitle, String pMessage,
			int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {

		// Dialogs and edit boxes may be requested from the GL thread, so they are wrapped as
		// message objects and shown by mHandler (2 for edit box, 1 for dialog).
		Message msg = new Message();
                msg.what = 2;
		msg.obj = new IcefireHandler.EditBoxMessage(pTitle, pMessage, pInputMode,
				pInputFlag, pReturnType, pMaxLength);

		mHandler.sendMessage( msg );
	}

	@Override
	public void runOnGLThread(Runnable pRunnable) {
		// Needs mView to be built, which happens in initializeGame.
		mView.queueEvent(pRunnable);
	}

	@Override
	public void showDialog(String pTitle, String pMessage) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = new IcefireHandler.DialogMessage(pTitle, pMessage);

		mHandler.sendMessage(msg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public int getCurFreeMemSize()
	{
		ActivityManager actMgr = null ;
		int nResult = 0 ;
		try{
			actMgr = ((ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE));
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			actMgr.getMemoryInfo(mi);
			// Available memory is converted from bytes to whole MiB and never reported below 1.
			// Example: 1.5 MiB gives 1, and 0.4 MiB is raised to 1. If an exception occurs before
			// the assignment, 0 is returned.
			long regFreeSize = mi.availMem / (1024 * 1024);
			nResult = (int) regFreeSize ;
			if( nResult < 1 )
				nResult = 1 ;
			
			Log.i("getCurFreeMemSize", String.valueOf(nResult) + "MByte");
		}catch( Exception e ){
			e.printStackTrace() ;
		}
		
		return nResult ;
	}
	
	public String getCurNetWorkType(){
		// Returns "" when there is no ConnectivityManager, "no connection" when not connected, and
		// "invalidResult" when the query throws.
		String strNetworkType = "";
		ConnectivityManager connectiMgr = (ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE ) ;
        if( connectiMgr != null  ){
        	try{
	        	NetworkInfo info = connectiMgr.getActiveNetworkInfo() ;
	        	/** 获取当前网络连接的类型信息 */
	             if( info != null && info.isConnected() ){
	            	 // The type name is matched exactly against "WIFI" and "EDGE"; any other
	            	 // connected type is reported as "OTHERS".
	            	 if( info.getTypeName().equals("WIFI") ){
	            		 strNetworkType = "WIFI" ;
	            	 }else if( info.getTypeName().equals("EDGE") ){
	            		 strNetworkType = "EDGE" ;
	            	 }else{
	            		 strNetworkType = "OTHERS" ;
	            	 }
	             }else{
	            	 strNetworkType = "no connection";
	             }
        	}catch( Exception e ){
        		e.printStackTrace();
        		strNetworkType = "invalidResult" ;
        	}
        }
        return strNetworkType ;
	}
	
	public String getMacAddress(){
		String macAddress = "";
		WifiManager wifiMgr = null ;
		try{
			wifiMgr = (WifiManager) getSystemService( Context.WIFI_SERVICE );
		}catch( Exception e ){
			e.printStackTrace() ;
		}
		// Returns "" when the WifiManager or its connection info is not available.
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		if( null != info ){
			macAddress = info.getMacAddress();
		}
		return  macAddress;
	}
	
	public static boolean checkNetwork(Context context) {
		boolean connected = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					// Connected means an active network that is connected and in state CONNECTED;
					// any exception is swallowed and gives false.
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						connected = true;
					}
				}
			}
		}catch (Exception e) {
		}
		return connected;
	}
	
	public String getScreenWidthInfo(){
		String strWidth = "" ;
		DisplayMetrics disMetrics = new DisplayMetrics();
		try{
			// From API 17, getRealMetrics reports the full display including system bars; on older
			// releases the app-area metrics are used, and getScreenHeightInfo does the same.
			if( Build.VERSION.SDK_INT  <  Build.VERSION_CODES.JELLY_BEAN_MR1 ){
				getWindowManager().getDefaultDisplay().getMetrics(disMetrics);
			}else{
				getWindowManager().getDefaultDisplay().getRealMetrics(disMetrics);
			}
			
			strWidth = String.valueOf(disMetrics.widthPixels) ;
		}catch( Exception e ){
			e.printStackTrace();
		}
		
		return strWidth ;
	}
	
	public String getScreenHeightInfo(){
		String strHeight = "" ;
		DisplayMetrics disMetrics = new DisplayMetrics();
		try{
			if( Build.VERSION.SDK_INT  <  Build.VERSION_CODES.JELLY_BEAN_MR1 ){
				getWindowManager().getDefaultDisplay().getMetrics(disMetrics);
			}else{
				getWindowManager().getDefaultDisplay().getRealMetrics(disMetrics);
			}
			strHeight = String.valueOf( disMetrics.heightPixels ) ;
		}catch( Exception e ){
			e.printStackTrace();
		}
		
		return strHeight ;
	}
	
	public String getScreenResolution(){
		String strResolution = "" ;
		DisplayMetrics disMetrics = new DisplayMetrics();
		try{
			// Unlike the width and height getters, this always uses getMetrics, so on API 17 and
			// later the result can be smaller than the real display size.
			getWindowManager().getDefaultDisplay().getMetrics(disMetrics);
			
			strResolution = String.valueOf( disMetrics.widthPixels ) + "x" + String.valueOf( disMetrics.heightPixels ) ;
		}catch( Exception e ){
			e.printStackTrace();
		}
		
		return strResolution ;
	}
	
	public String getGPUName(){
		// Returns "" until a renderer is attached to mView; mView itself must not be null.
		return (mView.mlordrender != null)? mView.mlordrender.getGPUName() : "";
	}
	
	public void setGPUName( String gpuName ){
		
	}
	
	public static String getApkAssetsOutDir(){
		return UpdateEngineActivity.getApkDir() ;
	}
	
	public static String getAssetsOutDir(){
		return UpdateEngineActivity.getAssetsOutDir()+"/artres" ;
	}
	
	
	public static void loadUrlWebview( String url ){
		// The URL and load mode are passed to LedowebviewActivity through static setters rather
		// than Intent extras, so they must be set before startActivity.
		LedowebviewActivity.setPreLoadUrl(url);
		LedowebviewActivity.setLoadType(LOADTYPE_LOAD);
		final Intent intent = new Intent(getApp(),LedowebviewActivity.class);
		getApp().startActivity(intent);
	}
	
	private final static String LOADTYPE_LOAD = "load";
	private final static String LOADTYPE_GET = "get";
	/**
	 * Uses the same static hand-off with mode "get", and also stores sendmsg as post data.
	 */
	public static void getHttpUrl( String url, String sendmsg ){
		LedowebviewActivity.setPreLoadUrl(url);
		LedowebviewActivity.setPostData(sendmsg);
		LedowebviewActivity.setLoadType(LOADTYPE_GET);
		final Intent intent = new Intent(getApp(),LedowebviewActivity.class);
		getApp().startActivity(intent);
	}
	
	public static void postHttpUrl( String path, String sendmsg ) {
		final String urlpath = path;
		final String data = sendmsg;
		// The POST runs on a new thread; its result is discarded and exceptions are only printed.
		new Thread(new Runnable() {
			public void run() {
				try {
					sendPOSTRequest(urlpath, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	private static boolean sendPOSTRequest( String path, String postData ) throws Exception{
		// The body is encoded as UTF-8 bytes, and Content-Length uses the byte count, not the
		// character count; one CJK character takes 3 bytes.
		byte[] data = EncodingUtils.getBytes(postData, "UTF-8");
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the connect timeout is set (5 seconds); no read timeout is configured.
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		conn.connect();
		try {
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(data);
			dos.close();
			// Returns true only for HTTP 200; any other status returns false, and the connection
			// is closed in finally either way.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return true;
			}
		} finally {
			conn.disconnect();
		}
		return false;
	}
	
	/**
	 * Exits the VM with status 0, with killProcess on the own pid as the following step.
	 */
	public static void terminateProcess(){
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void checkHasEnterGameSceneCurInstall() {
		try {
			Properties hasenterProp = com.dorrolin.fantasy.update.Utils.loadConfig(getFileOutDir()
					+ "/enterscenecurinstall");
			if (hasenterProp != null) {
				String has_enterString = (String) hasenterProp
						.get("hasenter");
				if (has_enterString != null) {
					has_enterString.equals("yes");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void takePicture(){
		// The mode is set through a static setter on CameraActivity before starting it, the same
		// hand-off that takePhoto uses.
		CameraActivity.setSelectProperty(CameraActivity.TAKEPICTURE);
		final Intent intent = new Intent(getApp(),CameraActivity.class);
		getApp().startActivity(intent);
	}
	
	public static void takePhoto(){
		CameraActivity.setSelectProperty(CameraActivity.TAKEPHOTO);
		final Intent intent = new Intent(getApp(),CameraActivity.class);
		getApp().startActivity(intent);
	}
	
	public static void AndroidLogMessage(String logstr, int level){
	}
	
	public static void verifyRecordAudioPermission(){
		// RECORD_AUDIO is requested only when not yet granted, with request code 0; this needs
		// getApp() to be non-null.
		int permission = ActivityCompat.checkSelfPermission(GameApp.getApp(),
				Manifest.permission.RECORD_AUDIO);
		if( permission != PackageManager.PERMISSION_GRANTED ){
			String[] permissions = {Manifest.permission.RECORD_AUDIO};
			ActivityCompat.requestPermissions(GameApp.getApp(), permissions, 0);
		}
	}
}
