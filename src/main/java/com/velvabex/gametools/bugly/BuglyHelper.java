package com.velvabex.gametools.bugly;

import android.app.Application;

import com.velvabex.gametools.GTCore;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

/**
 * Static pass-through to Bugly's CrashReport. The init call is expected to run before the setters
 * below.
 */
public class BuglyHelper {
    /**
     * @param context: Application Context.
     * @param appId: BUGLY_APPID.
     * @param isDebug: true for debug, false for release.
     */
    public static void init(Application context, String appId, boolean isDebug) {
        CrashReport.initCrashReport(context, appId, isDebug);
    }

    public static void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }

    public static void setGameVersion(String version) {
        // The version and channel setters use the game activity as their context, so GTCore must
        // already hold one.
        CrashReport.setAppVersion(GTCore.getInstance().getGameActivity(), version);
    }

    public static void setChannel(String channelId) {
        CrashReport.setAppChannel(GTCore.getInstance().getGameActivity(), channelId);
    }

    public static void postException(int type, String errName, String errMsg, String stackTrace) {
        // With no extra info, a null map is passed to postException.
        postException(type, errName, errMsg, stackTrace, null);
    }

    /**
     * Post crash manually.
     *
     * @param type: 自己定义的错误类型
     * @param errName: 错误名称
     * @param errMsg: 错误信息
     * @param stackTrace: 调用栈
     * @param extraInfo: 附加到这个错误下的额外信息
     */
    public static void postException(int type, String errName, String errMsg, String stackTrace, Map<String, String> extraInfo) {
        CrashReport.postException(type, errName, errMsg, stackTrace, extraInfo);
    }
}
