// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask). It answers unpaid (the
// user-cancelled status "6001"); only a test's own setPaidForTest(true) makes it answer "9000".
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;

    /**
     * The activity is ignored here, whereas the Alipay PayTask uses it to open its payment page;
     * showLoading is ignored as well.
     */
    public PayTask(Activity activity) {
    }

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.i("PayTask", "payV2 " + orderInfo);
        Map<String, String> map = new HashMap<>();
        if (!paid) {
            map.put("resultStatus", "6001");
            map.put("memo", "用户中途取消");
            map.put("result", "");
            return map;
        }
        JSONObject response = new JSONObject();
        try {
            Map<String, String> order = new HashMap<>();
            for (String pair : orderInfo.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) order.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            JSONObject biz = new JSONObject(order.containsKey("biz_content") ? order.get("biz_content") : "{}");
            response.put("code", "10000").put("msg", "Success").put("app_id", order.get("app_id"))
                    .put("out_trade_no", biz.optString("out_trade_no")).put("total_amount", biz.optString("total_amount"));
            map.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (Exception e) {
            map.put("result", response.toString());
        }
        map.put("resultStatus", "9000");
        map.put("memo", "");
        return map;
    }
}
