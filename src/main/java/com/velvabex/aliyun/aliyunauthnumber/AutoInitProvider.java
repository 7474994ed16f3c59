/*
 * onCreate logs, creates an AliyunAuthNumber and keeps no reference to it, then returns true; the
 * new object stays reachable only through the registration its constructor makes.
 */
package com.velvabex.aliyun.aliyunauthnumber;

import com.velvabex.gametools.uitls.Logger;

/**
 * Exists only so that the AliyunAuthNumber adapter is created (it registers itself) at process start.
 * The data methods are the gametools provider's inert ones.
 */
public class AutoInitProvider extends com.velvabex.gametools.AutoInitProvider {
    @Override
    public boolean onCreate() {
        Logger.d("AliyunAuthNumber", "init");
        new AliyunAuthNumber();
        return true;
    }
}
