package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Stand-in for the Play in-app updates API's manager; no store is reached. The store's version
 * code is the installed one (no update) unless a test's own call offers a newer one. Starting a
 * flow logs it under tag "AppUpdate" and reports the update as in progress from then on; nothing
 * is downloaded.
 */
public final class AppUpdateManager {

    private static Long storeVersionCode;
    private static boolean updateInProgress;
    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    /** For tests only: the version code the store offers (null: the installed one). */
    public static void setStoreVersionCode(Long versionCode) {
        storeVersionCode = versionCode;
        updateInProgress = false;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        long installed;
        try {
            installed = this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }

        int availability = updateInProgress
                ? UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                : storeVersionCode != null && storeVersionCode > installed
                ? UpdateAvailability.UPDATE_AVAILABLE
                : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return new Task<>(new AppUpdateInfo(availability));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
                                            Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        // The info and activity are ignored and no update screen opens, whereas the Play API
        // starts its flow over the given activity.
        updateInProgress = true;
        Log.i("AppUpdate", "update flow started: type " + appUpdateType + ", request " + requestCode);
        return true;
    }
}
