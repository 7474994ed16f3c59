/*
 * Sets up the Aliyun phone-number auth SDK with the key from the game config and stores itself in
 * the static Instance. It then checks whether one-tap login works on this device. Only a
 * successful check registers the PhoneNumber login adapter and preloads the login page.
 */
package com.velvabex.aliyun.aliyunauthnumber;

import android.app.Activity;

import com.velvabex.gametools.config.GTConfig;
import com.velvabex.gametools.extra.SDKAdapter;
import com.velvabex.gametools.uitls.Logger;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;

public class AliyunAuthNumber extends SDKAdapter {
  private static final String TAG = "阿里云号码认证";
  
  /**
   * Set in init and read by AliyunPhoneNumberLoginAdapter, so init must run before any login.
   */
  protected static AliyunAuthNumber Instance;
  
  protected PhoneNumberAuthHelper authHelper;
  
  @Override
  public void init(final Activity activity) {
    Instance = this;
    Logger.d(TAG, "Version:%s", PhoneNumberAuthHelper.getVersion());
    // Both callbacks of this listener are empty; the result of the environment check reaches the
    // listener installed by setAuthListener below.
    this.authHelper = PhoneNumberAuthHelper.getInstance(activity, new TokenResultListener() {
          @Override
          public void onTokenFailed(String result) {}
          
          @Override
          public void onTokenSuccess(String result) {}
        });
    this.authHelper.setAuthSDKInfo(GTConfig.GameParamsConfig.getStringForKey("AliyunAuthNumberKey"));
    this.authHelper.setAuthListener(new TokenResultListener() {
          @Override
          public void onTokenFailed(String result) {
            Logger.d(TAG, "Check ENV available fail: %s", result);
          }
          
          @Override
          public void onTokenSuccess(String result) {
            Logger.d(TAG, "Check ENV available success: %s", result);
            // The adapter is registered inside the success callback, so the login option exists
            // only where the check passed.
            new AliyunPhoneNumberLoginAdapter().regist("PhoneNumber");
            AliyunAuthNumber.this.authHelper.accelerateLoginPage(3000, new PreLoginResultListener() {
                  @Override
                  public void onTokenFailed(String vendor, String error) {
                    Logger.d(TAG, "加速一键登录界面 失败: %s", vendor);
                  }
                  
                  @Override
                  public void onTokenSuccess(String vendor) {
                    Logger.d(TAG, "加速一键登录界面 成功: %s", vendor);
                  }
                });
          }
        });
    // The check is asynchronous; its result arrives in the auth listener set just above.
    this.authHelper.checkEnvAvailable(1);
  }
}
