package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

/** Stand-in for the Play in-app updates API's update info (see AppUpdateManager). */
public final class AppUpdateInfo {

    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public int updateAvailability() {
        return this.updateAvailability;
    }

    /**
     * The type argument is ignored here, unlike the Play API, which answers for each type.
     */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return this.updateAvailability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
