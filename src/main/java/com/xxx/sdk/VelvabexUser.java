/*
 * Building this adapter is what runs VelvabexSDK.initSDK with XXXSDK's params. After that, each
 * user call goes straight to the matching VelvabexSDK method.
 */
package com.xxx.sdk;

import android.app.Activity;

import com.xxx.sdk.base.UserExtraData;
import com.xxx.sdk.inter.IUser;
import com.xxx.sdk.utils.Arrays;

/**
 * User adapter where every call delegates to the VelvabexSDK singleton.
 */
public class VelvabexUser implements IUser {

    private String supportedMethods[] = {"login",
            "switchLogin",
            "submitExtraData",
            "showAccountCenter",
            "logout"
            , "realNameRegister"
            , "queryAntiAddiction"
            , "exit"
    };


    public VelvabexUser(Activity context) {
        // Each new instance runs initSDK again, re-reading the params and calling
        // setActivityCallback again.
        VelvabexSDK.getInstance().initSDK(XXXSDK.getInstance().getSDKParams());
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Membership in the eight names above decides the answer. Names outside it, such as
        // loginCustom or bind, report false even though the methods exist.
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void bind(String data) {
    }

    @Override
    public void unbind(String data) {
    }

    @Override
    public void postGiftCode(String data) {

    }


    @Override
    public void login() {
        VelvabexSDK.getInstance().login();

    }

    @Override
    public void loginCustom(String data) {
        VelvabexSDK.getInstance().loginCustom(data);
    }

    @Override
    public void switchLogin() {
        VelvabexSDK.getInstance().switchLogin();
    }

    @Override
    public boolean showAccountCenter() {
        VelvabexSDK.getInstance().showUserCenter();
        // Always reports false, after asking VelvabexSDK to show the user center.
        return false;
    }

    @Override
    public void logout() {
        VelvabexSDK.getInstance().logout();
    }



    @Override
    public void submitExtraData(UserExtraData edata) {
        VelvabexSDK.getInstance().submitGameData(edata);
    }
    @Override
    public void exit() {
        VelvabexSDK.getInstance().exit();
    }


    @Override
    public void realNameRegister() {

        VelvabexSDK.getInstance().realNameRegister();
    }

    @Override
    public void queryAntiAddiction() {
        // The answer arrives through XXXSDK.onRealName, not a return value.
        VelvabexSDK.getInstance().queryAntiAddiction();
    }

}
