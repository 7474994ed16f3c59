/*
 * Fans each analytics call out to every registered EventTracker. Trackers sit in a HashMap keyed
 * by tag, so adding another under the same tag replaces the earlier one, and the order in which
 * trackers are called is not fixed. Each method loops over only the trackers present at that
 * moment, so a tracker added later never receives properties set before it; trackers should be
 * added first. Dynamic properties go through one static handler that each tracker's wrapper reads
 * on every call.
 */
package com.velvabex.gametools.analytics;

import com.velvabex.gametools.uitls.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class GTAnalytics {
    private static final String TAG = "GTAnalytics";
    private static final Map<String, EventTracker> TRACKERS = new HashMap<>();

    /**
     * 添加一个自定义统计分析平台
     */
    public static void addTracker(String tag, EventTracker eventTracker) {
        Logger.d(TAG, "添加统计分析平台：" + tag);
        // The tracker learns its own tag here, before it is stored under that key.
        eventTracker.tag = tag;
        TRACKERS.put(tag, eventTracker);
    }

    public static void setDefaultProperties(JSONObject properties) {
        for (EventTracker eventTracker: TRACKERS.values()) {
            eventTracker.setDefaultProperties(properties);
        }
    }

    /**
     * Shared by all trackers' wrappers; only trackers present when setDynamicProperties ran get a
     * wrapper.
     */
    private static DynamicPropertiesHandler __DynamicPropertiesHandler;

    public static void setDynamicProperties(DynamicPropertiesHandler dynamicPropertiesHandler) {
        __DynamicPropertiesHandler = dynamicPropertiesHandler;
        for (EventTracker eventTracker: TRACKERS.values()) {
            // The wrapper reads the static field at call time, so passing null later makes every
            // wrapper return null instead of a stale handler's values.
            eventTracker.setDynamicProperties(new DynamicPropertiesHandler() {
                @Override
                public JSONObject getDynamicSuperProperties() {
                    if (__DynamicPropertiesHandler != null) {
                        return __DynamicPropertiesHandler.getDynamicSuperProperties();
                    } else {
                        return null;
                    }
                }
            });
        }
    }

    public static void setUserProperties(JSONObject properties) {
        for (EventTracker eventTracker: TRACKERS.values()) {
            eventTracker.setUserProperties(properties);
        }
    }

    public static void setUserFirstProperties(JSONObject properties) {
        for (EventTracker eventTracker: TRACKERS.values()) {
            eventTracker.setUserFirstProperties(properties);
        }
    }

    public static void addUserProperties(JSONObject properties) {
        for (EventTracker eventTracker: TRACKERS.values()) {
            eventTracker.addUserProperties(properties);
        }
    }

    public static void appendUserProperties(JSONObject properties) {
        for (EventTracker eventTracker: TRACKERS.values()) {
            eventTracker.appendUserProperties(properties);
        }
    }

    public static void uniqAppendUserProperties(JSONObject properties) {
        for (EventTracker eventTracker: TRACKERS.values()) {
            eventTracker.uniqAppendUserProperties(properties);
        }
    }

    public static void timeEvent(String eventName) {
        for (EventTracker eventTracker: TRACKERS.values()) {
            eventTracker.timeEvent(eventName);
        }
    }

    public static void track(String eventName, JSONObject properties) {
        // The event name goes through Logger's format string; properties are not logged.
        Logger.d(TAG, "track: %s", eventName);
        for (EventTracker eventTracker: TRACKERS.values()) {
            eventTracker.track(eventName, properties);
        }
    }

    /**
     * Same fan-out as track, but each tracker gets its trackFirst method instead.
     */
    public static void trackFirst(String eventName, JSONObject properties) {
        Logger.d(TAG, "trackFirst: %s", eventName);
        for (EventTracker eventTracker: TRACKERS.values()) {
            eventTracker.trackFirst(eventName, properties);
        }
    }
}
