/*
 * Runs in-app purchases. At init it fetches a product catalogue from the server and caches it by
 * product id, and payment adapters register under integer method ids. A purchase request opens a
 * dialog. That dialog either reports the chosen method to a caller, or places an order on the
 * server and hands the returned params string to the chosen adapter. Adapters report back through
 * onPayResult, which passes the outcome to every listener added with listenOnPayResult on the UI
 * thread. All state is static, and a dialog only opens once the catalogue holds the requested
 * product.
 */
package com.velvabex.gametools.iap;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.R;
import com.velvabex.gametools.extra.BoolCallback;
import com.velvabex.gametools.extra.OperationCallback;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.Logger;
import com.velvabex.gametools.uitls.UIUtils;
import com.velvabex.gametools.uitls.Utils;
import com.velvabex.gametools.user.GTUser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IAPManager {
    /**
     * Data object of the last successful createOrder response, with price and product fields
     * added. It is null until the first order succeeds and is overwritten by each later one.
     */
    private static JSONObject RecentOrderInfo;
    /**
     * Keyed by each adapter's PayMethod, so registering a second adapter with the same method
     * replaces the first.
     */
    private static final Map<Integer, IAPAdapter> ADAPTERS = new HashMap<>();
    /**
     * Method ids the dialog buttons check before acting. Nothing in this class removes an entry
     * once registAdapter adds it.
     */
    private static final Set<Integer> AvailableMethos = new HashSet<>();
    /**
     * Picks which of the two order endpoints placeOrderAndPay posts to. It can only be switched
     * on.
     */
    private static boolean DEBUG = false;
    private static final String PlaceOrderUrl = "https://game.example/default/product/createOrder";
    private static final String PlaceOrderUrlDebug = "https://game.example:8502/default/product/createOrder";
    /**
     * Filled by queryProductInfo and keyed by productId. The dialogs look products up by the
     * product field of IAPPayOptions.
     */
    private static final Map<String, IAPProductInfomation> PRODUCT_INFOS = new HashMap<>();
    private static final String TAG = "IAPManager";
    /**
     * Being a HashSet, adding the same callback twice keeps one entry, and the order of
     * notification is unspecified.
     */
    private static final Set<BoolCallback> PayResultCallbacks = new HashSet<>();

    /**
     * Lets the ordering dialog learn whether order creation worked, so it stays open after a
     * failure and the user can try again.
     */
    interface PlaceOrderCallback {
        void onResult(boolean enableSelect);
    }

    public static void listenOnPayResult(BoolCallback callback) {
        PayResultCallbacks.add(callback);
    }

    public static void stopListenOnPayResult(BoolCallback callback) {
        PayResultCallbacks.remove(callback);
    }

    public static void enableDebugServer() {
        DEBUG = true;
    }

    /**
     * Only starts the catalogue fetch and returns before any data arrives. The fetch keeps
     * retrying itself until it succeeds.
     */
    public static void init() {
        queryProductInfo();
    }

    public static void registAdapter(IAPAdapter adapter) {
        ADAPTERS.put(adapter.PayMethod, adapter);
        AvailableMethos.add(adapter.PayMethod);
    }

    /**
     * Uses the one-argument dialog, so the order is created and paid here rather than reported to
     * a caller.
     */
    public static void requestOrderAndPay(String params) {
        showPayMethodChoose(params);
    }

    /**
     * Pays with the given params without showing a dialog. A stored channel name selects a fixed
     * adapter id. Otherwise the call only proceeds when exactly one adapter is registered.
     */
    public static void requestPay(String params) {
        // The empty default means no stored channel, which leads to the default branch.
        String internalChannel = GTStorage.getStorage("INTERNAL_DISTRIBUTION_CHANNEL", "");
        switch (internalChannel) {
            case "AiQu":
                ADAPTERS.get(160).requestPay(params);
                break;
            case "YiYuanGou":
                ADAPTERS.get(170).requestPay(params);
                break;
            case "XiaoQi":
                ADAPTERS.get(150).requestPay(params);
                break;
            case "ByteDanceXiaoShouBing":
                ADAPTERS.get(41).requestPay(params);
                break;
            default:
                // With one adapter the loop runs once and forwards params to it. With none, or
                // with several such as 2 and 10, it only logs.
                if (ADAPTERS.size() == 1) {
                    for (IAPAdapter adapter : ADAPTERS.values()) {
                        adapter.requestPay(params);
                    }
                } else {
                    Logger.d(TAG, "不支持的支付方式");
                }
                break;
        }
    }

    public static void payWithMethod(String params, int method) {
        // The log records whether an adapter is registered for the id before the lookup result is
        // used.
        Logger.d(TAG, "pay with method:%d %s", method, ADAPTERS.containsKey(method));
        ADAPTERS.get(method).requestPay(params);
    }

    /**
     * Variant that places no order. It reports the user's choice to callback as a JSON object with
     * a method field, always passing true first. Values are -1 for an uncached product, -2 for a
     * closed dialog, 2 or 10 for the chosen method, and 0 when the tapped button has no registered
     * method.
     */
    public static void showPayMethodChoose(String params, OperationCallback callback) {
        final Activity mainActivity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        Logger.d(TAG, "下单参数: %s", params);
        // params is the JSON form of IAPPayOptions, and its product must match a productId cached
        // by queryProductInfo.
        final IAPPayOptions action = Utils.gson().fromJson(params, IAPPayOptions.class);
        final IAPProductInfomation productInfo = PRODUCT_INFOS.get(action.product);
        // Covers both an unknown product and a catalogue that has not loaded yet.
        if (productInfo == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("method", -1);
            } catch (JSONException exception) {
                exception.printStackTrace(System.out);
            }
            callback.onResult(true, result);
            UIUtils.showToast("未查询到商品信息，稍后重试");
            return;
        }
        // Dialog work has to run on the UI thread because the caller's thread is not known.
        mainActivity.runOnUiThread(() -> {
            // The price from the catalogue overrides whatever price the caller sent.
            action.price = productInfo.price;
            final Dialog dialog = new Dialog(mainActivity, R.style.custom_dialog);
            dialog.setContentView(R.layout.dialog_paymethod);
            // With back and outside touches disabled, the close button is the only way out without
            // a choice, which ensures the -2 report.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.findViewById(R.id.button_close).setOnClickListener(v -> {
                dialog.dismiss();
                JSONObject result = new JSONObject();
                try {
                    result.put("method", -2);
                } catch (JSONException exception) {
                    exception.printStackTrace(System.out);
                }
                callback.onResult(true, result);
            });
            ((TextView) dialog.findViewById(R.id.description)).setText(productInfo.productName);
            ((TextView) dialog.findViewById(R.id.price)).setText(
                    String.format(Locale.CHINA, "￥%.2f", (float) productInfo.price / 100));
            // The price label above divides the stored integer by 100, so 1999 shows as ￥19.99.
            View wechatButton = dialog.findViewById(R.id.button_wechat_pay);
            View alipayButton = dialog.findViewById(R.id.button_alipay);
            // This button only ever reports method 2.
            wechatButton.setOnClickListener(v -> {
                if (AvailableMethos.contains(2)) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("method", 2);
                    } catch (JSONException exception) {
                        exception.printStackTrace(System.out);
                    }
                    callback.onResult(true, result);
                } else {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("method", 0);
                    } catch (JSONException exception) {
                        exception.printStackTrace(System.out);
                    }
                    callback.onResult(true, result);
                    UIUtils.showToast("暂不支持");
                }
                // The dialog is dismissed on both branches, so each tap sends exactly one result
                // and ends the dialog.
                dialog.dismiss();
            });
            // This button prefers method 10 and falls back to 2. With only 2 registered, tapping
            // it reports 2.
            alipayButton.setOnClickListener(v -> {
                if (AvailableMethos.contains(10)) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("method", 10);
                    } catch (JSONException exception) {
                        exception.printStackTrace(System.out);
                    }
                    callback.onResult(true, result);
                } else if (AvailableMethos.contains(2)) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("method", 2);
                    } catch (JSONException exception) {
                        exception.printStackTrace(System.out);
                    }
                    callback.onResult(true, result);
                } else {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("method", 0);
                    } catch (JSONException exception) {
                        exception.printStackTrace(System.out);
                    }
                    callback.onResult(true, result);
                    UIUtils.showToast("暂不支持");
                }
                dialog.dismiss();
            });
        });
    }

    /**
     * Ordering variant: each button places an order and starts payment, and the dialog closes only
     * after placeOrderAndPay reports success.
     */
    public static void showPayMethodChoose(String params) {
        final Activity mainActivity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        Logger.d(TAG, "下单参数: %s", params);
        final IAPPayOptions action = Utils.gson().fromJson(params, IAPPayOptions.class);
        final IAPProductInfomation productInfo = PRODUCT_INFOS.get(action.product);
        // No callback exists here, so the user only sees the toast.
        if (productInfo == null) {
            UIUtils.showToast("未查询到商品信息，稍后重试");
            return;
        }
        mainActivity.runOnUiThread(() -> {
            action.price = productInfo.price;
            final Dialog dialog = new Dialog(mainActivity, R.style.custom_dialog);
            dialog.setContentView(R.layout.dialog_paymethod);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Closing tells no one, since no order has been placed yet.
            dialog.findViewById(R.id.button_close).setOnClickListener(v -> dialog.dismiss());
            ((TextView) dialog.findViewById(R.id.description)).setText(productInfo.productName);
            ((TextView) dialog.findViewById(R.id.price)).setText(
                    String.format(Locale.CHINA, "￥%.2f", (float) productInfo.price / 100));
            View wechatButton = dialog.findViewById(R.id.button_wechat_pay);
            View alipayButton = dialog.findViewById(R.id.button_alipay);
            // Unlike the reporting variant, an unsupported tap leaves the dialog open.
            wechatButton.setOnClickListener(v -> {
                if (AvailableMethos.contains(2)) {
                    // The result may arrive off the UI thread, so the dismiss is posted back to
                    // it.
                    placeOrderAndPay(action, 2, success -> {
                        if (success) {
                            mainActivity.runOnUiThread(() -> dialog.dismiss());
                        }
                    });
                } else {
                    UIUtils.showToast("暂不支持");
                }
            });
            alipayButton.setOnClickListener(v -> {
                if (AvailableMethos.contains(10)) {
                    placeOrderAndPay(action, 10, success -> {
                        if (success) {
                            mainActivity.runOnUiThread(() -> dialog.dismiss());
                        }
                    });
                } else if (AvailableMethos.contains(2)) {
                    placeOrderAndPay(action, 2, success -> {
                        if (success) {
                            mainActivity.runOnUiThread(() -> dialog.dismiss());
                        }
                    });
                } else {
                    UIUtils.showToast("暂不支持");
                }
            });
        });
    }

    /**
     * Builds the createOrder body from the user's OpenID and the options, then posts it. On a
     * code-0 response it caches the order data and starts the adapter for method with the
     * server-supplied params string.
     */
    private static void placeOrderAndPay(final IAPPayOptions action, final int method, final PlaceOrderCallback callback) {
        //生成订单参数
        try {
            JSONObject params = new JSONObject();
            params.put("openid", GTUser.OpenID);
            params.put("productId", action.product);
            params.put("productNum", action.amount);
            params.put("paymentMode", method);
            if (action.extra != null) {
                // Passes extra through its string form to get an org.json object, whatever type
                // IAPPayOptions uses for it.
                JSONObject extra = new JSONObject(action.extra.toString());
                params.put("extra", extra);
            }
            Logger.d(TAG, "下单参数: %s", Utils.toJson(params));
            // Both listener methods below hide this indicator again. onSuccess does it in finally,
            // so even a failed parse hides it.
            UIUtils.showLoading("生成订单...");
            HTTPUtils.httpPostWithAppid(DEBUG ? PlaceOrderUrlDebug : PlaceOrderUrl, params, new HTTPUtils.HttpListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        int code = response.getInt("code");
                        if (code == 0) {
                            JSONObject data = response.getJSONObject("data");
                            // fails when the response carries no order id
                            data.getString("orderId");
                            // Cached before payment starts, so getRecentOrderInfo already returns
                            // this order while the adapter runs.
                            RecentOrderInfo = data;
                            RecentOrderInfo.put("price", action.price);
                            RecentOrderInfo.put("productId", action.product);
                            RecentOrderInfo.put("productName", action.product);
                            RecentOrderInfo.put("productDesc", "");
                            // If the lookup or requestPay throws, control goes to the catch, and
                            // the dialog hears false even though the order was cached.
                            ADAPTERS.get(method).requestPay(data.getString("params"));
                            callback.onResult(true);
                        } else {
                            // A non-zero code takes the same failure path as a malformed body.
                            throw new Exception("code!=0");
                        }
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                        Logger.d(TAG, "下单失败:%s", response.toString());
                        // The toast shows the server code, or 999 when the response has no integer
                        // code.
                        int code;
                        try {
                            code = response.getInt("code");
                        } catch (JSONException exception) {
                            e.printStackTrace(System.out);
                            code = 999;
                        }
                        UIUtils.showToast(String.format(Locale.CHINA, "生成订单失败(%d)", code));
                        callback.onResult(false);
                    } finally {
                        UIUtils.hideLoading();
                    }
                }

                @Override
                public void onFail(JSONObject response) {
                    Logger.d(TAG, "下单失败:%s", response.toString());
                    UIUtils.hideLoading();
                    UIUtils.showToast("生成订单失败");
                    callback.onResult(false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace(System.out);
        }
    }

    public static JSONObject getRecentOrderInfo() {
        return RecentOrderInfo;
    }

    /**
     * Called by adapters when a payment ends. The message is shown only on failure, and each
     * listener gets the boolean on the UI thread.
     */
    public static void onPayResult(final int method, final boolean success, final String message) {
        final Activity mainActivity = GTCore.getInstance().getMainActivityManager().getMainActivity();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    for (BoolCallback callback : PayResultCallbacks) {
                        callback.onResult(true);
                    }
                } else {
                    UIUtils.showToast(message);
                    for (BoolCallback callback : PayResultCallbacks) {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    /**
     * Fetches the whole product list and adds each entry to PRODUCT_INFOS. An entry with a known
     * productId replaces the old one, and nothing is ever removed.
     */
    public static void queryProductInfo() {
        HTTPUtils.httpPostWithAppid("https://game.example/default/product/getProductList", new JSONObject(), new HTTPUtils.HttpListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        JSONArray array = response.getJSONArray("data");
                        // Entries are stored as they are parsed, so if one entry fails to parse,
                        // the ones before it stay cached and the retry fetches the list again.
                        for (int index = 0; index < array.length(); ++index) {
                            IAPProductInfomation productInfomation = Utils.gson()
                                    .fromJson(array.get(index).toString(), IAPProductInfomation.class);
                            PRODUCT_INFOS.put(productInfomation.productId, productInfomation);
                        }
                    } else {
                        // Sends a non-zero code to the same retry as a parse error.
                        throw new Exception("获取商品信息失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    Logger.d(TAG, "获取商品信息失败:%s");
                    // Schedules a new fetch 3000 ms later on the main looper, with no limit on
                    // attempts. The TimerTask serves only as a Runnable.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.postDelayed(new TimerTask() {
                        @Override
                        public void run() {
                            IAPManager.queryProductInfo();
                        }
                    }, 3000);
                }
            }

            @Override
            public void onFail(JSONObject response) {
                // A transport failure retries on the same 3000 ms schedule as a bad response.
                Logger.d(TAG, "获取商品信息失败:%s", response.toString());
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new TimerTask() {
                    @Override
                    public void run() {
                        IAPManager.queryProductInfo();
                    }
                }, 3000);
            }
        });
    }
}
