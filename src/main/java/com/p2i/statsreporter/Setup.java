package com.p2i.statsreporter;

/**
 * Application specific setup
 */
public class Setup {
  public static final String PROD_URL = "https://stats-service.example";
  public static final String SECURE_PROD_URL = "https://stats-service.example";
  public static final String SENDER_ID = "sender@mailer.example";
  
  private static final String APP_NAME = "impelsvc";
  private static String appName = "";
  
  /**
   * Must set app name for cross library support
   * @param name application name on this user
   */
  public static void setAppName(String name) {
    appName = name; 
  }
  
  /**
   * Return name of supplying app
   */
  public static String getAppName() {
    return appName;
  }
}
