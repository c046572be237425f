/*
 * Sends Unity's MainObject one PermissionGranted or PermissionDenied message per permission,
 * carrying the permission's name; the request code is not used.
 */
package com.my.hustlecastle;

import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

/**
 * Tells Unity the outcome of each permission in a permission request's result.
 */
final class Permissions {

    private Permissions() {
    }

    static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A request that was cut short has empty arrays and sends nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            // Pairs are taken by index up to the shorter array's length; any result other than
            // PERMISSION_GRANTED counts as denied.
            String method = grantResults[i] == PackageManager.PERMISSION_GRANTED
                    ? "PermissionGranted"
                    : "PermissionDenied";
            UnityPlayer.UnitySendMessage("MainObject", method, permissions[i]);
        }
    }
}
