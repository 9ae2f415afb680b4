// Stand-in for AppsFlyer's invite helper (the SDK is not served): hands out a LinkGenerator.
package com.appsflyer.share;

import android.content.Context;
import android.util.Log;

public class ShareInviteHelper {

    public static LinkGenerator generateInviteUrl(Context context) {
        Log.i("AppsFlyer", "generateInviteUrl");
        return new LinkGenerator();
    }
}
