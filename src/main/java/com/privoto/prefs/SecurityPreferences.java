/*
 * Single access point for the vault's private SharedPreferences file, so every caller reads and
 * writes the same store by name.
 */
package com.privoto.prefs;

import android.content.Context;
import android.content.SharedPreferences;

// The vault's settings ("security_password", "alternative_password_stored", "email_address").
public class SecurityPreferences {
    private static final String PREFS_NAME = "security_preferences";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
