package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity's player, which is not served by any registry: it holds the player's view (a
 * FrameLayout with the surface Unity would draw on) and writes each message sent to the game to
 * the log under tag "Unity" as object.method(argument). No engine runs behind it.
 */
public class UnityPlayer {

    public static Activity currentActivity;
    private final FrameLayout view;
    private final SurfaceView surfaceView;

    public UnityPlayer(Activity activity) {
        this.view = new FrameLayout(activity);
        this.surfaceView = new SurfaceView(activity);
        this.view.addView(this.surfaceView);
    }

    public FrameLayout getView() {
        return this.view;
    }

    public SurfaceView getSurfaceView() {
        return this.surfaceView;
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Nothing reaches a game object here, whereas Unity's call delivers the string to that
        // object's method.
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
