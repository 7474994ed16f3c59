/*
 * Runs WeChat QR-code login through the OpenSDK's different-device OAuth. login first asks a
 * backend to sign a fresh nonce and timestamp, then starts auth with them; the SDK returns QR
 * image bytes, a scanned notice and finally an auth code. The QR is shown in a dialog whose
 * dismissal always stops the SDK session and clears qrcodeDialog. On success, code2openid trades
 * the code for openid, unionid and tokens, stores them in GTStorage, then fills a LoginResult from
 * WeChatHelper.getUserInfo. Each failure reports false with a message and code, and logout removes
 * the stored WeChat keys.
 */
package com.velvabex.wechathelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.login.LoginAdapter;
import com.velvabex.gametools.login.LoginResult;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.UIUtils;
import com.velvabex.gametools.uitls.Utils;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatScanCodeLoginAdapter extends LoginAdapter {

    private static final String TAG = "微信扫码登录";

    /**
     * Keeps the callback from login so later stages (code2openid and the close button) can report
     * to it; it is set to null after they report.
     */
    private Callback loginCallback;
    /**
     * The visible QR dialog, or null before the QR arrives and after dismissal; OAuth callbacks
     * check it for null before touching it.
     */
    private Dialog qrcodeDialog;

    /**
     * Nothing to prepare; all state is created per login call.
     */
    @Override
    public void init(Activity activity) {

    }

    @Override
    public void login(Callback callback) {

        // Saved because code2openid and the dialog's close button report results without access to
        // this parameter.
        loginCallback = callback;

        // The same nonce and timestamp that the server signs are passed unchanged to auth below,
        // so the signature matches the values sent to WeChat.
        String nonceStr = UUID.randomUUID().toString();
        String timestamp = System.currentTimeMillis() + "";

        JSONObject data = new JSONObject();
        try {
            data.put("noncestr", nonceStr);
            data.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }

        // 获取签名
        HTTPUtils.httpPostWithAppid("https://api.example/default/wx/getQRSignature", data, new HTTPUtils.HttpListener() {
            @Override
            public void onSuccess(JSONObject data) {

                Logger.d(TAG, "sign: %s", data.toString());
                try {

                    // A response without "signature" throws here and is reported as code -2
                    // ("签名失败").
                    String sign = data.getString("signature");

                    Logger.d(TAG, "start auth ...");
                    // Drops listeners left from an earlier attempt so they don't receive this
                    // session's events.
                    DiffDevOAuthFactory.getDiffDevOAuth().removeAllListeners();
                    // The snsapi_userinfo scope asks for profile access, which the later user-info
                    // lookup relies on.
                    DiffDevOAuthFactory.getDiffDevOAuth().auth(WeChatHelper.APPID, "snsapi_userinfo", nonceStr, timestamp, sign, new OAuthListener() {
                        @Override
                        public void onAuthGotQrcode(String status, byte[] bytes) {
                            Logger.d(TAG, "got qrcode data");

                            try {
                                // The QR bytes are written to a cache file because showQRCode
                                // decodes from a path; it deletes the file once decoded.
                                File tempFile = File.createTempFile("iap-details-tmp-", ".png", GTCore.getInstance().getGameActivity().getCacheDir());
                                try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                                    outputStream.write(bytes);
                                }
                                tempFile.deleteOnExit();

                                showQRCode(tempFile.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace(System.out);
                                // Code -100 when the QR bytes can't be written to the cache file;
                                // no dialog has been created at this point.
                                LoginResult result = new LoginResult();
                                result.msg = "二维码加载失败";
                                result.code = "-100";
                                callback.onResult(false, result);
                            }

                        }

                        @Override
                        public void onQrcodeScanned() {
                            // Posted to the UI thread because it changes a view.
                            GTCore.getInstance().getGameActivity().runOnUiThread(() -> {
                                if (qrcodeDialog != null) {
                                    // Reveals the tip that showQRCode hides at creation, telling
                                    // the user the code was scanned.
                                    qrcodeDialog.findViewById(R.id.scanned_tip).setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onAuthFinish(OAuthErrCode errCode, String authCode) {
                            // Cancel reports 取消登陆 and OK starts the code exchange; any other SDK
                            // code reports 登陆失败. Both failures carry the SDK's numeric code.
                            switch (errCode) {
                                case WechatAuth_Err_Cancel:
                                    if (qrcodeDialog != null) {
                                        // Dismissing runs the dismiss listener, which clears
                                        // qrcodeDialog and stops the SDK auth.
                                        qrcodeDialog.dismiss();
                                    }
                                    UIUtils.showToast("取消登录", 1500);
                                    UIUtils.hideLoading();
                                    LoginResult result = new LoginResult();
                                    result.msg = "取消登陆";
                                    result.code = String.valueOf(errCode.getCode());
                                    callback.onResult(false, result);
                                    break;

                                case WechatAuth_Err_OK:
                                    Logger.d(TAG, "微信Code:%s", authCode);
                                    // 获取到了Code
                                    code2openid(authCode);
                                    if (qrcodeDialog != null) {
                                        qrcodeDialog.dismiss();
                                    }
                                    break;


                                default:

                                    if (qrcodeDialog != null) {
                                        qrcodeDialog.dismiss();
                                    }
                                    UIUtils.showToast("登陆失败", 1500);
                                    UIUtils.hideLoading();
                                    LoginResult result2 = new LoginResult();
                                    result2.msg = "登陆失败";
                                    result2.code = String.valueOf(errCode.getCode());
                                    callback.onResult(false, result2);
                                    break;
                            }
                        }

                    });

                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                    LoginResult result = new LoginResult();
                    // Code -2 marks a signature response that could not be read.
                    result.msg = "签名失败";
                    result.code = "-2";
                    callback.onResult(false, result);
                }

            }

            @Override
            public void onFail(JSONObject errorResp) {
                // Code -1 marks a failed signature request; the OAuth session is never started.
                LoginResult result = new LoginResult();
                result.msg = "请求失败";
                result.code = "-1";
                callback.onResult(false, result);
            }
        });


    }

    /**
     * Builds the QR dialog on the main activity's UI thread, loads the image from filePath and
     * wires dismissal and the close button.
     */
    private void showQRCode(String filePath) {

        Logger.d(TAG, "显示二维码");
        Activity activity = GTCore.getInstance().getMainActivityManager().getMainActivity();

        activity.runOnUiThread(() -> {
            qrcodeDialog = new Dialog(activity, com.velvabex.gametools.R.style.custom_dialog);
            qrcodeDialog.setContentView(R.layout.dialog_show_qrcode);
            // Back and outside taps can't close it, so it closes only through btn_close or the
            // dismiss calls in onAuthFinish.
            qrcodeDialog.setCancelable(false);
            qrcodeDialog.setCanceledOnTouchOutside(false);
            qrcodeDialog.show();
            // Set after show(), but it still runs on each later dismissal and ends the SDK session
            // so no stale listener remains.
            qrcodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Logger.d(TAG, "关闭二维码");
                    qrcodeDialog = null;
                    DiffDevOAuthFactory.getDiffDevOAuth().removeAllListeners();
                    DiffDevOAuthFactory.getDiffDevOAuth().stopAuth();
                }
            });
            // Stays hidden until onQrcodeScanned makes it visible.
            qrcodeDialog.findViewById(R.id.scanned_tip).setVisibility(View.INVISIBLE);
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            // The bitmap is already decoded into memory, so the file is no longer needed.
            new File(filePath).delete();
            ((ImageView) qrcodeDialog.findViewById(R.id.qrcode_preview)).setImageBitmap(bitmap);

            // The user's own close: dismissing stops auth, then the result is reported as
            // cancelled with code -101.
            qrcodeDialog.findViewById(R.id.btn_close).setOnClickListener(view -> {
                Logger.d(TAG, "关闭二维码");
                qrcodeDialog.dismiss();
                LoginResult result = new LoginResult();
                result.msg = "取消登陆";
                result.code = "-101";
                loginCallback.onResult(false, result);
                loginCallback = null;
            });

        });

    }

    /**
     * Exchanges the WeChat auth code through the backend, stores the returned identity and tokens,
     * then fetches the profile. Every branch reports to loginCallback, clears it and hides the
     * loading shown at the start.
     */
    private void code2openid(String code) {

        // Shown here and hidden in each success and failure branch below.
        UIUtils.showLoading("");
        HTTPUtils.httpGetWithAppid("/default/login/authorize?code=" + code, new HTTPUtils.HttpListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    Logger.d(TAG, "code2openid: response received");
                    // If any of the four required fields is missing, this throws before anything
                    // is stored, and the catch reports 获取OpenId失败.
                    String openid = data.getString("openid");
                    String unionID = data.getString("unionid");
                    String accessToken = data.getString("access_token");
                    String refreshToken = data.getString("refresh_token");
                    // ticket is optional; when it is absent, any ticket stored by an earlier login
                    // is left in place.
                    if (data.has("ticket")) {
                        GTStorage.setStorage("VELVABEX_USER_TICKET", data.getString("ticket"));
                    }
                    GTStorage.setStorage("StorageKeyWeChatOpenId", openid);
                    GTStorage.setStorage("StorageKeyWeChatUnionId", unionID);
                    GTStorage.setStorage("StorageKeyWeChatAccessToken", accessToken);
                    GTStorage.setStorage("StorageKeyWeChatRefreshToken", refreshToken);
                    // Profile fields come from the helper's JSON; the reported success combines
                    // the helper's flag with whether parsing worked.
                    WeChatHelper.getUserInfo(new Utils.JSONCallback() {
                        @Override
                        public void onResult(boolean success, JSONObject data) {

                            LoginResult result = new LoginResult();
                            // Lets the finally block report failure when a field is missing. For
                            // example, success true with no "nickname" is reported as
                            // onResult(false, result) with msg 获取用户信息失败.
                            boolean parseFailed = false;
                            try {
                                result.openid = data.getString("openid");
                                result.unionid = data.getString("unionid");
                                result.nickname = data.getString("nickname");
                                result.avatar = data.getString("headimgurl");
                                // Read back from storage rather than from this response, so a
                                // ticket kept from an earlier login is used when none came now;
                                // the value is "" if none was ever stored.
                                result.ticket = GTStorage.getStorage("VELVABEX_USER_TICKET", "");

                            } catch (JSONException e) {
                                e.printStackTrace(System.out);
                                Logger.d(TAG, "获取用户信息失败：%s", data.toString());
                                result.msg = "获取用户信息失败";
                                parseFailed = true;
                            } finally {
                                // 用户信息解析失败时按登录失败回调
                                loginCallback.onResult(success && !parseFailed, result);
                                loginCallback = null;
                                UIUtils.hideLoading();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace(System.out);

                    Logger.d(TAG, "Code2OpenId失败:%s", Utils.toJson(data));

                    LoginResult result = new LoginResult();
                    try {
                        // Adds the server's errcode to the message when the error body has one;
                        // otherwise the plain message is used.
                        result.msg = String.format(Locale.CHINA, "获取OpenId失败(%s)", data.getString("errcode"));
                    } catch (JSONException e1) {
                        e1.printStackTrace(System.out);
                        result.msg = "获取OpenId失败";
                    }
                    loginCallback.onResult(false, result);
                    loginCallback = null;
                    UIUtils.hideLoading();
                }
            }

            @Override
            public void onFail(JSONObject errorResp) {
                LoginResult result = new LoginResult();
                // Same -1 code as a failed signature request, so callers can't tell the two
                // network failures apart by code.
                result.code = "-1";
                result.msg = "请求失败";
                loginCallback.onResult(false, result);
                loginCallback = null;
                UIUtils.hideLoading();
            }
        });

    }

    @Override
    public void logout() {
        // Clears the stored WeChat identity keys. VELVABEX_USER_TICKET is not removed here.
        GTStorage.remove("StorageKeyWeChatOpenId");
        GTStorage.remove("StorageKeyWeChatUnionId");
        GTStorage.remove("StorageKeyWeChatAccessToken");
        GTStorage.remove("StorageKeyWeChatRefreshToken");
    }

}
