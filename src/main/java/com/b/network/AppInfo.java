package com.b.network;

/**
 * Storage for application name, used by Service classes to send to server.
 */
public final class AppInfo
{
    public static String getApp()
    {
        return app;
    }

    public static void setApp(String app)
    {
        AppInfo.app = app;
    }

    private static String app = "";
}
