/*
 * Process-wide hub of the channel SDK. init loads the configuration and plugins; callers then read
 * params through the getters and report outcomes through onResult, onLoginResult, onAuthResult,
 * onLogout and onRealName, which record state where needed and then tell every registered
 * IXXXSDKListener in the order they were added. It also holds the single ActivityCallbackAdapter
 * that the game activity's lifecycle calls are forwarded to.
 */
package com.xxx.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.xxx.sdk.base.SDKParams;
import com.xxx.sdk.inter.ActivityCallbackAdapter;
import com.xxx.sdk.log.XXXLog;
import com.xxx.sdk.verify.UToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The channel SDK core. init reads the config (assets/xxx_sdk.properties) into SDKParams and
 * creates each plugin named by a "plugin.<Constants type>" key through its (Activity) constructor.
 * The XXX server URL (XXX_SERVER_URL) can be overridden by the Java system property of that name.
 */
public class XXXSDK {
    private static final String TAG = "XXXSDK";
    private static final String CONFIG = "xxx_sdk.properties";
    public static final String SERVER_URL = "XXX_SERVER_URL";
    private static XXXSDK instance;

    private final List<IXXXSDKListener> listeners = new ArrayList<>();
    /**
     * Keyed by the number after "plugin." in the config key; init clears and refills it.
     */
    private final Map<Integer, Object> plugins = new HashMap<>();
    private Activity context;
    private SDKParams sdkParams;
    private ActivityCallbackAdapter activityCallback;
    private UToken tokenData;
    private String loginType;
    private String realNameInfo = "";

    private XXXSDK() {
    }

    public static XXXSDK getInstance() {
        if (instance == null) {
            instance = new XXXSDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        context = activity;
        Map<String, String> map = new HashMap<>();
        // A missing or unreadable file is only logged and init goes on with an empty map, so no
        // plugin loads and only the system property can supply the server URL.
        try (InputStream in = activity.getAssets().open(CONFIG)) {
            Properties p = new Properties();
            // Read as UTF-8 instead of the ISO-8859-1 that Properties uses for a raw stream, so
            // non-Latin values survive.
            p.load(new InputStreamReader(in, "UTF-8"));
            for (String key : p.stringPropertyNames()) {
                map.put(key, p.getProperty(key));
            }
        } catch (Exception e) {
            XXXLog.e(TAG, "read " + CONFIG + " failed", e);
        }
        // The system property wins; when it is unset the file's value stays, and when both are
        // missing null is stored.
        map.put(SERVER_URL, System.getProperty(SERVER_URL, map.get(SERVER_URL)));
        sdkParams = new SDKParams(map);
        // Cleared first, so a repeated init replaces every plugin with a new instance built on the
        // new activity.
        plugins.clear();
        for (String key : map.keySet()) {
            if (key.startsWith("plugin.")) {
                try {
                    // substring(7) drops the seven characters of "plugin.": "plugin.1=p.Demo"
                    // stores a new p.Demo(activity) under 1. A non-number suffix, a missing class
                    // or no public (Activity) constructor is logged and that entry skipped.
                    plugins.put(Integer.parseInt(key.substring(7)),
                            Class.forName(map.get(key)).getConstructor(Activity.class).newInstance(activity));
                } catch (Exception e) {
                    XXXLog.e(TAG, "load plugin " + map.get(key) + " failed", e);
                }
            }
        }
        XXXLog.d(TAG, "init with plugins " + plugins.keySet());
    }

    /**
     * The plugin loaded for a type of base.Constants, or null.
     */
    public Object getPlugin(int type) {
        // Callers cast the result to the plugin interface for that type, as XXXPlatform does.
        return plugins.get(type);
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public String getAppID() {
        return sdkParams.getString("XXX_APPID");
    }

    public String getAppKey() {
        return sdkParams.getString("XXX_APPKEY");
    }

    public String getGameID() {
        return sdkParams.getString("XXX_GAMEID");
    }

    public String getCurrChannel() {
        return sdkParams.getString("XXX_CHANNEL");
    }

    public String getServerURL() {
        return sdkParams.getString(SERVER_URL);
    }

    public String getAuthURL() {
        // Both endpoints are built from getServerURL on each call, so they follow whatever init
        // stored.
        return getServerURL() + "/api/auth";
    }

    public String getOrderURL() {
        return getServerURL() + "/api/getOrder";
    }

    /**
     * The token of the last successful server check, null before one and after a logout.
     */
    public UToken getUToken() {
        return tokenData;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getRealNameInfo() {
        return realNameInfo;
    }

    public void addSDKListener(IXXXSDKListener listener) {
        // contains uses equals, so adding the same listener twice, as a repeated XXXPlatform.init
        // does, keeps one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void onResult(int code, String msg) {
        XXXLog.d(TAG, "onResult code:" + code + ",msg:" + msg);
        for (IXXXSDKListener l : listeners) {
            l.onResult(code, msg);
        }
    }

    public void onLoginResult(String data) {
        for (IXXXSDKListener l : listeners) {
            l.onLoginResult(data);
        }
    }

    public void onLogout() {
        // Cleared before the listeners run, so getUToken inside onLogout already returns null.
        tokenData = null;
        for (IXXXSDKListener l : listeners) {
            l.onLogout();
        }
    }

    /**
     * Keeps the token when the server accepted it (suc and state 1), then tells the listeners.
     */
    public void onAuthResult(UToken token) {
        // A rejected token leaves the previously kept one in place, yet the listeners still get
        // the rejected one.
        if (token.isSuc() && token.getState() == 1) {
            tokenData = token;
        }
        for (IXXXSDKListener l : listeners) {
            l.onAuthResult(token);
        }
    }

    public void onRealName(String data) {
        // Stored before the listeners run, so getRealNameInfo inside a listener returns this data.
        realNameInfo = data;
        for (IXXXSDKListener l : listeners) {
            l.onRealNameResult(data);
        }
    }

    /**
     * Always queues r on the main looper, even when called there, so it runs after the caller.
     */
    public void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        // Only one adapter is held; a second call replaces the first, and null turns every
        // forwarder below into a no-op.
        this.activityCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Every forwarder follows this pattern: with no adapter set, the lifecycle call is
        // dropped.
        if (activityCallback != null) activityCallback.onCreate(savedInstanceState);
    }

    public void onStart() {
        if (activityCallback != null) activityCallback.onStart();
    }

    public void onRestart() {
        if (activityCallback != null) activityCallback.onRestart();
    }

    public void onResume() {
        if (activityCallback != null) activityCallback.onResume();
    }

    public void onPause() {
        if (activityCallback != null) activityCallback.onPause();
    }

    public void onStop() {
        if (activityCallback != null) activityCallback.onStop();
    }

    public void onDestroy() {
        if (activityCallback != null) activityCallback.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) activityCallback.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) activityCallback.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) activityCallback.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
