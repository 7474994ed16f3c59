/*
 * Linear search: contain compares each entry with equals, stops at the first match, and gives
 * false for an empty array.
 */
package com.xxx.sdk.utils;

public class Arrays {

    /**
     * True when one of the entries equals value.
     */
    public static boolean contain(String[] arr, String value) {
        for (String s : arr) {
            if (s.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
