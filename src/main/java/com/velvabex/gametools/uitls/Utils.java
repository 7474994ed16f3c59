/*
 * Static helpers: an uppercase MD5 hex digest, a browser launch, application exit through
 * SDKManager, a shared Gson instance, the game activity's label and orientation, and an 11-digit
 * phone number pattern check.
 */
package com.velvabex.gametools.uitls;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvabex.gametools.GTCore;
import com.velvabex.gametools.extra.SDKManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public final class Utils {

    public interface JSONCallback {
        void onResult(boolean didSuccess, JSONObject json);
    }

    private Utils() {
        // Blocks instances, even through reflection.
        throw new AssertionError("");
    }

    public static String md5(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] bytes = digest.digest(str.getBytes());
                StringBuilder sb = new StringBuilder();
                for (byte bt : bytes) {
                    // Masking with 0xff keeps negative bytes from sign-extending, and single
                    // digits get a leading zero, so byte 0x0A becomes "0a" and the result is
                    // always 32 characters before uppercasing.
                    String s = Integer.toHexString(bt & 0xff);
                    if (s.length() == 1) {
                        sb.append("0").append(s);
                    } else {
                        sb.append(s);
                    }
                }
                return sb.toString().toUpperCase();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        // Null or empty input, and a missing MD5 provider, both give "".
        return "";
    }

    public static void openBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no app can handle the URI, startActivity throws ActivityNotFoundException to the
        // caller.
        context.startActivity(intent);
    }

    public static void exitApplication() {
        // The process exits directly only when SDKManager.exitApplication returns false.
        if (!SDKManager.exitApplication()) {
            System.exit(0);
        }
    }

    /**
     * Gson instances are thread-safe, so one shared instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        // A JSONObject is returned as its own JSON text, since Gson would serialise its internal
        // fields instead.
        if (object instanceof JSONObject) {
            return object.toString();
        }
        return GSON.toJson(object);
    }

    public static String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            Context context = GTCore.getInstance().getGameActivity();
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo;
            int labelRes = applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            // Any failure, such as a missing game activity or a zero labelRes that getString
            // cannot resolve, lands here and gives null.
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isPortrait() {
        return GTCore.getInstance().getGameActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Accepts exactly 11 digits that begin with 1 and then a digit from 3 to 9, so an 11-digit
     * number starting "12" or a 10-digit one is rejected; null gives false.
     */
    private static final String PHONE_REGEX = "^1[3-9]\\d{9}$";

    public static boolean isValidPhoneNumber(String phone) {
        return phone == null ? false : phone.matches(PHONE_REGEX);
    }
}
