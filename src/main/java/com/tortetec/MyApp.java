package com.tortetec;

import android.app.Application;

/** The application: app-wide flags shared by the screens. */
public class MyApp extends Application {

    /** Set when MainActivity is left with back; ConnectionActivity then ends the app. */
    public static boolean isExit = false;
    public static int page = 0;
    public static boolean isDowloading = false;

    private static MyApp app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static MyApp getApp() {
        return app;
    }
}
