/*
 * Decides when gamepad pointer emulation is active and keeps the mouse pointer icon in step with
 * it. getInput lazily creates a GamepadPointerInput, then on the UI thread registers a global
 * layout listener and starts the input. The input is enabled only while the activity is resumed,
 * the window has focus, a gamepad is selected and no native view covers the Unity surface. That
 * condition is re-evaluated on layout passes, lifecycle calls, focus changes and gamepad changes.
 * Mouse or touchpad events that come from the selected controller's own touchpad hide the system
 * pointer icon and are consumed; the previous icon is restored when emulation ends.
 */
package com.my.hustlecastle;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import java.util.function.Supplier;

final class GamepadPointerController {

    private static final int NO_POINTER_DEVICE = -1;
    /**
     * Reused scratch rects. isUnitySurfaceInForeground fills gameBounds before isNativeOverlay
     * reads it, so the two must run in that order.
     */
    private final Rect gameBounds = new Rect();
    private final Rect overlayBounds = new Rect();
    /**
     * Kept as one instance so that onDestroy can remove the same listener it added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener gamepadPointerObserver =
            this::updateGamepadPointerInput;
    private final Activity activity;
    private final Supplier<View> unitySurface;
    private final Supplier<ViewGroup> gameView;

    private boolean resumed;
    /**
     * Volatile because getInput writes it under the lock, possibly off the UI thread, while the
     * UI-thread handlers read it without locking.
     */
    private volatile GamepadPointerInput gamepadPointerInput;
    private int lastPointerDeviceId = NO_POINTER_DEVICE;
    private boolean controllerTouchpadIconHidden;
    private PointerIcon previousPointerIcon;

    GamepadPointerController(Activity activity, Supplier<View> unitySurface, Supplier<ViewGroup> gameView) {
        this.activity = activity;
        this.unitySurface = unitySurface;
        this.gameView = gameView;
    }

    /**
     * Synchronized so that concurrent first calls create only one input. If the InputManager is
     * unavailable, it returns null and a later call tries again. Registration is skipped if the
     * activity is destroyed before the posted runnable runs.
     */
    synchronized GamepadPointerInput getInput() {
        if (this.gamepadPointerInput == null) {
            InputManager inputManager = this.activity.getSystemService(InputManager.class);
            if (inputManager != null) {
                this.gamepadPointerInput = new GamepadPointerInput(inputManager, this::updateGamepadPointerInput);
                this.activity.runOnUiThread(() -> {
                    if (!this.activity.isDestroyed()) {
                        this.activity.getWindow()
                                .getDecorView()
                                .getViewTreeObserver()
                                .addOnGlobalLayoutListener(this.gamepadPointerObserver);
                        this.startGamepadPointerInput();
                    }
                });
            }
        }

        return this.gamepadPointerInput;
    }

    /**
     * Device listening starts only while resumed, but the enabled state is recomputed in every
     * case.
     */
    private void startGamepadPointerInput() {
        GamepadPointerInput input = this.gamepadPointerInput;
        if (this.resumed && input != null) {
            input.start();
        }

        this.updateGamepadPointerInput();
    }

    /**
     * Acts only on transitions. On enabling, the icon is hidden only if the last mouse or touchpad
     * event came from the controller's touchpad. On disabling, the icon is always restored.
     */
    private void updateGamepadPointerInput() {
        GamepadPointerInput input = this.gamepadPointerInput;
        if (input == null) {
            return;
        }

        boolean enabled = this.resumed
                && this.activity.hasWindowFocus()
                && input.hasDevice()
                && this.isUnitySurfaceInForeground();
        if (input.isEnabled() != enabled) {
            this.setControllerTouchpadIconHidden(
                    enabled && input.isControllerTouchpad(this.lastPointerDeviceId));
            input.setEnabled(enabled);
        }
    }

    /**
     * Walks from the surface up to the content view. At each level it checks the siblings drawn
     * above the current view, meaning those with a higher Z or the same Z and a later child index.
     * For example, if the surface sits at index 0 and a covering dialog container at index 1 with
     * equal Z, the result is false.
     */
    private boolean isUnitySurfaceInForeground() {
        View surface = this.unitySurface.get();
        View content = this.activity.findViewById(android.R.id.content);
        if (surface == null || !surface.isShown() || !surface.getGlobalVisibleRect(this.gameBounds)) {
            return false;
        }

        View current = surface;
        // The walk also stops when a parent is not a ViewGroup. That happens above the root view,
        // and then current is not content, so the result is false.
        while (current != content && current.getParent() instanceof ViewGroup parent) {
            int currentIndex = parent.indexOfChild(current);
            float currentZ = current.getZ();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View sibling = parent.getChildAt(i);
                boolean laterSibling = sibling.getZ() > currentZ
                        || sibling.getZ() == currentZ && i > currentIndex;
                if (laterSibling && this.isNativeOverlay(sibling)) {
                    return false;
                }
            }

            current = parent;
        }

        return current == content;
    }

    /**
     * Recursive. A view counts only if it is visible and intersects the game bounds. A WebView,
     * SurfaceView or TextureView counts on any overlap. Any other view counts only if it fully
     * contains the game bounds and is clickable or opaque; otherwise its children are searched.
     */
    private boolean isNativeOverlay(View view) {
        if (view.getVisibility() != View.VISIBLE
                || !view.getGlobalVisibleRect(this.overlayBounds)
                || !Rect.intersects(this.gameBounds, this.overlayBounds)) {
            return false;
        }

        if (view instanceof WebView || view instanceof SurfaceView || view instanceof TextureView) {
            return true;
        }

        boolean coversGame = this.overlayBounds.contains(this.gameBounds);
        if (coversGame && (view.isClickable() || view.isOpaque())) {
            return true;
        }

        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (this.isNativeOverlay(group.getChildAt(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Clearing resumed and updating first disables the input before stop() drops the device.
     */
    void onPause() {
        this.resumed = false;
        this.updateGamepadPointerInput();
        GamepadPointerInput input = this.gamepadPointerInput;
        if (input != null) {
            input.stop();
        }
    }

    void onResume() {
        this.resumed = true;
        this.startGamepadPointerInput();
    }

    /**
     * After a focus loss, the icon stays visible on re-enabling until a new touchpad event arrives
     * from the controller.
     */
    void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            this.lastPointerDeviceId = NO_POINTER_DEVICE;
        }

        this.updateGamepadPointerInput();
    }

    /**
     * Only the layout listener is removed here; the input was already stopped in onPause.
     */
    void onDestroy() {
        this.activity.getWindow()
                .getDecorView()
                .getViewTreeObserver()
                .removeOnGlobalLayoutListener(this.gamepadPointerObserver);
    }

    boolean handleKey(KeyEvent event) {
        GamepadPointerInput input = this.gamepadPointerInput;
        return input != null && input.handleKey(event);
    }

    /**
     * Touchpad handling comes first. Otherwise the event is offered to the input, which accepts
     * only joystick moves from the selected gamepad.
     */
    boolean handleGenericMotion(MotionEvent event) {
        GamepadPointerInput input = this.gamepadPointerInput;
        return this.handleTouchpad(event) || input != null && input.handleMotion(event);
    }

    /**
     * Records the device ID of every mouse or touchpad event, but consumes the event only while
     * the icon is hidden. A mouse that is not the controller therefore shows the icon, and its
     * event passes through to normal dispatch.
     */
    boolean handleTouchpad(MotionEvent event) {
        if (!event.isFromSource(InputDevice.SOURCE_MOUSE)
                && !event.isFromSource(InputDevice.SOURCE_TOUCHPAD)) {
            return false;
        }

        this.lastPointerDeviceId = event.getDeviceId();
        GamepadPointerInput input = this.gamepadPointerInput;
        boolean hidden = input != null
                && input.isEnabled()
                && input.isControllerTouchpad(this.lastPointerDeviceId);
        this.setControllerTouchpadIconHidden(hidden);
        return hidden;
    }

    /**
     * Saves the current icon before hiding it, so that showing the icon again restores it; a saved
     * null means the default icon.
     */
    private void setControllerTouchpadIconHidden(boolean hidden) {
        if (hidden == this.controllerTouchpadIconHidden) {
            return;
        }

        ViewGroup view = this.gameView.get();
        if (hidden) {
            this.previousPointerIcon = view.getPointerIcon();
            view.setPointerIcon(PointerIcon.getSystemIcon(this.activity, PointerIcon.TYPE_NULL));
        } else {
            view.setPointerIcon(this.previousPointerIcon);
            this.previousPointerIcon = null;
        }

        this.controllerTouchpadIconHidden = hidden;
    }
}
