/*
 * Forwards analytics events to the analytics plugin XXXSDK has loaded, looked up on every call by
 * plugin(), which logs and returns null when the plugin is absent or does not support the named
 * method. First-time and timed events go through the plugin's generic call under the names
 * "trackFirst" and "timeEvent", with the map wrapped in a JSONObject.
 */
package com.xxx.sdk.plugin;

import com.xxx.sdk.XXXSDK;
import com.xxx.sdk.base.Constants;
import com.xxx.sdk.inter.IAnalytics;
import com.xxx.sdk.log.XXXLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * The loaded analytics plugin. A call the plugin does not support is only logged.
 */
public class XXXAnalytics {
    private static XXXAnalytics instance;

    public static XXXAnalytics getInstance() {
        if (instance == null) {
            instance = new XXXAnalytics();
        }
        return instance;
    }

    /**
     * There is no null-method bypass here: the support check runs whenever a plugin is loaded.
     */
    private IAnalytics plugin(String method) {
        IAnalytics a = (IAnalytics) XXXSDK.getInstance().getPlugin(Constants.PLUGIN_TYPE_ANALYTICS);
        if (a == null || !a.isSupportMethod(method)) {
            XXXLog.d("XXXSDK", "analytics " + method + " is not supported by this channel");
            return null;
        }
        return a;
    }

    public void analyticsTrack(String eventName, JSONObject jsonObject) {
        IAnalytics a = plugin("analyticsTrack");
        if (a != null) a.analyticsTrack(eventName, jsonObject);
    }

    public void logEvent(String event, Map<String, Object> maps) {
        IAnalytics a = plugin("logEvent");
        if (a != null) a.logEvent(event, maps);
    }

    public void logFirstEvent(String event, Map<String, Object> maps) {
        IAnalytics a = plugin("logFirstEvent");
        // The support check is made on "logFirstEvent", but the plugin receives "trackFirst".
        if (a != null) a.call("trackFirst", event, new JSONObject(maps));
    }

    public void timeEvent(String event, Map<String, Object> maps) {
        IAnalytics a = plugin("timeEvent");
        if (a != null) a.call("timeEvent", event, new JSONObject(maps));
    }
}
