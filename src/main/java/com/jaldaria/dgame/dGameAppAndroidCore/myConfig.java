package com.jaldaria.dgame.dGameAppAndroidCore;

// The ids UploadData gives the SDKs. The values are placeholders: put the game's own ids here.
public class myConfig {

    public static String TGA_APPID = "YOUR_TGA_APPID";
    public static String TGA_SERVER_URL = "YOUR_TGA_SERVER_URL";
    public static boolean enableLog = true;

    public static String UMENG_APP_ID = "YOUR_UMENG_APP_ID";

    public static String BUGLY_APPID = "YOUR_BUGLY_APPID";

    public static String GDT_APP_ID = "YOUR_GDT_APP_ID";
    public static String GDT_APP_KEY = "YOUR_GDT_APP_KEY";
    public static String GDT_CHANNEL_ID = "YOUR_GDT_CHANNEL_ID";

    public static String APPS_FLYER_APP_ID = "YOUR_APPS_FLYER_APP_ID";
}
