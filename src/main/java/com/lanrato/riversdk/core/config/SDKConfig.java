/*
 * Holds the SDK's configuration as compile-time string constants: keys for the analytics, Facebook
 * and Google integrations, the SDK's own codes and keys, and ad-network identifiers. Because these
 * are static final String constants, Java inlines them into the code that reads them, so changing
 * a value needs those callers recompiled.
 */
package com.lanrato.riversdk.core.config;

/**
 * @Description: sdk配置信息
 */

public class SDKConfig {

  //==================appflyer数据分析参数=============//
  public static final String APPFLYER_KEY                   = "YOUR_APPSFLYER_KEY";
  //==================Facebook SDK===================//
  public static final String FACEBOOK_APP_ID                = "YOUR_FACEBOOK_APP_ID";
  public static final String PASSPORTKEY                    = "YOUR_PASSPORT_KEY";
  public static final String SECRETKEY                      = "YOUR_SECRET_KEY";
  public static final String PTCODE                         = "gm99";
  public static final String GAMECODE                       = "fzzj";
  public static final String PRODUCTID                      = "35";
  public static final String LOCATION                       = "";
  public static final String GA_USER_ID                     = "";
  public static final String ADWORDS_PURCHASE_LABEL         = "";
  public static final String ADWORDS_APP_INSTALL_LABEL      = "";
  public static final String ADWORDS_APP_ID                 = "";
  /**
   * Kept as a decimal string, not a number, so any code that needs the amount must parse it.
   */
  public static final String ADWORDS_APP_INSTALL_VALUE      ="0.00";
  //==================Google Api SDK===================//
  public static final String GOOGLE_API_KEY                   = "YOUR_GOOGLE_API_KEY";

  /**
   * chartBoost
   */
  public static final String CHARTBOOST_APP_ID = "";
  public static final String CHARTBOOST_APP_SIGNATURE = "";
  /**
   * inmobi
   */
  public static final String INMOBI_APP_ID = "";
}
