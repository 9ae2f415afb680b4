// Stand-in for ThinkingData's TDConfig (the SDK is not served): holds the app id and server URL.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

public class TDConfig {

    final String appId;
    final String serverUrl;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        Log.i("ThinkingData", "config " + appId + " " + serverUrl);
        return new TDConfig(appId, serverUrl);
    }
}
