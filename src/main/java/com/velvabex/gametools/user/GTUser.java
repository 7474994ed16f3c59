/*
 * Holds the signed-in player's identity in public static fields and registers the player with the
 * server. preregist adds the process's AES key and a timestamp to the caller's data and
 * RSA-encrypts it with the configured public key before posting it. On success it fills NewPlayer,
 * TAUserId, VelvabexToken, UserID and OpenID and saves any ticket. loginToVelvabex instead posts a
 * plain openid and fills only OpenID, NewPlayer and the user ID. Both reach the caller through
 * setUserID, and both answer a failed request with a retry dialog that repeats the same call.
 */
package com.velvabex.gametools.user;

import com.velvabex.gametools.bugly.BuglyHelper;
import com.velvabex.gametools.config.GTConfig;
import com.velvabex.gametools.extra.AntiAddiction;
import com.velvabex.gametools.extra.OperationCallback;
import com.velvabex.gametools.extra.VoidCallback;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.RSAEncryptor;
import com.velvabex.gametools.uitls.UIUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public and static, so the values persist for the whole process and any code may
 * read or overwrite them until the next registration.
 */
public final class GTUser {

    private static final String TAG = "GTUser";

    /**
     * @brief 是否是新用户
     */
    public static boolean NewPlayer = false;
    /**
     * @brief 启动渠道
     */
    public static String LaunchChannel = "";
    /**
     * @brief UserID
     */
    public static String UserID = "";
    /**
     * @brief VelvabexToken
     */
    public static String VelvabexToken = "";
    /**
     * @brief TAUserId
     */
    public static String TAUserId = "";
    /**
     * @brief OpenID
     */
    public static String OpenID = "";
    /**
     * @brief 玩家昵称
     */
    public static String NickName = "";
    /**
     * @brief 玩家头像
     */
    public static String Avatar = "";
    /**
     * @brief AESKey, regenerated each process start as 32 hex characters (a UUID with its 4
     * dashes removed). It reaches the server only inside the RSA-encrypted preregist payload.
     */
    public static String AESKEY = UUID.randomUUID().toString().replaceAll("-", "");

    /**
     * @brief 设置玩家ID
     * @param userId 玩家ID
     * @param callback 回调方法
     */
    public static void setUserID(String userId, VoidCallback callback) {
        UserID = userId;
        Logger.d(TAG, "UserId：" + UserID);
        BuglyHelper.setUserId(userId);
        BuglyHelper.setChannel(GTStorage.getStorage("INTERNAL_DISTRIBUTION_CHANNEL", ""));
        // The caller's callback is handed to the anti-addiction check, so it runs only if and when
        // that check invokes it. Both registration paths reach their own callback this way.
        AntiAddiction.checkPlayerID(callback);
    }

    /**
     * @brief 预注册
     * @param userdata 参数
     * @param callback 回调方法
     */
    public static void preregist(JSONObject userdata, OperationCallback callback) {
        Logger.d(TAG, "preregist to velvabex");
        try {
            // The caller's userdata is changed in place. Each retry puts both keys again, keeping
            // the same AESKEY but overwriting timestamp with the time of that attempt.
            userdata.put("aesSecretkey", AESKEY);
            userdata.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
        // Only the encrypted string carries the user data, including the AES key; the launch
        // channel travels beside it unencrypted.
        RSAEncryptor.encryptWithExecutor(userdata.toString(), GTConfig.GameParamsConfig.VelvabexRSAPublicKey, new RSAEncryptor.EncryptionCallback() {
            @Override
            public void onSuccess(String encryptedString) {
                JSONObject params = new JSONObject();
                try {
                    JSONObject launchOption = new JSONObject();
                    JSONObject query = new JSONObject();
                    query.put("krq_channel", LaunchChannel);
                    launchOption.put("query", query);
                    // launchOption is sent as a JSON string, not a nested object. For a channel
                    // "abc" the field is the string {"query":{"krq_channel":"abc"}}.
                    params.put("launchOption", launchOption.toString());
                    params.put("data", encryptedString);
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }

                HTTPUtils.httpPostWithAppid(HTTPUtils.getUrl("/default/userV3/register"), params, true, new HTTPUtils.HttpListener() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // the response carries the token and ticket, so only the code is logged
                            Logger.d(TAG, "登录结果:" + data.optInt("code"));
                            // A non-zero code hands the server's answer on, so its code reaches
                            // the caller; missing fields throw and report no code.
                            if (data.getInt("code") == 0) {
                                JSONObject resultData = data.getJSONObject("data");
                                // newUser, token, userId and openid are required, while taUserId
                                // and ticket are read only when present. A missing required field
                                // throws into the catch, which reports false with an empty object,
                                // but any fields already assigned, such as NewPlayer, keep their
                                // new values.
                                NewPlayer = resultData.getBoolean("newUser");
                                if (resultData.has("taUserId")) {
                                    TAUserId = resultData.getString("taUserId");
                                }
                                VelvabexToken = resultData.getString("token");
                                if (resultData.has("ticket")) {
                                    Logger.d(TAG, "Save Ticket");
                                    GTStorage.setStorage("VELVABEX_USER_TICKET", resultData.getString("ticket"));
                                }
                                UserID = String.valueOf(resultData.getLong("userId"));
                                // On success the callback gets only the inner data object; the
                                // non-zero-code path below passes the whole response instead.
                                OpenID = resultData.getString("openid");
                                String userId = "" + resultData.getLong("userId");
                                setUserID(userId, () -> {
                                    Logger.d(TAG, "preregist callback.");
                                    callback.onResult(true, resultData);
                                });
                            } else {
                                UIUtils.showToast("登录注册服务器失败");
                                callback.onResult(false, data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                            UIUtils.showToast("登录注册服务器失败");
                            callback.onResult(false, new JSONObject());
                        }
                    }

                    @Override
                    public void onFail(JSONObject data) {
                        Logger.d(TAG, data.toString());
                        // The retry ignores confirm and repeats preregist with the same userdata
                        // and callback. The callback is not called for the failed attempt and
                        // fires only once some retry completes.
                        UIUtils.showModal("提示", "连接注册服务器失败，请重试", "",
                                "点击重试", new UIUtils.ShowModalCallback() {
                                    @Override
                                    public void onResult(boolean confirm) {
                                        preregist(userdata, callback);
                                    }
                                });
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace(System.out);
                // An encryption error is retried the same way, and each retry encrypts again from
                // the start.
                UIUtils.showModal("提示", "注册参数异常(RSA)，请重试", "",
                        "点击重试", new UIUtils.ShowModalCallback() {
                            @Override
                            public void onResult(boolean confirm) {
                                preregist(userdata, callback);
                            }
                        });
            }
        });
    }

    /**
     * @brief 登录注册
     * @param openId 登录ID
     * @param callback 回调方法
     */
    public static void loginToVelvabex(String openId, OperationCallback callback) {
        Logger.d(TAG, "login to velvabex");
        // OpenID is assigned before the request, so it keeps this openid even if registration then
        // fails.
        OpenID = openId;
        JSONObject params = new JSONObject();
        try {
            JSONObject launchOption = new JSONObject();
            JSONObject query = new JSONObject();
            query.put("krq_channel", LaunchChannel);
            launchOption.put("query", query);
            params.put("launchOption", launchOption.toString());
            params.put("openid", openId);
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }

        HTTPUtils.httpPostWithAppid(HTTPUtils.getUrl("/default/user/register"), params, new HTTPUtils.HttpListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    Logger.d(TAG, "登录结果:" + data.toString());
                    // Unlike preregist, a non-zero code is thrown into the catch. The caller then
                    // gets false with an empty object rather than the server's response.
                    if (data.getInt("code") == 0) {
                        JSONObject resultData = data.getJSONObject("data");
                        // Only newUser and userId are read here. VelvabexToken and TAUserId are
                        // not updated, and no ticket is saved.
                        NewPlayer = resultData.getBoolean("newUser");
                        String userId = "" + resultData.getLong("userId");
                        setUserID(userId, () -> callback.onResult(true, resultData));
                    } else {
                        throw new Exception("注册/登录 失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    UIUtils.showToast("登录注册服务器失败");
                    callback.onResult(false, new JSONObject());
                }
            }

            @Override
            public void onFail(JSONObject data) {
                Logger.d(TAG, data.toString());
                // Each network failure shows the dialog again, and the tap repeats the call with
                // the same openId and callback, with no limit on attempts.
                UIUtils.showModal("提示", "连接注册服务器失败，请重试", "",
                        "点击重试", new UIUtils.ShowModalCallback() {
                            @Override
                            public void onResult(boolean confirm) {
                                loginToVelvabex(openId, callback);
                            }
                        });
            }
        });
    }
}
