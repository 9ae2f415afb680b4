/*
 * Keeps the running activity in the static Instance and passes its create and resume steps on to
 * UploadData, calling UploadData.Instance() after each create.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import android.app.Activity;
import android.os.Bundle;

public class dGameAppAndroidActivity extends Activity {

    public static dGameAppAndroidActivity Instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // UploadData's constructor reads Instance, so it is set first.
        Instance = this;
        UploadData.onActivityCreate();
        UploadData.Instance();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        UploadData.onActivityResume();
    }
}
