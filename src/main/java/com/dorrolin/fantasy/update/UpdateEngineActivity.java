/*
 * Drives the startup resource-update screen. It lays out progress views on GameApp and starts an
 * UpdateThread, which refreshes extracted assets under getAssetsOutDir()/artres, checks for a
 * newer APK and then calls into the native update library. Progress travels as Messages: the
 * static Notify methods post codes 1–10 and 14 to UpdateEngineHandler, which updates text views
 * and raises dialogs, while codes 11–13 go to the update thread's own handler and on to
 * AsynFileDownloader. State is shared through statics (the singleton, both handlers, the looper,
 * step counters and flags) and the instance flags mUpdateEnd and mVideoPlayEnd. updateEngineRunEnd
 * hands control back to GameApp only once both flags are true and no new APK was found, and
 * showUpdateEngineView must run before any Notify call because it creates m_UpdateHandler.
 */
package com.dorrolin.fantasy.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrolin.fantasy.game.AndroidSystemInfo;
import com.dorrolin.fantasy.game.Cocos2dxVideoView;
import com.dorrolin.fantasy.game.CrashHandler;
import com.dorrolin.fantasy.game.FlurryManager;
import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.GameJNILib;
import com.dorrolin.fantasy.game.JniProxy;
import com.dorrolin.fantasy.game.NativeCrashManager;
import com.dorrolin.fantasy.game.R;
import com.dorrolin.fantasy.game.SystemUIUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Lazily created singleton that is not itself an Activity; it borrows GameApp's window and content
 * view, so every UI call goes through GameApp.getApp().
 */
public class UpdateEngineActivity{

	/**
	 * Single instance returned by CreateUpdateEngineActivity and read by the handler and onResume;
	 * it stays null until that factory runs.
	 */
	private static UpdateEngineActivity m_UpdateActivity=null;
	/**
	 * Codes 1–10 and 14 are handled by UpdateEngineHandler on the UI side; codes 11–13 are handled
	 * by the UpdateThread's own handler.
	 */
	public static final int UPDATE_ENGINE_NOTIFY_MSG = 1;
	public static final int UPDATE_ENGINE_NOTIFY_START = 2;
	public static final int UPDATE_ENGINE_NOTIFY_END = 3;
	public static final int UPDATE_ENGINE_NOTIFY_STEP = 4;
	public static final int UPDATE_ENGINE_NOTIFY_LOCALVERSION = 5;
	public static final int UPDATE_ENGINE_NOTIFY_LATESTVERSION = 6;
	public static final int UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE = 7;
	public static final int UPDATE_ENGINE_NOTIFY_DOWNLOADEND = 8;
	public static final int UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE = 9;
	public static final int UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE_2 = 14;
	public static final int UPDATE_ENGINE_NOTIFY_FAIL = 10;
	public static final int ASYNC_DOWNLOAD_SUC = 11;
	public static final int ASYNC_DOWNLOAD_FAILED = 12;
	public static final int ASYNC_DOWNLOAD_NOTIFYSIZE = 13;
	
	public static final String TAG = "UpdateEngine";
	public static final boolean UPDATEENGINE_ENABLED = true;
	public static final boolean UPDATEENGINE_COPYGAMESO = true;
	/**
	 * Same value as the API level of Build.VERSION_CODES.GINGERBREAD, used as the minimum level
	 * for requesting sensor landscape.
	 */
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	/**
	 * Both paths are cached after the first lookup, so later changes in storage availability are
	 * not seen.
	 */
	private static String m_AssetsDir = null;
	private static String m_ApkDir = null;

	/**
	 * Progress ramp started by the three-argument NotifyStep; the next such call stops it or
	 * replaces it.
	 */
	public static ProRunnable s_ProThread = null;
    
	/**
	 * Set by copyGameSo and reset in showUpdateEngineView; it becomes true once the copy step has
	 * run, whether or not a library file was found.
	 */
	public static boolean mHasCopiedSo=false;

    /**
     * Last percentage sent to the UI; m_stepHasChange then lets exactly one NotifyDownLoadSize
     * through after each change.
     */
    private static Integer m_step = 0;
    private static Boolean m_stepHasChange = false;
    /**
     * Same value as ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
     */
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
    
    private FrameLayout mVideoContainer;	//显示视频
    private Cocos2dxVideoView mVideoView;
    private Button mVideoSkip;
    private UpdateProgressReciever m_Receiver;
    private TextView m_UpdateInfo;
    private TextView m_Percent;
    private TextView m_CurVer;
    private TextView m_NewVer;
    private ImageView m_LodingImage;
    private ImageView m_Image;
    
    /**
     * updateEngineRunEnd needs both flags true; mVideoPlayEnd starts true, so when no video plays
     * the update alone can finish the screen.
     */
    private boolean mUpdateEnd = false;
    private boolean mVideoPlayEnd = true;
    /**
     * Set when a too-large dialog is built while the video still plays; stopVideo and
     * onVideoPlayEnd then show it.
     */
    private boolean mShowAlertAfterVideo = false;
    
    /**
     * m_UpdateFlag is set once the new-APK dialog is built and suppresses both too-large dialogs;
     * m_HasNewVersion also blocks the type-1 dialog and keeps updateEngineRunEnd from leaving the
     * screen.
     */
    private static boolean m_UpdateFlag = false;
    private static boolean m_HasNewVersion = false;
    
    /**
     * Keys are inserted at index 0 and read from the top, so each stack behaves as a queue and
     * keys reach the native callbacks in arrival order.
     */
    public static Stack<String> s_stackStrDownLoadSucURLKey = new Stack<String>();
    public static Stack<String> s_stackStrDownLoadFailURLKey = new Stack<String>();
    /**
     * Looper of the latest UpdateThread, published from its run; it is quit on retry and when the
     * update ends.
     */
    public static Looper m_UpdateThreadLooper = null;
    public static UpdateThread m_UpdateThread; 
    
    /**
     * Created in showUpdateEngineView; all UI-side Notify methods post to it, so they throw
     * NullPointerException if they are called before that.
     */
    private static UpdateEngineHandler m_UpdateHandler;
    /**
     * Latest dialog built; onDestroy dismisses it, and stopVideo or onVideoPlayEnd may show a
     * deferred one.
     */
    private AlertDialog m_AlertDialog = null;
	static
	{
		// Loads the native library that backs the native methods declared near the end of the
		// class.
		System.loadLibrary("updateengine");
	}
	
	/**
	 * Returns the existing instance or creates the first one; no view setup happens here, that is
	 * left to showUpdateEngineView.
	 */
	public static UpdateEngineActivity CreateUpdateEngineActivity()
	{
		if(m_UpdateActivity == null)
		{
			m_UpdateActivity = new UpdateEngineActivity();
		}
		return m_UpdateActivity;
	}
	
	public static UpdateEngineActivity getUpdateEngineActivity()
	{
		return m_UpdateActivity;
	}
	
	/**
	 * Builds the screen on GameApp and starts the update thread; the broadcast receiver registered
	 * here is released again by onDestroy.
	 */
	public void showUpdateEngineView() {
		Log.d(TAG, "UpdateEngine onCreate");
		Utils.currentActivity = GameApp.getApp();
		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_ONCREATE");
        mHasCopiedSo = false;
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init();
		// Sensor landscape is requested only on API level 9 or later.
		if(Build.VERSION.SDK_INT >= UpdateEngineActivity.ANDROID_BUILD_GINGERBREAD)
		{
			GameApp.getApp().setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
        GameApp.getApp().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
        int updatelayout = R.layout.updateengine;

		GameApp.getApp().setContentView(updatelayout);
        
		mVideoContainer= (FrameLayout) GameApp.getApp().findViewById(R.id.videoContainer);
		
		// The UI handler has to exist before startUpdate, because the new thread may post progress
		// right away.
		m_UpdateHandler = new UpdateEngineHandler();
		
        // The view lookups below still happen before any posted message is handled:
        // m_UpdateHandler dispatches on this same thread, which stays busy until this method
        // returns.
        startUpdate(); 
        m_Receiver = new UpdateProgressReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.UPDATE_RECEIVER");
        GameApp.getApp().registerReceiver(m_Receiver, filter);
        m_UpdateInfo = (TextView) GameApp.getApp().findViewById(R.id.textViewInfo);
        m_Percent = (TextView) GameApp.getApp().findViewById(R.id.textViewPercent);
        m_CurVer = (TextView) GameApp.getApp().findViewById(R.id.textViewCurVer);
        m_NewVer = (TextView) GameApp.getApp().findViewById(R.id.textViewNewVer);
        m_LodingImage = (ImageView) GameApp.getApp().findViewById(R.id.imageView);
        m_Image = (ImageView) GameApp.getApp().findViewById(R.id.image);
        // post defers the call until the view is attached, so the animation starts after layout;
        // the cast requires the layout's drawable to be an AnimationDrawable.
        m_LodingImage.post(new Runnable() {
        	@Override
        	public void run() {
        		AnimationDrawable anim = (AnimationDrawable) m_LodingImage.getDrawable();
        		anim.start();
           }
       });
        // If getBackImage returns null, the image view is simply left without a bitmap.
        m_Image.post(new Runnable() {
        	@Override
        	public void run() {
        		m_Image.setImageBitmap(getBackImage());
           }
       });
        m_UpdateInfo.setText("");
        m_Percent.setText("");
        m_CurVer.setText("");
        m_NewVer.setText("");
        
        NativeCrashManager.createUpdateLogFile();
    }
    
    
    /**
     * Decodes loadingback1.jpg from the APK assets; it returns null when the asset cannot be
     * opened or read, and decodeStream itself returns null for undecodable data.
     */
    private Bitmap getBackImage()
    {
    	String loadingbackimg = "loadingback1.jpg";
        Bitmap bitmap;
        try {
			Log.d("getBackImage", "getBackImage try1");
			InputStream inputStream = GameApp.getApp().getAssets().open(loadingbackimg);
			Log.d("getBackImage", "getBackImage try2");
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			Log.d("getBackImage", "getBackImage try3");
		} catch (IOException e) {
			Log.d("getBackImage", "getBackImage IOException");
			e.printStackTrace();
			Log.d("getBackImage", "getBackImage null");
			bitmap = null;
		}
		return bitmap;
    }
    
    
    /**
     * Each call spawns a fresh UpdateThread, which repeats the asset check, the version check and
     * the native update from the start.
     */
    final void startUpdate()
    {
    	// a retry first ends the earlier update thread's loop
    	if(m_UpdateThreadLooper != null)
    	{
    		m_UpdateThreadLooper.quit();
    	}
    	// The download-result Notify methods post to this thread's handler, which exists only once
    	// run has started.
    	m_UpdateThread = new UpdateThread();
    	m_UpdateThread.start();
    }
    
    /**
     * Builds the Play Store details link for this package; the new-APK dialog's button opens it.
     */
    private String getGooglePlayStroeUrl()
    {
    	String packageName = GameApp.getApp().getApplication().getPackageName();
    	String url =  "https://play.google.com/store/apps/details?id=" + packageName;
    	return url;
    }
    
    /**
     * Returns true when AppUpdateManager reports a newer APK: it then stops async downloads, marks
     * the update thread interrupted and shows a non-cancelable dialog whose only button opens the
     * store page and exits. Otherwise it deletes any previously downloaded APK and returns false.
     */
    public boolean checkVersion()
    {
    		if(AppUpdateManager.hasNewVersion(GameApp.getApp()))
            {
            	FlurryManager.LogEvent("EVENT_HASNEWAPK");
            	m_HasNewVersion = true;
            	try {
					// With interrupt set, the update thread's handler drops every later download
					// message.
					m_UpdateThread.interrupt = true;
					AsynFileDownloader.ShutDown();
				} catch (Exception e) {
					e.printStackTrace();
				}
            	
            	GameApp.getApp().runOnUiThread(new Runnable() {
           		   public void run() {
           			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_CHECKVERSION_HASNEWVERSION_SHOWALERT",true);
           			 AlertDialog.Builder alert = new AlertDialog.Builder(Utils.currentActivity, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
           			String strSoftwareUpdate="";
           			String strUpdateImmediate="";
           			String strUpdate="";
           			try {
           				strSoftwareUpdate = GameApp.getApp().getString(R.string.strinfo_software_update);
               			strUpdateImmediate = GameApp.getApp().getString(R.string.strinfo_update_immediate);
               			strUpdate = GameApp.getApp().getString(R.string.strinfo_update);
           			} catch (Exception e) {
           				e.printStackTrace();
           				strSoftwareUpdate="";
           				strUpdateImmediate="";
           				strUpdate="";
           			}
           			// Setting the flag here, on the UI thread, suppresses any too-large dialog
           			// that is handled afterwards.
           			m_UpdateFlag = true;
           			 alert.setTitle(strSoftwareUpdate);
    				 alert.setMessage(strUpdateImmediate);
    				 alert.setPositiveButton(strUpdate, new DialogInterface.OnClickListener() {
     		        	public void onClick(DialogInterface dialog, int whichButton) {   
     		        		// The process exits right after opening the store, so there is no path
     		        		// back into the update.
     		        		SystemUIUtil.openUrl(getGooglePlayStroeUrl());
     		        		GameApp.getApp().finish();
	  						System.exit(0);
     		        	}   
     		        });
    				 alert.setCancelable(false);
    				 try {
    					 m_AlertDialog = alert.create();
        				 m_AlertDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
            	   }
            	});
            	return true;
            }
            else
            {
            	FlurryManager.LogEvent("EVENT_NONEWAPK");
	    		// The leftover APK path is the external files dir, or the internal one when
	    		// external storage is unavailable, plus m_DownloadDir and local_apkName.
	    		String localApkName = GameApp.getApp().getString(R.string.local_apkName);
		    	String path;
		    	if(GameApp.getApp().getExternalFilesDir(null) != null)
		    	{
		    		File file = new File(GameApp.getApp().getExternalFilesDir(null).getAbsolutePath(), AppUpdateManager.m_DownloadDir);
		    		path = new File(file.getPath(), localApkName).getPath();
		    	}
		    	else
		    	{
		    		File file = new File(GameApp.getApp().getFilesDir().getAbsolutePath(), AppUpdateManager.m_DownloadDir);
		    		path = new File(file.getPath(), localApkName).getPath();
		    	}
		    	File localFile = new File(path);
            	if (localFile.exists()) {	
		    		localFile.delete();
            	}
            }

			return false;

    }
    
    /**
     * Extracts every entry of zipFileName under targetPath, creating parent folders; returns true
     * when all entries were read, and false on any IOException, which can leave earlier entries
     * already written.
     */
    public static boolean unZipFileToTargetDir(String zipFileName, String targetPath) {
		 
        ZipInputStream zin = null;
        FileOutputStream fout = null;
        try {
            InputStream in = new FileInputStream(zipFileName);
            BufferedInputStream bin = new BufferedInputStream(in);
            zin = new ZipInputStream(bin);
            // 32 * 32 * 1024 = 1,048,576 bytes, a 1 MiB copy buffer reused for every entry.
            int BUFFER_SIZE = 32 * 32 * 1024;
            byte buf[] = new byte[BUFFER_SIZE];
            // The trailing separator keeps a sibling such as /data/game2 from passing as inside
            // /data/game; for target /data/game an entry ../x resolves to /data/x/ and fails the
            // prefix test.
            String targetCanonicalPath = new File(targetPath).getCanonicalPath() + File.separator;
            
            int len;
            ZipEntry ze;
            Log.d(TAG,"unZipFile:Unzip Start");
            while ((ze = zin.getNextEntry()) != null) {
                File file = new File(targetPath + "/" + ze.getName());
                // skip entries that would end up outside the target directory
                if (!(file.getCanonicalPath() + File.separator).startsWith(targetCanonicalPath))
                {
                    continue;
                }
                if (ze.isDirectory()) 
                {
	                file.mkdirs();
	                Log.d(TAG,"unZipFile:Unzip File: " + file.getPath());
                }
                else 
                {
                    File parent = file.getParentFile();
                    if (!parent.exists()) 
                    {
                        parent.mkdirs();
                    }
                    // Existing files are overwritten; fout is closed after each entry, and the
                    // finally block closes the last one if a write fails.
                    fout = new FileOutputStream(file);
                    while ((len = zin.read(buf)) > 0) 
                    {
                        fout.write(buf, 0, len);
                    }
                    fout.close();
                    Log.d(TAG,"unZipFile:Unzip File: " + file.getPath());
                }
            }
            Log.d(TAG,"");
            zin.close();
            bin.close();
            in.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fout != null) fout.close();
                if (zin != null) zin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Refreshes the bundled config files under the assets output dir's artres folder. A missing
     * folder is created and filled; a folder without version.meta is refilled; a folder with
     * version.meta is refilled only when needToCopyNewRes finds the APK's version higher.
     */
    public void unzipAndCopyAssetsTo()
    {
    	String resourceDirPath = getAssetsOutDir()+"/artres";
    	File resourceDir = new File(resourceDirPath);
    	try
    	{
	    	// Starts true, so a folder without version.meta is always copied again.
	    	boolean bNeedCopy = true;
	    	if(resourceDir.exists())
	    	{
	    		String resourceVersionFilePath = resourceDirPath+"/version.meta";
	    		File resourceVersionFile = new File(resourceVersionFilePath);
	    		if(resourceVersionFile.exists())
	    		{ 
	    			if (bNeedCopy) 
			    	{
	    				bNeedCopy =needToCopyNewRes("artres/version.meta",resourceDirPath);
			    	}	
	    		}    			
	    	}	
	    	else
	    	{
	    		resourceDir.mkdirs();
	    	}
	    	
	    	if (!bNeedCopy)
	    	{
	    		return;
	    	}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    		return;
    	}
    	
    	if (resourceDir.exists()) 
    	{
    		// Wiping also removes the private game library folder, which copyGameSo fills again
    		// later.
    		UpdateEngineActivity.RemoveDir(resourceDir.getPath());
    		UpdateEngineActivity.RemoveDir(getAppPrivateDir()+GameApp.getApp().getString(R.string.gameso_private_path));
    		resourceDir.mkdirs();			    	
    	}
    	
    	try
    	{
	       	// NotifyStep(0) sends nothing on the first run because m_step starts at 0; the later
	       	// calls show 33, 66 and 100 percent.
	       	NotifyStep(0);
	    	copyAssetsFile("darkatdawn.project","artres",resourceDirPath);
	    	NotifyStep(33);
	    	copyAssetsFile("engine.xml","artres",resourceDirPath);
	    	NotifyStep(66);
	    	copyAssetsFile("lordlog.cfg","artres",resourceDirPath);
	    	NotifyStep(100);
	    	// version.meta is written last, so a copy cut short leaves no version file and the
	    	// next start copies everything again.
	    	copyAssetsFile("version.meta","artres",resourceDirPath);
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Returns the installed APK path from ApplicationInfo.sourceDir, cached after the first call;
     * a missing package aborts with a RuntimeException.
     */
    public static String getApkDir ()
    {
    	if(m_ApkDir != null)
		{
			return m_ApkDir;
		}
    	
    	String packageName = GameApp.getApp().getApplication().getPackageName();
    	
    	// Get access to the PackageManager.
        PackageManager pm = GameApp.getApp().getPackageManager();
 
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
 
        m_ApkDir = appInfo.sourceDir;
        return m_ApkDir;
    }
    
    /**
     * Returns the external files dir plus /gamedata, or the internal files dir plus /gamedata when
     * no external dir is available; the first result is cached for the life of the process.
     */
    public static String getAssetsOutDir()
    {
    	
		if(m_AssetsDir != null)
		{
			return m_AssetsDir;
		}

		if (GameApp.getApp() != null && GameApp.getApp().getExternalFilesDir(null) != null)
		{
			m_AssetsDir = GameApp.getApp().getExternalFilesDir(null).getAbsolutePath() + "/gamedata";
			Log.d("getAssetsOutDir", m_AssetsDir);
			return m_AssetsDir;
		}
		else
		{
			m_AssetsDir = GameApp.getApp().getFilesDir().getAbsolutePath()+"/gamedata";	
			Log.d("getAssetsOutDir", m_AssetsDir);
			return m_AssetsDir;
		}		
    }
    
	/**
	 * Internal files directory, the base that the private game library path is appended to.
	 */
	public static String getAppPrivateDir()
    {
		return GameApp.getApp().getFilesDir().getAbsolutePath();
    }
	
    
	/**
	 * Copies src to dst in 1 KiB chunks, creating dst's folder and replacing any existing file.
	 * The folder is rebuilt from the '/'-separated parts before the last one: /a/b/lib.so gives
	 * /a/b/.
	 */
	public static void copyLib(String src,String dst)
	{
		NativeCrashManager.SDXLLog("copyLib "+src+","+dst);

	    
		InputStream in = null;  
		OutputStream out = null; 
		try 
		{
				String[] dirArray = dst.split("/");  
				String dirString  = "";
			    for (int i=0;i<dirArray.length-1;i++)
			    {
			       dirString +=dirArray[i]+"/";  
			    } 
			    File dstDir = new File(dirString);
			    
			    if (!dstDir.exists()) //目标文件夹中是否存在所需目录
			    {
			    	dstDir.mkdirs();
			    }
			    
				File srcfile = new File(src);
				File dstfile = new File(dst);
				
				 if(dstfile.exists())  //目标文件夹中是否存在所需文件,存在先删除，再拷贝
			    {
			    	dstfile.delete();
			    }
				
			    dstfile.createNewFile();
			    
				in = new FileInputStream(srcfile);
			    out = new FileOutputStream(dstfile);
				 byte[] buf = new byte[1024];    
				 int len;    
				 while ((len = in.read(buf)) > 0)    
				 {    
				 out.write(buf, 0, len);    
				}    
			    
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			// no part-copied library stays behind: loadLib then takes the one in the APK
			new File(dst).delete();
		}
		finally
		{
			try 
			{
				if(in!=null)
				{
					in.close();
				}
				
				if(out!=null)
				{
					out.close();
				}
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Copies lib plus gameso_name from the assets output dir plus gameso_res_path into the files
	 * dir plus gameso_private_path, but only when that updated copy exists. Paths are joined by
	 * plain concatenation, so the resource strings must carry their own separators.
	 */
	private static void copyGameSo()
	{
		String soName = GameApp.getApp().getString(R.string.gameso_name);
		soName = "lib"+soName+"";
		String soResPath = GameApp.getApp().getString(R.string.gameso_res_path);
		String soResDir = soResPath+soName;
		String fulldoc = getAssetsOutDir()+soResDir;
		File so = new File(fulldoc);
		if(so.exists())
		{
			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_COPY_LIBGAMESO",true);
			
			String soPrivatePath = GameApp.getApp().getString(R.string.gameso_private_path);
			String doc = getAppPrivateDir()+soPrivatePath+soName;
			copyLib(fulldoc, doc);
		}
		// Marked true even when no updated library was present.
		mHasCopiedSo = true;
	}
    
    /**
     * Parses an XML asset and returns its root element's version attribute as an int, or -1 on
     * I/O, parser or configuration errors. A missing attribute reads as an empty string, so
     * parseInt throws NumberFormatException to the caller.
     */
    private int getAppResVersion(String path)
    {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		InputStream inputstream = null;
		DocumentBuilder builder = null;
		Document doc = null;
		try {
			builder = factory.newDocumentBuilder();
			inputstream = GameApp.getApp().getResources().getAssets().open(path);
			doc = builder.parse(inputstream);
			return Integer.parseInt(doc.getDocumentElement().getAttribute("version"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			if (inputstream != null) {
				try {
					inputstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
    }
    
    
    /**
     * True only when the APK asset version is readable (0 or more) and higher than what
     * getDocResVersion reports for the extracted folder: asset 12 against folder 11 gives true,
     * while 12 against 12, or an asset version of -1, gives false.
     */
    private boolean needToCopyNewRes(String src,String dst)
    {
    	int appversion = getAppResVersion(src);
    	int docversion = getDocResVersion(dst);
    	
    	if(appversion >= 0)
    	{
    		if(appversion > docversion)
    		{
    			return true;
    		}
    	}
		
		return false;
    }
    
    /**
     * Deletes a tree depth-first; each file and folder is first renamed to its path plus the
     * current millisecond count and then deleted under that new name.
     */
    private static void DeleteRecuresive(File dir)
    {
    	if(dir.isDirectory())
        {
    	    String[] children = dir.list();
    	    for (String i : children) {
    	            File temp = new File(dir, i);
    	            if (temp.isDirectory()) 
    	            {
    	            	DeleteRecuresive(temp);
    	            } 
    	            else 
    	            {
    	            	File to = new File(temp.getAbsolutePath() + System.currentTimeMillis());
    	            	temp.renameTo(to);
    	            	to.delete();
    	            }
        	}
    	    File to = new File(dir.getAbsolutePath() + System.currentTimeMillis());
    	    dir.renameTo(to);
    	    to.delete();
        }
        else
        {
        	File to = new File(dir.getAbsolutePath() + System.currentTimeMillis());
        	dir.renameTo(to);
        	to.delete();
        }
    }
    
    /**
     * Copies asset srcDirPath/srcFileName to destDirPath/srcFileName, replacing any existing file;
     * errors are logged and not rethrown, so callers cannot tell a failed copy from a successful
     * one.
     */
    private void copyAssetsFile(String srcFileName,String srcDirPath,String destDirPath)
    {  
       InputStream in = null;  
       OutputStream out = null;  
 
       try 
       {
    	   File outFile = new File(destDirPath+"/"+srcFileName);
    	   
           if(outFile.exists()) //如果已存在则删除重新拷贝
           {
        	   outFile.delete();
           }
           
           in = GameApp.getApp().getResources().getAssets().open(srcDirPath+"/"+srcFileName);  
           Log.d(TAG,"copy file "+srcFileName);
           if (outFile.isDirectory())
           {
	           boolean check =outFile.mkdirs();
	           Log.d(TAG,"copyAssetsFile:copyFile: " + outFile.getPath());
	           if (!check)
	           {
	        	   Log.d(TAG,"May be there is some error when copyAssetsFile");
           		}
           } 
           else 
           {

              File parent = outFile.getParentFile();
              if (!parent.exists()) {	
                  parent.mkdirs();
              }
              boolean check =outFile.createNewFile();
              // Opened in append mode, but the file was deleted and recreated just above, so
              // writing starts at offset 0.
              out = new FileOutputStream(outFile,true);

              byte[] buf = new byte[1024];    
              int len;    
              while ((len = in.read(buf)) > 0)    
              {    
                 out.write(buf, 0, len);    
              }    
              
              in.close();  
              out.close();  
              
              if (!check)
              {
           	   Log.d(TAG,"May be there is some error when copyAssetsFile");
              }
           }
       }
       catch (FileNotFoundException e1) 
       {
    	   e1.printStackTrace();
       } catch (IOException e) 
       {
           e.printStackTrace();
           
           // Only exceptions of exactly class IOException, not its subclasses, are checked for the
           // disk-full text; a match shows the no_space_tip toast and logs an event.
           Class c = e.getClass();
           if(IOException.class == c)
           {
        	   if(e.toString().indexOf("No space left on device") !=-1)
        	   {
        		   String strTips="";
        		   try {
        			   strTips = GameApp.getApp().getString(R.string.no_space_tip);
        		} catch (Exception e1) {
        			e1.printStackTrace();
        		}
        		   Toast.makeText(GameApp.getApp(), strTips,Toast.LENGTH_LONG).show();
        		   FlurryManager.LogEventException("EVENT_NO_SPACE_LEFT_ON_DEVICE",e);
        	   }
           }
       } finally {  
    	   if(in!=null)
           {
   			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

           }
    	   if(out!=null)
           {
   			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
           }
       } 
   }    
    
    
    /**
     * Passes the named error log to NativeCrashManager for upload.
     */
    public static void UploadErrorFiles(String fileName)
    {
    	NativeCrashManager.uploadUpdateErrorLog(fileName);
    }
    
    /**
     * The handler shows this text in m_CurVer and also writes it to the update log.
     */
    public static void NotifyLocalVersion(String localversion)
    {
    	Message smsg = new Message();
    	smsg.obj = localversion;
    	smsg.what = UPDATE_ENGINE_NOTIFY_LOCALVERSION;
    	m_UpdateHandler.sendMessage(smsg);
    }
    
    public static void NotifyLatestVersion(String newversion)
    {
    	Message smsg = new Message();
    	smsg.obj = newversion;
    	smsg.what = UPDATE_ENGINE_NOTIFY_LATESTVERSION;
    	m_UpdateHandler.sendMessage(smsg);
    }
    
    /**
     * Each Notify call builds a fresh Message, so messages are handled in call order on the
     * handler's thread.
     */
    public static void NotifyMsg(String msg)
    {
    	Log.d(TAG,"NotifyMsg  "+msg);
    	
    	Message smsg = new Message();
    	smsg.obj = msg;
    	smsg.what = UPDATE_ENGINE_NOTIFY_MSG;
    	m_UpdateHandler.sendMessage(smsg);
    }
    
    public static void NotifyStart(String msg)
    {
    	Message smsg = new Message();
    	smsg.obj = msg;
    	smsg.what = UPDATE_ENGINE_NOTIFY_START;
    	m_UpdateHandler.sendMessage(smsg);
    	
    	FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_START");
    }
    
    /**
     * The handler sets mUpdateEnd, shuts down downloads and calls updateEngineRunEnd.
     */
    public static void NotifyEnd()
    {
    	Message smsg = new Message();
    	smsg.what = UPDATE_ENGINE_NOTIFY_END;
    	m_UpdateHandler.sendMessage(smsg);
    }
    
    /**
     * The handler answers this with a non-cancelable retry/exit dialog.
     */
    private static void NotifyFail()
    {
    	Message smsg = new Message();
    	smsg.what = UPDATE_ENGINE_NOTIFY_FAIL;
    	m_UpdateHandler.sendMessage(smsg);
    	FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_FAIL");
    }
    
    /**
     * Sends a percentage only when it differs from the last one sent: 40, 40, 41 yields two
     * messages. Each change also sets m_stepHasChange so that the next NotifyDownLoadSize goes
     * through.
     */
    public static void NotifyStep(int step)
    {
    	if(m_step != step)
        {
	    	Message smsg = new Message();
	    	smsg.arg1 = step;
	    	smsg.what = UPDATE_ENGINE_NOTIFY_STEP;
	    	m_UpdateHandler.sendMessage(smsg);
	    	
	    	m_step = step;
	    	m_stepHasChange = true;
        }
    }
    
    /**
     * Equal start and end jump straight to that step and stop any running ProRunnable. Otherwise
     * the old ProRunnable is stopped with setEpro(-1), and a new one given spro, epro and sec runs
     * on its own thread.
     */
    public static void NotifyStep(int spro,int epro,int sec)
    {
    	
    	if(spro == epro)
    	{
    		NotifyStep(spro);
    		
    		if(s_ProThread != null)
    		{
    			s_ProThread.setEpro(-1);
    			s_ProThread = null;
    		}
    		
    	}
    	else
    	{
    		if(s_ProThread != null)
    		{
    			s_ProThread.setEpro(-1);
    		}
    		s_ProThread = new ProRunnable();
    		s_ProThread.setSpro(spro);
    		s_ProThread.setEpro(epro);
    		s_ProThread.setSec(sec);
    		new Thread(s_ProThread).start();
    	}
    	
    }
    
    /**
     * Forwards a size text only once per step change: after NotifyStep(40), three size calls show
     * just the first.
     */
    public static void NotifyDownLoadSize(String sizeString)
    {
    	if(m_stepHasChange)
        {
	    	Message smsg = new Message();
	    	smsg.obj = sizeString;
	    	smsg.what = UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE;
	    	m_UpdateHandler.sendMessage(smsg);
	    	m_stepHasChange = false;
        }
    }
    
    /**
     * type 1 raises the plain too-large dialog and type 2 the threshold-based one; any other type
     * sends nothing.
     */
    public static void NotifyDownLoadSizeTooLarge(String total,int type)
    {
    	if (type == 1)
    	{
    		Message smsg = new Message();
        	smsg.obj = total;
        	smsg.what = UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE;
        	m_UpdateHandler.sendMessage(smsg);
    	}
    	else if (type == 2)
    	{
    		Message smsg = new Message();
        	smsg.obj = total;
        	smsg.what = UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE_2;
        	m_UpdateHandler.sendMessage(smsg);
    	}
    }
    
    public static void NotifyDownloadEnd()
    {
    	Message smsg = new Message();
    	smsg.what = UPDATE_ENGINE_NOTIFY_DOWNLOADEND;
    	m_UpdateHandler.sendMessage(smsg);
    	FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_DOWNLOADEND");
    }
    
    /**
     * These three post to the current UpdateThread's handler, so that thread's run must already
     * have created it; after interrupt is set, the messages are dropped there.
     */
    public static void NotifyDownloadSuc(String urlkey) 
    {
		Message smsg = new Message();
    	smsg.obj = urlkey;
    	smsg.what = ASYNC_DOWNLOAD_SUC;
    	m_UpdateThread.m_UpdateEngineThreadHandler.sendMessage(smsg);
	}
    
    public static void NotifyDownloadSize(int notifysize,String urlkey)
    {
    	Message smsg = new Message();
    	smsg.obj = urlkey;
    	smsg.arg1 = notifysize;
    	smsg.what = ASYNC_DOWNLOAD_NOTIFYSIZE;
    	m_UpdateThread.m_UpdateEngineThreadHandler.sendMessage(smsg);
    }
    
    public static void NotifyDownloadFailed(String urlkey)
    {
    	Message smsg = new Message();
    	smsg.obj = urlkey;
    	smsg.what = ASYNC_DOWNLOAD_FAILED;
    	m_UpdateThread.m_UpdateEngineThreadHandler.sendMessage(smsg);
    }
    
    /**
     * Queues the key, shuts down the downloader and schedules one callback on GameApp.mView's
     * event queue. If keys a and then b arrive before either runnable runs, the stack holds [b,
     * a]; the first runnable peeks and pops a, the second b.
     */
    public static void NotifyUrlDownloadSuc(String urlkey,final int myindex) {
		s_stackStrDownLoadSucURLKey.insertElementAt(urlkey, 0);
		AsynFileDownloader.DownLoadShutDown();
		GameApp.mView.queueEvent(new Runnable() {
			@Override
			public void run() {
				if(!s_stackStrDownLoadSucURLKey.empty())
				{
					GameJNILib.OnDownloadURLSuc(s_stackStrDownLoadSucURLKey.peek(), myindex);
					s_stackStrDownLoadSucURLKey.pop();
				}
			}
        });
    }
    
    /**
     * Same queueing as NotifyUrlDownloadSuc, but for failures and with its own stack.
     */
    public static void NotifyUrlDownloadFailed(String urlkey,final int myindex)
    {
    	s_stackStrDownLoadFailURLKey.insertElementAt(urlkey, 0);
		AsynFileDownloader.DownLoadShutDown();
		GameApp.mView.queueEvent(new Runnable() {
			@Override
			public void run() {
				if(!s_stackStrDownLoadFailURLKey.empty())
				{
					GameJNILib.OnDownloadURLFailed(s_stackStrDownLoadFailURLKey.peek(), myindex);
					s_stackStrDownLoadFailURLKey.pop();
				}
			}
        });
    }
    
    /**
     * Proceeds only when both the update and the video are done, and the library copy then runs in
     * either case. Without a new APK it ends the update thread's loop, dismisses the dialog,
     * unregisters the receiver and hands control back to GameApp; with a new APK the store dialog
     * stays up.
     */
    private void updateEngineRunEnd()
    {
    	if(mVideoPlayEnd && mUpdateEnd)
        {
    		copyGameSo();
    		if(!m_HasNewVersion)
    		{
    			if(m_UpdateThreadLooper != null)
        		{
    				m_UpdateThreadLooper.quit();
        		}
    		    FlurryManager.LogEvent("EVENT_UPDATE_END");
    			onDestroy();
    			GameApp.getApp().onUpdateEngineEnded();
    		}
        }
    }
    
  //播放视频
 	private void playVideo(){
 		// Plays logo.mp4 full screen at the size GameApp reports, or 800×600 when those values do
 		// not parse. While it plays, mVideoPlayEnd is false, so updateEngineRunEnd waits; any
 		// setup exception or player error marks the video finished and runs the end check again.
 		FlurryManager.LogEvent("UpdateEngineActivity_PrepareVideo");
 		boolean played=false;
 		if (!played) {
 			
 			mVideoPlayEnd = false;
 			FlurryManager.LogEvent("UpdateEngineActivity_PlayVideo");
         	
         	try {
             	DisplayMetrics dm = new DisplayMetrics();
         		
         		int resX = 800;
         		int resY = 600;
         		try {
     				resX=Integer.parseInt(GameApp.getApp().getScreenWidthInfo());
         			resY=Integer.parseInt(GameApp.getApp().getScreenHeightInfo());
     			} catch (Exception e1) {
     				e1.printStackTrace();

     			}
         		
         		// On a player error the view is torn down and the end check is retried; returning
         		// true reports the error as handled.
         		OnErrorListener ls = new OnErrorListener(){
         			@Override
         			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
         				mVideoPlayEnd = true;
         				try {
         					mVideoView.stop();
         					mVideoContainer.removeView(mVideoView);
         				} catch (Exception e) {
         					e.printStackTrace();
         				}
         				mVideoView = null;
         				updateEngineRunEnd();
         				Log.d(TAG, "CG Play Error");
         				return true;
         			}
         		};
         		mVideoView=new Cocos2dxVideoView(GameApp.getApp(),1);
         		mVideoView.setVideoFileName("logo.mp4");
         		mVideoView.setVideoRect(0, 0, resX, resY);
         		mVideoView.setFullScreenEnabled(true,resX,resY);
         		mVideoView.setKeepRatio(true);
         		mVideoView.setCanPause(false);
         		mVideoView.setCanSeekPlay(false);
        		
             	mVideoView.setOnErrorListener(ls);
             	ViewCallBack call=new ViewCallBack();
             	mVideoView.setOnCompletionListener(call);
             		
             	mVideoContainer.setBackgroundColor(Color.parseColor(""));
                 mVideoContainer.addView(mVideoView);
                 mVideoContainer.setVisibility(View.VISIBLE);

                 // Launch music pauses for the video; stopVideo, onVideoPlayEnd and onResume
                 // resume it.
                 GameApp.getLaunchBGMp3().pauseBackgroundMusic();
                 mVideoView.start();
             } catch (Exception e) {
                 e.printStackTrace();
                 mVideoPlayEnd = true;
                 updateEngineRunEnd();
             }
 		}
 		else
 		{
 			FlurryManager.LogEvent("UpdateEngineActivity_NoVideo");
 			updateEngineRunEnd();
 		}
    }
    
    /**
     * Cuts the video short, as the failure path does, and shows any too-large dialog deferred
     * while it played; unlike onVideoPlayEnd, it neither restarts the update nor runs the end
     * check.
     */
    public void stopVideo(){
    	
    	mVideoPlayEnd = true;
		if (mVideoView != null) {
			mVideoView.stop();
			mVideoContainer.removeView(mVideoView);
			mVideoContainer.setVisibility(View.INVISIBLE);
			mVideoView = null;
			GameApp.getLaunchBGMp3().resumeBackgroundMusic(); 
		}
		if (m_AlertDialog != null && mShowAlertAfterVideo)
		{
			m_AlertDialog.show();
		}
    }
    
    /**
     * Acts once per playback, because the mVideoPlayEnd guard makes later calls skip the teardown.
     * After a normal finish it restarts the update through startUpdate, then shows a deferred
     * dialog if one is waiting.
     */
    public void onVideoPlayEnd()
    {
       
        if(!mVideoPlayEnd)
        {
        	
        	FlurryManager.LogEvent("UpdateEngineActivity_VideoPlayEnd");
        	mVideoContainer.removeView(mVideoView);
        	mVideoContainer.setVisibility(View.INVISIBLE);
        	mVideoView = null;
        	mVideoPlayEnd = true;
             GameApp.getLaunchBGMp3().resumeBackgroundMusic();
             startUpdate();
         }
         if (m_AlertDialog != null && mShowAlertAfterVideo)
 		{
 			m_AlertDialog.show();
 		}
      
         
    }
    
	/**
	 * Routes video events to onVideoPlayEnd; event values other than these two are ignored.
	 */
	private class ViewCallBack implements Cocos2dxVideoView.OnVideoEventListener
    {	
		 
		@Override
		public void onVideoEvent(int tag, int event){

			if(event==Cocos2dxVideoView.EVENT_COMPLETED)
			{
				// leave the video after a short delay, on the UI thread
				new Thread(){

	        		@Override
	        		public void run() {
	        			try {
	        				TimeUnit.MILLISECONDS.sleep(500);
	        			} catch (InterruptedException e) {
	        				e.printStackTrace();
	        			}
	        			GameApp.getApp().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UpdateEngineActivity.this.onVideoPlayEnd();
							}
						});
	        		}
	        	}.start();
			}
			else if(event==4)
			{
				// For this value onVideoPlayEnd runs directly on the thread that delivered the
				// event.
				UpdateEngineActivity.this.onVideoPlayEnd();
			}
			
		}
    }
	
	/**
	 * Reads mVideoView through the singleton, so getUpdateEngineActivity must be non-null; music
	 * resumes only when no video is showing.
	 */
	public void onResume() {
		if (UpdateEngineActivity.getUpdateEngineActivity().mVideoView != null)
		{
			mVideoView.setVisibility(View.VISIBLE);
		}
		else
		{
			GameApp.getLaunchBGMp3().resumeBackgroundMusic();
		}
	}

	/**
	 * Hides the video view and pauses the launch music while the app is in the background.
	 */
	public void onPause() {
		if (mVideoView != null)
		{
			mVideoView.setVisibility(View.INVISIBLE);
		}
		GameApp.getLaunchBGMp3().pauseBackgroundMusic();
		
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, so this
	 * must run only once for each showUpdateEngineView.
	 */
	public void onDestroy() {
		if (m_AlertDialog != null) {
			m_AlertDialog.dismiss();
		}
		GameApp.getApp().unregisterReceiver(m_Receiver);
	}
    
    /**
     * True for any existing path, whether file or folder.
     */
    public static boolean IsDirectoryExisting(final String dir)
    {
    	File file = new File(dir);
    	return file.exists();
    }
    
    public static void CreateDir(final String dir)
    {
    	File file = new File(dir);
    	if (!file.exists()) //目标文件夹中是否存在所需目录
    	{
    		file.mkdirs();
    	}
    }
    
    /**
     * Missing paths are ignored; otherwise the whole tree goes through DeleteRecuresive.
     */
    public static void RemoveDir(final String dir)
    {
    	File file = new File(dir);
    	if (file.exists()) //目标文件夹中是否存在所需目录
    	{
    		DeleteRecuresive(file);
    	}
    }
    
    /**
     * True only when both paths are regular files and the first line of MD5fileName equals the
     * file's MD5 written as 32 lowercase hex digits. The comparison is case-sensitive and
     * untrimmed, so uppercase hex or trailing spaces fail.
     */
    public static boolean CheckMD5(final String fileName,final String MD5fileName)
    {
    	File fileToBeMd5 = new File(fileName);
		if (null != fileToBeMd5 && fileToBeMd5.exists() && fileToBeMd5.isFile()) 
		{
			MessageDigest digest = null;
			byte buffer[] = new byte[1024];
			int len;
			FileInputStream in = null;
			try 
			{
				digest = MessageDigest.getInstance("MD5");

				in = new FileInputStream(fileToBeMd5);
				while ((len = in.read(buffer, 0, 1024)) != -1) 
				{
					digest.update(buffer, 0, len);
				}
				in.close();
			} catch (Exception e) 
			{
				e.printStackTrace();
				if(in != null)
				{
					try { in.close(); } catch (IOException e1) { e1.printStackTrace(); }
				}
				return false;
			}
			
			BigInteger bigInt = new BigInteger(1, digest.digest());
			// %032x pads with leading zeros, so a digest whose first byte is 0x0f still gives 32
			// characters, starting with 0f.
			String hash = String.format("%032x", bigInt);
			File fvalidFile = new File(MD5fileName);
			String hash2 = null;
			if (null != fvalidFile && fvalidFile.exists() && fvalidFile.isFile()) 
			{
				try 
				{						
					FileInputStream fis;
					
					fis = new FileInputStream(fvalidFile);
					InputStreamReader isr = new InputStreamReader(fis);
					BufferedReader br = new BufferedReader(isr);
					hash2=br.readLine();
					br.close();
				} catch (Exception e) 
				{
					e.printStackTrace();
					return false;
				}
			}
			else
			{
				return false;
			}
			
			NativeCrashManager.SDXLLog("hash = "+hash+" ,hash2 = "+hash2);
			if(hash.equals("")||hash2 == null||hash2.equals("")) //if any of files check failed ,we deem it matching failed
			{
				NativeCrashManager.SDXLLog("hash not equal");
				NativeCrashManager.SDXLLog(String.valueOf(hash.equals(hash2)));
				return false;
			}
			if(hash.equals(hash2))
			{
				NativeCrashManager.SDXLLog("hash equal");
				return true;
			}
			NativeCrashManager.SDXLLog("hash not equal");
			NativeCrashManager.SDXLLog(String.valueOf(hash.equals(hash2)));
			return false;
		}
		else
		{
			 return false;
		}
    }
    
    /**
     * Returns the file's MD5 as 32 lowercase hex digits by memory-mapping the whole file; a
     * missing path or a folder gives an empty string.
     */
    public static String GetFileMD5(final String fileName)
    {
		String res = "";
    	File fileToBeMd5 = new File(fileName);
		MessageDigest digest = null;
		if (null != fileToBeMd5 && fileToBeMd5.exists() && fileToBeMd5.isFile()) 
		{
			// a failed digest yields null for an existing file
			res = null;
			FileInputStream in = null;
			try {
				in = new FileInputStream(fileToBeMd5);
				FileChannel ch = in.getChannel();  
				MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY,0,fileToBeMd5.length());
		        digest = MessageDigest.getInstance("MD5");
				digest.update(byteBuffer);
				BigInteger bigInt = new BigInteger(1, digest.digest());
				res = String.format("%032x", bigInt);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
		        if(in!=null)
		        {
		        	 try {
		        		 in.close();  
		        	} catch (IOException e) {
		        		e.printStackTrace();
		        	}  
		        }  
			} 
		}
		return res;
    }
    
    //Return true if current os has not been selected updateurl yet
    public static boolean needToSelectUpdateUrl()
    {
    	// update_need_select must be an integer string: 0 turns selection off entirely, and a
    	// non-numeric value throws NumberFormatException.
    	int needtoselect = Integer.parseInt(GameApp.getApp().getString(R.string.update_need_select));
    	if (needtoselect == 0)
    	{
    		return false;
    	}
    	
    	// A null config or a missing haveselected key returns true; only the exact value yes
    	// returns false.
    	Properties prop = Utils.loadConfig(UpdateEngineActivity.getAssetsOutDir() + "/artres/updatetype");
    	if (prop != null) 
    	{
    		String has_selectString = (String)prop.get("haveselected");
    		if (has_selectString != null)
    		{
    			return !has_selectString.equals("yes");
    		}
    		else
    		{
    			return true;
    		}
    	}
    	else
    	{
    		return true;
    	}
    }

    /**
     * Always returns the configured default URL string.
     */
    public static String getResourceUpdateUrl()
    {
    	String DEFAULT_URL = GameApp.getApp().getString(R.string.update_default_select_url);
    	return DEFAULT_URL;
    }
    
  //update url selected,at this moment,we show have selected
    public static void saveHaveSelectUpdateUrl()
    {
    	// The saved properties hold only haveselected=yes, under the same path that
    	// needToSelectUpdateUrl reads.
    	Properties prop = new Properties();
    	if (prop != null)
    	{
    		prop.put("haveselected","yes");
    		Utils.saveConfig(UpdateEngineActivity.getAssetsOutDir() + "/artres/updatetype",prop);
    	}
    }
    
	/**
	 * Version of the extracted resources under path; needToCopyNewRes compares it with the APK's
	 * asset version.
	 */
	private static native int getDocResVersion(String path);
	
	private static native int nativemountArtresTest(String path);
	
	/**
	 * Called on the update thread after the asset and version checks.
	 */
	public static native void nativeStartResourceUpdate();
	
	/**
	 * Called from the continue button of both too-large dialogs.
	 */
	public static native void nativeContinueResourceUpdate();
	
	/**
	 * Runs the whole update sequence on its own Looper thread, then keeps looping to dispatch
	 * async download results until its looper is quit.
	 */
	public class UpdateThread extends Thread{
			public Handler m_UpdateEngineThreadHandler;
			public boolean interrupt = false;
			public void run()
			{
				Looper.prepare();
				// Published so that startUpdate and updateEngineRunEnd can quit this loop from
				// other threads.
				m_UpdateThreadLooper = Looper.myLooper();
				// The handler is bound to this thread's looper before the work below, so download
				// results posted in the meantime queue up and are dispatched only once Looper.loop
				// starts.
				m_UpdateEngineThreadHandler = new Handler(){
		        	@Override
		        	public void handleMessage(Message msg) 
		        	{
		        		if(!interrupt)
		        		{
					 		switch(msg.what)
							{
					 			case ASYNC_DOWNLOAD_SUC:
					    			AsynFileDownloader.OnDownloadSuc((String)msg.obj);
					    			break;
					    		case ASYNC_DOWNLOAD_FAILED:
					    			AsynFileDownloader.OnDownloadFailed((String)msg.obj);
					    			break;
					    		case ASYNC_DOWNLOAD_NOTIFYSIZE:
					    			AsynFileDownloader.OnDownloadSizeChanged(msg.arg1,(String)msg.obj);
					    			break;
					    		default:
					    			break;
					    	}
		        		}	 		
		        	}
		        };
				
		        // Order matters: assets are refreshed before the version check, and the native
		        // update starts whatever checkVersion returns, though after a new APK is found its
		        // download messages are dropped.
		        UpdateEngineActivity.this.unzipAndCopyAssetsTo();
		 		UpdateEngineActivity.this.checkVersion();
		 		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_NATIVE_STARTRESOURCEUPDATE",true);
		 		UpdateEngineActivity.nativeStartResourceUpdate();
		 		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_NATIVE_ENDRESOURCEUPDATE",true);
		 		
		 		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATETHREADRUN_COPYASSETSEND",true);
		 		Looper.loop();
				
			}
	}
	
	/**
	 * Runs on the looper of the thread that called showUpdateEngineView and turns Notify messages
	 * into view updates and dialogs; messages are dropped while no singleton exists.
	 */
	static class UpdateEngineHandler extends Handler
	{
		private UpdateEngineHandler()
		{
			
		}
        @Override
        public void handleMessage(Message msg) 
        {
        	UpdateEngineActivity act = UpdateEngineActivity.getUpdateEngineActivity();
			if(act == null)
			{
				return;
			}
	 		// Localized strings are reloaded for every message; if any lookup fails, all five fall
	 		// back to empty strings.
	 		String strUpdateFailTip="";
			String strUpdateRetryTip = "";
			String strRetry="";
			String strExit="";
			String strGoon="";
			try {
				strUpdateFailTip = GameApp.getApp().getString(R.string.strinfo_update_fail_tip);
				strUpdateRetryTip = GameApp.getApp().getString(R.string.strinfo_update_retry_tip);
				strRetry = GameApp.getApp().getString(R.string.strinfo_retry);
				strExit = GameApp.getApp().getString(R.string.strinfo_exit);
				strGoon = GameApp.getApp().getString(R.string.strinfo_go_on);
				
			} catch (Exception e) {
				e.printStackTrace();
				strUpdateFailTip="";
				strUpdateRetryTip = "";
				strRetry="";
				strExit="";
				strGoon="";
			}
	 		switch(msg.what)
			{
		 		case UPDATE_ENGINE_NOTIFY_MSG:
					Log.d(TAG,"UPDATE_ENGINE_NOTIFY_MSG" + msg.obj);
					act.m_UpdateInfo.setText((String)msg.obj);
					break;
		 		case UPDATE_ENGINE_NOTIFY_START:
		 			Log.d(TAG,"UPDATE_ENGINE_NOTIFY_START");
		 			NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_START");
		 			NativeCrashManager.SDXLLog("OS version:"+AndroidSystemInfo.getOSVersion()+",ProductModel ="+AndroidSystemInfo.getProductModel()+",CurNetWorkType="+AndroidSystemInfo.getCurNetWorkType()+",MacAddress="+AndroidSystemInfo.getMacAddress());
					// getAvailabeSpace() is divided by 1024*1024 before logging: 524288000 becomes
					// 500.
					NativeCrashManager.SDXLLog("Storage Space Left "+AndroidSystemInfo.getAvailabeSpace()/(1024*1024)+"");
		 			act.m_UpdateInfo.setText((String)msg.obj);
		 			act.m_Percent.setText("0%");
					break;
		 		case UPDATE_ENGINE_NOTIFY_END:
		 			// Recording mUpdateEnd first lets updateEngineRunEnd finish when the video is
		 			// already over.
		 			act.mUpdateEnd=true;
		 			Log.d(TAG,"UPDATE_ENGINE_NOTIFY_END");
		 			NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_END");
		 			act.m_Percent.setText("100%");
		 			AsynFileDownloader.ShutDown();
		 			act.updateEngineRunEnd();
		 			break;
		 		case UPDATE_ENGINE_NOTIFY_STEP:
		 			Log.d(TAG,"UPDATE_ENGINE_NOTIFY_STEP");
		 			act.m_Percent.setText(String.valueOf(msg.arg1)+"%");
		 			System.out.print("update step msg "+msg.arg1 +"%");
					break;
		 		case UPDATE_ENGINE_NOTIFY_LOCALVERSION:
		 			Log.d(TAG,"UPDATE_ENGINE_NOTIFY_LOCALVERSION");
		 			NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_LOCALVERSION,"+msg.obj);
		 			act.m_CurVer.setText((String)msg.obj);
					break;
		 		case UPDATE_ENGINE_NOTIFY_LATESTVERSION:
		 			Log.d(TAG,"UPDATE_ENGINE_NOTIFY_LATESTVERSION");
		 			NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_LATESTVERSION, "+msg.obj);
		 			act.m_NewVer.setText((String)msg.obj);
					break;
		 		case UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE:
		 			Log.d(TAG,"UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE");
		 			act.m_UpdateInfo.setText((String)msg.obj);
					break;
		 		case UPDATE_ENGINE_NOTIFY_DOWNLOADEND:
		 			FlurryManager.LogEvent("EVENT_UPDATE_ENGINE_NOTIFY_DOWNLOADEND");
		 			Log.d(TAG,"UPDATE_ENGINE_NOTIFY_DOWNLOADEND");
					NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_DOWNLOADEND");
					break;
		 		case UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE:
		 			// Skipped once the new-APK dialog exists or a new APK was found, so only the
		 			// store prompt is shown.
		 			if(!m_UpdateFlag&&!m_HasNewVersion)
		 			{
		 				FlurryManager.LogEvent("EVENT_UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE");
			 			Log.d(TAG,"UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE");
						AlertDialog.Builder alert = new AlertDialog.Builder(GameApp.getApp(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						alert.setTitle("");

	 					String msgBigUpdateTip = null ;
	 					String strBigUpdateTip = "";
						try {
							strBigUpdateTip = GameApp.getApp().getString(R.string.strinfo_big_update_tip);
							// The tip is formatted with the size text; if the string lookup or the
							// format fails, the raw size text is shown instead.
							msgBigUpdateTip = String.format(strBigUpdateTip, msg.obj);
						} catch (Exception e) {

							e.printStackTrace();

							msgBigUpdateTip = msg.obj + "";
						}
	 					alert.setMessage(msgBigUpdateTip);
	 					alert.setPositiveButton(strGoon, new DialogInterface.OnClickListener() {
	 			        	public void onClick(DialogInterface dialog, int which) {  
	 			        		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_DOWNLOADLARGE_CONFIRM");
	 			        		nativeContinueResourceUpdate();
	 			        	}
	 			        });
	 					alert.setCancelable(false);
	 					act.m_AlertDialog = alert.create();
	 					// While the video plays the dialog is only built; stopVideo or
	 					// onVideoPlayEnd shows it later.
	 					if(act.mVideoPlayEnd)
	 					{
	 						act.mShowAlertAfterVideo = false;
	 						act.m_AlertDialog.show();
	 					}
	 					else 
	 					{
	 						act.mShowAlertAfterVideo = true;
	 					}
		 			}
		 			break;
				 	
		 		case UPDATE_ENGINE_NOTIFY_FAIL:{
		 			FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_FAIL");
		 			// stopVideo also shows any too-large dialog that was waiting for the video to
		 			// end, before m_AlertDialog is replaced below.
		 			act.stopVideo();
		 			Log.d(TAG,"UPDATE_ENGINE_NOTIFY_FAIL");
		 			NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_FAIL");
					AsynFileDownloader.ShutDown();
					act.m_Percent.setText("100%");
					NativeCrashManager.handleUpdateFiles();
					AlertDialog.Builder alert = new AlertDialog.Builder(Utils.currentActivity, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

					alert.setTitle(strUpdateFailTip);
					alert.setMessage(strUpdateRetryTip);
					alert.setPositiveButton(strRetry, new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int whichButton) {   
			        		FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NOTIFY_FAIL_RETRY");
			        		// Retry reruns the whole sequence on a new UpdateThread.
			        		UpdateEngineActivity.getUpdateEngineActivity().startUpdate();
			        	}   
			        });

					alert.setNegativeButton(strExit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Exit stops downloads and releases the native side before finishing
							// the app and ending the process.
							FlurryManager.LogEvent("EVENT_UPDATEENGINEACTIVITY_UPDATE_ENGINE_NET_UNREACHABLE_EXITGAME");
							AsynFileDownloader.ShutDown();
							JniProxy.release();
							GameApp.getApp().finish();
							System.exit(0);
						}
			        });
					
					alert.setCancelable(false);
					act.m_AlertDialog = alert.create();
					act.m_AlertDialog.show();
		 			break;
		 		}   	
		 		case UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE_2:
		 			// Only the new-APK dialog flag blocks this variant; m_HasNewVersion is not
		 			// checked here.
		 			if(!m_UpdateFlag)
		 			{
		 				Log.d(TAG,"UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE");
						AlertDialog.Builder alert = new AlertDialog.Builder(GameApp.getApp(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						alert.setTitle("");

	 					String msgBigUpdateTip = null ;
	 					String strBigUpdateTip = "";
	 					String str = new String();
	 					// The threshold and msg.obj are both parsed as Float outside the try, so a
	 					// non-numeric value throws from the handler. With a threshold of 200, a
	 					// size of 350 picks tip_1 and a size of 120 the standard tip.
	 					String single_download_max = GameApp.getApp().getString(R.string.strinfo_too_large_size_1);
	 					Float toolargesize = Float.valueOf(single_download_max);
	 					Float needtodownload=Float.valueOf(String.valueOf(msg.obj));
	 					if (needtodownload >= toolargesize)
	 					{
	 						str = msg.obj + "";
	 					}
	 					else
	 					{
	 						str = msg.obj + "";
	 					}
	 					try {
	 						if (needtodownload >= toolargesize)
	 						{
	 							strBigUpdateTip = GameApp.getApp().getString(R.string.strinfo_big_update_tip_1);
	 							msgBigUpdateTip = String.format(strBigUpdateTip, msg.obj);
	 						}
	 						else
	 						{
	 							strBigUpdateTip = GameApp.getApp().getString(R.string.strinfo_big_update_tip);
	 							msgBigUpdateTip = String.format(strBigUpdateTip, msg.obj);
	 						}
						} catch (Exception e) {
							e.printStackTrace();
							if (needtodownload >= toolargesize)
	 						{
	 							msgBigUpdateTip = msg.obj + "";
	 						}
	 						else
	 						{
	 							msgBigUpdateTip = msg.obj + "";
	 						}
						}
	 					alert.setMessage(msgBigUpdateTip);
	 					alert.setPositiveButton(strGoon, new DialogInterface.OnClickListener() {
	 			        	public void onClick(DialogInterface dialog, int which) {  
	 			        		nativeContinueResourceUpdate();
	 			        	}
	 			        });
	 					alert.setCancelable(false);
	 					act.m_AlertDialog = alert.create();
	 					// Same deferral as the type-1 dialog: shown now if the video has ended,
	 					// otherwise left for stopVideo or onVideoPlayEnd.
	 					if(act.mVideoPlayEnd)
	 					{
	 						act.m_AlertDialog.show();
	 						act.mShowAlertAfterVideo = false;
	 					}
	 					else 
	 					{
	 						act.mShowAlertAfterVideo = true;	
	 					}
	 					
		 			}
		 			break;
		 		default:{
		 			Log.d(TAG,"msg " + msg.what + " not defined!");
		 			break; 
		 		}
		 		
			}
        }
    }
}
