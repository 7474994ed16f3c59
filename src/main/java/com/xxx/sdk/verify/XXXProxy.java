/*
 * Talks to the SDK's server for login checks and order creation. auth and getOrder each gather
 * request fields from the SDK singleton and the caller, sign the map with the app key, post it,
 * and pass the reply to a private parser that builds a UToken or UOrder. parseUTokenResult builds
 * a UToken from JSON handed in directly. auth and getOrder never throw to the caller: auth falls
 * back to an empty, unsuccessful UToken and getOrder to null.
 */
package com.xxx.sdk.verify;

import android.text.TextUtils;

import com.xxx.sdk.XXXSDK;
import com.xxx.sdk.base.PayParams;
import com.xxx.sdk.log.XXXLog;
import com.xxx.sdk.oaid.DeviceIdentifier;
import com.xxx.sdk.utils.EncryptUtils;
import com.xxx.sdk.utils.GUtils;
import com.xxx.sdk.utils.SDKTools;
import com.xxx.sdk.utils.XXXHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XXXProxy {

    /**
     * Start time in ms of the latest auth call that passed the throttle. It is shared by all
     * callers and guarded by auth's class lock.
     */
    private static long lastAuthTime = 0;

    /**
     * A null or empty reply, non-JSON text, a missing code, or code 1 without a data object each
     * give the default token (suc false, state 0). Code 1 copies data's fields, taking
     * real_name_info from the SDK rather than the reply. Any other code gives an empty token
     * carrying that code, with suc true only for 999: code 2 yields state 2 with suc false.
     */
    private static UToken parseAuthResponse(String result) {
        try {
            if (result == null || TextUtils.isEmpty(result)) {
                return new UToken();
            } else {
                JSONObject jo = new JSONObject(result);
                int state = jo.getInt("code");

                if (state == 1) {

                    JSONObject uto = jo.getJSONObject("data");

                    UToken jto = new UToken();
                    // optString gives "" for a missing key, so absent platform flags end up empty
                    // here, not "0" as in parseUTokenResult.
                    jto.setOpen_id(uto.optString("open_id"));
                    jto.setToken(uto.optString("token"));
                    jto.setChannel_user_id(uto.optString("channel_user_id"));
                    jto.setChannel_user_name(uto.optString("channel_user_name"));
                    jto.setTimestamp(uto.optString("expired_time"));
                    jto.setReal_name_info(XXXSDK.getInstance().getRealNameInfo());
                    jto.setSign(uto.optString("sign"));
                    jto.setApple(uto.optString("apple"));
                    jto.setGoogle(uto.optString("google"));
                    jto.setFacebook(uto.optString("facebook"));
                    jto.setState(state);
                    jto.setSuc(true);
                    return jto;
                } else {
                    XXXLog.d("XXXSDK", "auth failed. the state is " + state);

                    UToken jo1 = new UToken();
                    jo1.setState(state);

                    if (state == 999) {
                        jo1.setSuc(true);
                    }
                    return jo1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new UToken();
    }

    /**
     * synchronized makes the throttle check and the lastAuthTime update one step, and the lock is
     * held through the HTTP request. A call within 1500 ms of the last accepted one returns a
     * default token without a request. With an accepted call at 10000 ms, a call at 11000 is
     * refused (gap 1000) and one at 11600 goes ahead (gap 1600). Refused calls don't move the
     * window.
     */
    public static synchronized UToken auth(String token) {
        if (System.currentTimeMillis() - lastAuthTime < 1500) {
            XXXLog.d("auth are too frequent");
            return new UToken();
        }

        // Stamped before the request, so a call that fails still starts a new 1500 ms window.
        lastAuthTime = System.currentTimeMillis();

        try {
            Map<String, String> params = new HashMap<>();

            params.put("game_id", "" + XXXSDK.getInstance().getGameID());
            params.put("channel_id", "" + XXXSDK.getInstance().getCurrChannel());
            params.put("app_id", "" + XXXSDK.getInstance().getAppID());
            params.put("os", "1");
            params.put("lang", SDKTools.getLocaleLang());
            params.put("token", token);
            params.put("device_no", GUtils.getIEMI(XXXSDK.getInstance().getContext()));

            // The OAID is optional. It is added only when non-empty, and any exception while
            // reading it is printed and ignored so the request still goes out.
            try {
                if (!params.keySet().contains("oaid")) {
                    String oaid = DeviceIdentifier.getOAID(XXXSDK.getInstance().getContext());
                    if (!TextUtils.isEmpty(oaid)) {
                        params.put("oaid", oaid);
                    }
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }

            XXXLog.e("XXXSDK", "device_no111=" + GUtils.getIEMI(XXXSDK.getInstance().getContext()));

            // The sign covers every field already in the map, so a field added after this line
            // would not be covered. sign itself is added afterwards, which keeps it out of its own
            // input.
            String sign = EncryptUtils.generateSign(params,
                    XXXSDK.getInstance().getAppKey());
            params.put("sign", sign);

            String url = XXXSDK.getInstance().getAuthURL();
            String result = XXXHttpUtils.httpPost(url, params);

            XXXLog.d("XXXSDK", "XXXSDK.getInstance().getAuthURL()is " + XXXSDK.getInstance().getAuthURL());
            XXXLog.d("XXXSDK", "The sb.toString() is " + params);
            XXXLog.d("XXXSDK", "The sign is " + sign + " The auth result is " + result);

            return parseAuthResponse(result);
        } catch (Exception e) {
            // Any failure while building, signing or posting the request ends in the default
            // token.
            XXXLog.e("XXXSDK", "server auth exception.", e);
            e.printStackTrace();
        }
        return new UToken();
    }

    /**
     * Returns a UOrder whose order is data.order_id and whose extension is the whole data object
     * as JSON. A code other than 1, a missing data object or order_id, or any parse error gives
     * null.
     */
    private static UOrder parseOrderResponse(String result) {
        try {
            JSONObject order = new JSONObject(result);
            int state = order.getInt("code");
            if (state == 1) {
                JSONObject orderData = order.getJSONObject("data");
                return new UOrder(orderData.getString("order_id"),
                        orderData.toString());
            } else {
                XXXLog.d("XXXSDK", "get order failed. the state is " + state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs a UToken already held by the SDK; without one it logs and returns null before any
     * request. Empty optional fields get fixed fallbacks before signing.
     */
    public static UOrder getOrder(PayParams params) {
        try {
            UToken jto = XXXSDK.getInstance().getUToken();

            if (jto == null) {
                XXXLog.e("XXXSDK", "用户未登录成功，请先登录");
                return null;
            }

            Map<String, String> signParams = new HashMap<>();

            signParams.put("app_id", XXXSDK.getInstance().getAppID() + "");
            signParams.put("role_id", params.getRoleId() + "");
            signParams.put("role_name", params.getRoleName());
            signParams.put("game_id", XXXSDK.getInstance().getGameID() + "");
            signParams.put("open_id", jto.getOpen_id());
            signParams.put("server_id", params.getServerId() + "");
            signParams.put("device_no", GUtils.getIEMI(XXXSDK.getInstance().getContext()) + "");
            signParams.put("os", "1");
            signParams.put("lang", SDKTools.getLocaleLang());
            signParams.put("amount", params.getPrice());
            // money falls back to the price, as product_id does below. With price "6" and no money
            // or product ID, amount, money and product_id are all sent as "6".
            if (!TextUtils.isEmpty(params.getMoney()))
                signParams.put("money", params.getMoney());
            else
                signParams.put("money", params.getPrice());

            signParams.put("currency", params.getCurrency());
            signParams.put("ext", TextUtils.isEmpty(params.getExtension()) ? "0"
                    : params.getExtension());
            signParams.put("product_id", TextUtils.isEmpty(params.getProductId()) ? params.getPrice() + ""
                    : params.getProductId());
            signParams.put("product_name", TextUtils.isEmpty(params.getProductName()) ? "0"
                    : params.getProductName());
            signParams.put("cp_order_id", params.getCpOrderID());
            signParams.put("order_type", TextUtils.isEmpty(params.getOrderType()) ? "1"
                    : params.getOrderType());

            // Role level, VIP level and creation time travel as one JSON string under payext. It
            // is added before signing, so the sign covers it.
            JSONObject ext = new JSONObject();
            ext.put("role_level", params.getRoleLevel());
            ext.put("vip_level", TextUtils.isEmpty(params.getVip()) ? "0" : params.getVip());
            ext.put("nonce_str", params.getCreateTime());

            signParams.put("payext", ext.toString());

            String sign = EncryptUtils.generateSign(signParams,
                    XXXSDK.getInstance().getAppKey());
            signParams.put("sign", sign);

            XXXLog.d("XXXSDK", "The sb.toString() is " + signParams);

            String result = XXXHttpUtils.httpPost(XXXSDK.getInstance()
                    .getOrderURL(), signParams);
            XXXLog.d("XXXSDK", "XXXSDK.getInstance().getOrderURL()" + XXXSDK.getInstance().getOrderURL());
            XXXLog.d("XXXSDK", "The order result is " + result);


            // Null here means a rejected or unreadable order, so callers get null both for this
            // and for a missing login.
            return parseOrderResponse(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the token fields from the top level of the object, not from a data wrapper as
     * parseAuthResponse does. Empty or missing platform flags become "0", and state is code, or 0
     * when absent. suc is true whenever the text parses, whatever code holds, while a
     * JSONException gives the default token.
     */
    public static UToken parseUTokenResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            UToken jto = new UToken();
            jto.setOpen_id(jsonObject.optString("open_id"));
            jto.setToken(jsonObject.optString("token"));
            jto.setChannel_user_id(jsonObject.optString("channel_user_id"));
            jto.setChannel_user_name(jsonObject.optString("channel_user_name"));
            jto.setTimestamp(jsonObject.optString("expired_time"));
            jto.setReal_name_info(XXXSDK.getInstance().getRealNameInfo());
            jto.setSign(jsonObject.optString("sign"));

            jto.setApple(TextUtils.isEmpty(jsonObject.optString("apple"))?"0":jsonObject.optString("apple"));
            jto.setGoogle(TextUtils.isEmpty(jsonObject.optString("google"))?"0": jsonObject.optString("google"));
            jto.setFacebook(TextUtils.isEmpty(jsonObject.optString("facebook"))?"0": jsonObject.optString("facebook"));

            jto.setState(jsonObject.optInt("code"));
            jto.setSuc(true);


            return jto;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new UToken();
    }


}
