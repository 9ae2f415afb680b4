// Stand-in for Umeng's configuration (the SDK is not served; its work is reporting to its own
// server): logs the call under the tag Umeng.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("Umeng", "init " + appKey + " " + channel + " " + deviceType + " " + pushSecret);
    }
}
