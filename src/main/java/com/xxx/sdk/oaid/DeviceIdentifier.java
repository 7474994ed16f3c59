/*
 * Returns an OAID string, never null, choosing a reader by the device manufacturer.
 */
package com.xxx.sdk.oaid;

import android.content.Context;
import android.os.Build;

import cn.belnoro.android.oaid.impl.NubiaImpl;

public class DeviceIdentifier {

    /**
     * The OAID where the device offers one through a reader this SDK holds (Nubia only), else "".
     */
    public static String getOAID(Context context) {
        // Matched ignoring case, so "Nubia" and "NUBIA" both pass; other makers get "" without any
        // reader being asked.
        if ("nubia".equalsIgnoreCase(Build.MANUFACTURER)) {
            String oaid = new NubiaImpl(context).getOAID();
            return oaid == null ? "" : oaid;
        }
        return "";
    }
}
