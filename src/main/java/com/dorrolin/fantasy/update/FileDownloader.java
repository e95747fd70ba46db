/*
 * Downloads one URL synchronously to a local path and returns whether it finished, with optional
 * resume. When notify is set and the file already exists, its length becomes the Range start
 * offset, unless the server-reported size is not larger, in which case the download restarts from
 * zero. Data streams into a RandomAccessFile positioned at the start offset. In notify mode each
 * chunk is reported to native code, and a false reply makes UpdateEngineActivity update its
 * progress display. HTTP 4xx/5xx responses return false, and any exception deletes the local file
 * and returns false.
 */
package com.dorrolin.fantasy.update;

import android.util.Log;
import android.widget.Toast;

import com.dorrolin.fantasy.game.FlurryManager;
import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.NativeCrashManager;
import com.dorrolin.fantasy.game.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class FileDownloader {

	/**
	 * Passes straight through to DownloadOneFileIMP.
	 */
	static boolean DownloadOneFile(String url,String dst, boolean notify)
	{		
		return DownloadOneFileIMP(url, dst,notify);		
	}

	static boolean DownloadOneFileIMP(String src, String dst, boolean notify)
	{
		InputStream inputstream = null;
		RandomAccessFile cachedfile = null;
		boolean cacheFlag = false;
		OutputStream output = null;
		boolean outputFlag = false;

		Log.d("filedownload", "src: "+ src +" dst:" + dst);
		try {
			//断点续传变量声明
			long startsize=0; //开始大小
			long totalsize = 0;//总文件大小			

			long filesize = 0;
			
			//目标路径创建
			String[] dstPath = dst.split("/");
			String dstDirPath = "";

			// All segments except the last are joined with trailing slashes: "/x/y.bin" splits
			// into "", "x", "y.bin" and gives "/x/", with "y.bin" used later as the file name.
			for(int i=0; i<dstPath.length-1;++i)
			{
				dstDirPath +=dstPath[i];
				dstDirPath +="/";
			}
			
			File dstDir = new File(dstDirPath);
			// Resume length is read only when the directory already existed, because a freshly
			// created directory cannot hold a partial file.
			if(!dstDir.exists())
			{
				dstDir.mkdirs();
			}
			else	
			{
				//目标路径已经存在
				if(notify)
				{
					//断点续传模式下检测已下载文件的大小
					File dstFile = new File(dst);
					if(dstFile.exists())
					{
						filesize = dstFile.length();
						startsize = filesize;
					}
				}
				
			}
			
			//获取文件大小,然后跟本地目标路径文件大小比较 如果本地文件不小于总大小则重新下载
			totalsize = GetDownloadFileSize(src);
			// GetDownloadFileSize gives 0 on error and -1 when the length is unknown, so these
			// cases always reset to zero. A local file of 5000 bytes against a server size of 5000
			// is also treated as invalid and downloaded again from the start.
			if(totalsize <= filesize)
			{
				String strLog = "DownloadOneFileIMP src = "+ src + ", dst = " + dst + "already downloaded. File is invalid, need to re-download.";
				
				NativeCrashManager.SDXLLog(strLog);
				
				filesize = 0;
				startsize = 0;
			}
			
			//创建HttpURLConnection
			URL url = new URL(src);
			HttpURLConnection urlconn = (HttpURLConnection)url.openConnection();
			urlconn.setRequestMethod("GET");
			urlconn.setDoOutput(false);
			urlconn.setRequestProperty("Content-Type", "application/octet-stream");
			urlconn.setConnectTimeout(90 * 1000);
			urlconn.setReadTimeout(90 * 1000);
			urlconn.setRequestProperty("User-Agent", "");
			urlconn.setRequestProperty("Accept","*/*");
	
			if(0 != filesize)
			{
				String strLog = "start size = " + startsize;
				NativeCrashManager.SDXLLog(strLog);
				
				// For a 5000-byte partial file this sends "bytes=5000-", asking for the remainder
				// only.
				urlconn.addRequestProperty("Range", "bytes=" + startsize + "-");  
			}
			
			urlconn.connect();
			int status = urlconn.getResponseCode();
			String resonseMes = urlconn.getResponseMessage();
			
			String strLog = "DownloadOneFileIMP src = "+src+",dst = "+dst + ",status = " + String.valueOf(status) + ", response =" + resonseMes;
			NativeCrashManager.SDXLLog(strLog);
			
			// Returns before any file is opened; the finally block still runs, and the partial
			// file is left in place.
			if(status / 100 == 4 || status/100 == 5)
			{				
				Log.e("filedownload", "status: "+status +" "+resonseMes);
				return false;		
			}
				

			// a server that ignores the Range header answers with the whole file: write it from the start
			if(status != HttpURLConnection.HTTP_PARTIAL)
			{
				startsize = 0;
			}
			inputstream = urlconn.getInputStream();
			
			//确定本地目标文件的名称
			String dstfilename = dstPath[dstPath.length - 1];
			File file = new File(dstDirPath, dstfilename);
			
			
			// The existing file is removed and recreated because RandomAccessFile in "rw" mode
			// does not truncate, so stale bytes past the new data would otherwise remain.
			if(startsize == 0)
			{
				try {
					NativeCrashManager.SDXLLog("create dstFile");
					if(file.exists()) {
						   UpdateEngineActivity.RemoveDir(file.getAbsolutePath());
					   }
					file.createNewFile();
				} 
				catch(Exception e)
				{
					NativeCrashManager.SDXLLog("createNewFile failed!");
					if(!file.exists()) {
						NativeCrashManager.SDXLLog("FileUtils.touch ");
						// If createNewFile threw and left no file, touch creates an empty one;
						// opening in "rw" mode below would create it anyway.
						FileUtils.touch(file);
					}
					e.printStackTrace();
				}
			}
			
		   RandomAccessFile fos = new RandomAccessFile(file, "rw"); //建立一个可存取文件,参数可以用 "rw"
		   cachedfile = fos;
		   cacheFlag = true;
		  
		   // Writing starts after the bytes already on disk, or at 0 for a fresh download.
		   fos.seek(startsize);	
			
			//更新进度
		   nativeProgressCallBack((int)startsize);
		   
			//写入文件
		   	long startwrite = startsize;
			int length;
			byte[] buffer = new byte[40 * 1024];
			// The loop stops at end of stream (-1) or on a zero-length read.
			while ((length = inputstream.read(buffer)) > 0)
			{
				fos.write(buffer, 0, length);
				
				// The native callback gets the chunk length, not the running total. When it
				// returns false and the size is known, the percentage and size text use the
				// running total: 512000 of 1024000 bytes gives step 50 and "500 kb/1000 kb".
				if(notify)
				{
					//断点续传模式下记录写入的数据长度
					startwrite+=length; 
					//进行进度回调    返回false时通知UI更新进度
					if(nativeProgressCallBack(length))
					{
						//返回true时不更新UI
					}
					else if(totalsize > 0)
					{
						//通知UI走进度
						UpdateEngineActivity.NotifyStep((int)(100*startwrite/totalsize));
						//更新已下载文件和文件总大小数值
						UpdateEngineActivity.NotifyDownLoadSize(String.format(Locale.ENGLISH, "%d kb/%d kb",startwrite/1024,totalsize/1024)); 
					}
				}
				
			}
			
			//写入完毕，关闭文件流
			fos.close();
		}
		catch (Exception e)
		{
			// Same exact-class disk-full check as the asynchronous downloader, but the exception
			// is logged along with the event.
			if (e.getClass() == IOException.class && e.toString().indexOf("No space left on device") != -1)
			{
				String strTips;
				try {
					strTips = GameApp.getApp().getString(R.string.no_space_tip);
				} catch (Exception e1) {
					e1.printStackTrace();
					strTips = "存储空间不足！";
				}
				Toast.makeText(GameApp.getApp(),strTips, Toast.LENGTH_SHORT).show();
				FlurryManager.LogEventException("EVENT_NO_SPACE_LEFT_ON_DEVICE", e);
			}
			
			// Any partial data is discarded, so the next attempt cannot resume and begins at zero.
			File file = new File(dst);
			if(file.exists())
			{
				// 先重命名再删除
				File filenew = new File(file.getAbsolutePath() + System.currentTimeMillis());
				file.renameTo(filenew);
				filenew.delete();
			}
			
			NativeCrashManager.SDXLLog("DownloadOneFileIMP src = "+ src + ",dst = " + dst +",exception = " + e.toString());	
			e.printStackTrace();
			return false;
		}
		finally
		{
			try {
				// cacheFlag becomes true only after the file opened. On success the file was
				// already closed in the try block, and a second close has no effect under the
				// Closeable contract.
				if(cacheFlag)
				{
					cachedfile.close();
				}
				if(inputstream != null)
				{
					inputstream.close();
				}
				if(outputFlag)
				{
					output.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}			
		}
				
		return true;
	}


	/**
	 * Opens a separate connection just to read the Content-Length header. It returns -1 when the
	 * length is absent or exceeds int range and 0 on any exception, and both cases disable the
	 * percentage updates above.
	 */
	static long GetDownloadFileSize(String url)
	{
		long filesize = 0;
		try
		{
			URL urlObj = new URL(url); //新建一个url指向想下载的文件  
			HttpURLConnection urlconnection = (HttpURLConnection)urlObj.openConnection();
			//获取文件总大小
			filesize = urlconnection.getContentLength();
			urlconnection.disconnect();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return filesize;
	}
	/**
	 * Implemented natively. A true return suppresses the Java-side progress UI for that chunk.
	 */
	public static native boolean nativeProgressCallBack(int progress);
}
