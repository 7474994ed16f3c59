/*
 * A content provider used only for its onCreate hook, which registers the Alipay adapter when the
 * provider is created. Every data method is a no-op that returns 0 or null.
 */
package com.velvabex.alipayhelper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.velvabex.gametools.uitls.Logger;

public class AutoInitProvider extends ContentProvider {
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }
  
  @Override
  public String getType(Uri uri) {
    return null;
  }
  
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }
  
  @Override
  public boolean onCreate() {
    Logger.d("AlipayHelper", "init");
    AlipayHelper.init();
    // Returning true reports that creation succeeded.
    return true;
  }
  
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return null;
  }
  
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
