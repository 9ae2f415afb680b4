/*
 * Keeps the Application object in the static Instance, then tells UploadData the process has
 * started.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import android.app.Application;

public class dGameApplication extends Application {

    public static dGameApplication Instance = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Instance = this;
        UploadData.onApplictionCreate();
    }
}
