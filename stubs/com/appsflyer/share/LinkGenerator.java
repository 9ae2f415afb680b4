// Stand-in for AppsFlyer's invite link generator (the SDK is not served; the real one asks its
// server): builds the link here as https://<package>/<one-link id>?af_channel=<channel>&<parameters>.
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {

    private String channel;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void addParameter(String key, String value) {
        parameters.put(key, value);
    }

    /**
     * This stub answers through the listener before returning, while AppsFlyer's generator replies
     * after a server request.
     */
    public void generateLink(Context context, CreateOneLinkHttpTask.ResponseListener listener) {
        String oneLinkId = AppsFlyerLib.getInstance().getAppInviteOneLink();
        Log.i("AppsFlyer", "generateLink " + oneLinkId);
        if (oneLinkId == null) {
            listener.onResponseError("no one-link id set");
            return;
        }
        Uri.Builder link = new Uri.Builder().scheme("https").authority(context.getPackageName())
                .appendPath(oneLinkId).appendQueryParameter("af_channel", channel);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            link.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        listener.onResponse(link.build().toString());
    }
}
