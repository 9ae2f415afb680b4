/*
 * Runs the whole flow once as a demo, not a check, and asserts nothing. It gives the emulated
 * device an Android ID, launches the activity through an attribution link, sends TGA and AF events
 * and user ids through UploadData, and prints both install checks. Results appear only as log
 * lines, which printLog sends to standard output.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Starts the app under Robolectric and plays the game's part: mvn -q test -Dtest=AppExample
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @BeforeClass
    public static void printLog() {
        ShadowLog.stream = System.out;
    }

    @Test
    public void run() throws Exception {
        Settings.System.putString(dGameApplication.Instance.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // Shuzilm's Main reads this Secure value and never calls back while it is null.
        Settings.Secure.putString(dGameApplication.Instance.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        Intent intent = new Intent(dGameApplication.Instance, dGameAppAndroidActivity.class);
        intent.setData(Uri.parse("https://com.jaldaria.dgame.dGameAppAndroidCore/qfjj?af_channel=HotPot"
                + "&friendDeviceId=friend-device&media_source=tiktok&campaign=spring&adset=a1"));
        // setup() drives create, start and resume, so onCreate and onResume have both reached
        // UploadData before the uploads below.
        Robolectric.buildActivity(dGameAppAndroidActivity.class, intent).setup();

        UploadData.Instance().Upload("sdk=TGA,eventName=commonEvent,server=s1");
        UploadData.Instance().Upload("sdk=TGA,eventName=pay,amount@double=6.5,count@int=1,at@date=2026-12-17 10:00:00");
        UploadData.Instance().Upload("sdk=AF,eventName=af_purchase,af_revenue@double=6.5,af_currency=CNY");
        UploadData.Instance().SetUserId("player-1");
        UploadData.Instance().SetAFUserId("player-1");
        System.out.println("isAliPayInstalled: " + UploadData.isAliPayInstalled(dGameApplication.Instance));
        System.out.println("isWeixinAvilible: " + UploadData.isWeixinAvilible(dGameApplication.Instance));

        // The first device-id query ran before the Android ID was there: wait for the 10 s retry.
        Thread.sleep(10500);
        // Tasks posted to the main looper do not run by themselves while the test thread sleeps,
        // so idle() runs whatever the retry queued there.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
