/*
 * Runs one-tap phone-number login on the shared helper in AliyunAuthNumber.Instance, so that
 * class's init must run first. login replaces the helper's listener, styles the auth page and asks
 * for a login token. A token is posted to the backend GetMobile endpoint. The backend's ticket, or
 * its msg and code, go back through the callback.
 */
package com.velvabex.aliyun.aliyunauthnumber;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;

import com.google.gson.JsonObject;
import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.login.LoginAdapter;
import com.velvabex.gametools.login.LoginResult;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.Utils;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.TokenResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunPhoneNumberLoginAdapter extends LoginAdapter {
  private static final String TAG = "阿里云号码一键登录";
  
  /**
   * Nothing to set up here, since all SDK state lives on AliyunAuthNumber.Instance.
   */
  @Override
  public void init(Activity activity) {}
  
  @Override
  public void login(final LoginAdapter.Callback callback) {
    Logger.d(TAG, "手机号一键登录...");
    Activity activity = GTCore.getInstance().getGameActivity();
    // This replaces the environment-check listener from init. Each login call installs a fresh
    // listener bound to its own callback, so only the latest caller is notified.
    AliyunAuthNumber.Instance.authHelper.setAuthListener(new TokenResultListener() {
          @Override
          public void onTokenFailed(String result) {
            Logger.d(TAG, "Get Login Token fail: %s", result);
            // The auth page is closed before failure is reported, so the user returns to the game.
            AliyunAuthNumber.Instance.authHelper.quitLoginPage();
            LoginResult loginResult = new LoginResult();
            loginResult.msg = "获取登录Token失败";
            callback.onResult(false, loginResult);
          }
          
          @Override
          public void onTokenSuccess(String result) {
            Logger.d(TAG, "Get Login Token success: %s", result);
            JsonObject jsonObject = Utils.gson().fromJson(result, JsonObject.class);
            // A result without "token" falls through: no callback fires and the page is not closed
            // here.
            if (jsonObject.has("token")) {
              String token = jsonObject.get("token").getAsString();
              Logger.d(TAG, "Token:%s", token);
              JSONObject params = new JSONObject();
              try {
                params.put("accessToken", token);
              } catch (JSONException e) {
                e.printStackTrace(System.out);
              } 
              // The request completes asynchronously. quitLoginPage below runs as soon as the
              // request starts, not when the response arrives.
              HTTPUtils.httpPostWithAppid(HTTPUtils.getUrl("/default/dypns/GetMobile"), params, new HTTPUtils.HttpListener() {
                    @Override
                    public void onFail(JSONObject response) {
                      Logger.d(TAG, "GetMobile:%s", response.toString());
                      LoginResult loginResult = new LoginResult();
                      loginResult.msg = "请求失败";
                      callback.onResult(false, loginResult);
                    }
                    
                    @Override
                    public void onSuccess(JSONObject response) {
                      Logger.d(TAG, "GetMobile:%s", response.toString());
                      try {
                        // Code 0 yields a ticket. Any other code passes the backend's msg and the
                        // code, turned into a string, e.g. 1001 becomes "1001".
                        if (response.getInt("code") == 0) {
                          LoginResult loginResult = new LoginResult();
                          loginResult.ticket = response.getString("ticket");
                          callback.onResult(true, loginResult);
                        } else {
                          LoginResult loginResult = new LoginResult();
                          loginResult.msg = response.getString("msg");
                          loginResult.code = "" + response.getInt("code");
                          callback.onResult(false, loginResult);
                        } 
                      } catch (JSONException e) {
                        e.printStackTrace(System.out);
                      } 
                    }
                  });
              AliyunAuthNumber.Instance.authHelper.quitLoginPage();
            } 
          }
        });
    // The UI config is applied before getLoginToken so the page opens with it. The privacy
    // checkbox is shown and starts in the false state, and the page is locked to portrait.
    AliyunAuthNumber.Instance.authHelper.setAuthUIConfig(new AuthUIConfig.Builder().setAppPrivacyOne("《用户协议》", "https://docs.example/EXTRAFILE/yhxy.html").setAppPrivacyTwo("《隐私政策》", "https://docs.example/EXTRAFILE/privacy.html").setPrivacyConectTexts(new String[] { "、", "和" }).setAppPrivacyColor(Color.GRAY, Color.parseColor("#002E00")).setPrivacyState(false).setCheckboxHidden(false).setStatusBarColor(Color.TRANSPARENT).setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN).setLightColor(true).setAuthPageActIn("in_activity", "out_activity").setAuthPageActOut("in_activity", "out_activity").setProtocolShakePath("protocol_shake").setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》").setLogoImgPath("mytel_app_launcher").setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).create());
    // Opens the auth page; the token result arrives in the listener installed above.
    AliyunAuthNumber.Instance.authHelper.getLoginToken(activity, 3000);
  }
}
