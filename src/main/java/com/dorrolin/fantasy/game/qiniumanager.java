/*
 * Wraps Qiniu cloud-storage uploads and loopj HTTP downloads for the game and reports each outcome
 * back to native code through GameJNILib callbacks queued on GameApp.mView. The upload manager,
 * download client and thread pool are static and built lazily on first use, so settings applied by
 * one call carry into later ones. DownloadFile records each target path in a shared map keyed by
 * bare file name. The failure handler uses that map to delete the partly written file, and both
 * handlers remove the entry.
 */
package com.dorrolin.fantasy.game;

import android.util.Log;
import android.widget.Toast;

import com.loopj.wanmei.android.http.AsyncHttpClient;
import com.loopj.wanmei.android.http.BinaryHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class qiniumanager {
	
	/**
	 * Shared by every download; created once with 10 fixed threads and handed to the HTTP client
	 * on each DownloadFile call.
	 */
	static ThreadPoolExecutor m_QiniuThreadPool = null;
	static UploadManager m_uploadManager = null;
	static AsyncHttpClient m_httpClient = null;
	
	/**
	 * Maps a file name to dir + "/" + file so a failed download can find and delete what it left
	 * behind; two downloads with the same file name share one entry.
	 */
	static Map<String, String> m_downloadFiles = new HashMap<String, String>();
	
	public static void initQiniu(){
		/*
		  chunkSize         分块上传时，每片的大小
		  putThreshhold     启用分块上传的阀值
		  connectTimeout    连接超时时间，建议设为10s
		  responseTimeout   服务器响应超时时间，建议设为60s
		*/
		Configuration config = new Configuration.Builder().
		    chunkSize(0x40000).
		    putThreshhold(0x80000).
		    connectTimeout(10).
		    responseTimeout(60).
		    build();
		// 0x40000 is 262144 bytes (256 KiB) per chunk and 0x80000 is 524288 bytes, so files above
		// 512 KiB go up in chunks; both timeouts are in seconds.
		m_uploadManager = new UploadManager(config);
	}
	
	public static void UploadFile(String localFile, String keyName,String token)
	{
		// Lazy creation lets UploadFile be called without initQiniu first; calling initQiniu again
		// replaces the manager.
		if (m_uploadManager==null){
			initQiniu();
		}
		
        m_uploadManager.put(localFile, keyName, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(final String key, final ResponseInfo info, JSONObject res) {
                        // res包含hash、key等信息，具体字段取决于上传策略的设置
                        Log.i("", key + ",\r\n" + info + ",\r\n" + res);
                        // Posting through queueEvent makes GameJNILib.OnQiniuUploadResult run on
                        // GameApp.mView's queue rather than on the thread that delivered the
                        // completion; only the key and a success flag cross over.
                        GameApp.mView.queueEvent(new Runnable(){
        					@Override
        					public void run(){
        						GameJNILib.OnQiniuUploadResult(key,info.isOK());
        		            }
        				});
                    }
                } ,null);
	}

	//url, 文件的下载地址
	//dir 文件保存的文件夹
	//file 文件的文件名，不带路径名
	@SuppressWarnings("deprecation")
	public static void DownloadFile(String url,String dir,String file,int timeout){

        m_downloadFiles.put(file,dir+"/"+file);
        
		if (m_QiniuThreadPool == null){
			m_QiniuThreadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(10);
		}
		if (m_httpClient == null){
			m_httpClient = new AsyncHttpClient();// 创建异步请求的client
		}

		// These settings live on the shared client, so each call's timeout also applies to every
		// request made after it.
		m_httpClient.addHeader("Content-Type", "application/octet-stream");
		m_httpClient.setThreadPool(m_QiniuThreadPool);
		m_httpClient.setTimeout(timeout);
		
		m_httpClient.get(url,new BinaryHttpResponseHandler(file,dir+"/")
		{

			@Override
			public void onSuccess(final int statusCode, final String key) {
				m_downloadFiles.remove(key);
				GameApp.mView.queueEvent(new Runnable(){
					@Override
					public void run(){
						GameJNILib.OnQiniuDownloadSeccess(key,statusCode);
	                }
				});
			}

			@Override
			public void onFailure(final Throwable error, final String key) {
			    
			    // Compares exact classes, so only a plain IOException, not a subclass, is checked
			    // for the disk-full text; the toast shows an empty string if the resource lookup
			    // throws.
			    Class c = error.getClass();
                if (IOException.class == c)
                {
                    if (error.toString().indexOf("No space left on device") != -1)
                    {
                        String strTips = "";
                        try
                        {
                          strTips = GameApp.getApp().getString(R.string.no_space_tip);
                        }
                        catch (Exception e1)
                        {

                            e1.printStackTrace();
                        }
                        Toast.makeText(GameApp.getApp(), strTips, Toast.LENGTH_SHORT).show();
                    }
                }
			  // With no key there is no map entry to clean up, and no native failure callback is
			  // made.
			  if (key == null || key == "")
			    return;
				// 删除下载失败的残留文件
				if (m_downloadFiles.get(key) != null)
				{
                    // Uses the path recorded when the download started, e.g. dir "/data/x" and
                    // file "a.pak" give "/data/x/a.pak".
                    String filename = m_downloadFiles.get(key).toString();
    				File file = new File(filename);
    				if (file.exists()){
    					file.delete();
    				}
				}
				m_downloadFiles.remove(key);

				NativeCrashManager.SDXLLog("StartDownloadUrl onFailure error=" + error.toString()+ ",key = "+key );
				
				GameApp.mView.queueEvent(new Runnable(){
					@Override
					public void run(){
						// Native code receives the Throwable's hashCode as the failure code, not
						// an HTTP status.
						GameJNILib.OnQiniuDownloadFail(key,error.hashCode());
	                }
				});
			}
		});
	}
}
