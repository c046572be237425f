package com.google.android.play.core.install.model;

/** Stand-in for the Play in-app updates API's update types (see AppUpdateManager). */
public final class AppUpdateType {

    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
