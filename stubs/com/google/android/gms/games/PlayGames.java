package com.google.android.gms.games;

import android.app.Activity;

/** Stand-in for Play Games services v2's entry point: hands out the sign-in client stand-in. */
public final class PlayGames {

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        // The activity is ignored here, while Play Games' own client is bound to it.
        return new GamesSignInClient();
    }
}
