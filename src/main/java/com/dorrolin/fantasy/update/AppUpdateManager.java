/*
 * Decides whether a newer APK exists by comparing the installed versionCode with one read from a
 * JSON file on the update server. hasNewVersion runs getLocalVersion and then getServerVersion;
 * both write static fields that the final comparison reads. getServerVersion also rebuilds the
 * update and APK URLs from string resources and replaces m_APKURL with the server's apkUrl, which
 * AppUpdateService later downloads.
 */
package com.dorrolin.fantasy.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dorrolin.fantasy.game.FlurryManager;
import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.JniProxy;
import com.dorrolin.fantasy.game.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateManager
{
	  /**
	   * Both versions are cached statically; hasNewVersion compares them only after both fetches
	   * return true.
	   */
	  private static int m_LocalVersion = 0;
	  private static int m_ServerVersion = 0;
	  public static String UPDATE_URL ="http://203.0.113.88/mini/fantasy_android/app";
	  public static String m_APKURL ="http://203.0.113.88/mini/fantasy_android/app/fantasy.apk";
	  public static String VER_NAME ="";
	  /**
	   * Subfolder name under the app's files directory where AppUpdateService stores the
	   * downloaded APK.
	   */
	  public static String m_DownloadDir = "gameapk";


	/**
	 * Blocks the caller on network I/O for up to 10 s to connect and 20 s per read; any exception
	 * makes it return false.
	 */
	private static boolean getServerVersion()
	 {
	      UPDATE_URL = GameApp.getApp().getString(R.string.update_url);
	      VER_NAME = GameApp.getApp().getString(R.string.verfile_name);
	      m_APKURL = UPDATE_URL+GameApp.getApp().getString(R.string.apkName);
	        HttpURLConnection httpConnection = null;
	        try {
	            String platform = JniProxy.getPlatformID();   //平台
	            String update_need_select = GameApp.getApp().getString(R.string.update_need_select); //是否分渠道
	            String channelidtiger = GameApp.getApp().getString(R.string.channel_id_tiger); //tiger渠道id
	            String channelid = GameApp.getApp().getString(R.string.channel_id);  //渠道配置
	            String channel = "";
	           if(!channelidtiger.equals(""))
	           {
	              channel = "_"+channelidtiger;
	            }
	            // Both branches leave update_need_select empty, so it adds nothing to the file
	            // name.
	            if(update_need_select.equals("1")) {
	                update_need_select = "";
	            }else{
	                update_need_select = "";
	            }
	           // The file name comes out as plat_<platform>_<channel_id>[_<tiger id>]<package with
	           // dots as underscores>.json; e.g. platform "3", channel_id "c1", tiger "t", package
	           // "a.b" give "plat_3_c1_ta_b.json".
	           channel = channelid+channel;
	           String packageName = GameApp.getApp().getApplication().getPackageName();
	           packageName = packageName.replace(".", "_");
	           String jsonname = "plat_"+platform+"_"+update_need_select+""+channel+packageName+".json";
	            Log.d("UPDATE_JSON", jsonname);
	            URL url = new URL(UPDATE_URL+jsonname);
	            httpConnection = (HttpURLConnection)url.openConnection();
	            httpConnection.setConnectTimeout(10000);
	            httpConnection.setReadTimeout(20000);
	            // Any 4xx or 5xx status becomes an exception and is reported as false.
	            if (httpConnection.getResponseCode()/100==4 || httpConnection.getResponseCode()/100==5){
	                throw new Exception("fail!");
	            }
	            InputStream is = httpConnection.getInputStream();
	            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
	            String out="";
	            // Reads the body one UTF-8 char at a time into a String until end of stream.
	            while(true){
	                int data=reader.read();
	                if(data==-1)
	                    break;
	                out += (char)data;
	            }
	            JSONArray array = new JSONArray(out);
	            // An empty array still returns true and leaves m_ServerVersion at its previous
	            // value (0 at start), so no update is found.
	            if(array.length()>0){
	                JSONObject versionInfo = array.getJSONObject(0);
	                try {
	                    // [{"versionCode":"<server version code>","apkUrl":"<APK URL>"}]
	                    m_ServerVersion = Integer.parseInt(versionInfo.getString("versionCode"));
	                    m_APKURL = versionInfo.getString("apkUrl");
	                }catch(Exception e){
	                    e.printStackTrace();
					m_ServerVersion = -1;
	                    m_APKURL = UPDATE_URL+ GameApp.getApp().getString(R.string.apkName);
	                    return false;
	                }
	            }
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	            return false;
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	            return false;
	        } catch (IOException e) {
	            e.printStackTrace();
	            return false;
	        } catch (Exception e) {
	            e.printStackTrace();
	            return false;
	        } finally {
	            if(httpConnection != null)
	                httpConnection.disconnect();
	        }

		  FlurryManager.LogEvent("EVENT_APPUPDATEMANAAGER_GETSERVERVERSION_RETURNTRUE");
		  return true;
	  }

	/**
	 * Returns the installed versionCode and stores it in m_LocalVersion; a failed lookup yields 0.
	 */
	public static int LocalVersion(Context context)
	{
		try
		{
			m_LocalVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (Exception e)
		{
			m_LocalVersion = 0;
			e.printStackTrace();
		}
		return m_LocalVersion;
	}

	/**
	 * Always returns true; if the lookup throws, m_LocalVersion keeps whatever it held before.
	 */
	public static boolean getLocalVersion(Context context)
	  {
	    try
	    {
	      m_LocalVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	    }
	    catch(Exception e)
	    {
	      e.printStackTrace();
	    }

		FlurryManager.LogEvent("EVENT_APPUPDATEMANAGER_GETLOCALVERSION_SUCCESS");
	    return true;
	  }

	  public static boolean hasNewVersion(Context context)
	  {
	    // Short-circuit order matters: the local version is read first, and the comparison runs
	    // only if the network fetch returned true. Example: local 12 and server 13 give true; a
	    // server value of -1 never reaches the comparison because getServerVersion returns false.
	    return getLocalVersion(context) && getServerVersion() && (m_ServerVersion > m_LocalVersion);
	  }
}
