/*
 * Reads the JVM default locale as a BCP 47 language tag.
 */
package com.xxx.sdk.utils;

import java.util.Locale;

public class SDKTools {

    /**
     * The device's language tag, for example "zh-CN".
     */
    public static String getLocaleLang() {
        return Locale.getDefault().toLanguageTag();
    }
}
