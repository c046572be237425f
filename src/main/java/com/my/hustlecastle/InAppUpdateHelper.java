/*
 * Runs Play's immediate in-app update for the activity. onCreate keeps the activity and an update
 * manager in static fields, then starts an immediate flow when the store reports an update that
 * may be installed that way. onResume starts the flow again only while an update the app started
 * is still in progress, so an interrupted update screen comes back. Both paths share those fields
 * and the start helper, so onCreate must run first; onResume before it returns at once.
 */
package com.my.hustlecastle;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Starts an immediate update when the store has a newer version, and resumes an update in
 * progress when the activity resumes.
 */
final class InAppUpdateHelper {

    private static final String TAG = "InAppUpdateHelper";
    /**
     * Sent with the flow so that its result can be told apart when Android returns it to the
     * activity.
     */
    private static final int UPDATE_REQUEST_CODE = 1001;
    private static AppUpdateManager appUpdateManager;
    private static Activity activity;

    private InAppUpdateHelper() {
    }

    static void onCreate(Activity activity) {
        InAppUpdateHelper.activity = activity;
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startImmediateUpdate(info);
            }
        });
    }

    static void onResume() {
        if (appUpdateManager == null) {
            return;
        }

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startImmediateUpdate(info);
            }
        });
    }

    private static void startImmediateUpdate(AppUpdateInfo info) {
        try {
            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            // A flow that can't start is only logged, and Unity is told nothing.
            Log.d(TAG, "Failed to start the update with error: " + e.getMessage());
        }
    }
}
