/*
 * Opens the private "tryAds" store once, at construction. shouldShowAds reads it on every call, so
 * a later change to "showAds" is seen, and a flag never stored means no ads.
 */
package com.privoto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

// Reads the ad setting from the "tryAds" preferences that MainActivity also keeps.
public class SettingsHelper {
    private final SharedPreferences prefs;

    public SettingsHelper(Activity activity) {
        prefs = activity.getSharedPreferences("tryAds", Context.MODE_PRIVATE);
    }

    public boolean shouldShowAds() {
        return prefs.getBoolean("showAds", false);
    }
}
