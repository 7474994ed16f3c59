/*
 * Sends an Alipay order string through the SDK's PayTask and reports the outcome to IAPManager
 * under pay method 10.
 */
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
    PayMethod = 10;
  }
  
  @Override
  public void requestPay(String orderInfo) {
    // payV2 is run on its own new thread, so onPayResult is called from that thread, not the
    // caller's.
    new Thread(() -> {
          PayTask payTask = new PayTask(GTCore.getInstance().getMainActivityManager().getMainActivity());
          Map<String, String> map = payTask.payV2(orderInfo, true);
          // Only resultStatus "9000" counts as success; anything else fails with a "status:memo"
          // message.
          if (Objects.equals(map.get("resultStatus"), "9000")) {
            Logger.d(TAG, "支付成功");
            IAPManager.onPayResult(PayMethod, true, "");
          } else {
            Logger.d(TAG, "支付失败 resultStatus:%s memo:%s result:%s", map.get("resultStatus"), map.get("memo"), map.get("result"));
            IAPManager.onPayResult(PayMethod, false, String.format(Locale.CHINA, "%s:%s", map.get("resultStatus"), map.get("memo")));
          } 
        }).start();
  }
}
