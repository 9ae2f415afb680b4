/*
 * Checks UploadData by launching the activity under Robolectric and reading back log lines. Each
 * SDK class here logs its calls under its own tag, and the game's native hook logs each event as
 * type, param, x, y, key and value. The helpers start a launch, filter one tag's messages, pick
 * out the values the game got for a type and key, and parse the JSON of the last matching SDK
 * line. freshStart clears the UploadData singleton and the AppsFlyer flag, so each test's launch
 * builds them again.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UploadDataTest {

    /**
     * With this link, AppsFlyerLib.start here reports each query parameter as conversion data and
     * marks the install Non-organic.
     */
    static final String LINK = "https://com.jaldaria.dgame.dGameAppAndroidCore/qfjj?af_channel=HotPot"
            + "&media_source=tiktok&campaign=spring&adset=a1&adset_id=7&friendDeviceId=friend-1";

    @Before
    public void freshStart() {
        UploadData.s_pInstance = null;
        UploadData.m_bInitAf = false;
    }

    // Starts the activity as Android does, with the Android ID where UploadData and Shuzilm read it.
    static UploadData start(String link) {
        Settings.System.putString(dGameApplication.Instance.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        Settings.Secure.putString(dGameApplication.Instance.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        Intent intent = new Intent(dGameApplication.Instance, dGameAppAndroidActivity.class);
        if (link != null)
            intent.setData(Uri.parse(link));
        Robolectric.buildActivity(dGameAppAndroidActivity.class, intent).setup();
        // s_pInstance is the singleton that the activity's onCreate just built through
        // UploadData.Instance().
        return UploadData.s_pInstance;
    }

    static List<String> logs(String tag) {
        List<String> ret = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            ret.add(item.msg);
        return ret;
    }

    // The values of the events with this type and key that the game got.
    static List<String> gameGot(int type, String key) {
        // For type 7 and key did the prefix is "7 0 0.0 0.0 did ", which matches the hook's format
        // with param 0 and both floats 0.0. Events sent with another param or other coordinates
        // are not picked up.
        String prefix = type + " 0 0.0 0.0 " + key + " ";
        List<String> ret = new ArrayList<String>();
        for (String line : logs("dGameAppAndroidLib"))
            if (line.startsWith(prefix))
                ret.add(line.substring(prefix.length()));
        return ret;
    }

    // The properties in the last line logged under the tag that starts with the prefix.
    static JSONObject logged(String tag, String prefix) throws Exception {
        // Each later match overwrites the one before, so the last match wins. The result stays
        // null when nothing matches, which the bad-value test relies on to show that no event was
        // tracked.
        JSONObject ret = null;
        for (String line : logs(tag))
            if (line.startsWith(prefix))
                ret = new JSONObject(line.substring(prefix.length()));
        return ret;
    }

    @Test
    public void appStartInitsGdtAndSendsDidOnRetry() throws Exception {
        // No start() here. The only GDT line is the init logged while the application was created,
        // and no did has reached the game, because the Android ID was not set when the first
        // Shuzilm query ran.
        assertEquals(List.of("init YOUR_GDT_APP_ID YOUR_GDT_APP_KEY YOUR_GDT_CHANNEL_ID"), logs("GDTAction"));
        assertEquals(List.of(), gameGot(7, "did"));

        // The id is put in place only now, so only the 10 s retry can find it. The 10.5 s sleep
        // lets that retry fire, and idle() runs what it queued.
        Settings.Secure.putString(dGameApplication.Instance.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        Thread.sleep(10500);
        shadowOf(Looper.getMainLooper()).idle();
        // Earlier tests' retries may answer too: each answer is this device's id.
        List<String> did = gameGot(7, "did");
        // This keeps the loop below from passing when no answer came at all. Shuzilm's Main
        // answers with the name-based UUID of the Android ID, so every answer must equal that UUID
        // for android-1.
        assertFalse(did.isEmpty());
        for (String answer : did)
            assertEquals(UUID.nameUUIDFromBytes("android-1".getBytes()).toString(), answer);
    }

    @Test
    public void activityStartSendsAccountAndChannelAndInitsSdks() {
        UploadData data = start(null);

        // The account sent to the game is the TGA distinct id, which is random, so the expected
        // value is read back from data.
        assertEquals(List.of(data.m_pTGA.getDistinctId()), gameGot(7, "account"));
        // Type 14 events carry strings in Upload's own "sdk=...,eventName=..." form, which the
        // game hands back to Upload. Launched without a link, the channel is toutiao.
        assertEquals(List.of("sdk=TGA,eventName=commonEvent,custom_user_id=" + data.m_pTGA.getDistinctId(),
                "sdk=TGA,eventName=user_channel,channel=toutiao",
                "sdk=TGA,eventName=commonEvent,channel=toutiao",
                "sdk=TGA,eventName=user_set,channel=toutiao"), gameGot(14, "UploadData"));
        assertEquals(List.of("init YOUR_UMENG_APP_ID toutiao 1 null", "setPageCollectionMode AUTO"), logs("Umeng"));
        // Bugly's start can be seen only through the default uncaught exception handler, whose
        // class must come from the com.tencent.bugly package.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.tencent.bugly"));
        assertTrue(logs("GDTAction").contains("logAction START_APP"));
    }

    @Test
    public void umengAndGdtAreSkippedWithoutAnId() {
        // Empty ids must keep both SDKs from starting. myConfig's fields are static, so the
        // finally block restores the values that the other tests expect.
        myConfig.GDT_APP_ID = "";
        myConfig.UMENG_APP_ID = "";
        try {
            // The log is cleared and onApplictionCreate is run again, so the GDT init made at
            // application start, with the old id, does not count.
            ShadowLog.reset();
            UploadData.onApplictionCreate();
            start(null);
            assertEquals(List.of(), logs("GDTAction"));
            assertEquals(List.of(), logs("Umeng"));
        } finally {
            myConfig.GDT_APP_ID = "YOUR_GDT_APP_ID";
            myConfig.UMENG_APP_ID = "YOUR_UMENG_APP_ID";
        }
    }

    @Test
    public void tgaUploadTracksTypedEventsWithSuperProperties() throws Exception {
        UploadData data = start(null);
        data.Upload("sdk=TGA,eventName=commonEvent,server=s1");
        // A key written as name@double, name@int or name@date converts its value, with dates in
        // yyyy-MM-dd HH:mm:ss. Keys without @ stay strings.
        data.Upload("sdk=TGA,eventName=pay,amount@double=6.5,count@int=3,at@date=2026-12-17 10:00:00");
        data.Upload("sdk=TGA,eventName=user_set,level@int=4");
        data.Upload("sdk=TGA,eventName=user_setOnce,first=yes");
        data.Upload("sdk=TGA,eventName=autoTrack,ignored=1");

        // server was set by the commonEvent call before, so commonEvent sets super properties that
        // reach every later track.
        JSONObject pay = logged("ThinkingData", "track pay ");
        assertEquals("s1", pay.get("server"));
        assertEquals(6.5, pay.get("amount"));
        assertEquals(3, pay.get("count"));
        // Logging turns the Date into its toString text. The expected value is therefore the same
        // time, parsed in the default zone and printed the same way.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 10:00:00").toString(), pay.get("at"));
        assertEquals(4, logged("ThinkingData", "user_set ").get("level"));
        assertEquals("yes", logged("ThinkingData", "user_setOnce ").get("first"));
        assertTrue(logs("ThinkingData").contains("enableAutoTrack [APP_INSTALL, APP_START, APP_END]"));
    }

    @Test
    public void afUploadStartsAppsFlyerOnceAndLogsTypedEvent() throws Exception {
        UploadData data = start(null);
        // af_revenue@double and count@int reach logEvent as a double and an int, as the JSON read
        // back below shows.
        data.Upload("sdk=AF,eventName=af_purchase,af_revenue@double=6.5,count@int=2,af_currency=CNY");
        data.Upload("sdk=AF,eventName=af_login");

        List<String> af = logs("AppsFlyer");
        // Two AF uploads give one init and one start, because AppsFlyer is set up on the first AF
        // event only. This is why freshStart clears m_bInitAf.
        assertEquals(1, af.stream().filter(line -> line.equals("init YOUR_APPS_FLYER_APP_ID")).count());
        assertEquals(1, af.stream().filter(line -> line.equals("start")).count());
        JSONObject purchase = logged("AppsFlyer", "logEvent af_purchase ");
        assertEquals(6.5, purchase.get("af_revenue"));
        assertEquals(2, purchase.get("count"));
        assertEquals("CNY", purchase.get("af_currency"));
        // An event with no other keys is logged with an empty map.
        assertTrue(af.contains("logEvent af_login {}"));
    }

    @Test
    public void attributionReachesTgaAndGame() throws Exception {
        // The link's parameters come back as conversion data, which UploadData turns into TGA user
        // properties, super properties and game events.
        UploadData data = start(LINK);
        data.Upload("sdk=AF,eventName=af_login");
        // The game hands each event 14 back to Upload.
        for (String upload : gameGot(14, "UploadData"))
            data.Upload(upload);

        List<String> tga = logs("ThinkingData");
        // media_source, campaign, adset and adset_id arrive as user_mediasource, campaign,
        // af_adset and af_adset_id, each in its own user_setOnce call.
        for (String property : new String[] { "\"user_mediasource\":\"tiktok\"", "\"campaign\":\"spring\"",
                "\"af_adset\":\"a1\"", "\"af_adset_id\":\"7\"", "\"af_status\":\"Non-organic\"" })
            assertTrue(property, tga.contains("user_setOnce {" + property + "}"));
        JSONObject common = logged("ThinkingData", "setSuperProperties ");
        assertEquals("tiktok", common.get("user_mediasource"));
        assertEquals("spring", common.get("campaign"));
        assertEquals("a1", common.get("af_adset"));
        assertEquals("7", common.get("af_adset_id"));
        assertEquals(List.of("friend-1"), gameGot(7, "friendDeviceId"));
        assertEquals(List.of("Non-organic"), gameGot(7, "af_status"));

        // The second launch has no link, so the conversion data says Organic, and friendDeviceId
        // is still sent to the game, as an empty string.
        ShadowLog.reset();
        freshStart();
        start(null).Upload("sdk=AF,eventName=af_login");
        assertEquals(List.of(""), gameGot(7, "friendDeviceId"));
        assertEquals(List.of("Organic"), gameGot(7, "af_status"));
    }

    @Test
    public void inviteLinkCarriesThisDevice() {
        start(null).Upload("sdk=AF,eventName=af_login");
        // The invite link is built from the package name, the one-link id qfjj and the channel
        // HotPot. Its friendDeviceId is the raw Android ID, not the Shuzilm id.
        assertEquals(List.of("https://com.jaldaria.dgame.dGameAppAndroidCore/qfjj?af_channel=HotPot&friendDeviceId=android-1"),
                gameGot(7, "ShareLink"));
    }

    @Test
    public void userIdsReachTgaAndAppsFlyer() {
        UploadData data = start(null);
        data.SetUserId("player-1");
        data.SetAFUserId("player-2");
        assertTrue(logs("ThinkingData").contains("login player-1"));
        assertTrue(logs("AppsFlyer").contains("setCustomerUserId player-2"));
    }

    @Test
    public void installedChecks() {
        PackageManager pm = dGameApplication.Instance.getPackageManager();
        // Robolectric's package manager starts with neither app, so both checks are false at
        // first.
        assertFalse(UploadData.isAliPayInstalled(dGameApplication.Instance));
        assertFalse(UploadData.isWeixinAvilible(dGameApplication.Instance));

        // The two checks are met in different ways: Alipay by an activity that handles VIEW
        // intents for alipays links, and WeChat by the package com.tencent.mm being installed.
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Open");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        shadowOf(pm).addActivityIfNotPresent(alipay);
        shadowOf(pm).addIntentFilterForActivity(alipay, filter);
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(pm).installPackage(weixin);
        assertTrue(UploadData.isAliPayInstalled(dGameApplication.Instance));
        assertTrue(UploadData.isWeixinAvilible(dGameApplication.Instance));
    }

    @Test
    public void splitEqualsCutsAtSecondEqualsAndDropsBarePieces() {
        HashMap<String, String> expected = new HashMap<String, String>();
        expected.put("sdk", "TGA");
        expected.put("note", "a");
        // The commas give three pieces. note=a=b yields note with the value a, and bare, which has
        // no equals sign, adds no key.
        assertEquals(expected, start(null).SplitEquals("sdk=TGA,note=a=b,bare"));
    }

    @Test
    public void uploadWithoutSdkDoesNothing() {
        UploadData data = start(null);
        // The reset clears the launch's own TGA and AppsFlyer lines, so only these uploads count.
        // A missing, empty or unknown sdk, or a TGA upload without eventName, must log nothing.
        ShadowLog.reset();
        data.Upload("eventName=pay,item=sword");
        data.Upload("sdk=,eventName=pay");
        data.Upload("sdk=XX,eventName=pay");
        data.Upload("sdk=TGA,item=sword");
        assertEquals(List.of(), logs("ThinkingData"));
        assertEquals(List.of(), logs("AppsFlyer"));
    }

    @Test
    public void badValuesDropTgaEventThrowFromAfAndSkipDates() throws Exception {
        UploadData data = start(null);
        // A bad double drops the whole TGA event, not just that key.
        data.Upload("sdk=TGA,eventName=pay,amount@double=abc,item=sword");
        assertEquals(null, logged("ThinkingData", "track pay "));

        try {
            // For AF, the same kind of bad number is not caught: NumberFormatException reaches the
            // caller, and no event is logged.
            data.Upload("sdk=AF,eventName=af_purchase,count@int=x");
            fail();
        } catch (NumberFormatException e) {
        }
        assertEquals(null, logged("AppsFlyer", "logEvent "));

        // An unparsable date and a key with two @ signs are left out, while the rest of the event
        // is still tracked.
        data.Upload("sdk=TGA,eventName=pay,at@date=yesterday,x@b@int=1,item=sword");
        JSONObject pay = logged("ThinkingData", "track pay ");
        assertEquals("sword", pay.get("item"));
        assertFalse(pay.has("at") || pay.has("x"));
    }
}
