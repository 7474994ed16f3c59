package com.xxx.sdk;

import com.xxx.sdk.verify.UToken;

/**
 * 平台回调相关API
 */

public interface IXXXSDKListener {

    /**
     * 接收到登录数据
     *
     * @param data
     */
    void onLoginResult(final String data);

    /**
     * 切换账号
     *
     * @param data
     */
    void onSwitchAccount(final String data);

    /**
     * 切换账号
     */
    void onSwitchAccount();

    /**
     * 注销
     */
    void onLogout();

    /**
     * 鉴权回调
     *
     * @param data
     */
    void onAuthResult(final UToken data);

    /**
     * 绑定账号的回调
     *
     * @param data
     */
    void onBindResult(final String data);

    /**
     * 解除绑定的回调
     *
     * @param data
     */
    void onUnbindResult(final String data);

    /**
     * 实名制回调
     *
     * @param data
     */
    void onRealNameResult(final String data);

    /**
     * 结果回调
     *
     * @param code
     * @param msg
     */
    void onResult(final int code, final String msg);
}
