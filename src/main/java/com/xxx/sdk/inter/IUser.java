/*
 * User plugin XXXPlatform drives: most methods are called directly, while bind and unbind are
 * called only after isSupportMethod returns true.
 */
package com.xxx.sdk.inter;

import com.xxx.sdk.base.UserExtraData;

/**
 * 用户插件
 */
public interface IUser {
    boolean isSupportMethod(String methodName);

    void login();

    void loginCustom(String data);

    void switchLogin();

    boolean showAccountCenter();

    void logout();

    void submitExtraData(UserExtraData data);

    void exit();

    void realNameRegister();

    void queryAntiAddiction();

    void bind(String data);

    void unbind(String data);

    void postGiftCode(String data);
}
