package dk.elnolix.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Holds what the licence dialog shows and the preference flag that its accept button stores.
 */
final class ConfigDialog {
    final Activity activity;
    final PackageInfo packageInfo;
    final String flagKey;
    final SharedPreferences preferences;
    final String eulaText;
    final String appName;

    ConfigDialog(Activity activity, PackageInfo packageInfo, String flagKey, SharedPreferences preferences,
            String eulaText, String appName) {
        this.activity = activity;
        this.packageInfo = packageInfo;
        this.flagKey = flagKey;
        this.preferences = preferences;
        this.eulaText = eulaText;
        this.appName = appName;
    }

    /**
     * Gets the package info (version code and name) of this app.
     */
    static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
