package com.lanrato.riversdk.gm99.constant;

import com.lanrato.riversdk.core.constant.CommonURLConstant;

/**
 * Description: 接口地址常量
 * 
 */
public class GM99URLConstant extends CommonURLConstant{
    
    /***************** host *************************************/
    /** passport host */
    public static final String PASSPORT_HOST = "https://passport.vendor.example/";
    
    /** service host */
    public static final String SERVICE_HOST = "https://service.vendor.example/";
    
    /** async collect device info api host*/
    public static final String COLLECT_DATA = "https://collectdata.vendor.example/ps.gif";
    
    /**
     * Passport host on a fixed address and port. Like the other hosts it ends with "/", so an
     * action such as DIRLOGIN is appended with no separator.
     */
    public static final String MABPASSPORT_SDK_HOST = "https://203.0.113.10:10155/";
    

    public static final String EVENTS_HOST = "https://events.vendor.example/";

    /** Events api host*/
    public static final String EVENTS_API_HOST = "https://eventsapi.vendor.example/";

    /**
     * Relative path with no leading slash, because every host above already ends with "/".
     */
    public static final String FLOAT_VIEW_EVENTS = "sdk/execute";
    
    
    
    public static final String CUSTOMER_URL = "toService.do";
    
    public static final String CHECK_VERSION = "check_version";
    
    public static final String MSUPPORT_HOST = "https://msupport.vendor.example/";
    
    public static final String MSTORE_HOST = "https://mstore.vendor.example/";
    
    public static final String MFBAPPS_HOST = "https://mfbapps.vendor.example/";
    
    /** service host + action, 用户服务条款*/
    public static final String USER_SERVICE = "About/termsofuse";
    
    /** service host + action, 隐私权条款 */
    public static final String PRIVACY = "about/privacypolicy.html";
    
    /** passport host + action, 绑定邮箱*/
    public static final String UPDATE_URL = "bind/view";
    
    /**service host + this URL, FAQ funciton*/
    public static final String FAQ_ACTION = "SupportOrder/create";
    
    
    /** passport host + action, log in action */
    public static final String LOGIN = "login";
    
    /** passport host + action, 账号密码注册*/
    public static final String REGISTER = "register";
    
    /**
     * Not final, so any code may reassign it before it is read; the same holds for DIRLOGIN,
     * ADDSERVER and ISMOBILEOPEN.
     */
    public static String DIRECT_LOGIN = "direct_login";
    
    /** passport host or mabpassport host + action, 游客模式自动登录*/
    public static String DIRLOGIN = "login/dirLogin";
    
    public static String ADDSERVER = "addServer";
    
    /** passport host + action, 查询是否开放手机号登陆*/
    public static String ISMOBILEOPEN = "ismobileopen";
    
    public static final String FACEBOOK_LOGIN = "facebook";
    
    /** passport host + action, 检查是否绑定 */
    public static final String CHECK_BIND = "check_bind";
    
    /** passport host + action */
    public static final String INSTALLINFO = "installInfo";

    public static final String RIVER_SDK_EXECUTE = "river_sdk/execute";
    
    /** passport host + action, findpassword URL*/
    public static final String FIND_PWD = "center/m_forgot_pwd";

    /**passport host +action*/
    public static final String ISMOBILEOPEN2 = "isMobileOpen2";

    public static final String USER_CENTER = "center/mobile";
    public static final String PURCHASE_MOBILE = "mobile";
    /**
     * A complete URL used as it stands, not a host plus action.
     */
    public static final String SAFETY_CERT_URL = "https://service.vendor.example/about/privacypolicy.html";
    
    public static final String REQUEST_CHAT_URL = "http://mchatkf.vendor.example/v2/";
    public static final String REQUEST_CHAT_TOKEN = "/http/www.vendor.example/kfchat";
    
    public static final String PURCHASE_GOOGLEPLAY = "google_play/submit";
    public static final String SEND_GOODS = "google_play/callback";
    
    /**
     * Button ids run from 11 to 17 with no value repeated; a new button needs an unused value so
     * it can be told apart.
     */
    public static final int CLOSE_AC_BUTTON = 17;
    public static final int CONFIRM_HIDE_SDK_BUTTON = 16;
    public static final int SETTING_BUTTON = 15;
    public static final int SERVICE_CHAT_BUTTON = 14;
    public static final int FB_BUTTON = 13;
    public static final int USER_CENTER_BUTTON = 12;
    public static final int AC_BUTTON = 11;

}
