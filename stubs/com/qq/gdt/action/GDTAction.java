// Stand-in for the GDT action SDK (not served; its work is reporting to its own server): logs each
// call under the tag GDTAction.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {

    public static void init(Context context, String appId, String appKey, String channelId) {
        Log.i("GDTAction", "init " + appId + " " + appKey + " " + channelId);
    }

    public static void logAction(String action) {
        Log.i("GDTAction", "logAction " + action);
    }
}
