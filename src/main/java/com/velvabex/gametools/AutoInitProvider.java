/*
 * A content provider used only as a startup hook: onCreate hands the provider's context to the
 * game tools auto-initialization. Every data operation is a no-op that returns null or zero.
 */
package com.velvabex.gametools;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.Objects;

public class AutoInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // 在ContentProvider中初始化会比Application中更早，好处是无需开发者手动调用初始化
        GTCore.getInstance().autoInit(Objects.requireNonNull(getContext()));
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No data is served, so queries always yield null.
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
