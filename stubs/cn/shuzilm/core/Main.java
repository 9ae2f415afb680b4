// Stand-in for the Shuzilm device-id SDK (not served; its work is asking its own server): logs each
// call under the tag Shuzilm and answers with an id made from the device's Android ID, or not at all
// while the device has none.
package cn.shuzilm.core;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class Main {

    public static void init(Context context, String apiKey) {
        Log.i("Shuzilm", "init " + apiKey);
    }

    public static void getQueryID(Context context, String channel, String message, int flag, Listener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("Shuzilm", "getQueryID " + channel + " " + message + " " + flag + " android id " + androidId);
        if (androidId != null) {
            listener.handler(UUID.nameUUIDFromBytes(androidId.getBytes()).toString());
        }
    }
}
