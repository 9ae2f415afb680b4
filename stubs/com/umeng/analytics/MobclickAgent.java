// Stand-in for Umeng's analytics agent (the SDK is not served): logs the call under the tag Umeng.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {

    public enum PageMode { AUTO }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i("Umeng", "setPageCollectionMode " + mode);
    }
}
