// Stand-in for ThinkingData's analytics SDK (not served; its work is sending to its own server):
// logs each call under the tag ThinkingData instead of sending it.
package cn.thinkingdata.android;

import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {

    private static final String TAG = "ThinkingData";

    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_END }

    private final String distinctId = UUID.randomUUID().toString();
    private final JSONObject superProperties = new JSONObject();

    /**
     * This stub returns a new object on each call, with a new random distinct id and empty super
     * properties. ThinkingData's SDK instead keeps one instance per app id.
     */
    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        Log.i(TAG, "sharedInstance " + config.appId);
        return new ThinkingAnalyticsSDK();
    }

    public static void enableTrackLog(boolean enable) {
        Log.i(TAG, "enableTrackLog " + enable);
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void setSuperProperties(JSONObject properties) throws JSONException {
        putAll(superProperties, properties);
        Log.i(TAG, "setSuperProperties " + superProperties);
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        Log.i(TAG, "enableAutoTrack " + types);
    }

    public void user_set(JSONObject properties) {
        Log.i(TAG, "user_set " + properties);
    }

    public void user_setOnce(JSONObject properties) {
        Log.i(TAG, "user_setOnce " + properties);
    }

    public void track(String eventName, JSONObject properties) throws JSONException {
        JSONObject event = putAll(putAll(new JSONObject(), superProperties), properties);
        Log.i(TAG, "track " + eventName + " " + event);
    }

    public void login(String accountId) {
        Log.i(TAG, "login " + accountId);
    }

    private static JSONObject putAll(JSONObject to, JSONObject from) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
        return to;
    }
}
