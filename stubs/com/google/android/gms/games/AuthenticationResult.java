package com.google.android.gms.games;

/** Stand-in for Play Games services v2's answer to "is the player signed in" (see GamesSignInClient). */
public final class AuthenticationResult {

    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return this.authenticated;
    }
}
