/*
 * Queues file keys for a batch download against a shared URL prefix and destination directory.
 * StartDownload then issues every queued request at once through an asynchronous HTTP client
 * running on a fixed ten-thread pool, and its response handlers pass results to
 * UpdateEngineActivity. OnDownloadSuc, OnDownloadFailed and OnDownloadSizeChanged forward each
 * per-file event to native code, and they signal batch completion once the success and failure
 * counts together reach the list size taken at start. Callers set the prefix and directory with
 * InitUrlAndDestdir and queue keys with DownloadOneFileAsyn before StartDownload. StartDownloadUrl
 * is a separate single-file path with its own pool and timeout, and it reports by index.
 */
package com.dorrolin.fantasy.update;

import android.util.Log;
import android.widget.Toast;

import com.dorrolin.fantasy.game.FlurryManager;
import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.NativeCrashManager;
import com.dorrolin.fantasy.game.R;
import com.loopj.wanmei.android.http.AsyncHttpClient;
import com.loopj.wanmei.android.http.BinaryHttpResponseHandler;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class AsynFileDownloader {

	static String m_DestDir;
	static String m_UrlPrefix;
	
	/**
	 * StartDownload does not empty this list, so keys stay queued until Clear; calling
	 * StartDownload again without Clear requests them all again.
	 */
	static Vector<String>m_DownloadList = new Vector<String>();
	
	static int m_DownloadSucCnt = 0;
	static int m_DownloadFailCnt = 0;
	/**
	 * Snapshot of the list size taken in StartDownload; the completion checks compare the sum of
	 * the success and failure counters against it.
	 */
	static int m_TotalCnt = 0;

	static ThreadPoolExecutor m_ThreadPool = null;
	/**
	 * Kept apart from m_ThreadPool, so ShutDown of the batch pool leaves single-URL downloads
	 * running and the reverse.
	 */
	static ThreadPoolExecutor m_DownLoadThreadPool = null;

	static void Clear()
	{
		m_DownloadList.clear();
	}

	static void ShutDown()
	{
		if(m_ThreadPool != null)
		{
			// shutdown lets already submitted tasks finish but refuses new ones; nulling the field
			// makes the next StartDownload build a fresh pool.
			m_ThreadPool.shutdown();
			m_ThreadPool = null;
		}
	}
	
	static void DownLoadShutDown()
	{
		if(m_DownLoadThreadPool != null)
		{
			m_DownLoadThreadPool.shutdown();
			m_DownLoadThreadPool = null;
		}
	}
	
	static void InitUrlAndDestdir(String urlprefix,String dst)
	{
		m_UrlPrefix = urlprefix;
		m_DestDir = dst;
	}
	
	
	static void DownloadOneFileAsyn(String urlkey)
	{
		m_DownloadList.add(urlkey);
	}
	
	
	static void  OnDownloadSuc(String urlkey)
	{
		m_DownloadSucCnt ++;
		Log.d("main", Thread.currentThread().getName()+ " download success m_TotalCnt:" + m_TotalCnt+ urlkey+" cnt: "+ m_DownloadSucCnt);
		nativeNotifyDownFileSuc(urlkey);

		// With 3 queued files, 2 successes and 1 failure give 3 <= 3, and because failures > 0 the
		// native side hears "completed with failures" rather than plain completion.
		if(m_TotalCnt <= m_DownloadSucCnt + m_DownloadFailCnt)
		{
			//完成下载
			Log.d("main", "download completed ! cnt:  "+ m_DownloadSucCnt + "failed: "+ m_DownloadFailCnt);
			if(m_DownloadFailCnt > 0)
			{
				nativeNotifyCompletedFailed();
			}
			else
			{
				nativeNotifyCompleted();
			}
			
		}
	}
	
	static void OnDownloadFailed(String urlkey)
	{
		m_DownloadFailCnt++;
		Log.d("main", "download failed m_TotalCnt:" + m_TotalCnt + urlkey+" cnt: "+ m_DownloadFailCnt);
		nativeNotifyDownFileFail(urlkey);
		
		if(m_TotalCnt <= m_DownloadSucCnt + m_DownloadFailCnt)
		{
			//完成下载
			Log.d("main", "download completed ! cnt:  "+ m_DownloadSucCnt + "failed: "+ m_DownloadFailCnt);
			// This call has just raised the failure count to at least one, so a batch that ends on
			// a failure always reports completion with failures.
			nativeNotifyCompletedFailed();
		}
	}
	
	static void OnDownloadSizeChanged(int notifysize, String urlkey)
	{
		Log.d("main", "download OnDownloadSizeChanged  notifysize:" + notifysize+" "+ urlkey);
		nativeNotifyDownSizeChanged(notifysize,urlkey);
	}
	
	
	static void StartDownload()
	{
		// Counters are reset before the total is captured; with an empty list the total is 0, no
		// request is sent, and no completion callback ever fires.
		m_DownloadFailCnt = 0;
		m_DownloadSucCnt = 0;
		m_TotalCnt = m_DownloadList.size();
		if(m_ThreadPool == null)
		{
			// Created lazily and reused by later batches until ShutDown clears it.
			m_ThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/octet-stream");
		client.setThreadPool(m_ThreadPool);
				
		for(String urlkey:m_DownloadList)
		{
			Log.d("main", "download file url :"+ m_UrlPrefix+urlkey);
						
			// The request URL is the prefix with the key appended. The handler is given the key
			// and the destination directory, and it hands the key back in each callback.
			client.get(m_UrlPrefix+urlkey, new BinaryHttpResponseHandler(urlkey,m_DestDir) {
            // Override to handle in your own code
            @Override
            public void onSuccess(int statusCode, String urlkey) { 		
            	UpdateEngineActivity.NotifyDownloadSuc(urlkey);

            }
            
            @Override
            public void onNotifySize(int notifysize,String urlkey) {
            	UpdateEngineActivity.NotifyDownloadSize(notifysize,urlkey);
            }

    		@Override
    		public void onFailure(Throwable error, String urlkey) {
    			Class<?> c = error.getClass();
    			// The class is matched exactly, so IOException subclasses skip the disk-full
    			// check; only a plain IOException whose text contains "No space left on device"
    			// shows the toast and logs the event.
    			if(IOException.class == c)
    			{
    				if(error.toString().indexOf("No space left on device") != -1)
    				{
    					String strTips;
    					try {
    						strTips = GameApp.getApp().getString(R.string.no_space_tip);
    					} catch (Exception e) {
    						e.printStackTrace();
    						// Built-in tip text, used only when the string resource lookup throws.
    						strTips = "\u701b\u6a3a\u504d\u7ecc\u6d2a\u68ff\u6d93\u5d88\u51bb\u951b\ufffd";
    					}
    					Toast.makeText(GameApp.getApp(), strTips , Toast.LENGTH_SHORT).show();
    					FlurryManager.LogEvent("EVENT_NO_SPACE_LEFT_ON_DEVICE");
    				}			
    			}
    			
    			// A failure that carries no key is logged nowhere and not passed on to
    			// UpdateEngineActivity.
    			if(urlkey != null && urlkey != "")
    			{
    				NativeCrashManager.SDXLLog("StartDownload onFailure error="+ error.toString() + ",urlkey = " + urlkey);
    				UpdateEngineActivity.NotifyDownloadFailed(urlkey);
    			}
    		}
            
           
          });			
		}
	}
	
    static int m_Index = 0;
    /**
     * Downloads one URL into dir with fileName, using its own lazily created pool and the given
     * timeout. Callbacks report with the captured final index parameter, so overlapping calls keep
     * their own index; m_Index only records the index of the latest call.
     */
    public static void StartDownloadUrl(String url, String dir, String fileName,
            int timeout, final int index){
        if (m_DownLoadThreadPool == null) {
            m_DownLoadThreadPool = (ThreadPoolExecutor) Executors
                    .newFixedThreadPool(10);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type", "application/octet-stream");
        client.setThreadPool(m_DownLoadThreadPool);
        client.setTimeout(timeout);

        m_Index = index;
        // A slash is appended to dir because the handler receives the directory and file name
        // separately.
        client.get(url, new BinaryHttpResponseHandler(fileName, dir + "/") {
            // Override to handle in your own code
            @Override
            public void onSuccess(int statusCode, String urlkey) {
            	UpdateEngineActivity.NotifyUrlDownloadSuc(urlkey, index);
            }

            @Override
            public void onFailure(Throwable error, String urlkey) {
            	Class<?> c = error.getClass();
    			// The same exact-class disk-full check as the batch path, but no analytics event
    			// is logged here.
    			if(IOException.class == c)
    			{
    				if(error.toString().indexOf("No space left on device") != -1)
    				{
    					String strTips;
    					try {
    						strTips = GameApp.getApp().getString(R.string.no_space_tip);
    					} catch (Exception e) {
    						e.printStackTrace();
    						strTips = "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3!";
    					}
    					Toast.makeText(GameApp.getApp(), strTips , Toast.LENGTH_SHORT).show();
    				}			
    			}
    			
            	// Without a key the failure is not passed on, so no index-based failure notice is
            	// sent.
            	if(urlkey != null && urlkey != "")
    			{
            		UpdateEngineActivity.NotifyUrlDownloadFailed(urlkey, index);
    			}
            }

        });
    }
	
	/**
	 * Implemented natively: the three per-file calls come from the OnDownload methods, and the two
	 * completion calls come from the count checks.
	 */
	static native void nativeNotifyDownFileSuc(String urlkey);
	
	static native void nativeNotifyDownSizeChanged(int notifysize, String urlkey);
	
	static native void nativeNotifyDownFileFail(String urlkey);
	
	static native void nativeNotifyCompleted(); //下载完成
	
	static native void nativeNotifyCompletedFailed(); //下载完成，但是有些文件失败

}
