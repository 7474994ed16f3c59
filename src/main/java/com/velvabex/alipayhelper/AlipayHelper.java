/*
 * Registers a single AlipayAdapter with IAPManager when AutoInitProvider is created.
 */
package com.velvabex.alipayhelper;

import com.velvabex.gametools.iap.IAPManager;

public class AlipayHelper {
  public static final String TAG = "AliPayHelper";
  
  protected static void init() {
    IAPManager.registAdapter(new AlipayAdapter());
  }
}
