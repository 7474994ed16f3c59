/*
 * Abstract base every analytics platform extends: every method is abstract, so each tracker
 * decides how properties and events reach its platform, and tag is the only state shared with the
 * caller that added it.
 */
package com.velvabex.gametools.analytics;

import org.json.JSONObject;

/**
 * 统计分析平台，通过 GTAnalytics.addTracker 添加
 */
public abstract class EventTracker {
    /**
     * Set by GTAnalytics.addTracker to the tag the tracker was added under.
     */
    public String tag;

    public abstract void setDefaultProperties(JSONObject properties);

    public abstract void setDynamicProperties(DynamicPropertiesHandler handler);

    public abstract void setUserProperties(JSONObject properties);

    public abstract void setUserFirstProperties(JSONObject properties);

    public abstract void addUserProperties(JSONObject properties);

    public abstract void appendUserProperties(JSONObject properties);

    public abstract void uniqAppendUserProperties(JSONObject properties);

    public abstract void timeEvent(String eventName);

    public abstract void track(String eventName, JSONObject properties);

    public abstract void trackFirst(String eventName, JSONObject properties);
}
