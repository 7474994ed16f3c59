/*
 * Plugin for calls named at run time, with JSON input and a listener for the answer.
 */
package com.xxx.sdk.inter;

import com.xxx.sdk.IExpandListener;

import org.json.JSONObject;

/**
 * 扩展插件: named calls with JSON data
 */
public interface IExpand {
    boolean isSupportMethod(String methodName);

    void call(String methodName, JSONObject jsonObject, IExpandListener listener);
}
