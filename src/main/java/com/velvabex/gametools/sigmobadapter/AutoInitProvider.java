package com.velvabex.gametools.sigmobadapter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.velvabex.gametools.ad.AdManager;
import com.velvabex.gametools.uitls.Logger;

/**
 * Exists only to register the SigmobAdapter at process start, so that AdManager.init in
 * GTCore.startGame inits it. All data methods are inert.
 */
public class AutoInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        Logger.d("SigmobAdapter", "init");
        AdManager.registAdapter(new SigmobAdapter());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
