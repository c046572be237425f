/*
 * Initializes Play Games services on the main activity, then asks the sign-in client whether the
 * player is already signed in and passes the answer to Unity as MainObject.GmsAuthorized, with the
 * string true or false.
 */
package com.my.hustlecastle;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.unity3d.player.UnityPlayer;

/**
 * Tells Unity at start whether the player is signed in to Play Games.
 */
public final class GmsAuthorization {

    public static final GmsAuthorization instance = new GmsAuthorization();

    private GmsAuthorization() {
    }

    public void onCreate() {
        Activity activity = AndroidCoreActivity.instance;
        PlayGamesSdk.initialize(activity);
        // A check that fails reaches no listener, so Unity then gets no message at all.
        PlayGames.getGamesSignInClient(activity)
                .isAuthenticated()
                .addOnSuccessListener(result -> UnityPlayer.UnitySendMessage(
                        "MainObject", "GmsAuthorized", String.valueOf(result.isAuthenticated())));
    }
}
