/*
 * Abstract login provider driven by LoginManager: subclasses implement init and login and report
 * through Callback, and regist makes them selectable by storing them under a name in
 * LoginManager's registry.
 */
package com.velvabex.gametools.login;

import android.app.Activity;

/**
 * 登录接口适配器
 */
public abstract class LoginAdapter {

    public interface Callback {
        void onResult(boolean success, LoginResult result);
    }

    public static final String Code = "code";
    public static final String Message = "msg";

    public static final String UnionId = "unionid";
    public static final String OpenId = "openid";
    public static final String Nickname = "nickname";
    public static final String Avatar = "avatar";

    public abstract void init(Activity activity);

    public abstract void login(Callback callback);

    /**
     * Does nothing unless overridden; LoginManager.logout calls it on every registered adapter.
     */
    public void logout(){

    }

    public void regist(String name) {
        LoginManager.registAdapter(name, this);
    }
}
