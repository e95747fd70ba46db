/*
 * Android Service that downloads the update APK from AppUpdateManager.m_APKURL into the app's
 * files area, showing progress in a notification and broadcasting it with action
 * android.intent.action.UPDATE_RECEIVER. onStartCommand picks the target file, shows 0% and starts
 * updateRunnable on a new thread. The runnable streams the file, checks that its package name and
 * signatures match the installed app, and posts one Message to its Handler. The handler swaps the
 * notification to an install prompt or a failure tip, broadcasts the result and stops the service.
 */
package com.dorrolin.fantasy.update;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dorrolin.fantasy.game.FlurryManager;
import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class AppUpdateService extends Service
{
	/**
	 * Set in onStartCommand and read by the download thread and the handler, so they are assigned
	 * before the thread starts.
	 */
	private File updateDir = null;
    private File updateFile = null;
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String localApkName = GameApp.getApp().getString(R.string.local_apkName);

  		// Prefers external app storage and falls back to the internal files directory when none is
  		// available; both use the m_DownloadDir subfolder.
  		if(GameApp.getApp().getExternalFilesDir(null) != null){
  	        //这样定义的目录结构是：sdcard/Android/data/你的包名/files/目录
  	        updateDir = new File(GameApp.getApp().getExternalFilesDir(null).getAbsolutePath(), AppUpdateManager.m_DownloadDir);
  	        updateFile = new File(updateDir.getPath(),localApkName);
  		} else {
  	        updateDir = new File(GameApp.getApp().getFilesDir().getAbsolutePath(), AppUpdateManager.m_DownloadDir);
  	        updateFile = new File(updateDir.getPath(),localApkName);
  		}

		// Tapping the progress notification reopens the GameApp class; on completion this pending
		// intent is replaced with an install intent.
		updateIntent = new Intent(this, GameApp.getApp().getClass());
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

		String strGameName = "";
		try
		{
			strGameName = GameApp.getApp().getString(R.string.strinfo_game_name);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		startNotify(this,strGameName,"0%",updatePendingIntent);
		// The updateRunnable and its Handler are built here, on the thread that runs Service
		// callbacks, so the Handler binds to that thread's looper while the download runs on the
		// new thread.
		new Thread(new updateRunnable()).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	/**
	 * Accepts the APK only if it parses, declares this app's package name and carries the same
	 * signature array, compared element by element in order, as the installed package; any
	 * exception counts as a mismatch.
	 */
	private boolean matchesInstalledPackage(File apk)
	{
		try
		{
			PackageManager pm = getPackageManager();
			String packageName = getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !packageName.equals(archive.packageName))
			{
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] expected = installed.signatures;
			if (expected == null || expected.length == 0)
			{
				return false;
			}
			return Arrays.equals(archive.signatures, expected);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Chooses the builder path by API level; below 11 nothing is shown. Every post uses id 0, so
	 * each call replaces the previous notification.
	 */
	public void startNotify(Context context, CharSequence contentTitle,
			CharSequence contentText, PendingIntent contentIntent)
	{
		int sdkVers = Build.VERSION.SDK_INT;

		if (sdkVers >= 11)
		{
			if(sdkVers < 16)
		          Notify11_15(context, contentTitle, contentText, contentIntent,System.currentTimeMillis());
		    else
		          Notify16_(context, contentTitle, contentText, contentIntent,System.currentTimeMillis());
		}
		
	}

	@TargetApi(11)
	public static void Notify11_15(Context context, CharSequence contentTitle, CharSequence contentText, PendingIntent contentIntent, long time) {
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    int icon = GameApp.getApp().getUpdateResourceId("R.drawable.ic_launcher_fantasy");
	    //创建通知
	    Notification.Builder builder = new Notification.Builder(context)
	        .setAutoCancel(true)//当点击消息时就会向系统发送openintent意图
	        .setContentTitle(contentTitle)//设置通知栏显示标题
	        .setContentText(contentText)//消息内容
	        .setContentIntent(contentIntent)//向系统发送该通知时同时提交的pendingIntent对象
	        .setSmallIcon(icon)//设置显示在状态栏的通知提示信息图标
	        .setWhen(time).setOngoing(true);//设置通知时间
	    //创建通知
	    Notification notification = builder.getNotification();
	    // Assigning flags replaces those set by the builder, leaving only FLAG_AUTO_CANCEL set.
	    notification.flags = Notification.FLAG_AUTO_CANCEL;//点击后通知自动消失
	    notificationManager.notify(0, notification);
	}

	@TargetApi(16)
	public static void Notify16_(Context context, CharSequence contentTitle, CharSequence contentText, PendingIntent contentIntent, long time) {
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    int icon = GameApp.getApp().getUpdateResourceId("R.drawable.ic_launcher_fantasy");
	    Notification.Builder builder = new Notification.Builder(context)
	        .setAutoCancel(true)//当点击消息时就会向系统发送openintent意图
	        .setContentTitle(contentTitle)//设置通知栏显示标题
	        .setContentText(contentText)//消息内容
	        .setContentIntent(contentIntent)//向系统发送该通知时同时提交的pendingIntent对象
	        .setSmallIcon(icon)//设置显示在状态栏的通知提示信息图标
	        .setWhen(time);//设置通知时间

	    Notification notification = builder.build();
	    notification.flags = Notification.FLAG_AUTO_CANCEL;//点击后通知自动消失
	    notificationManager.notify(0, notification);
	}

	public class updateRunnable implements Runnable
	{
		/**
		 * These values serve as both the Message what code and the broadcast "flag" extra.
		 */
		public static final int DOWNLOAD_COMPLETE = 0;
		public static final int DOWNLOAD_FAIL = 1;
		public static final int DOWNLOADING = 2;
		
		
		@Override
		public void run()
		{
			// The one Message obtained for this runnable starts as DOWNLOAD_COMPLETE and is
			// switched to DOWNLOAD_FAIL on any exception; it is sent at most once.
			message.what = DOWNLOAD_COMPLETE;
			try {
			    if(!updateDir.exists()){
			        updateDir.mkdirs();
			    }

			    if(!updateFile.exists()){
			        updateFile.createNewFile();
			    }

				// Only a download that wrote at least one byte is checked and reported; a
				// zero-byte result sends no message, so the service is not stopped from here.
				if (downloadUpdateFile(AppUpdateManager.m_APKURL, updateFile) > 0) {
					// A mismatching APK is deleted before the exception routes this run to the
					// failure branch.
					if (!matchesInstalledPackage(updateFile)) {
						updateFile.delete();
						throw new Exception("fail!");
					}
					updateHandler.sendMessage(message);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
		

		/**
		 * Built with the no-argument constructor, so handleMessage runs on the looper of the
		 * thread that constructed updateRunnable.
		 */
		private Handler updateHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				String strGameName = "";
				String strFinishTip = "";
				String strFailTip = "";
				try
				{
					strGameName
							= GameApp.getApp().getString(
									R.string.strinfo_game_name);
					strFinishTip
							= GameApp.getApp().getString(
									R.string.strinfo_download_finish_tip);
					strFailTip
							= GameApp.getApp().getString(
									R.string.strinfo_download_fail_tip);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				// The fail case has no break and falls into default, which stops the service; tip
				// strings stay empty if any resource lookup throws.
				switch (msg.what)
				{
					case DOWNLOAD_COMPLETE:
						// 点击安装PendingIntent
						Uri uri = Uri.fromFile(updateFile);
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setDataAndType(uri,
								"application/vnd.android.package-archive");

						// 执行动作
						updatePendingIntent = PendingIntent.getActivity(AppUpdateService.this, 0, installIntent, 0);
						startNotify(AppUpdateService.this, strGameName,
								strFinishTip, updatePendingIntent);
						Intent intent = new Intent();
						intent.setAction("android.intent.action.UPDATE_RECEIVER");
						// Receivers get the file Uri under "urifile" together with the flag.
						intent.putExtra("urifile", uri);
						intent.putExtra("flag", DOWNLOAD_COMPLETE);
						sendBroadcast(intent);
						FlurryManager.LogEvent("EVENT_APPUPDATESERVICE_HANDLEMESSAGE_DOWNLOAD_COMPLETE");
						stopSelf();
						break;
					case DOWNLOAD_FAIL:
					    startNotify(AppUpdateService.this, strGameName,
		                        strFailTip, updatePendingIntent);
						// 下载失败
						Intent failIntent = new Intent();
						failIntent.setAction("android.intent.action.UPDATE_RECEIVER");
						failIntent.putExtra("flag", DOWNLOAD_FAIL);
						FlurryManager.LogEvent("EVENT_APPUPDATESERVICE_HANDLEMESSAGE_DOWNLOAD_FAIL");
						sendBroadcast(failIntent);
					default:
						stopSelf();
						break;
				}
			}
		};
		Message message = updateHandler.obtainMessage();
		
		//下载apk文件
		  public long downloadUpdateFile(String down_url, File file) throws Exception {
		    // currentSize stays 0, so no RANGE header is sent and the file is always rewritten
		    // from the start.
		    int down_step = 3;//提示step
		    long totalSize = 0;//已下载的字节数
		    int downloadCount = 0;//已提示的进度百分比
		    int currentSize = 0;//断点续传的起始位置
		    int updateTotalSize = 0;//更新包文件大小
		    
		    HttpURLConnection httpConnection = null;
		    InputStream is = null;
		    FileOutputStream fos = null;
		    try
		    {
		      URL url = new URL(down_url);
		      httpConnection = (HttpURLConnection)url.openConnection();
		      httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
		      if(currentSize > 0)
		      {
		        httpConnection.setRequestProperty("RANGE", "bytes="+currentSize+"-");
		      }
		      httpConnection.setConnectTimeout(10000);
		      httpConnection.setReadTimeout(20000);
		      // getContentLength gives -1 when the length is unknown; the percentage math below
		      // divides by this value, so 0 throws ArithmeticException and -1 yields negative
		      // percentages.
		      updateTotalSize = httpConnection.getContentLength();
		      if (httpConnection.getResponseCode() / 100 == 4 || httpConnection.getResponseCode() / 100 == 5)
		      {
		    	  throw new Exception("fail!");  
		      }
		      is = httpConnection.getInputStream();
		      // Passing false truncates any earlier file instead of appending to it.
		      fos = new FileOutputStream(file, false);
		      byte buffer[] = new byte[4096];
		      int readsize = 0;
              String strIsDownloading = "";
              try
              {
                strIsDownloading = GameApp.getApp().getString(R.string.strinfo_downloading_tip);
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
              
		      while((readsize = is.read(buffer)) > 0){
		          fos.write(buffer, 0, readsize);
		          totalSize += readsize;
		          //为了防止频繁的通知导致应用吃紧，百分比增加超过3才通知一次
		          if((downloadCount == 0)||(int) (totalSize*100/updateTotalSize)-down_step>downloadCount)
		          {
		            // The first chunk always notifies; after that a notice fires when percent - 3
		            // exceeds downloadCount, which then grows by only 3. E.g. percents 7 and 10
		            // fire with downloadCount becoming 6 and 9; a jump to 40% then fires on each
		            // following chunk until downloadCount catches up.
		            downloadCount+=down_step;
                    startNotify(AppUpdateService.this, strIsDownloading,
                                (totalSize*100/updateTotalSize)+"%", updatePendingIntent);
                    // Progress broadcasts carry DOWNLOADING and the same percent text as the
                    // notification.
                    Intent intent = new Intent();
		            intent.setAction("android.intent.action.UPDATE_RECEIVER");
		            intent.putExtra("flag", DOWNLOADING);
		            intent.putExtra("progress", (totalSize*100/updateTotalSize)+"%");
		            sendBroadcast(intent);
		          }
		      }
		    }
		    finally
		    {
		      // Runs on both success and exception; the connection is disconnected before the
		      // streams are closed.
		      if (httpConnection != null)
		      {
		        httpConnection.disconnect();
		      }
		      if (is != null)
		      {
		        is.close();
		      }
		      if (fos != null)
		      {
		        fos.close();
		      }
		    }
		    
		    // Returns the bytes written, which run uses to decide whether to verify and report.
		    return totalSize;
		  }
	}
}
