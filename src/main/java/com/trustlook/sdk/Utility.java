/*
 * Returns true for null or a zero-length string, and false for whitespace-only strings.
 */
package com.trustlook.sdk;

public class Utility {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
