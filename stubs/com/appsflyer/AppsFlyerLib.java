// Stand-in for AppsFlyer's SDK (not served; its work is talking to its own server): logs each call
// under the tag AppsFlyer, and start reports the launching link's query parameters as the
// conversion data.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private String appInviteOneLink;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init " + devKey);
        conversionListener = listener;
        return this;
    }

    public void setAndroidIdData(String androidId) {
        Log.i(TAG, "setAndroidIdData " + androidId);
    }

    public void setCustomerUserId(String userId) {
        Log.i(TAG, "setCustomerUserId " + userId);
    }

    public void setCollectIMEI(boolean collect) {
        Log.i(TAG, "setCollectIMEI " + collect);
    }

    public void setCollectAndroidID(boolean collect) {
        Log.i(TAG, "setCollectAndroidID " + collect);
    }

    public void setCollectOaid(boolean collect) {
        Log.i(TAG, "setCollectOaid " + collect);
    }

    public void setAppInviteOneLink(String oneLinkId) {
        Log.i(TAG, "setAppInviteOneLink " + oneLinkId);
        appInviteOneLink = oneLinkId;
    }

    /** The one-link id that the share.LinkGenerator stand-in builds its path from. */
    public String getAppInviteOneLink() {
        return appInviteOneLink;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + new JSONObject(eventValues));
    }

    /**
     * This stub delivers the conversion data before start returns, while AppsFlyer's SDK calls
     * back later, after its server answers. Here any context that is not an Activity is reported
     * as Organic.
     */
    public void start(Context context) {
        Log.i(TAG, "start");
        Map<String, Object> conversionData = new HashMap<String, Object>();
        Uri link = context instanceof Activity ? ((Activity) context).getIntent().getData() : null;
        if (link == null) {
            conversionData.put("af_status", "Organic");
        } else {
            for (String name : link.getQueryParameterNames()) {
                conversionData.put(name, link.getQueryParameter(name));
            }
            conversionData.put("af_status", "Non-organic");
        }
        if (conversionListener != null) {
            conversionListener.onConversionDataSuccess(conversionData);
        }
    }
}
