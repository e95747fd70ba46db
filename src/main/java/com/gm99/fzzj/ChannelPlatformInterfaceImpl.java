/*
 * Connects the game to a channel SDK agent built from user, payment and share plugins. The
 * constructor builds one shared agent, starts it with values from string resources, and copies the
 * agent's exit-screen support into JniProxy. Other methods take JSON strings or plain arguments,
 * copy known keys into String maps and pass them to the user, IAP or share plugin, in most cases
 * only after asking that plugin whether the function is supported. The agent, activity, log tag
 * and run flags are static, so all instances and the static login method share them. Payment sends
 * the user id, token and callback URL stored by setValues, so setValues should run before
 * purchaseWithJsonStrParam.
 */
package com.gm99.fzzj;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

import com.dorrolin.fantasy.game.ChannelPlatformInterface;
import com.dorrolin.fantasy.game.FlurryManager;
import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.JniProxy;
import com.dorrolin.fantasy.game.YunDingData;

import java.util.HashMap;

import onlysdk.framework.enumtype.EnumSDKType;
import onlysdk.framework.enumtype.ShareType;
import onlysdk.framework.enumtype.UserFunctionType;
import onlysdk.framework.protocol.OnlySDKAgent;

import org.json.JSONException;
import org.json.JSONObject;

import sdkplugin.framework.protocol.PluginAgent;
import sdkplugin.framework.protocol.PluginIAP;
import sdkplugin.framework.protocol.PluginShare;
import sdkplugin.framework.protocol.PluginUser;

public abstract class ChannelPlatformInterfaceImpl implements ChannelPlatformInterface {
	/**
	 * Keeps its initial value until the constructor replaces it with the agent's channel name
	 * after initSDK, so the null-activity log line still uses the initial tag.
	 */
	protected static String                             TAG = "not_known_sdk";			
	/**
	 * Shared by all instances; each constructor overwrites it with its argument, null included,
	 * and the resource lookups throughout the class read from it.
	 */
	protected static Activity                           gameActivity = null;
    /**
     * Created only by the first constructor call with a non-null activity and reused afterwards;
     * every method that dereferences it, the static loginForMSDKWithParam included, needs it to
     * exist.
     */
    protected static OnlySDKAgent                       m_agentSDK = null;
    /**
     * Within this class it is only set to true, by changeAccount.
     */
    protected static boolean 				            s_isLogoutByGame = false;
	/**
	 * Set to true before each login, account switch and logout call into the SDK; this class never
	 * resets it.
	 */
	public static boolean                               s_isInSDKRun = false;

	/**
	 * This field and the access token are filled by setValues and sent with each payment and
	 * anti-addiction query; each stays empty until setValues receives its key.
	 */
	protected String m_userIDForPay = "";
	protected String m_accessTokenForPay = "";
	/**
	 * Starts as "default"; purchaseWithJsonStrParam also turns an empty value back into "default"
	 * before sending it.
	 */
	protected String m_payCallbackURLForPay = "default";

	public boolean m_isInitSDKSuccess = false;
	
	
	public ChannelPlatformInterfaceImpl(Activity activity)
	{	
		// Both exit flags are cleared first, so they stay false when no agent exists instead of
		// keeping the values an earlier instance set.
		JniProxy.usePlatformExit = false;
	    JniProxy.usePlatformExitAfterOnKeyDownBackPressEvent = false;
		
		gameActivity = activity;
		
		if(gameActivity != null)
		{
			String appID = "111111";
			String appKey = "111111111111";
			String appSecret = "111111";
			String privateKey = "111111";

			String payID = "111111";
			String payKey = "111111";
			String floatWndID = "111111";
			String floatWndSecret = "111111";
			String payRsaPublic = "111111";
			String payRsaPrivate = "111111";


            // The agent is static, so a later instance reuses the first agent but still
            // re-registers listeners and calls initSDK again.
            if(m_agentSDK == null)
	        {
	        	m_agentSDK = new PluginAgent(new PluginUser(), new PluginIAP(), new PluginShare());
	        }

            // Runs after the agent exists and before initSDK, so overrides can already reach it
            // through getSDKAgent. Because it is called from this constructor, it runs before the
            // subclass's field initializers and constructor body.
            SetSDKRelatedListener();

            String appName = gameActivity.getString(R.string.ledo_fantasy_app_name);
			String strChannelID = gameActivity.getString(R.string.channel_id);
			String strChannelIDName = gameActivity.getString(R.string.channelid_name);
			String strMerchantID = gameActivity.getString(R.string.merchantID);
			String strServerSeqNum = gameActivity.getString(R.string.serverSeqNum);
			String strSDKURL = gameActivity.getString(R.string.sdkURL);
			// A resource value of "default" is passed to the SDK as an empty URL.
			if(strSDKURL == null || strSDKURL.equals("default")){
				strSDKURL = "";
			}

			String strCPID = gameActivity.getString(R.string.cpID);
			String strGameID = gameActivity.getString(R.string.gameID);
			String strPushKey = gameActivity.getString(R.string.pushKey);
			String strQQAppId = gameActivity.getString(R.string.qqAppId);
			String strQQAppKey = gameActivity.getString(R.string.qqAppKey);
			String strWXAppId = gameActivity.getString(R.string.wxAppId);
			String strWXAppKey = gameActivity.getString(R.string.wxAppKey);

			String strMSDKAppKey = gameActivity.getString(R.string.msdkAppKey);
			gameActivity.getString(R.string.keyDataAppId);
			gameActivity.getString(R.string.keyDataAppKey);


	        // All channel settings go to the SDK as one String map; the fixed pay and float-window
	        // values sit beside the resource values under their own keys.
	        HashMap<String, String> extraInfo = new HashMap<String, String>();
            extraInfo.put("channelID", strChannelID);
            extraInfo.put("channelIDName", strChannelIDName);
            extraInfo.put("merchantID", strMerchantID);
            extraInfo.put("serverSeqNum", strServerSeqNum);
            extraInfo.put("sdkURL", strSDKURL);
            extraInfo.put("payID", payID);
            extraInfo.put("payKey", payKey);
            extraInfo.put("floatWndID", floatWndID);
            extraInfo.put("floatWndSecret", floatWndSecret);
            extraInfo.put("payRsaPublic", payRsaPublic);
            extraInfo.put("payRsaPrivate", payRsaPrivate);

			extraInfo.put("cpID", strCPID);
			extraInfo.put("gameID", strGameID);
			extraInfo.put("pushKey", strPushKey);

			extraInfo.put("qqAppId", strQQAppId);
			extraInfo.put("qqAppKey", strQQAppKey);
			extraInfo.put("wxAppId", strWXAppId);
			extraInfo.put("wxAppKey", strWXAppKey);

			extraInfo.put("msdkAppKey", strMSDKAppKey);

            FlurryManager.LogEvent("Platform_InitSDK");

            m_agentSDK.initSDK(appName,appID, appKey, appSecret, privateKey, gameActivity, true, false, extraInfo);
	        
	        m_agentSDK.setDebugMode(false);
            // From here on the logs and Flurry events of this class carry the channel name, e.g.
            // login events become "Platform_login_" followed by that name.
            TAG = m_agentSDK.getChannelName();

            FlurryManager.LogEvent("channel_name_is_" + TAG);
		}
		else
		{
			Log.d(TAG, "game activity is null!!");
		}
		
		// Checked apart from the activity branch because the static agent may already exist from
		// an earlier instance even when this activity is null; the exit flags then come from that
		// agent's user plugin.
		if(m_agentSDK != null)
		{		
			JniProxy.usePlatformExit = m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeShowExitScreen);
			JniProxy.usePlatformExitAfterOnKeyDownBackPressEvent = m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeShowExitScreenAfterOnKeyDownBackPressEvent);
		}
	}
	
	/**
	 * Subclass hook called once per construction, after the agent exists and before initSDK.
	 */
	public abstract void SetSDKRelatedListener();	
	
	public OnlySDKAgent getSDKAgent()
	{
		return m_agentSDK;
	}
	
	/**
	 * Parses the game's role snapshot and sends it as a map to the user plugin and to YunDingData;
	 * invalid JSON prints a stack trace and sends nothing.
	 */
	public void submitExtendDataToSDKJsonStr(String strJson)
	{
		JSONObject jsonObject = null;  
		
        try {  
            jsonObject= new JSONObject(strJson);  
        } catch (JSONException e) {  
            e.printStackTrace();  
        }
        
        if(jsonObject != null)
        {
        	String par_gameFlowType     = "";
        	String par_userID           = "";
            String par_roleID           = "";
            String par_roleName         = "";
            String par_roleLevel        = "";
            String par_vipLevel         = "";
            String par_vipExp           = "";
            String par_zoneID           = "";
            String par_zoneName         = "";
            String par_roleCreateTime   = "";
            String par_firstCurrency    = "";
            String par_power            = "";
            
            // All twelve reads share one try, and getString throws on a missing key. Reading
            // therefore stops at the first absent key: without "vipExp", gameFlowType through
            // vipLevel are filled, vipExp through power stay empty, and the map is still sent.
            try {  
            	par_gameFlowType    = jsonObject.getString("gameFlowType");
            	par_userID          = jsonObject.getString("userID");
                par_roleID          = jsonObject.getString("roleID");
                par_roleName        = jsonObject.getString("roleName");
                par_roleLevel       = jsonObject.getString("roleLevel");
                par_vipLevel        = jsonObject.getString("vipLevel");
                par_vipExp          = jsonObject.getString("vipExp");
                par_zoneID          = jsonObject.getString("zoneID");
                par_zoneName        = jsonObject.getString("zoneName");
                par_roleCreateTime  = jsonObject.getString("roleCreateTime");
                par_firstCurrency   = jsonObject.getString("money");
                par_power 	        = jsonObject.getString("power");
              } 
            catch (JSONException e) 
              {  
                  e.printStackTrace();  
              }

	         try
	         {
            	// After these checks no map value is null, so fields that were not read reach the
            	// plugin as empty strings.
            	if( par_gameFlowType == null )      par_gameFlowType  = "" ;
            	if( par_userID == null )            par_userID  = "" ;
            	if( par_roleID == null )            par_roleID  = "" ;
            	if( par_roleName == null )          par_roleName  = "" ;
            	if( par_roleLevel == null )         par_roleLevel  = "" ;
            	if( par_vipLevel == null )          par_vipLevel  = "" ;
            	if( par_vipExp == null )            par_vipExp  = "" ;
            	if( par_zoneID == null )            par_zoneID  = "" ;
            	if( par_zoneName == null )          par_zoneName  = "" ;
            	if( par_roleCreateTime == null )    par_roleCreateTime  = "" ;
            	if( par_firstCurrency == null )     par_firstCurrency  = "" ;
            	if( par_power == null )     par_power =  "";
	            
	        	// Some keys are renamed on the way: userID becomes "userid", money becomes
	        	// "firstCurrency" and power becomes "fightpower".
	        	HashMap<String, String> info = new HashMap<String, String>();
	        	
	        	//play stage
	        	info.put("gameFlowType",      par_gameFlowType);
	        	
	        	//player 
	        	info.put("userid",            par_userID);
		        info.put("roleID",            par_roleID);
		        info.put("roleName",          par_roleName);
		        info.put("roleLevel",         par_roleLevel);
		        info.put("vipLevel",          par_vipLevel);
		        info.put("vipExp",            par_vipExp);
		        info.put("zoneID",            par_zoneID);
		        info.put("zoneName",          par_zoneName);
		        info.put("roleCreateTime",    par_roleCreateTime);
		        info.put("firstCurrency",     par_firstCurrency);
		        info.put("fightpower",        par_power);
		        
		        // YunDingData is updated only when the user plugin exists; both receive the same
		        // map. The surrounding catch also absorbs a null agent and only prints a stack
		        // trace.
		        if(m_agentSDK.getUserPlugin() != null)
		        {
		            m_agentSDK.getUserPlugin().submitExtendDataToSDK(info);

					YunDingData.YunDingUpdateUserInfo(gameActivity, par_gameFlowType, info);
		        }
	         }
	         catch( Exception e ) 
	         {  
	             e.printStackTrace();  
	         } 		
        }
	}

	/**
	 * Reports false without asking the plugin when the channel has no login function; the same
	 * guard makes isGuest false.
	 */
	public boolean isLogined() {
        return m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)?m_agentSDK.getUserPlugin().isLogined():false;
	}
	public boolean isGuest() {
		return m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)?m_agentSDK.getUserPlugin().isGuest():false;
	}	
	/**
	 * Does nothing when login is unsupported; otherwise sets the run flag, logs the Flurry event
	 * and starts login with null parameters.
	 */
	public void login() {
		if(m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn))
		{
			s_isInSDKRun = true;

			FlurryManager.LogEvent("Platform_login_" + TAG);
			m_agentSDK.getUserPlugin().login(null);
		}
	}

	/**
	 * Static form that adds a login type; a null or empty type sends an empty map rather than
	 * null. It uses the static agent, so a constructor must already have created it.
	 */
	public static void loginForMSDKWithParam(String par_loginType) {
		HashMap<String, String> info = new HashMap<String, String>();

		if(par_loginType != null && !par_loginType.equals("")){
			info.put("loginType",par_loginType);
		}

		if(m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn))
		{
			s_isInSDKRun = true;

			FlurryManager.LogEvent("Platform_login_" + TAG);
			m_agentSDK.getUserPlugin().login(info);
		}
	}

	/**
	 * Sets both static flags before asking the plugin to switch accounts; when login is
	 * unsupported nothing changes.
	 */
	public void changeAccount() {
		if(m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn))
        {
			s_isInSDKRun = true;
			s_isLogoutByGame = true;
			m_agentSDK.getUserPlugin().switchAccount(null);
        }
	}
	
	public void logoutPlatform() {
		if(m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn))
        {
			s_isInSDKRun = true;
			m_agentSDK.getUserPlugin().logout(null);
        }		
	}
	
	/**
	 * Empty here; a subclass may override it.
	 */
	public void loginGameCallback() {
	}
	
	/**
	 * Returns 0 in every case, whether the payment was sent, the JSON was invalid or IAP is
	 * unsupported.
	 */
	public int purchaseWithJsonStrParam(String strJson) 
	{
		if(m_agentSDK.getIAPPlugin().isSupportFunction())
		{
			JSONObject jsonObject = null;  
			
		    try {  
	            jsonObject= new JSONObject(strJson);  
	        } 
		    catch (JSONException e)
	        {  
	            e.printStackTrace();  
	        }

	        if(jsonObject != null)
	        {
	        	String par_orderNo            = "";  
	            String par_itemId             = "";
	            String par_itemName           = "";
	            String par_itemNum            = "";
	            String par_price              = "";
	            String par_serviceID          = "";
	            String par_payType            = "";
	            String par_roleName           = "";
	            String par_roleID             = "";
	            String par_rate               = "";
	            String par_roleLevel          = "";
	            String par_itemKind           = "";
	            
	            // The eleven main fields share one try, so a missing key stops the reads there:
	            // without "serviceID", orderNo through price are set and serviceID through
	            // roleLevel stay empty.
	            try {
					par_orderNo    = jsonObject.getString("orderNo");
					par_itemId     = jsonObject.getString("itemId");
					par_itemName   = jsonObject.getString("itemName");
					par_itemNum    = jsonObject.getString("itemNum");
					par_price      = jsonObject.getString("price");
					par_serviceID  = jsonObject.getString("serviceID");
					par_payType    = jsonObject.getString("payType");
					par_roleName   = jsonObject.getString("roleName");
					par_roleID     = jsonObject.getString("roleID");
					par_rate   	   = jsonObject.getString("rate");
					par_roleLevel  = jsonObject.getString("roleLevel");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Read in its own try, so a missing itemKind leaves only itemKind empty and does
				// not affect the fields above.
				try{
					par_itemKind = jsonObject.getString("itemKind");
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
	            
	            try
	            {
	            	if( par_orderNo == null )  par_orderNo   = "" ;
	            	if( par_itemId == null )   par_itemId    = "" ;
	            	if( par_itemName == null ) par_itemName  = "" ;
	            	if( par_itemNum == null )  par_itemNum   = "" ;
	            	if( par_price == null )    par_price     = "" ;
	            	if( par_serviceID == null )par_serviceID = "" ;
	            	if( par_payType == null )  par_payType   = "" ;
	            	if( par_roleName == null ) par_roleName  = "" ;
	            	if( par_roleID == null )   par_roleID    = "" ;
	            	if( par_rate == null )     par_rate      = "" ;
					if( par_roleLevel == null )par_roleLevel = "" ;
					if( par_itemKind == null )	par_itemKind = "";

	            	// Before setValues the field is "default" and is sent as is; if setValues
	            	// later stores an empty callbackURL, it is sent as "default" again.
	            	String strPayCallbackURL               = m_payCallbackURLForPay;
					if(strPayCallbackURL == null || strPayCallbackURL.equals("")){
						strPayCallbackURL = "default";
					}
					HashMap<String, String> info = new HashMap<String, String>();
				    info.put("orderNo",            par_orderNo);
				    info.put("itemId",             par_itemId);  
			        info.put("itemName",           par_itemName);
			        info.put("itemNum",            par_itemNum);
			        info.put("price",              par_price);
			        info.put("serviceID",          par_serviceID);
			        info.put("payType",            par_payType);
			        info.put("roleName",           par_roleName);
			        info.put("roleID",             par_roleID);
			        info.put("rate",               par_rate);
					info.put("roleLevel",          par_roleLevel);	
					
					// Empty strings here if setValues has not yet received userId or accessToken.
					info.put("userID",			   m_userIDForPay);
					info.put("accessToken",		   m_accessTokenForPay);
					info.put("payCallbackURL",     strPayCallbackURL);
					// A null gameActivity throws here inside the try, so the payment is skipped
					// and only a stack trace is printed.
					info.put("appName",     gameActivity.getString(R.string.ledo_fantasy_app_name));

                    info.put("itemKind",           par_itemKind);
					
					m_agentSDK.getIAPPlugin().payForProduct(info);
	            }
	            catch( Exception e ) 
	            {
	                e.printStackTrace();  
	            }
	        }
		}
		
		return 0;
	}
	
	/**
	 * Returns 0 in every case. An empty argument is ignored, and a null one throws at this test.
	 */
	public int socialShareWithJsonParam(String strJson) 
	{
		if( !strJson.equals("") )
		{
			String par_shareType = "";
			String par_title     = "";
			String par_subTitle  = "";
			String par_content   = "";
			String par_link      = "";
			String par_picUrl    = "";
	
	        // The parse and all six reads share one try, so invalid JSON or a missing key leaves
	        // that field and every later one at their empty defaults; the share still goes ahead
	        // with those values.
	        try {  
	   		 JSONObject jsonObject = new JSONObject(strJson);  
	   	 	
	   		 par_shareType = jsonObject.getString("shareType");
	   		 par_title     = jsonObject.getString("title");
	   		 par_subTitle  = jsonObject.getString("subTitle");
	   		 par_content   = jsonObject.getString("content");
	   		 par_link      = jsonObject.getString("link");
	   		 par_picUrl    = jsonObject.getString("picUrl");
	   		   
	        } catch (JSONException e) {  
	   		    e.printStackTrace();  
	        }
	  
	        if( par_shareType == null || par_shareType == "" )  par_shareType = "all";
	        if( par_title == null )     par_title = ""   ;
	        if( par_subTitle == null )  par_subTitle = ""   ;
	        if( par_content == null )   par_content = ""   ;
	        if( par_link == null )      par_link = ""   ;
	        if( par_picUrl == null )    par_picUrl = ""   ;
	        
	        // Unmatched names keep kShareTypeAll: "Weixin" maps to kShareTypeWeixin, while
	        // "Twitter" or an empty type uses kShareTypeAll.
	        ShareType  curShareType = ShareType.kShareTypeAll;
	        if( par_shareType.equals("SinaWeibo") )          curShareType = ShareType.kShareTypeSinaWeibo;
	        else if( par_shareType.equals("QQZone") )        curShareType = ShareType.kShareTypeQQZone;
	        else if( par_shareType.equals("Weixin") )        curShareType = ShareType.kShareTypeWeixin;
	        else if( par_shareType.equals("QQFriend") )      curShareType = ShareType.kShareTypeQQFriend;
	        else if( par_shareType.equals("TecentWeibo") )   curShareType = ShareType.kShareTypeTecentWeibo;
	        else if( par_shareType.equals("Renren") )        curShareType = ShareType.kShareTypeRenren;
	        else if( par_shareType.equals("Yixin") )         curShareType = ShareType.kShareTypeYixin;
	        else if( par_shareType.equals("LineForText") )   curShareType = ShareType.kShareTypeLineForText;
	        else if( par_shareType.equals("LineForPic") )    curShareType = ShareType.kShareTypeLineForPic;
	        else if( par_shareType.equals("FacebookForLink") )   curShareType = ShareType.kShareTypeFacebookForLink;
	        else if( par_shareType.equals("FacebookForText") )   curShareType = ShareType.kShareTypeFacebookForText;
	        else if( par_shareType.equals("FacebookForPic") )    curShareType = ShareType.kShareTypeFacebookForPic;
	
	        // Nothing is shared if the plugin rejects the chosen type; the type is passed as an
	        // argument, not put in the map.
	        if(m_agentSDK.getSharePlugin().isSupportFunction(curShareType))
	        {
	            HashMap<String, String> info = new HashMap<String, String>();
	            
	            info.put("title",    par_title);
	            info.put("subTitle", par_subTitle);
	            info.put("content",  par_content);
	            info.put("link",     par_link);
	            info.put("picUrl",   par_picUrl);
	            
	            m_agentSDK.getSharePlugin().share(curShareType, info);
	        }
		}
		
		return 0;
	}
	
	/**
	 * Returns "" when login is unsupported. For the two prefixed types, a gameID resource of "12"
	 * and a plugin session "abc" give "12$abc"; with a null activity a fixed prefix is used
	 * instead.
	 */
	public String getSessionId() {
		return ( m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)
					?(((m_agentSDK.getSDKType()==EnumSDKType.kSDKType_Iwan.ordinal())
		                 ||(m_agentSDK.getSDKType()==EnumSDKType.kSDKType_Iwplay.ordinal()))
						 // Iwan/Iwplay session ids are prefixed with "<gameID>$"
						 ?((gameActivity != null)?(gameActivity.getString(R.string.gameID)+"$"):("6$"))+m_agentSDK.getUserPlugin().getSessionId()
						 :m_agentSDK.getUserPlugin().getSessionId())
				  :"");
	}

	/**
	 * Sends a guest registration with null parameters, and only when the plugin supports it.
	 */
	public void guestRegister() {
		if(m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeGuestRegister)) {
			m_agentSDK.getUserPlugin().doGuestRegister(null);
		}
	}
	
	/**
	 * Both getters return "" instead of calling the plugin when login is unsupported.
	 */
	public String getUserName() {
		return m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)
				? m_agentSDK.getUserPlugin().getUserName()
				: "";
	}
	public String getUserID() {
		return m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeLogIn)
				? m_agentSDK.getUserPlugin().getUserID()
				: "";
	}
	
	/**
	 * These three checks are the same ones that guard enterPlatformCenter, enterPlatformForum and
	 * enterPlatformFeedback below.
	 */
	public boolean hasPlatformCenter() {
		return m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeEnterPlatformCenter);
	}
	public boolean hasPlatformForum() {
		return m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeEnterForum);
	}
	public boolean hasFeedback() {
		return m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeFeedback);
	}
	
	/**
	 * The three labels come from resources and need a non-null gameActivity; they have no fallback
	 * value.
	 */
	public String getPlatformCenterName(){
		return gameActivity.getString(R.string.enterUserCenter);
	}
	public String getPlatformForumName(){
		return gameActivity.getString(R.string.enterBBS);
	}
	public String getPlatformFeedbackName(){
		return gameActivity.getString(R.string.enterFeedback);
	}
	
	public void enterPlatformCenter() {
		if(m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeEnterPlatformCenter)) {
			m_agentSDK.getUserPlugin().enterPlatformCenter(null);
		}
	}
	public void enterPlatformForum() {
		if(m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeEnterForum)) {
			m_agentSDK.getUserPlugin().enterPlatformForum(null);
		}
	}
	public void enterPlatformFeedback() {
		if(m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeFeedback)) {
			m_agentSDK.getUserPlugin().enterPlatformFeedback(null);
		}
	}	
	
	/**
	 * With no activity these two return fixed defaults instead of resource values.
	 */
	public String getPlatformID(){
		return (gameActivity != null)?(gameActivity.getString(R.string.platform_suffix)):("aaaa");
	}
	public String getChannelID(){
		return (gameActivity != null)?(gameActivity.getString(R.string.channel_id)):("0");
	}	
	
	/**
	 * The static agent is released but the reference is kept, so later calls from any instance
	 * still reach the released agent.
	 */
	public void release() {
		m_agentSDK.release();
	}

	/**
	 * Returns the platform_typeindex resource parsed as an int, e.g. "3" gives 3. A non-numeric
	 * value throws NumberFormatException, and a null activity gives 0.
	 */
	public int getPlatformName() {
		int platform = 0;
		if (gameActivity != null) {
			String strPlatformName = gameActivity
					.getString(R.string.platform_typeindex);
			platform = Integer.valueOf(strPlatformName);
		}
		return platform;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////// java to sdk ////////////////////////////////////
	
	public void showPauseScreen()
    {
		// Shows the channel's pause screen with null parameters when supported; otherwise does
		// nothing.
		if(m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeShowPauseScreen))
		{
			m_agentSDK.getUserPlugin().showPauseScreen(null);
		}   	
    }    
    
    /**
     * Always returns false, whether or not the exit screen was shown. Its texts come from the
     * application object, not gameActivity, so a null activity does not affect them.
     */
    public boolean showExitScreen()
    {
    	if(m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeShowExitScreen))
		{
    		String strExitMsg    = GameApp.getApp().getString( R.string.exittip );
    		String strYesTip   = GameApp.getApp().getString( R.string.exityes );
    		String strNoTip = GameApp.getApp().getString( R.string.exitno );
    		
    		HashMap<String, String> info = new HashMap<String, String>();
    		info.put("exitMsg", strExitMsg);
    		info.put("yesTip", strYesTip);
    		info.put("noTip", strNoTip);
    		
			m_agentSDK.getUserPlugin().showExitScreen(info);
		}
    	
    	return false;
    }

    public boolean showExitScreenAfterOnKeyDownBackPressEvent(KeyEvent event)
    {
    	boolean rtnVal = false;
    	
    	// Uses the same texts as showExitScreen, but also passes the key event and returns the
    	// plugin's answer; false when the function is unsupported.
    	if(m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeShowExitScreenAfterOnKeyDownBackPressEvent))
		{
    		String strExitMsg    = GameApp.getApp().getString( R.string.exittip );
    		String strYesTip   = GameApp.getApp().getString( R.string.exityes );
    		String strNoTip = GameApp.getApp().getString( R.string.exitno );
    		
    		HashMap<String, String> info = new HashMap<String, String>();
    		info.put("exitMsg", strExitMsg);
    		info.put("yesTip", strYesTip);
    		info.put("noTip", strNoTip);
    		
			rtnVal = m_agentSDK.getUserPlugin().showExitScreenAfterOnKeyDownBackPressEvent(event, info);
		}
    	
    	return rtnVal;
    } 

    /**
     * The server name is sent under "zoneName", the same key submitExtendDataToSDKJsonStr uses for
     * the zone name.
     */
    public void enterService(String serviceName, String roleID, String roleName)
    {
    	if(m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeEnterService))
    	{
    		HashMap<String, String> info = new HashMap<String, String>();
    		info.put("zoneName", serviceName);
    		info.put("roleID",   roleID);
    		info.put("roleName", roleName);
    		
    		m_agentSDK.getUserPlugin().enterService(info);
    	}
    }
    
    /**
     * Stores only keys present in the JSON and keeps earlier values for absent ones; invalid JSON
     * changes nothing. The anti-addiction query still runs with whatever is stored, e.g. empty
     * strings if no userId has arrived.
     */
    public void setValues(String jsonContent)
    {
    	try {
			JSONObject jsonRes = new JSONObject(jsonContent);

			if(jsonRes.has("userId")){
				m_userIDForPay = jsonRes.getString("userId");
				Log.d(TAG, "setValues: userID: " + m_userIDForPay);
			}

			if(jsonRes.has("accessToken")){
				m_accessTokenForPay = jsonRes.getString("accessToken");
				Log.d(TAG, "setValues: accessToken received");
			}

			if(jsonRes.has("callbackURL")){
				m_payCallbackURLForPay = jsonRes.getString("callbackURL");
				Log.d(TAG, "setValues: callbackURL: " + m_payCallbackURLForPay);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	if(m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeAntiAddictionQuery))
		{
    		HashMap<String, String> info = new HashMap<String, String>();
    		info.put("userid", m_userIDForPay);
    		info.put("accesstoken", m_accessTokenForPay);
			m_agentSDK.getUserPlugin().doAntiAddictionQuery(info);
		}
    }
    
    /**
     * Same as socialShareWithJsonParam, with its return value dropped.
     */
    public void shareOut(String paramsWithJson) 
    {
    	socialShareWithJsonParam(paramsWithJson);
    }

    /**
     * Always empty here; a subclass may override it.
     */
    public String getPlatformHockeyAppID(){ return ""; }
}
