/*
 * Shows a two-button confirmation over the stored activity: Exit finishes that activity, and
 * Cancel only dismisses the dialog because its listener is null. show() needs the activity to
 * still be alive, since the dialog is attached to it.
 */
package com.privoto.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class ExitDialog {
    private final Activity activity;

    public ExitDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Do you want to exit?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
