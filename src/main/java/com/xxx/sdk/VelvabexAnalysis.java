/*
 * Analytics adapter in which only analyticsTrack and call reach GTAnalytics, each logging its
 * payload first. isSupportMethod answers true for every name, so callers never skip a hook on that
 * check.
 */
package com.xxx.sdk;

import android.app.Activity;

import com.velvabex.gametools.analytics.GTAnalytics;
import com.xxx.sdk.inter.IAnalytics;
import com.xxx.sdk.log.XXXLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VelvabexAnalysis implements IAnalytics {

    public static VelvabexAnalysis instance;
    private String supportedMethods[] = {"logEvent"};

    public VelvabexAnalysis(Activity context) {

    }

    public static VelvabexAnalysis getInstance(Activity context) {
        if (instance == null) {
            instance = new VelvabexAnalysis(context);
        }
        return instance;
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

    @Override
    public void login(String accountId) {
    }

    @Override
    public void logout() {

    }

    @Override
    public void logFirstEvent(String event, Map<String, Object> maps) {
    }

    @Override
    public void timeEvent(String event, Map<String, Object> maps) {

    }

    @Override
    public void logEvent(String event, Map<String, Object> maps) {

    }

    /**
     * Copies every map entry into a JSONObject and logs the event with a readable form of the
     * values. For {a=1, b=2} the log text is "{a : 1,b : 2}", in the map's key order. deleteCharAt
     * drops the trailing comma and runs only for a non-empty map, since an empty buffer has no
     * character to delete. A null map throws NullPointerException, which the JSONException handler
     * does not catch.
     */
    private JSONObject getValueObject(String event, Map<String, Object> maps) {
        JSONObject jsonObject = new JSONObject();
        StringBuffer sb = new StringBuffer("");
        try {
            if (!maps.isEmpty()) {
                sb.append("{");
                for (String s : maps.keySet()) {
                    jsonObject.put(s, maps.get(s));
                    System.out.println(s + " = " + maps.get(s));

                    sb.append(s + " : " + maps.get(s) + ",");
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append("}");
            }
            XXXLog.d("event->" + event + ",values->" + sb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void startTask(String taskId, String taskType) {

    }

    @Override
    public void finishTask(String taskId) {
    }

    @Override
    public void failTask(String taskId) {
    }

    @Override
    public void startLevel(String level) {
    }

    @Override
    public void finishLevel(String level) {

    }

    @Override
    public void failLevel(String level) {

    }

    @Override
    public void pay(double money, int coin) {

    }

    @Override
    public void buy(String item, int number, double price) {
    }

    @Override
    public void use(String item, int number, double price) {
    }

    @Override
    public void bonus(String item, int number, double price, int trigger) {
    }

    @Override
    public void levelup(int level) {
    }

    @Override
    public void analyticsTrack(String eventName, JSONObject jsonObject) {
        // jsonObject must not be null, because toString is called for the log before the track.
        XXXLog.d("analyticsTrack->" + eventName + ",data->" + jsonObject.toString());
        GTAnalytics.track(eventName, jsonObject);
    }

    @Override
    public void call(String method, String eventName, JSONObject jsonObject) {
        // Only trackFirst and timeEvent are dispatched. timeEvent uses just the event name, so its
        // JSON is only logged, and other method names are ignored after logging.
        XXXLog.d("call->" + method + ",data->" + jsonObject.toString());
        try {
            if (method.equals("trackFirst")) {
                GTAnalytics.trackFirst(eventName, jsonObject);
            } else if (method.equals("timeEvent")) {
                GTAnalytics.timeEvent(eventName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
