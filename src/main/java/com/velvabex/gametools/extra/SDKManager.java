/*
 * Static registry that relays game events to every SDKAdapter in registration order and combines
 * their answers. Adapters add themselves when constructed and are never removed, so each one stays
 * for the life of the process.
 */
package com.velvabex.gametools.extra;

import android.app.Activity;

import com.velvabex.gametools.uitls.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {

    /**
     * Registration order sets both the call order and which value wins in getExtraInfo.
     */
    private static final List<SDKAdapter> ADAPTERS = new ArrayList<>();

    protected static void registAdapter(SDKAdapter adapter) {
        Logger.d("SDKM", "regist adapter: %s", adapter.getClass().getSimpleName());
        ADAPTERS.add(adapter);
    }

    public static void initSdks(Activity activity) {
        Logger.d("SDKM", "init sdks ...");
        for (SDKAdapter adapter : ADAPTERS) {
            adapter.init(activity);
        }
    }

    /**
     * Stops at the first adapter that intercepts, so later adapters' exitApplication is not
     * called; with no adapters it returns false.
     */
    public static boolean exitApplication() {
        for (SDKAdapter adapter : ADAPTERS) {
            if (adapter.exitApplication()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Merges every adapter's keys into one object; a key returned by two adapters keeps the later
     * adapter's value.
     */
    public static JSONObject getExtraInfo() {
        JSONObject info = new JSONObject();
        for (SDKAdapter adapter : ADAPTERS) {
            JSONObject object = adapter.getExtraInfo();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    info.put(key, object.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

    public static void reportGameRoleInfo(String roleData) {
        for (SDKAdapter adapter : ADAPTERS) {
            adapter.reportGameRoleInfo(roleData);
        }
    }

    /**
     * True only if every adapter agrees, and true when none is registered; unlike exitApplication,
     * it keeps asking the remaining adapters after one says no.
     */
    public static boolean needCheckAntiAddiction() {
        boolean need = true;
        for (SDKAdapter adapter : ADAPTERS) {
            if (!adapter.needCheckAntiAddiction()) {
                need = false;
            }
        }
        return need;
    }

    public static void onUserLogin() {
        Logger.d("SDKM", "on user login...");
        for (SDKAdapter adapter : ADAPTERS) {
            adapter.onUserLogin();
        }
    }

    public static void onUserLogout() {
        for (SDKAdapter adapter : ADAPTERS) {
            adapter.onUserLogout();
        }
    }
}
