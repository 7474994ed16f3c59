/*
 * Base class for per-SDK hooks whose default methods do nothing or allow everything; SDKManager
 * calls each hook on every registered adapter and combines the results.
 */
package com.velvabex.gametools.extra;

import android.app.Activity;

import org.json.JSONObject;

/**
 * SDK适配器
 */
public abstract class SDKAdapter {

    /**
     * Constructing any subclass registers it with SDKManager before the subclass constructor body
     * runs, so adapters need no separate registration call.
     */
    public SDKAdapter() {
        SDKManager.registAdapter(this);
    }

    /**
     * SDK初始化
     */
    public abstract void init(Activity activity);

    /**
     * 获取额外信息
     */
    public JSONObject getExtraInfo() {
        return new JSONObject();
    }

    /**
     * 退出游戏
     *
     * @return 是否要拦截后面的退出逻辑
     */
    public boolean exitApplication() {
        return false;
    }

    /**
     * 是否需要防沉迷系统
     */
    public boolean needCheckAntiAddiction() {
        return true;
    }

    /**
     * 上传角色信息
     *
     * @param roleData 角色信息
     */
    public void reportGameRoleInfo(String roleData) {

    }

    /**
     * 当用户登录完成以后
     */
    public void onUserLogin() {

    }

    /**
     * 当用户登出
     */
    public void onUserLogout() {

    }
}
