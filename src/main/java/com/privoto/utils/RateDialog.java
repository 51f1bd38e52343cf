/*
 * Asks the user to rate the app. Rate sets "isRated" to true in the private "tryAds" store and
 * then opens the app's store page through a market: URI; Later only dismisses. The flag is written
 * before the launch, so it is stored even if no app handles that URI and startActivity throws.
 */
package com.privoto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

// Rating unlocks the vault: MainActivity reads "isRated" from the "tryAds" preferences.
public class RateDialog {
    private final Activity activity;

    public RateDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("Please rate the app to keep using the hidden vault.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.getSharedPreferences("tryAds", Context.MODE_PRIVATE).edit()
                                .putBoolean("isRated", true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
