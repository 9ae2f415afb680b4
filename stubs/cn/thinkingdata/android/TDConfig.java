// Stand-in for ThinkingData's TDConfig (the SDK is not served): logs the server URL and holds the app id.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

public class TDConfig {

    final String appId;

    private TDConfig(String appId) {
        this.appId = appId;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        Log.i("ThinkingData", "config " + appId + " " + serverUrl);
        return new TDConfig(appId);
    }
}
