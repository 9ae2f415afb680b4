// Stand-in for AppsFlyer's one-link task (the SDK is not served): only its response listener is used.
package com.appsflyer;

public class CreateOneLinkHttpTask {

    public interface ResponseListener {

        void onResponse(String oneLinkUrl);

        void onResponseError(String error);
    }
}
