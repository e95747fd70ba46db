/*
 * Turns update-service broadcasts into dialogs on Utils.currentActivity according to the intent's
 * "flag" extra. While downloading, one progress dialog is created and then has its message
 * updated. On completion it dismisses that dialog, launches the package installer for the
 * delivered URI and shows a non-cancelable prompt that relaunches it. On failure it shows a
 * non-cancelable dialog whose button shuts down the batch download pool, releases JniProxy and
 * ends the process. UI strings come from resources, with built-in fallbacks.
 */
package com.dorrolin.fantasy.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.JniProxy;
import com.dorrolin.fantasy.game.R;

import java.lang.reflect.Field;

public class UpdateProgressReciever extends BroadcastReceiver {	
	
	/**
	 * Held per receiver instance, so only broadcasts reaching this same object reuse and dismiss
	 * the dialog.
	 */
	private ProgressDialog m_ProDialog = null;
	@Override
	public void onReceive(Context context, Intent intent) {		
		String strGameName, strDownloadFinishTip2, strSure, strDownloadFail, strNetConRetryTip, strUpdatingTip;
		// If any one lookup throws, all six strings switch to the built-in text.
		try {
			strGameName = GameApp.getApp().getString(R.string.strinfo_game_name);
			strDownloadFinishTip2 = GameApp.getApp().getString(R.string.strinfo_download_finish_tip2);
			strSure = GameApp.getApp().getString(R.string.strinfo_sure);
			strDownloadFail = GameApp.getApp().getString(R.string.strinfo_download_fail);
			strNetConRetryTip= GameApp.getApp().getString(R.string.strinfo_net_connect_retry_tip);
			strUpdatingTip= GameApp.getApp().getString(R.string.strinfo_updating_tip);
		} catch (Exception e1) {
			e1.printStackTrace();
			strGameName = "暗黑黎明";
			strDownloadFinishTip2 = "下载成功，点击确定安装！";
			strSure = "确定";
			strDownloadFail = "下载失败";
			strNetConRetryTip= "请确认网络连通后，开启客户端重试！";
			strUpdatingTip= "正在更新，进度：";
		}
		
		Bundle bundle = intent.getExtras();
		//获取flag的值//flag=0表示通知下载完成动作
		int flag=bundle.getInt("flag");
		switch(flag)
		{
		case AppUpdateService.updateRunnable.DOWNLOAD_COMPLETE:
			if(m_ProDialog != null)
				m_ProDialog.dismiss();
			Uri uri=(Uri) bundle.get("urifile");
			final Intent installIntent=new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
			// The installer starts immediately, and the prompt below lets the user start it again.
			Utils.currentActivity.startActivity(installIntent);
			
			AlertDialog.Builder alert =  new AlertDialog.Builder(Utils.currentActivity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			alert.setTitle(strGameName);
			alert.setMessage(strDownloadFinishTip2);
			alert.setPositiveButton(strSure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.currentActivity.startActivity(installIntent);
					//当点击确认后不关闭弹窗，直到安装界面结束位置
					try {
			            // Reflection sets the private mShowing field, looked up one class above
			            // the dialog's runtime class, to false. The click's automatic dismiss then
			            // skips this dialog, so it stays up; lookup failures are only printed.
			            Field field = dialog.getClass()
			                    .getSuperclass().getDeclaredField(
			                            "mShowing" );
			            field.setAccessible( true );
			            // 将mShowing变量设为false,使对话框点击按钮后不被关闭
			            field.set(dialog , false );
			        } catch (NoSuchFieldException e) {
			            e.printStackTrace();
			        } catch (IllegalArgumentException e) {
			            e.printStackTrace();
			        } catch (IllegalAccessException e) {
			            e.printStackTrace();
			        }		
				}
			});
			// Non-cancelable, so the back key cannot remove the prompt.
			alert.setCancelable(false);
			alert.create().show();
			
			break;
		case AppUpdateService.updateRunnable.DOWNLOAD_FAIL:
			if(m_ProDialog != null)
				m_ProDialog.dismiss();			
			
			AlertDialog.Builder builder1=new AlertDialog.Builder(Utils.currentActivity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder1.setTitle(strDownloadFail);
			builder1.setMessage(strNetConRetryTip);
			builder1.setPositiveButton(strSure, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The pool is stopped and native resources released before the activity
					// finishes and the process exits.
					AsynFileDownloader.ShutDown();
					JniProxy.release();
					GameApp.getApp().finish();
					System.exit(0);	
				}
			});
			builder1.setCancelable(false);
			builder1.create().show();
			break;
		case AppUpdateService.updateRunnable.DOWNLOADING:
			String progress=bundle.getString("progress");//获取下载进度			
			if(m_ProDialog != null)
			{
				m_ProDialog.setMessage(strUpdatingTip + progress);
			}
			else
			{
				// On the first progress broadcast this creates an indeterminate dialog with an
				// empty title; later broadcasts only change its message.
				m_ProDialog = ProgressDialog.show(Utils.currentActivity, "",strUpdatingTip + progress, true);
			}
			break;
		}	

	}

}
