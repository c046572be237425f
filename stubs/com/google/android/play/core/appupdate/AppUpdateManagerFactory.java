package com.google.android.play.core.appupdate;

import android.content.Context;

/** Stand-in for the Play in-app updates API's factory: makes the update manager stand-in. */
public final class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context);
    }
}
