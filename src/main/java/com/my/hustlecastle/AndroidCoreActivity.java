/*
 * Base activity for the Unity player. It publishes itself in a static field. It forwards any
 * shortcut extra from the launch intent or a later intent to Unity as a message. It routes
 * lifecycle, focus and input dispatch through a GamepadPointerController. Key, touch and generic
 * motion events go to the controller first, and they reach the superclass only when the controller
 * does not consume them. Pausing tears down the native edit box and alert dialog, resuming sets
 * the edit box up again, and failures in both steps are swallowed.
 */
package com.my.hustlecastle;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public abstract class AndroidCoreActivity extends UnityPlayerActivity {

    /**
     * Assigned in onCreate to the most recently created activity.
     */
    public static AndroidCoreActivity instance;
    /**
     * Intent extra key, read both at launch and in onNewIntent.
     */
    static String SHORTCUT_ACTION = "SHORTCUT_ACTION";
    /**
     * The suppliers read mUnityPlayer each time the controller needs a view, not when this field
     * initializer runs during construction.
     */
    private final GamepadPointerController gamepadPointer = new GamepadPointerController(
            this,
            () -> mUnityPlayer.getSurfaceView(),
            this::getTopViewGroup);

    public ViewGroup getTopViewGroup() {
        return mUnityPlayer.getView();
    }

    /**
     * The first call lazily creates the input and registers its layout listener on the UI thread.
     */
    public GamepadPointerInput getGamepadPointerInput() {
        return this.gamepadPointer.getInput();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        String shortCut = getIntent().getStringExtra(SHORTCUT_ACTION);
        if (shortCut != null) {
            // Delivered by name to the "ShortcutPressed" method of the Unity object "MainObject".
            UnityPlayer.UnitySendMessage("MainObject", "ShortcutPressed", shortCut);
        }
        GmsAuthorization.instance.onCreate();
        InAppUpdateHelper.onCreate(this);
    }

    @Override
    protected void onPause() {
        // Disables pointer input and stops device listening before the player itself pauses.
        this.gamepadPointer.onPause();
        // Errors here are ignored so that super.onPause always runs.
        try {
            NativeEditBoxHandler.destroy();
            NativePlatformBridge.removeAlertDialog();
        } catch (Exception e) {
            // Nothing to do
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume, so the resumed flag is set only once the player is running.
        this.gamepadPointer.onResume();
        try {
            NativeEditBoxHandler.init("NativeEditBoxHandler");
            InAppUpdateHelper.onResume();
        } catch (Exception e) {
            // Nothing to do
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus disables pointer input and forgets the last mouse or touchpad device.
        this.gamepadPointer.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        this.gamepadPointer.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Short-circuits, so an event the controller consumes never reaches Unity.
        return this.gamepadPointer.handleKey(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return this.gamepadPointer.handleTouchpad(event) || super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return this.gamepadPointer.handleGenericMotion(event) || super.dispatchGenericMotionEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the superclass first and then to Permissions.
        Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String shortCut = intent.getStringExtra(SHORTCUT_ACTION);
        if (shortCut != null) {
            UnityPlayer.UnitySendMessage("MainObject", "ShortcutPressed", shortCut);
        }
    }
}
