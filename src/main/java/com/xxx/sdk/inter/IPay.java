/*
 * XXXPlatform calls pay on the main thread with params already holding the server order id.
 */
package com.xxx.sdk.inter;

import com.xxx.sdk.base.PayParams;

import java.util.ArrayList;

/**
 * 支付插件
 */
public interface IPay {
    boolean isSupportMethod(String methodName);

    void pay(PayParams data);

    void querySkus(ArrayList<String> ids);
}
