/*
 * Reads the device's OAID from a Nubia identity content provider on Android 10 and later. getOAID
 * checks isSupported, calls the provider's "getOAID" method and takes "id" only when the bundle's
 * "code" is 0. Any other path returns null.
 */
package cn.belnoro.android.oaid.impl;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import cn.belnoro.android.oaid.IOAIDReader;
import cn.belnoro.android.utils.GELog;

public class NubiaImpl implements IOAIDReader {
  private final Context context;
  
  public NubiaImpl(Context context) {
    this.context = context;
  }
  
  @Override
  public boolean isSupported() {
    // Only API 29 (Android 10) and above is supported; on older versions getOAID() logs and
    // returns null.
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
  }
  
  @Override
  public String getOAID() {
    if (!isSupported()) {
      GELog.i("GE.NubiaImpl", "Only supports Android 10.0 and above for Nubia");
      return null;
    } 
    String oaid = null;
    try {
      Uri uri = Uri.parse("content://cn.nubia.identity/identity");
      ContentProviderClient contentProviderClient = this.context.getContentResolver().acquireContentProviderClient(uri);
      // A null client means the provider cannot be reached; this returns null without logging.
      if (contentProviderClient == null)
        return null; 
      Bundle bundle;
      try {
        bundle = contentProviderClient.call("getOAID", null, null);
      } finally {
        contentProviderClient.close();
      }
      if (bundle == null) {
        GELog.i("GE.NubiaImpl", "OAID query failed: bundle is null");
        return null;
      } 
      // A missing code reads as -1, and any code other than 0 leaves oaid null, yet the success
      // line still logs.
      if (bundle.getInt("code", -1) == 0)
        oaid = bundle.getString("id"); 
      GELog.i("GE.NubiaImpl", "OAID query success: " + oaid);
    } catch (Throwable throwable) {
      GELog.e("GE.NubiaImpl", throwable.getMessage());
    } 
    return oaid;
  }
}
