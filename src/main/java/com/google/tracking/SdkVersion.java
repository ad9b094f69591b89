/*
 * Parses the string Build.VERSION.SDK and returns 0 when it isn't numeric, after logging the bad
 * value.
 */
package com.google.tracking;

import android.os.Build;

final class SdkVersion {
    public static int parseSdkVersion() {
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            ErrorLog.log("Invalid version number: " + Build.VERSION.SDK);
        }
        return sdkVersion;
    }
}
