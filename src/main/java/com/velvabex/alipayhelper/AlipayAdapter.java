package com.velvabex.alipayhelper;

import com.alipay.sdk.app.PayTask;
import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.iap.IAPAdapter;
import com.velvabex.gametools.iap.IAPManager;
import com.velvabex.gametools.uitls.Logger;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class AlipayAdapter extends IAPAdapter {
  public static final String TAG = "AlipayAdapter";
  
  AlipayAdapter() {
    // This is the same method id that both onPayResult calls below report.
    PayMethod = 10;
  }
  
  @Override
  public void requestPay(String orderInfo) {
    (new Thread(() -> {
          // payV2 blocks until the payment flow ends, so it runs on a new thread rather than the
          // caller's.
          PayTask payTask = new PayTask(GTCore.getInstance().getMainActivityManager().getMainActivity());
          Map<? extends String, ? extends String> map = payTask.payV2(orderInfo, true);
          // Only resultStatus "9000" counts as success. On failure the reason is passed on as
          // "status:memo".
          if (Objects.equals(map.get("resultStatus"), "9000")) {
            Logger.d("AlipayAdapter", "支付成功", new Object[0]);
            IAPManager.onPayResult(10, true, "");
          } else {
            Logger.d("AlipayAdapter", "支付失败 resultStatus:%s memo:%s result:%s", new Object[] { map.get("resultStatus"), map.get("memo"), map.get("result") });
            IAPManager.onPayResult(10, false, String.format(Locale.CHINA, "%s:%s", new Object[] { map.get("resultStatus"), map.get("memo") }));
          } 
        })).start();
  }
}
