/*
 * Schedules and cancels local notifications through the system AlarmManager from JSON requests.
 * The add methods parse their fields, mark the id as true in s_mapAlarmIDSet, and register a
 * broadcast PendingIntent for LocalNotificationBroadcastReceiver whose action is s_strSuffix plus
 * the id. removeAlarm rebuilds a PendingIntent with the same action and request code to cancel it,
 * then marks the id false. init must run first, because scheduling and cancelling do nothing while
 * s_activity is null. The suffix should be set before alarms are added, since a cancel built with
 * a different suffix will not match.
 */
package com.dorrolin.fantasy.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class LocalNotificationManager {
	/**
	 * Prefix of each alarm's intent action; alarm id 7 gives the action "ledofantasy7" under the
	 * default.
	 */
	public static String s_strSuffix = "ledofantasy";
	public static Activity s_activity=null;
	public static String s_strAppName = "";

	/**
	 * Ids this class has scheduled: true while scheduled, false once cancelled. The entry stays in
	 * the map after cancel.
	 */
	private static HashMap<Integer, Boolean> s_mapAlarmIDSet = new HashMap<Integer, Boolean>();
	
	/**
	 * The app name comes from resources when GameApp exists; otherwise a fixed built-in name is
	 * used.
	 */
	public static void init(Activity act)
	{
		s_activity = act;
		if(GameApp.getApp()!=null){
			s_strAppName = GameApp.getApp().getString(R.string.ledo_fantasy_app_name);
		}else{
			s_strAppName = "永恒之歌";
		}
	}

	/**
	 * One-shot wake-up alarm at an absolute wall-clock time in milliseconds. With
	 * FLAG_UPDATE_CURRENT, a repeated id reuses the same PendingIntent with fresh extras, so the
	 * new alarm replaces the earlier one.
	 */
	private static void setAlarm(long ltimemilsec, int alarmid, String msg) {
		if (s_activity != null) {
			AlarmManager alarmMgr = (AlarmManager) s_activity.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(s_activity.getApplicationContext(), LocalNotificationBroadcastReceiver.class);
			intent.putExtra("classname", s_activity.getClass().getCanonicalName());
			intent.putExtra("content", msg);
			intent.putExtra("appname", s_strAppName);
			intent.putExtra("iconid", R.drawable.ic_launcher_fantasy);
			intent.putExtra("index",alarmid);
			// A distinct action per id keeps the PendingIntents of different alarms apart.
			intent.setAction(s_strSuffix+alarmid);
			int requestCode = alarmid;
			PendingIntent pendIntent = PendingIntent.getBroadcast(s_activity.getApplicationContext(), requestCode, intent,PendingIntent.FLAG_UPDATE_CURRENT);	
			alarmMgr.set(AlarmManager.RTC_WAKEUP, ltimemilsec, pendIntent);		
		}
	}
	/**
	 * Same intent as setAlarm, but it sends a large and a small icon instead of "iconid" and fires
	 * again every repeatingTime milliseconds.
	 */
	private static void setRepeatingAlarm(long ltimemilsec, long repeatingTime, int alarmid, String msg) {
		if (s_activity != null) {
			AlarmManager alarmMgr = (AlarmManager) s_activity.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(s_activity.getApplicationContext(), LocalNotificationBroadcastReceiver.class);
			intent.putExtra("classname", s_activity.getClass().getCanonicalName());
			intent.putExtra("content", msg);
			intent.putExtra("appname", s_strAppName);
			intent.putExtra("largeiconid", R.drawable.ic_launcher_fantasy);
			// Only the iwag and iwad platform suffixes get a small icon; all others, and a missing
			// app, send 0. Single alarms send "iconid" instead of these two keys.
			if(GameApp.getApp()!=null&&(GameApp.getApp().getString(R.string.platform_suffix).equals("iwag")||GameApp.getApp().getString(R.string.platform_suffix).equals("iwad"))){
				intent.putExtra("smalliconid", GameApp.getApp().getUpdateResourceId("R.drawable.sdk_notification_smallicon"));
			}else{
				intent.putExtra("smalliconid", 0);
			}			
			intent.putExtra("index", alarmid);
			intent.setAction(s_strSuffix+alarmid);
			int requestCode = alarmid;
			PendingIntent pendIntent = PendingIntent.getBroadcast(s_activity.getApplicationContext(), requestCode, intent,PendingIntent.FLAG_UPDATE_CURRENT);	
			// repeatingTime is in milliseconds.
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, ltimemilsec, repeatingTime, pendIntent);		
		}
	}	
	/**
	 * A missing "suffix" key throws inside the try and leaves the value empty; empty restores the
	 * default prefix.
	 */
	public static void setAlarmSuffixWithJson(String strJson) {	
		JSONObject jsonObject=null;
		try {
			jsonObject = new JSONObject(strJson);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(jsonObject!=null){  		        
			String par_suffix = "";
			
			try {
				par_suffix = jsonObject.getString("suffix");				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try{
				if(par_suffix==null){par_suffix="";}
			}catch(Exception e){
				e.printStackTrace();
			}

			if(par_suffix.equals("")){
				s_strSuffix = "ledofantasy";
			}else{
				s_strSuffix = par_suffix;
			}
		}
	}

	/**
	 * Malformed JSON, or a call made before init, schedules nothing.
	 */
	public static void addAlarmWithJson(String strJson) {	
		if (s_activity != null) {
			JSONObject jsonObject=null;
			try {
				jsonObject = new JSONObject(strJson);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if(jsonObject!=null){  		        
				String par_ltimemilsec = "";
				String par_alarmid = "";
				String par_msg = "";
				
				// All three keys share one try, so a missing key leaves it and every key after it
				// empty. A missing "alarmid", for example, also leaves msg empty, and nothing is
				// scheduled.
				try {
					par_ltimemilsec = jsonObject.getString("ltimemilsec");
					par_alarmid = jsonObject.getString("alarmid");
					par_msg = jsonObject.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try{
					if(par_ltimemilsec==null){par_ltimemilsec="";}
					if(par_alarmid==null){par_alarmid="";}
					if(par_msg==null){par_msg="";}
				}catch(Exception e){
					e.printStackTrace();
				}
				if(par_msg.equals("")==false){//有通知内容才设置
					long ltimemilsec;
					int iid;
					try{
						// A non-numeric value such as "abc" makes valueOf throw, and the method
						// returns without scheduling.
						ltimemilsec = Long.valueOf(par_ltimemilsec);
						iid = Integer.valueOf(par_alarmid);
					}catch(Exception e){
						e.printStackTrace();
						return;
					}
					// After this check the id is always marked true, whether it was absent or
					// false before.
					if(s_mapAlarmIDSet.get(iid)==null||s_mapAlarmIDSet.get(iid)==false){
						s_mapAlarmIDSet.put(iid, true);
					}
					setAlarm(ltimemilsec, iid, par_msg);	
				}
			}
		}
	}

	public static void addRepeatingAlarmWithJson(String strJson) {	
		if (s_activity != null) {
			JSONObject jsonObject=null;
			try {
				jsonObject = new JSONObject(strJson);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if(jsonObject!=null){  		        
				String par_ltimemilsec = "";
				String par_intervalsec = "";
				String par_alarmid = "";
				String par_msg = "";
				
				try {
					par_ltimemilsec = jsonObject.getString("ltimemilsec");
					par_intervalsec = jsonObject.getString("intervalsec");
					par_alarmid = jsonObject.getString("alarmid");
					par_msg = jsonObject.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try{
					if(par_ltimemilsec==null){par_ltimemilsec="";}
					if(par_intervalsec==null){par_intervalsec="";}
					if(par_alarmid==null){par_alarmid="";}
					if(par_msg==null){par_msg="";}
				}catch(Exception e){
					e.printStackTrace();
				}
				if(par_msg.equals("")==false){//有通知内容才设置
					long ltimemilsec;
					long lintervalsec;
					int iid;
					try{
						ltimemilsec = Long.valueOf(par_ltimemilsec);
						lintervalsec = Long.valueOf(par_intervalsec);
						iid = Integer.valueOf(par_alarmid);
					}catch(Exception e){
						e.printStackTrace();
						return;
					}
					if(s_mapAlarmIDSet.get(iid)==null||s_mapAlarmIDSet.get(iid)==false){
						s_mapAlarmIDSet.put(iid, true);
					}
					// intervalsec is given in seconds; 86400 becomes 86,400,000 ms, a daily
					// repeat.
					setRepeatingAlarm(ltimemilsec, lintervalsec * 1000, iid, par_msg);	
				}
			}
		}
	}	

	/**
	 * Does not check s_activity itself; removeAlarm does nothing when it is null.
	 */
	public static void removeAlarmWithJson(String strJson) {	
		JSONObject jsonObject=null;
		try {
			jsonObject = new JSONObject(strJson);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(jsonObject!=null){  		        
			String par_alarmid = "";
			
			try {
				par_alarmid = jsonObject.getString("alarmid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try{
				if(par_alarmid==null){par_alarmid="";}
			}catch(Exception e){
				e.printStackTrace();
			}					
			int iid;
			try{				
				iid = Integer.valueOf(par_alarmid);
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
			removeAlarm(iid);
		}
	}

	/**
	 * The intent carries no extras because PendingIntent matching ignores them. The action, target
	 * class and request code must equal those used when scheduling for cancel to hit the alarm.
	 */
	private static void removeAlarm(int alarmid) {
		if (s_activity != null) {
			try{
				AlarmManager alarmMgr = (AlarmManager) s_activity.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(s_activity.getApplicationContext(), LocalNotificationBroadcastReceiver.class);
				intent.setAction(s_strSuffix+alarmid);
				PendingIntent pendIntent = PendingIntent.getBroadcast(s_activity.getApplicationContext(), alarmid, intent,PendingIntent.FLAG_UPDATE_CURRENT);			
				alarmMgr.cancel(pendIntent);
				// Only flips true to false; ids that were never added are not inserted.
				if(s_mapAlarmIDSet.get(alarmid)!=null&&s_mapAlarmIDSet.get(alarmid)==true)
					s_mapAlarmIDSet.put(alarmid, false);			
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * The argument is unused. Each id still marked true is cancelled. removeAlarm only replaces
	 * the value of an existing key, which is not a structural change, so the iteration is not
	 * disturbed.
	 */
	public static void removeAllAlarmWithJson(String strJson) {	
		if (s_activity != null) {
			Iterator<Map.Entry<Integer, Boolean>> iter = s_mapAlarmIDSet.entrySet().iterator();
			while (iter.hasNext()) { 
				Map.Entry<Integer, Boolean> entry = iter.next(); 
				Integer key = entry.getKey(); 
				Boolean val = entry.getValue(); 
				if(val!=null&&val==true){
					removeAlarm(key);
				}
			}	
		}
	}
}
