/*
 * Wires the game's analytics, attribution, crash reporting and device-id services together, and
 * turns the game's "key=value,key=value" strings into calls on those services. A lazily created
 * singleton sets up the analytics instance, a fixed channel name, the optional Umeng config and
 * crash reporting, and reports the analytics distinct id back through
 * dGameAppAndroidLib.sendEvent. Static hooks run at application create, activity create and
 * resume; they start GDT, the retrying device-id query and the per-resume start action. The
 * attribution SDK starts lazily on the first "AF" upload, then forwards conversion attributes and
 * a generated invite link to the game. Upload routes each parsed string to AppsFlyer or
 * ThinkingAnalytics by its "sdk" entry.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import cn.shuzilm.core.Listener;
import cn.shuzilm.core.Main;
import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.qq.gdt.action.GDTAction;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UploadData {

    final private static String TAG = "UploadData";

    /**
     * Channel tag sent with the user properties and passed to the Umeng init; the constructor
     * always sets it to "toutiao".
     */
    protected String m_strChannelName = "";

    /**
     * Set in the constructor, so Upload's TGA branch and SetUserId can use it once Instance() has
     * returned.
     */
    protected ThinkingAnalyticsSDK m_pTGA = null;

    /**
     * Precondition: dGameApplication.Instance and dGameAppAndroidActivity.Instance must both exist
     * before the first Instance() call, since the analytics config and crash reporting read them
     * here.
     */
    public UploadData()
    {
        m_pTGA = ThinkingAnalyticsSDK.sharedInstance( TDConfig.getInstance( dGameApplication.Instance, myConfig.TGA_APPID, myConfig.TGA_SERVER_URL));
        if( myConfig.enableLog )
            ThinkingAnalyticsSDK.enableTrackLog( true );

        // The payloads use the same comma-separated key=value format that SplitEquals parses, with
        // "sdk" and "eventName" picking the target.
        dGameAppAndroidLib.sendEvent( 14, 0, 0.0f, 0.0f, TAG, "sdk=TGA,eventName=commonEvent,custom_user_id=" + m_pTGA.getDistinctId() );
              m_strChannelName = "toutiao";

        dGameAppAndroidLib.sendEvent( 14, 0, 0.0f, 0.0f, TAG, "sdk=TGA,eventName=user_channel,channel=" + m_strChannelName );
        dGameAppAndroidLib.sendEvent( 14, 0, 0.0f, 0.0f, TAG, "sdk=TGA,eventName=commonEvent,channel=" + m_strChannelName );
        dGameAppAndroidLib.sendEvent( 14, 0, 0.0f, 0.0f, TAG, "sdk=TGA,eventName=user_set,channel=" + m_strChannelName );

        dGameAppAndroidLib.sendEvent(7, 0, 0.0f, 0.0f, "account",
                m_pTGA.getDistinctId() );

        // Umeng starts only when an app id is configured; with an empty id, page collection is
        // left unset too.
        if( myConfig.UMENG_APP_ID.length() > 0 )
        {
            UMConfigure.init(dGameApplication.Instance, myConfig.UMENG_APP_ID, m_strChannelName, 1, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO );
        }

        CrashReport.initCrashReport( dGameAppAndroidActivity.Instance.getApplicationContext(), myConfig.BUGLY_APPID, false);
    }

    //////////////////////////////////////////////////////////////////////////

    protected static UploadData s_pInstance = null;
    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * constructor's reporting events are sent once per process.
     */
    public static UploadData Instance()
    {
        if( s_pInstance == null )
        {
            Log.i(TAG, "Upload Inited");
            s_pInstance = new UploadData();
        }
        return s_pInstance;
    }

    /**
     * Runs GDT init only when an app id is configured, then starts the device-id query loop.
     */
    static public void onApplictionCreate()
    {
        if( myConfig.GDT_APP_ID.length() > 0 ) {
            GDTAction.init(dGameApplication.Instance, myConfig.GDT_APP_ID, myConfig.GDT_APP_KEY, myConfig.GDT_CHANNEL_ID);
        }

        InitDid();
    }

    ////////////////////////////////////////////////////////
    static protected String s_did = null;
    // Queries the device id; retries after 10 seconds while none has been received
    static protected void InitDid()
    {
        // Taken from the application context, so the query loop does not hold on to an activity.
        Context ctx = dGameApplication.Instance.getApplicationContext();
        try {
            String pubKey = "YOUR_SHUZILM_API_KEY";
            Main.init(ctx,pubKey);
            // The listener runs when the query id comes back; storing it in s_did is what stops
            // the retry loop checked below.
            Main.getQueryID(ctx,"channel","message",1,new Listener() {
                @Override
                public void handler(String qid) {
                    Log.d(TAG, "query id: "+qid);
                    s_did = qid;
                    dGameAppAndroidLib.sendEvent(7, 0, 0, 0, "did",  s_did);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The no-argument Handler binds to the calling thread's Looper, so the s_did check and the
        // re-query run on the thread that called InitDid, not on the Timer thread.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if( s_did == null ) {
                    // The retry repeats every 10 seconds for as long as no query id has arrived.
                    // Each round calls Main.init again and creates a new Timer, cancelled once it fires.
                    InitDid();
                }
                super.handleMessage(msg);
            }
        };

        // Each call makes its own Timer thread; the task posts one message after 10000 ms (1000 *
        // 10) and then cancels the Timer, so the thread ends after one run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                Message message = new Message();
                handler.sendMessage(message);
                timer.cancel();
            }
        }, 1000 * 10);
    }

    /**
     * Logs a START_APP action on every resume, but only when GDT was configured, which matches the
     * init condition in onApplictionCreate.
     */
    static public void onActivityResume()
    {
        if( myConfig.GDT_APP_ID.length() > 0 ) {
            GDTAction.logAction("START_APP");
        }
    }

    static public void onActivityCreate()
    {
        // Reads the SDK level into a local only; the method triggers no other work.
        int version = Build.VERSION.SDK_INT;
    }
    //////////////////////////////////////////////////////////////////////////
    protected static boolean m_bInitAf = false;

    /**
     * Upload calls this on every "AF" message; the flag is set before any SDK call, so later calls
     * return at once and the listener and invite link are set up once.
     */
    static public void InitAF()
    {
        if( m_bInitAf )
            return;

        m_bInitAf = true;
        Log.i(TAG, "InitAF");

        // AF初始化部分
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            /* Receives the attribution data.
             */
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Log.d(TAG, "ConversionData");
                // Records whether the conversion data held a friendDeviceId, so a value is always
                // reported even when the key is absent.
                int b_set_friendDeviceId = 0;
                for (String attrName : conversionData.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                    // Worked case: key "adset" with value "A1" becomes "af_adset" and sends
                    // "sdk=TGA,eventName=user_setOnce,af_adset=A1", then the same pair as a
                    // commonEvent.
                    String realAttrName = attrName;
                    // Renaming happens before the filter below, so the filter names the renamed keys
                    // (af_adset, af_adset_id). The friendDeviceId and af_status checks use the original key.
                    if( realAttrName.equals("media_source")) {realAttrName="user_mediasource";}

                    if( realAttrName.equals("adset" )) {realAttrName="af_adset";}
                    if( realAttrName.equals("adset_id" )) {realAttrName="af_adset_id";}

                    if( realAttrName.equals("af_status")||
                            realAttrName.equals("user_mediasource" )||
                            realAttrName.equals("campaign") ||
                            realAttrName.equals("campaign_id" ) ||
                            realAttrName.equals("af_adset" ) ||
                            realAttrName.equals("af_adset_id" )||
                            realAttrName.equals("af_ad" ) ||
                            realAttrName.equals("ad_id" ) ||
                            realAttrName.equals("af_siteid" ) ||
                            realAttrName.equals("af_store" )||
                            realAttrName.equals("media_source" ))
                    {
                        // user_setOnce keeps the first attribution value a user gets, while the
                        // commonEvent copy makes the attribute a super property on later events.
                        dGameAppAndroidLib.sendEvent(14, 0, 0.0f, 0.0f, TAG, "sdk=TGA,eventName=user_setOnce," + realAttrName + "=" + conversionData.get(attrName) );
                        dGameAppAndroidLib.sendEvent(14, 0, 0.0f, 0.0f, TAG, "sdk=TGA,eventName=commonEvent," + realAttrName + "=" + conversionData.get(attrName) );
                    }

                    // The key matches the parameter that the invite link below adds, so the
                    // inviter's device id reaches the game under the same name.
                    if (attrName.equals("friendDeviceId")) {
                        b_set_friendDeviceId = 1;
                        dGameAppAndroidLib.sendEvent(7, 0, 0.0f, 0.0f, "friendDeviceId", conversionData.get(attrName).toString());
                    }

                    if( attrName.equals("af_status"))
                    {
                        dGameAppAndroidLib.sendEvent(7, 0, 0.0f, 0.0f, "af_status", conversionData.get(attrName).toString());
                    }
                }

                // Sends an empty friendDeviceId when the conversion data lacked one, so the
                // receiver gets a value for the key either way.
                if (b_set_friendDeviceId == 0)
                {
                    dGameAppAndroidLib.sendEvent(7, 0, 0.0f, 0.0f, "friendDeviceId", "");
                }

            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
            }

            /* Logs the app open attribution data.
             */
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        };

        // Init comes before the device-id settings and start below; the SDK reads collection flags
        // and ids that are set before start.
        AppsFlyerLib.getInstance().init( myConfig.APPS_FLYER_APP_ID, conversionListener, dGameAppAndroidActivity.Instance.getApplicationContext());

        // 在 start 之前设置 AndroidID
        if(Build.VERSION.SDK_INT >= 29)
        {
            // Only on API level 29 and above is the Android ID used as both the SDK's Android ID
            // and the customer user id; SetAFUserId can later replace the customer user id.
            String androidId = Settings.System.getString(dGameApplication.Instance.getContentResolver(), Settings.Secure.ANDROID_ID);
            AppsFlyerLib.getInstance().setAndroidIdData( androidId );

            AppsFlyerLib.getInstance().setCustomerUserId( androidId );
        }

        AppsFlyerLib.getInstance().setCollectIMEI( true );
        AppsFlyerLib.getInstance().setCollectAndroidID( true );

        AppsFlyerLib.getInstance().setCollectOaid(true);

        AppsFlyerLib.getInstance().start( dGameAppAndroidActivity.Instance );
        // The OneLink template id must be set before the invite generator below is created from
        // it.
        AppsFlyerLib.getInstance().setAppInviteOneLink("qfjj");
        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(dGameAppAndroidActivity.Instance);
        linkGenerator.setChannel("HotPot");
        // Embeds this device's Android ID in the invite link as friendDeviceId.
        linkGenerator.addParameter("friendDeviceId", Settings.System.getString(dGameApplication.Instance.getContentResolver(), Settings.Secure.ANDROID_ID));
        CreateOneLinkHttpTask.ResponseListener listener = new CreateOneLinkHttpTask.ResponseListener() {
            /**
             * Called when the invite link was generated.
             *
             * @param oneLinkUrl the generated invite link
             */
            @Override
            public void onResponse(String oneLinkUrl) {
                Log.d(TAG, "Invite Link " + oneLinkUrl);
                // The generated link reaches the game through the same event channel as the other
                // code-7 values.
                dGameAppAndroidLib.sendEvent(7, 0, 0.0f, 0.0f, "ShareLink", oneLinkUrl);
            }

            /**
             * 调用 appsflyer 生成邀请链接失败
             *
             * @param error 错误信息
             */
            @Override
            public void onResponseError(String error) {
                Log.d(TAG, "Invite Link onResponseError " + error);
            }
        };
        linkGenerator.generateLink(dGameAppAndroidActivity.Instance, listener);
    }

    /**
     * Example: "sdk=AF,eventName=buy,price@double=9.5,lvl@int=3" logs AppsFlyer event "buy" with
     * price=9.5 (Double) and lvl=3 (Integer); "sdk" and "eventName" are removed first, so they are
     * not sent as properties.
     */
    public void Upload( String uploadInfo )
    {
        HashMap<String,String> myMap = SplitEquals( uploadInfo );

        // Removing "sdk" here, and "eventName" in each branch, keeps the routing keys out of the
        // event's property map.
        String strSdk = GetMapString("sdk", myMap, true);

        // Strings whose sdk is neither "AF" nor "TGA", or is missing (empty string), are ignored.
        if( strSdk.equals("AF"))
        {
            InitAF();

            String strEventName = GetMapString("eventName", myMap, true );
            if( strEventName.length() > 0 )
            {
                Map<String, Object> eventValues = new HashMap<String, Object>();

                for( Map.Entry<String, String> entry : myMap.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();

                    // Empty keys are skipped; pieces without "=" are already dropped by
                    // SplitEquals.
                    if( key == null || value == null || key.length() <= 0 )
                        continue;

                    // keys of the form "name@type" carry a typed value
                    if( key.indexOf("@") != -1)
                    {
                        // Everything after the first "@" is the type. Only "double", "int" and
                        // "date" are stored, so an entry such as "x@long=5" is dropped.
                        String strType = key.substring( key.indexOf("@") + 1, key.length());
                        String strRealKey = key.substring( 0, key.indexOf("@"));
                        if( strType.equals("double"))
                        {
                            eventValues.put(strRealKey, Double.parseDouble(value));
                        }
                        else if( strType.equals("int"))
                        {
                            eventValues.put(strRealKey, Integer.parseInt(value));
                        }
                        else if( strType.equals("date"))
                        {
                            // Dates must match "yyyy-MM-dd HH:mm:ss", e.g. "2020-01-02 03:04:05";
                            // a value that fails to parse drops only that property and the event
                            // is still logged.
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = sdf.parse( value );
                                eventValues.put(strRealKey,  date );
                            } catch (ParseException e) {
                            }
                        }
                    }
                    else
                    {
                        eventValues.put(key, value);
                    }
                }

                AppsFlyerLib.getInstance().logEvent( dGameAppAndroidActivity.Instance.getApplicationContext(), strEventName, eventValues);
            }
        }
        else if( strSdk.equals("TGA"))
        {
            String eventName = GetMapString("eventName", myMap, true );
            if( eventName.length() > 0 ) {
                // Any exception here, including a non-numeric value on an @int or @double key,
                // prints its trace and drops the whole TGA event.
                try {
                    JSONObject eventDetail = new JSONObject( );
                    for( Map.Entry<String, String> entry : myMap.entrySet())
                    {
                        String key = entry.getKey();
                        String value = entry.getValue();

                        if( key == null || value == null || key.length() <= 0 )
                            continue;

                        if( key.indexOf("@") != -1)
                        {
                            String strType = key.substring( key.indexOf("@") + 1, key.length());
                            String strRealKey = key.substring( 0, key.indexOf("@"));
                            if( strType.equals("double"))
                            {
                                eventDetail.put(strRealKey, Double.parseDouble(value));
                            }
                            else if( strType.equals("int"))
                            {
                                eventDetail.put(strRealKey, Integer.parseInt(value));
                            }
                            else if( strType.equals("date"))
                            {
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = sdf.parse( value );
                                    eventDetail.put(strRealKey,  date );
                                } catch (ParseException e) {
                                }
                            }
                        }
                        else
                        {
                            eventDetail.put(key, value);
                        }
                    }

                    // The event name picks the call: commonEvent sets super properties that go
                    // with later tracked events, autoTrack ignores the parsed properties, user_set
                    // and user_setOnce update user properties, and any other name is tracked as an
                    // event.
                    if( eventName.equals("commonEvent") )
                    {
                        m_pTGA.setSuperProperties( eventDetail );
                    }
                    else if( eventName.equals("autoTrack") )
                    {
                        // Turns on install, start and end tracking; the list is passed as built
                        // here, whatever the message holds.
                        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList();
                        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
                        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
                        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
                        m_pTGA.enableAutoTrack(eventTypeList);
                    }
                    else if( eventName.equals("user_set") )
                    {
                        m_pTGA.user_set( eventDetail );
                    }
                    else if( eventName.equals("user_setOnce") )
                    {
                        m_pTGA.user_setOnce( eventDetail );
                    }
                    else
                    {
                        m_pTGA.track( eventName, eventDetail  );
                    }

                }catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs the analytics user in under the given id; nothing happens while no analytics instance
     * exists.
     */
    public void SetUserId( String userId )
    {
        if( m_pTGA != null )
            m_pTGA.login( userId );
    }

    public void SetAFUserId( String userId )
    {
        AppsFlyerLib.getInstance().setCustomerUserId( userId );
    }

    /**
     * Formats with up to 20 fraction digits and no grouping in the default locale, e.g. 1234567.5
     * gives "1234567.5" rather than "1,234,567.5".
     */
    private static String formatDouble(double digit){
        final NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(20);
        numberFormat.setGroupingUsed(false);
        return numberFormat.format(digit);
    }

    /**
     * Returns "" for a missing key, so callers can test length() without a null check; with
     * bRemove set, a found key is taken out of the map, which changes what later loops over the
     * map see.
     */
    protected String GetMapString(String key, HashMap<String, String> myMap, boolean bRemove )
    {
        if( myMap.containsKey(key))
        {
            String ret = myMap.get(key);
            if( bRemove )
                myMap.remove(key);

            return ret;
        }

        return "";
    }

    // Parses "key=value,key=value" into a map
    protected HashMap<String,String> SplitEquals(String argu)
    {
        // Never returns null; a null input yields an empty map.
        HashMap<String,String> ret = new HashMap<String,String>();

        if( argu == null )
            return ret;

        // Values can't hold commas, since each comma starts a new pair.
        String[] arguArr = argu.split(",");
        for( int i = 0; i < arguArr.length; i ++)
        {
            // "a=b=c" keeps only a->b, a piece with no "=" is dropped, and a repeated key keeps
            // its last value.
            String[] temp = arguArr[i].split("=");
            if( temp.length >= 2 )
                ret.put( temp[0], temp[1]);
        }

        return ret;
    }

    public static boolean isAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // True when any installed activity can handle a VIEW intent for this URI; no package is
        // checked by name.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    //检测是否有安装微信
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Scans the whole installed-package list for an exact package-name match and returns on
        // the first hit; a null list gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }




}
