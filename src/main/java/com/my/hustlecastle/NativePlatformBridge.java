/*
 * Builds and shows an alert with a title, a message and an OK button over Unity's current
 * activity, and keeps the dialog so that removeAlertDialog can dismiss it later.
 */
package com.my.hustlecastle;

import android.app.Activity;
import android.app.AlertDialog;

import com.unity3d.player.UnityPlayer;

/**
 * Native dialogs shown for the game.
 */
public final class NativePlatformBridge {

    /** Touched on the UI thread only. */
    private static AlertDialog alertDialog;

    private NativePlatformBridge() {
    }

    @SuppressWarnings("unused")
    public static void showAlertDialog(final String title, final String message) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> alertDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    /**
     * Callers must be on the UI thread, per the field's rule; with no dialog, or one already
     * closed, it just clears the field.
     */
    static void removeAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }
}
