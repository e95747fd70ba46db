/*
 * Keeps log files in the assets output directory and resolves hosts from update URLs. For the Lua
 * error check, lordtest.log must be under 1 MB; it is then renamed to a package-prefixed upload
 * name and scanned for "[LUA ERROR]" on a new thread. The rename must come before the scan,
 * because the scan reads only the renamed file. A separate package-prefixed update log is reset by
 * createUpdateLogFile and appended to by SDXLLog.
 */
package com.dorrolin.fantasy.game;

import com.dorrolin.fantasy.update.UpdateEngineActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NativeCrashManager {
	public static final String _fileName_luaErrLordTestLog		=	"lordtest.log";
	/**
	 * Appended to the app's package name, so for a package p the upload file is
	 * "p_luaerr_lordtest.log" in the same directory.
	 */
	public static final String _suffix_uploadLuaErrLordTestLog	=	"_luaerr_lordtest.log";
	/**
	 * Both createUpdateLogFile and SDXLLog use this name, so they always act on the same file.
	 */
	private static String getUpdateLogName() {
		return GameApp.getApp().getPackageName() + "_update.log";
	}
	/**
	 * Returns false when the file is missing or an IOException occurs. On a fresh FileInputStream,
	 * available() gives the file size, and integer division floors it: 1,048,575 bytes gives 1023
	 * and true, while 1,048,576 gives 1024 and false.
	 */
	public static boolean isLordTestLogSizeSmallEnoughToUploadForLuaErr() {
		boolean bSmallSize = false;
		File srcfile = null;
		InputStream in =null;
		try {
			srcfile = new File(UpdateEngineActivity.getAssetsOutDir()+"/"+_fileName_luaErrLordTestLog);
			if(srcfile.exists()) {
				in = new FileInputStream(srcfile);
				if(null != in) {
					// size in KB, must stay below 1 MB
					int sizeKB = in.available()/1024;
					if(sizeKB<1024) {
						bSmallSize = true;
					}
				}
				
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}	
		return bSmallSize;
	}
	
	/**
	 * This moves the file rather than copying it, so lordtest.log no longer exists under its old
	 * name afterwards. renameTo signals failure only through its return value, not an exception.
	 */
	public static void copyLordTestLogToLuaErrUploadFileName() {
		try {
			File lordtestlog = new File(UpdateEngineActivity.getAssetsOutDir()+"/"+_fileName_luaErrLordTestLog);
			File lordtestlogUpload = new File(UpdateEngineActivity.getAssetsOutDir()+"/"+GameApp.getApp().getPackageName()+_suffix_uploadLuaErrLordTestLog);
			if(lordtestlog.exists()) {
				lordtestlog.renameTo(lordtestlogUpload);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads only the renamed upload file, so it finds nothing unless
	 * copyLordTestLogToLuaErrUploadFileName has run. It applies the same under-1024-KB limit and
	 * stops at the first line containing "[LUA ERROR]", matched case-sensitively.
	 */
	public static boolean isHaveLuaErrorWithUploadLordTestLog() {
		boolean bExistErr = false;
		File srcfile = null;
		InputStream fisLordTestLog = null;
		InputStreamReader in = null;
		BufferedReader br = null;
		try {		
			srcfile = new File(UpdateEngineActivity.getAssetsOutDir()+"/"+GameApp.getApp().getPackageName()+_suffix_uploadLuaErrLordTestLog);
			if(srcfile.exists()) {
				fisLordTestLog = new FileInputStream(srcfile);
				boolean bSmallSize = false;
				if(null != fisLordTestLog) {
					int sizeKB = fisLordTestLog.available()/1024;
					if(sizeKB<1024) {
						bSmallSize = true;
					}
				}
				if(null != fisLordTestLog && bSmallSize) {
					in = new InputStreamReader(fisLordTestLog);
					br = new BufferedReader(in);
					String strLine = null;
					while((strLine = br.readLine())!=null) {
						if(strLine.contains("[LUA ERROR]")) {
							bExistErr = true;
							break;
						}
					}
				}
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(null != fisLordTestLog) {
				try {
					fisLordTestLog.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(null != br) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bExistErr;
	}
	
	/**
	 * If the log is 1 MB or larger, nothing is renamed and no thread starts. The file scan runs on
	 * a new thread, so the caller is not blocked by the read.
	 */
	public static void checkLuaErrorAndUploadLordTestLogIfNeed() {
		if(isLordTestLogSizeSmallEnoughToUploadForLuaErr()) {
			copyLordTestLogToLuaErrUploadFileName();
			new Thread() {
				@Override
				public void run() {
					if(isHaveLuaErrorWithUploadLordTestLog()) {
					}
				}
			}.start();
		}
	}
	
	/**
	 * Uses the plain "update.log" name, not the package-prefixed name from getUpdateLogName.
	 */
	public static void handleUpdateFiles() {
		String updateLogName = UpdateEngineActivity.getAssetsOutDir()+"/update.log";
		uploadUpdateErrorLog(updateLogName);
	}
	
	public static void uploadUpdateErrorLog(String filename) {
		new Thread() {
			@Override
			public void run() {
			}
		}.start();
	}
	
	/**
	 * The old log is renamed to its path plus the current milliseconds and deleted under that
	 * name, which frees the original name for a new empty file. createNewFile returns false
	 * without throwing if the file still exists.
	 */
	public static void createUpdateLogFile() {
		File updatelog = new File(UpdateEngineActivity.getAssetsOutDir() + "/" + getUpdateLogName());
		if(updatelog.exists()) {
			File to = new File(updatelog.getAbsolutePath() + System.currentTimeMillis());
			updatelog.renameTo(to);
			to.delete();
		}
		try {
			updatelog.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens in append mode on every call and closes at once, so each line is on disk before
	 * returning. Every exception, such as a missing directory, is discarded, so logging never
	 * throws to the caller.
	 */
	public static void SDXLLog(String s) {
		try {
			String path = UpdateEngineActivity.getAssetsOutDir() + "/" + getUpdateLogName();
			BufferedWriter write = new BufferedWriter(new FileWriter(path, true));
			write.write(s + "\n");
			write.flush();
			write.close();
		} catch (Exception ex) {
		}
	}
	
	public static void LogUpdateIPAddress(String updateurl) {
		String tag = "http://";
		if(updateurl.indexOf(tag) != -1) {
			updateurl = updateurl.substring(updateurl.indexOf(tag) + tag.length());
			if(updateurl.indexOf("/") != -1) {
				updateurl = updateurl.substring(0, updateurl.indexOf("/"));
			}
		}
		try {
			InetAddress address = InetAddress.getByName(updateurl);
			SDXLLog("ip address = " + address.toString());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the URL the same way as LogUpdateIPAddress, but returns the "hostname/address" text,
	 * or an empty string when the host cannot be resolved.
	 */
	public static String GetIPAddress(String updateurl) {
		String tag = "http://";
		if(updateurl.indexOf(tag) != -1) {
			updateurl = updateurl.substring(updateurl.indexOf(tag) + tag.length());
			if(updateurl.indexOf("/") != -1) {
				updateurl = updateurl.substring(0, updateurl.indexOf("/"));
			}
		}
		String ipaddress = "";
		try {
			InetAddress address = InetAddress.getByName(updateurl);
			ipaddress = address.toString();
		} catch (UnknownHostException e) {
			ipaddress = "";
			e.printStackTrace();
		}
		return ipaddress;
	}
	
	/**
	 * Keeps the file's own name inside destdir.
	 */
	private static void moveFile(String src, String destdir) {
		File file = new File(src);
		File dir = new File(destdir);
		file.renameTo(new File(dir, file.getName()));
	}
	
	/**
	 * Returns without copying when src does not exist. Otherwise it streams the file in 4096-byte
	 * chunks to destdir with the same name, overwriting any file already there.
	 */
	private static void copyFile(String src, String destdir) {
		try {
			File srcfile = null;
			File destfile = null;
			srcfile = new File(src);
			if (srcfile.exists() == true) {
				destfile = new File(destdir + "/" + srcfile.getName());
			} else {
				return;
			}
			InputStream in = new FileInputStream(srcfile);
			OutputStream out = new FileOutputStream(destfile);

			byte[] buffer = new byte[4096];
			int byteread = 0; // 读取的字节数
			while ((byteread = in.read(buffer)) != -1) {
				out.write(buffer, 0, byteread);
			}
			in.close();
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * getExternalCacheDir returns null when external storage is unavailable, so this falls back to
	 * the internal cache directory.
	 */
	public static String getCacheDir() {
		return (GameApp.getApp().getExternalCacheDir() != null ? GameApp.getApp().getExternalCacheDir().getAbsolutePath() : GameApp.getApp().getCacheDir().getAbsolutePath());
	}
	
	
}
