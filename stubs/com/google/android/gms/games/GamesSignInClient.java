package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Games services v2's sign-in client. No sign-in service is reached: the player
 * is not signed in unless a test's own call signs them in.
 */
public final class GamesSignInClient {

    private static boolean signedIn;

    /** For tests only. */
    public static void setSignedIn(boolean signedIn) {
        GamesSignInClient.signedIn = signedIn;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return new Task<>(new AuthenticationResult(signedIn));
    }
}
