/*
 * Callbacks reporting ad initialisation success, or failure with a message.
 */
package com.xxx.sdk;

/**
 * 广告初始化Listener
 */
public interface IAdInitListener {

    void onInitSuccess();

    void onInitFailed(String str);

}
