/*
 * Bridges a Unity game and the XXX platform SDK inside the game's main activity. Public static
 * methods take plain strings and numbers, parse JSON where needed and forward calls to the SDK
 * singletons (XXXPlatform, XXXAd, XXXAnalytics, XXXExpand, XXXShare). Results come back
 * asynchronously through listeners. These post to the Unity object GameMain's BridgeReceive method
 * as a numeric message id, the separator Π, and an optional payload joined with &. Static state
 * (inst, the init flag, the last back-press time) is shared between those entry points and the
 * callbacks; onCreate must run first, since it sets inst and registers the SDK listener.
 */
package com.unity3d.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xxx.sdk.IAdInitListener;
import com.xxx.sdk.IAdListener;
import com.xxx.sdk.IExpandListener;
import com.xxx.sdk.IRewardVideoAdListener;
import com.xxx.sdk.XXXSDK;
import com.xxx.sdk.base.PayParams;
import com.xxx.sdk.base.UserExtraData;
import com.xxx.sdk.log.XXXLog;
import com.xxx.sdk.platform.XXXExitListener;
import com.xxx.sdk.platform.XXXInitListener;
import com.xxx.sdk.platform.XXXPlatform;
import com.xxx.sdk.plugin.XXXAd;
import com.xxx.sdk.plugin.XXXAnalytics;
import com.xxx.sdk.plugin.XXXExpand;
import com.xxx.sdk.plugin.XXXShare;
import com.xxx.sdk.utils.SDKTools;
import com.xxx.sdk.verify.UToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends UnityPlayerActivity {
    public static final String TAG  = "GameActivity";
    /**
     * Set in onCreate before anything else; the static login, pay, SKU query, reward callback and
     * exit methods pass or use it as the Activity, so they depend on onCreate having run.
     */
    public static GameActivity inst = null;
    /**
     * Becomes true only when the init callback reports code 1 and is never reset in this class;
     * InRegister and getIsInit read it.
     */
    private static boolean bInitXXXSdkSuccess = false;
    /**
     * Time in milliseconds of the last exit request that showed the toast; starting at 0 makes the
     * first request always land in the toast branch.
     */
    private static long lastBackPressTime = 0;

    /**
     * Passes the whole JSON text to analyticsTrack as one object; if it does not parse, the event
     * is dropped and only an error is logged.
     */
    public static void AnalyticsTrack(String eventName, String eventProperties) {
        try {
            JSONObject jsonObject = new JSONObject(eventProperties);
            XXXAnalytics.getInstance().analyticsTrack(eventName, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "AnalyticsTrack失败，" + eventName);
        }
    }

    /**
     * Parses the JSON and forwards it through the generic expand call named appendUserProperties;
     * unparsable input is logged and not sent. The Set*Properties and UniqAppendUserProperties
     * methods below follow the same pattern with their own call names.
     */
    public static void AppendUserProperties(String extras_json) {
        try {
            JSONObject jsonObject = new JSONObject(extras_json);
            XXXExpand.getInstance().call("appendUserProperties", jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "AppendUserProperties失败");
        }
    }

    /**
     * Looks up a string SDK parameter by the key the caller passes and returns it unchanged.
     */
    public static String GetGGADID(String param) {
        return XXXSDK.getInstance().getSDKParams().getString(param);
    }

    /**
     * Lets the game poll init state, since a successful init callback sends nothing: replies 1Π1
     * if init has succeeded so far, otherwise 1Π2, the same reply a failed init pushes.
     */
    public static void InRegister() {
        if (bInitXXXSdkSuccess) {
            UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "1" + "Π" + "1");
        } else {
            UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "1" + "Π" + "2");
        }
    }

    /**
     * Forwards directly to the share plugin; no result is reported back to the game.
     */
    public static void LaunchReviewFlow() {
        XXXShare.getInstance().launchReviewFlow();
    }

    /**
     * Copies the top-level keys of the JSON into a map before logging; values keep the types
     * org.json gives them, so nested objects stay JSONObject or JSONArray. For example
     * {"level":3,"mode":"hard"} becomes level=3, mode=hard. A null or empty string logs the event
     * with an empty map, while malformed JSON drops the event.
     */
    public static void LogEvent(String eventName, String eventParams) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(eventParams)) {
                JSONObject eventParm = new JSONObject(eventParams);
                Iterator<String> keyIterator = eventParm.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    params.put(key, eventParm.get(key));
                }
            }
            XXXAnalytics.getInstance().logEvent(eventName, params);
        } catch (JSONException e) {
            Log.e(TAG, "LogEvent失败：" + eventName);
        }
    }

    /**
     * Same JSON-to-map conversion as LogEvent, handed to logFirstEvent instead.
     */
    public static void LogFirstEvent_GA(String eventName, String eventParams) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(eventParams)) {
                JSONObject eventParm = new JSONObject(eventParams);
                Iterator<String> keyIterator = eventParm.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    params.put(key, eventParm.get(key));
                }
            }
            XXXAnalytics.getInstance().logFirstEvent(eventName, params);
        } catch (JSONException e) {
            Log.e(TAG, "LogFirstEvent_GA失败");
        }
    }

    /**
     * Only logs the channel names the SDK returns as a JSON array; nothing is sent to the game and
     * a failure callback is ignored.
     */
    public static void QueryAvailableMethod() {
        JSONObject jsonObject = new JSONObject();
        XXXExpand.getInstance().call("queryAvailableMethod", jsonObject, new IExpandListener() {
            @Override
            public void onSuccess(String data) {
                XXXLog.d(data);
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        XXXLog.d("channel->" + jsonArray.getString(i));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "QueryAvailableMethod失败");
                }
            }

            @Override
            public void onFailed(String s) {
            }
        });
    }

    /**
     * Splits the product ids on &, so "gem1&gem2" becomes [gem1, gem2]. Nothing is returned here;
     * product data that later reaches the pay listener under code 38 or 39 is relayed as message
     * 11.
     */
    public static void QuerySkus(String prid_list) {
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(prid_list.split("&")));
        XXXPlatform.getInstance().querySkus(inst, arrayList);
    }

    /**
     * Reports ad init to the game as message 9: 9Πtrue on success, or 9Πfalse&<reason> on failure
     * with the SDK's text appended.
     */
    public static void RewardedVideoInit() {
        Log.e(TAG, "RewardedVideoInit. RewardedVideoInit:");
        XXXAd.getInstance().init(new IAdInitListener() {
            @Override
            public void onInitSuccess() {
                UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "9" + "Π" + "true");
            }

            @Override
            public void onInitFailed(String s) {
                UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "9" + "Π" + "false" + "&" + s);
            }
        });
    }

    public static void SetDefaultProperties(String extras_json) {
        try {
            JSONObject jsonObject = new JSONObject(extras_json);
            XXXExpand.getInstance().call("setDefaultProperties", jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "SetDefaultProperties失败");
        }
    }

    public static void SetDynamicProperties(String extras_json) {
        try {
            JSONObject jsonObject = new JSONObject(extras_json);
            XXXExpand.getInstance().call("setDynamicProperties", jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "SetDynamicProperties失败");
        }
    }

    public static void SetUserFirstProperties(String extras_json) {
        try {
            JSONObject jsonObject = new JSONObject(extras_json);
            XXXExpand.getInstance().call("setUserFirstProperties", jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "SetUserFirstProperties失败");
        }
    }

    public static void SetUserProperties(String extras_json) {
        try {
            JSONObject jsonObject = new JSONObject(extras_json);
            XXXExpand.getInstance().call("setUserProperties", jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "SetUserProperties失败");
        }
    }

    public static void ShowCADPATip() {
        XXXExpand.getInstance().call("showCADPATip");
    }

    /**
     * Same JSON-to-map conversion as LogEvent, handed to timeEvent.
     */
    public static void TimeEvent_GA(String eventName, String eventParams) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(eventParams)) {
                JSONObject eventParm = new JSONObject(eventParams);
                Iterator<String> keyIterator = eventParm.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    params.put(key, eventParm.get(key));
                }
            }
            XXXAnalytics.getInstance().timeEvent(eventName, params);
        } catch (JSONException e) {
            Log.e(TAG, "TimeEvent_GA失败");
        }
    }

    public static void UniqAppendUserProperties(String extras_json) {
        try {
            JSONObject jsonObject = new JSONObject(extras_json);
            XXXExpand.getInstance().call("uniqAppendUserProperties", jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "UniqAppendUserProperties失败");
        }
    }

    /**
     * Starts binding for the given type; the outcome arrives in onBindResult and is relayed as
     * message 10.
     */
    public static void bind(String bindType) {
        Log.e("GameActivity", "用户绑定" + bindType);
        XXXPlatform.getInstance().bind(bindType);
    }

    public static boolean getIsInit() {
        return bInitXXXSdkSuccess;
    }

    public static String getLoginType() {
        return XXXSDK.getInstance().getLoginType();
    }

    /**
     * Registers one listener for init, login, logout, pay, account switch and bind results,
     * translating each SDK code into a BridgeReceive message; codes not matched in a switch send
     * nothing. Called once from onCreate.
     */
    private void initSDK() {
        XXXPlatform.getInstance().init(this, new XXXInitListener() {
            @Override
            public void onInitResult(int code, String message) {
                Log.d("GameActivity", "init result.code:" + code + ";msg:" + message);
                //初始化结果回调
                switch (code) {
                    // Success only sets the flag and sends nothing; failure sends 1Π2, and codes
                    // 36 and 37 send 1Π3 and 1Π4.
                    case 1 :
                        //初始化成功回调
                        Log.e(TAG, "用户初始化成功");
                        bInitXXXSdkSuccess = true;

                        break;
                    case 2 :
                        Log.e(TAG, "用户初始化失败");
                        UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "1" + "Π" + "2");
                        break;
                    case 36 :
                        UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "1" + "Π" + "3");
                        break;
                    case 37 :
                        UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "1" + "Π" + "4");
                        break;
                }
            }

            @Override
            public void onLoginResult(int code, UToken userToken) {
                // Code 4 sends 2Πtrue&<json> and code 5 sends 2Πfalse&<state>; any other code
                // sends nothing.
                switch (code) {
                    case 4 :
                        Log.e(TAG, "用户登陆成功" + ":" + userToken.getOpen_id());
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("Open_id", userToken.getOpen_id());
                            jsonObject.put("Token", userToken.getToken());
                            jsonObject.put("Timestamp", userToken.getTimestamp());
                            jsonObject.put("Apple", userToken.getApple());
                            jsonObject.put("Facebook", userToken.getFacebook());
                            jsonObject.put("Google", userToken.getGoogle());

                            jsonObject.put("LocaleLang", SDKTools.getLocaleLang());

                            jsonObject.put("state", userToken.getState());

                            // The SDK parameter holds JSON text that is parsed again for each
                            // field. optString yields an empty string for a missing key, but if
                            // the text does not parse, the JSONException is caught and no login
                            // message reaches the game.
                            String sdkLoginData = XXXSDK.getInstance().getSDKParams().getString("velvabex_loginData");

                            jsonObject.put("regChannel", new JSONObject(sdkLoginData).optString("regChannel"));
                            jsonObject.put("regScene", new JSONObject(sdkLoginData).optString("regScene"));
                            jsonObject.put("cityInfo", new JSONObject(sdkLoginData).optString("cityInfo"));

                            String payload = "true" + "&" + jsonObject.toString();

                            UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "2" + "Π" + payload);
                        } catch (JSONException e) {
                            Log.e(TAG, "onLoginResult失败");
                        }

                        break;
                    case 5 :
                        Log.e(TAG, "用户登陆失败");
                        UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "2" + "Π" + "false" + "&"
                                + userToken.getState());

                        break;
                }
            }

            @Override
            public void onLogout() {
                Log.e("GameActivity", "CP用户登出回调");
                // Logout is the bare id 3, with no Π separator or payload.
                UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", 3 + "");
            }

            @Override
            public void onPayResult(int code, String message) {
                Log.e("GameActivity", "pay result. code:" + code + ";msg:" + message);
                //支付结果回调
                switch (code) {
                    // Code 38 carries the product list as a JSON array. Each product adds
                    // "id&price&money&currency&", so the payload always ends with "&". Two
                    // products give "p1&0.99&99&USD&p2&1.99&199&USD&". Missing fields become "".
                    // Name, description and title are only logged.
                    case 38 :
                        XXXLog.d(message);
                        //获取商品价格回调
                        try {
                            JSONArray jsonArray = new JSONArray(message);
                            String result = "";
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String details_prd_currency = jsonArray.getJSONObject(i).optString("productCurrency");
                                String details_prd_name = jsonArray.getJSONObject(i).optString("productName");
                                String details_prd_desc = jsonArray.getJSONObject(i).optString("productDescription");
                                String details_prd_price = jsonArray.getJSONObject(i).optString("productPrice");
                                String details_prd_title = jsonArray.getJSONObject(i).optString("productTitle");
                                String details_prd_id = jsonArray.getJSONObject(i).optString("productId");
                                String details_prd_money = jsonArray.getJSONObject(i).optString("productMoney");

                                result +=
                                        details_prd_id + "&" + details_prd_price + "&" + details_prd_money + "&"
                                                + details_prd_currency + "&";
                                XXXLog.d("====================================");
                                XXXLog.d("productTitle:" + details_prd_title);
                                XXXLog.d("productId:" + details_prd_id);
                                XXXLog.d("productCurrency:" + details_prd_currency);
                                XXXLog.d("productPrice:" + details_prd_price);
                                XXXLog.d("productName:" + details_prd_name);
                                XXXLog.d("productDescription:" + details_prd_desc);
                                XXXLog.d("====================================");
                            }

                            UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "11" + "Π" + result);
                        } catch (JSONException e) {
                            XXXLog.d("获取商品价格失败");
                        }

                        return;
                    // A code 39 result sends message 11 with an empty payload, so the game
                    // receives just 11Π.
                    case 39 :
                        UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "11" + "Π");
                        return;
                    // Codes 10, 11, 33 and 34 are each forwarded as 4Π<code>, e.g. 4Π10 for code
                    // 10; the code is passed through without interpretation.
                    case 10 :
                        UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", 4 + "Π" + String.valueOf(code));

                        break;
                    case 11 :
                        UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", 4 + "Π" + String.valueOf(code));

                        break;
                    case 33 :
                        UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", 4 + "Π" + String.valueOf(code));

                        break;
                    case 34 :
                        UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", 4 + "Π" + String.valueOf(code));

                        break;
                }
            }

            @Override
            public void onSwitchAccount(UToken userToken) {
                //切换账号回调
                Log.e("GameActivity", "CP切换账号");
                Log.e("GameActivity", "CP切换账号" + ":" + userToken.getOpen_id());

                // Account switch is sent as plain "openid&token&timestamp", not JSON.
                String payload =
                        userToken.getOpen_id() + "&" + userToken.getToken() + "&" + userToken.getTimestamp();

                // Example: open id u1, token t and timestamp 170 give 5Πu1&t&170.
                UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "5" + "Π" + payload);
            }

            @Override
            public void onRealNameResult(String message) {
            }

            @Override
            public void onBindResult(int code, UToken token) {
                // Here code 36 means bind success and code 37 bind failure, even though the init
                // callback maps the same numbers to other outcomes.
                switch (code) {
                    case 36 :
                        Log.e(TAG, "用户绑定成功" + ":" + token.getOpen_id());
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("Apple", token.getApple());
                            jsonObject.put("Facebook", token.getFacebook());
                            jsonObject.put("Google", token.getGoogle());

                            // Only the three linked account fields go to the game, e.g.
                            // 10Πtrue&{"Apple":...,"Facebook":...,"Google":...}.
                            String payload = "true" + "&" + jsonObject.toString();

                            UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "10" + "Π" + payload);
                        } catch (JSONException e) {
                            Log.e(TAG, "onBindResult失败");
                        }

                        break;
                    case 37 :
                        Log.e(TAG, "用户绑定失败");

                        UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "10" + "Π" + "false");

                        break;
                }
            }
        });
    }

    /**
     * A non-empty bindType picks the typed login, while null or empty uses the default login;
     * either result comes back through onLoginResult.
     */
    public static void login(String bindType) {
        Log.e("GameActivity", "用户登陆");
        if (!TextUtils.isEmpty(bindType)) {
            XXXPlatform.getInstance().login(inst, bindType);
        } else {
            XXXPlatform.getInstance().login(inst);
        }
    }

    /**
     * Completion is reported by onLogout as message 3.
     */
    public static void logout() {
        Log.e("GameActivity", "用户登出");
        XXXPlatform.getInstance().logout();
    }

    /**
     * Sends the reward-granted message 6Π1; the reward video listener calls it on the UI thread.
     */
    public static void onVideoAdComplete() {
        UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "6" + "Π" + "1");
    }

    /**
     * Packs the game's order into PayParams. The buy count is fixed at 1, and the extension, VIP
     * level and notify URL are constants here rather than arguments. The outcome reaches
     * onPayResult, which relays codes 10, 11, 33 and 34 as message 4.
     */
    public static void pay(int coinNum, String price, String currency, String productId, String productName,
                           String productDesc, String roleId, String roleLevel, String roleName, String serverId,
                           String serverName, String gameOrderID, String money) {
        Log.e(TAG, "pay. JAVApay:");

        PayParams payParams = new PayParams();
        payParams.setBuyNum(1);
        payParams.setCoinNum(coinNum);
        payParams.setExtension("MQ==");
        payParams.setPrice(price);
        payParams.setCurrency(currency);
        payParams.setProductId(productId);
        payParams.setProductName(productName);
        payParams.setProductDesc(productDesc);
        payParams.setRoleId(roleId);
        payParams.setRoleLevel(roleLevel);
        payParams.setRoleName(roleName);
        payParams.setServerId(serverId);
        payParams.setServerName(serverName);
        payParams.setVip("vip1");
        payParams.setPayNotifyUrl("http://www.game.com/pay/callback");
        payParams.setCpOrderID(gameOrderID);
        payParams.setMoney(money);

        XXXPlatform.getInstance().pay(inst, payParams);
    }

    /**
     * Shows a banner with a fixed ad unit and position value 2; every listener callback is empty,
     * so the game gets no banner events.
     */
    public static void showBannerAd() {
        XXXAd.getInstance().showBannerAd("ca-app-pub-3940256099942544/9214589741", 2, new IAdListener() {
            @Override
            public void onLoaded() {}

            @Override
            public void onSkip() {}

            @Override
            public void onShow() {}

            @Override
            public void onFailed(int code, String message) {}

            @Override
            public void onClicked() {}

            @Override
            public void onClosed() {}
        });
    }

    /**
     * Shows a popup ad with a fixed ad unit; only failures are logged and no event reaches the
     * game.
     */
    public static void showPopupAd() {
        XXXAd.getInstance().showPopupAd("ca-app-pub-3940256099942544/1033173712", new IAdListener() {
            @Override
            public void onLoaded() {}

            @Override
            public void onSkip() {}

            @Override
            public void onShow() {}

            @Override
            public void onFailed(int code, String message) {
                Log.e("GameActivity", "popup ad failed. code:" + code + ";msg:" + message);
            }

            @Override
            public void onClicked() {}

            @Override
            public void onClosed() {}
        });
    }

    /**
     * Maps each reward video event to message 6: loaded 6Π3, shown 6Π4, skipped 6Π6, closed 6Π5,
     * reward 6Π1, and failure 6Π2&code:<code>;msg:<text>. For instance a failure with code 3 and
     * message no fill sends 6Π2&code:3;msg:no fill. Clicks send nothing.
     */
    public static void showRewardVideoAd(String showConfig) {
        Log.e(TAG, "showRewardVideoAd. showRewardVideoAd:");
        IRewardVideoAdListener iRewardVideoAdListener = new IRewardVideoAdListener() {
            @Override
            public void onLoaded() {
                UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "6" + "Π" + "3");
            }

            @Override
            public void onSkip() {
                Log.e(TAG, "IRewardVideo ad onSkip. code:");
                UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "6" + "Π" + "6");
            }

            @Override
            public void onShow() {
                UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "6" + "Π" + "4");
            }

            @Override
            public void onFailed(int code, String message) {
                Log.e(TAG, "IRewardVideo ad failed. code:" + code + ";msg:" + message);

                UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "6" + "Π" + "2" + "&" + "code:" + code
                        + ";" + "msg:" + message);
            }

            @Override
            public void onClicked() {
            }

            @Override
            public void onClosed() {
                Log.e(TAG, "IRewardVideo ad onClosed. code:");
                UnityPlayer.UnitySendMessage("GameMain", "BridgeReceive", "6" + "Π" + "5");
            }

            @Override
            public void onReward(String rewardName, int rewardAmount) {
                // The reward message is posted through inst onto the UI thread rather than sent
                // directly from the SDK callback.
                inst.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.onVideoAdComplete();
                    }
                });
            }
        };

        XXXAd.getInstance().showRewardVideoAd(showConfig, iRewardVideoAdListener);
    }

    /**
     * Copies role and server details into UserExtraData and submits it; dataType is passed through
     * as given, and no result is reported back.
     */
    public static void submit(int dataType, String roleID, String roleName, String roleLevel, String serverID, String serverName,
                              long createTime, long lvUpTime, int money, String vip) {
        UserExtraData data = new UserExtraData();
        data.setDataType(dataType);
        data.setRoleID(roleID);
        data.setRoleName(roleName);
        data.setRoleLevel(roleLevel);
        data.setServerID(serverID);
        data.setServerName(serverName);
        data.setRoleCreateTime(createTime);
        data.setRoleLevelUpTime(lvUpTime);
        data.setMoneyNum(money);
        data.setVip(vip);

        XXXPlatform.getInstance().submitExtraData(data);
        Log.e("GameActivity", "提交扩展数据" + dataType);
    }

    /**
     * The exit listener implements press-twice-to-exit. A request within 2000 ms of the last toast
     * finishes the activity and ends the process; otherwise it shows a toast and restarts the
     * window. Example: after a toast at 10000 ms, a request at 11500 gives 1500 < 2000 and exits,
     * while one at 12500 gives 2500, shows the toast again and records 12500.
     */
    public static void tryExit() {
        XXXPlatform.getInstance().exitSDK(new XXXExitListener() {
            @Override
            public void onGameExit() {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastBackPressTime < 2000) {
                    //手动调用退出
                    inst.finish();
                    // System.exit ends the whole process after finish, so it does not keep running
                    // in the background.
                    System.exit(0);
                } else {
                    Toast.makeText(inst,"再按一次返回键退出游戏",Toast.LENGTH_LONG).show();
                    lastBackPressTime = currentTime;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the SDK before the Unity activity handles it.
        XXXSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("GameActivity", "GameActivity:onActivityResult");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Unlike the other lifecycle forwards, super runs before the SDK here.
        super.onConfigurationChanged(newConfig);
        XXXSDK.getInstance().onConfigurationChanged(newConfig);
        Log.d("GameActivity", "GameActivity:onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // inst is assigned before super.onCreate and initSDK, so static methods and SDK callbacks
        // reached during start-up already see this activity.
        inst = this;

        super.onCreate(savedInstanceState);
        // 初始化sdk
        initSDK();
        Log.d("GameActivity", "onCreate called!");
    }

    @Override
    protected void onDestroy() {
        // SDK teardown happens before the activity's own; the same SDK-first order holds for the
        // other lifecycle forwards here except onConfigurationChanged.
        XXXSDK.getInstance().onDestroy();
        super.onDestroy();
        Log.d("GameActivity", "GameActivity:onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        XXXSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
        Log.d("GameActivity", "GameActivity:onNewIntent");
    }

    @Override
    protected void onPause() {
        XXXSDK.getInstance().onPause();
        super.onPause();
        Log.d("GameActivity", "GameActivity:onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        // Hands the permission result straight to the SDK.
        XXXSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        XXXSDK.getInstance().onRestart();
        super.onRestart();
        Log.d("GameActivity", "GameActivity:onRestart");
    }

    @Override
    protected void onResume() {
        XXXSDK.getInstance().onResume();
        super.onResume();
        Log.d("GameActivity", "GameActivity:onResume");
    }

    @Override
    protected void onStart() {
        XXXSDK.getInstance().onStart();
        super.onStart();
        Log.d("GameActivity", "GameActivity:onStart");
    }

    @Override
    protected void onStop() {
        XXXSDK.getInstance().onStop();
        super.onStop();
        Log.d("GameActivity", "GameActivity:onStop");
    }

}
