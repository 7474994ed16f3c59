/*
 * Passes named calls to the expand plugin XXXSDK has loaded. Every overload ends in the
 * three-argument call, which looks the plugin up each time and, if it is missing or reports the
 * name unsupported, only logs at debug level, so the listener then never hears back.
 */
package com.xxx.sdk.plugin;

import com.xxx.sdk.IExpandListener;
import com.xxx.sdk.XXXSDK;
import com.xxx.sdk.base.Constants;
import com.xxx.sdk.inter.IExpand;
import com.xxx.sdk.log.XXXLog;

import org.json.JSONObject;

/**
 * Named calls to the loaded expand plugin. Without data an empty JSON object is passed; without a
 * listener null.
 */
public class XXXExpand {
    private static XXXExpand instance;

    public static XXXExpand getInstance() {
        if (instance == null) {
            instance = new XXXExpand();
        }
        return instance;
    }

    public void call(String method) {
        call(method, new JSONObject(), null);
    }

    public void call(String method, JSONObject jsonObject) {
        call(method, jsonObject, null);
    }

    public void call(String method, JSONObject jsonObject, IExpandListener listener) {
        IExpand expand = (IExpand) XXXSDK.getInstance().getPlugin(Constants.PLUGIN_TYPE_EXPAND);
        if (expand == null || !expand.isSupportMethod(method)) {
            XXXLog.d("XXXSDK", "expand " + method + " is not supported by this channel");
            return;
        }
        expand.call(method, jsonObject, listener);
    }
}
