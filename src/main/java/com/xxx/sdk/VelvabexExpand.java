/*
 * Takes a method name, a JSON payload and an optional listener. Queries answer through the
 * listener, while property calls hand the payload directly to GTAnalytics. Only
 * queryAvailableMethod and launchChannel ever call the listener, and only with onSuccess; other
 * branches and caught exceptions return without a reply.
 */
package com.xxx.sdk;

import android.app.Activity;

import com.velvabex.gametools.analytics.DynamicPropertiesHandler;
import com.velvabex.gametools.analytics.GTAnalytics;
import com.velvabex.gametools.login.LoginManager;
import com.velvabex.gametools.unity.UnityProxy;
import com.velvabex.gametools.user.GTUser;
import com.xxx.sdk.inter.IExpand;
import com.xxx.sdk.log.XXXLog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dispatches named extension calls to the velvabex tools. Every name is reported as supported, and
 * unknown names are only logged.
 */
public class VelvabexExpand implements IExpand {

    public VelvabexExpand(Activity context) {

    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

    @Override
    public void call(String methodName, JSONObject jsonObject, IExpandListener iExtendApiListener) {
        // The payload must not be null even for branches that ignore it, since this log line sits
        // outside the try block.
        XXXLog.d("call->" + methodName + ",data->" + jsonObject.toString());
        try {
            if (methodName.equals("queryAvailableMethod")) {
                // For methods {"a", "b"} the listener receives the text ["a","b"], in the array's
                // order.
                String[] methods = LoginManager.queryAvailableMethod();
                XXXLog.d(Arrays.toString(methods));
                JSONArray jsonList = new JSONArray();

                for (String method : methods) {
                    jsonList.put(method);
                }
                if (iExtendApiListener != null) {
                    iExtendApiListener.onSuccess(jsonList.toString());
                }

            } else if (methodName.equals("launchChannel")) {
                if (iExtendApiListener != null) {
                    // GTUser.LaunchChannel is passed as it stands at the time of this call.
                    iExtendApiListener.onSuccess(GTUser.LaunchChannel);
                }

            } else if (methodName.equals("showCADPATip")) {
                UnityProxy.showCADPATip();

                // 设置全局属性
            } else if (methodName.equals("setDefaultProperties")) {
                // This branch and the user property branches below pass the caller's object
                // unchanged.
                GTAnalytics.setDefaultProperties(jsonObject);

                // 设置全局属性变化监听（动态全局属性）
            } else if (methodName.equals("setDynamicProperties")) {
                // The handler returns the same captured JSONObject on every query, so later
                // changes to that object show in later answers.
                GTAnalytics.setDynamicProperties(new DynamicPropertiesHandler() {
                    @Override
                    public JSONObject getDynamicSuperProperties() {
                        return jsonObject;
                    }
                });

            } else if (methodName.equals("setUserProperties")) {
                // 设置用户属性
                GTAnalytics.setUserProperties(jsonObject);

            } else if (methodName.equals("setUserFirstProperties")) {
                // 设置首次设置用户属性
                GTAnalytics.setUserFirstProperties(jsonObject);

            } else if (methodName.equals("appendUserProperties")) {
                // 设置用户追加属性
                GTAnalytics.appendUserProperties(jsonObject);

            } else if (methodName.equals("uniqAppendUserProperties")) {
                // 设置用户去重追加属性
                GTAnalytics.uniqAppendUserProperties(jsonObject);
            } else
                XXXLog.e("XXXSDK", "method->" + methodName + " not find");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
