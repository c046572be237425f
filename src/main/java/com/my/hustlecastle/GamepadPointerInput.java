/*
 * Follows a single gamepad and turns its D-pad keys, hat, left stick and A button into a packed
 * pointer state returned by readState. While listening, it keeps the selected device if that
 * device is still a gamepad, and otherwise picks the first gamepad found. It calls back to its
 * owner whenever the selection changes. Enabling, disabling, switching devices and cancelling A
 * all reset the held state and advance a session counter, so the reader can detect the break. Key
 * handling, device selection, state changes and readState synchronize on the instance.
 */
package com.my.hustlecastle;

import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Emulates a pointer from a standard Android gamepad: analog sticks, D-pad keys and the A button
 * are consumed while the input is enabled.
 */
public final class GamepadPointerInput implements InputManager.InputDeviceListener {

    private static final int NO_DEVICE = -1;
    /**
     * Stick readings at or below the larger of this value and the device's flat range become 0;
     * for example, 0.15 becomes 0.
     */
    private static final float STICK_DEAD_ZONE = 0.18f;
    private final InputManager inputManager;
    private final Runnable onDeviceChanged;
    /**
     * True between start and stop; prevents registering the listener twice.
     */
    private boolean listening;
    private boolean enabled;
    private int deviceId = NO_DEVICE;
    private boolean down;
    private boolean left;
    private boolean right;
    private boolean up;
    /**
     * Hat values are only -1, 0 or 1. Stick values are raw readings with Y negated, so that up is
     * positive on both axes.
     */
    private float hatX;
    private float hatY;
    private float stickX;
    private float stickY;
    /**
     * actionPressed is the latest physical A state, and reportedActionPressed is what readState
     * last returned. pendingActionChanges counts edges not yet reported, so a press and release
     * between two reads still show up as one press and then one release.
     */
    private boolean reportedActionPressed;
    private boolean actionPressed;
    private int pendingActionChanges;
    /**
     * Starts at 0 and becomes at least 1 on the first reset. Enabling always resets, so a 0L
     * result can only mean disabled or no device. It wraps from MAX_VALUE back to 1, so it fits in
     * bits 32 to 62.
     */
    private int session;

    GamepadPointerInput(InputManager inputManager, Runnable onDeviceChanged) {
        this.inputManager = inputManager;
        this.onDeviceChanged = onDeviceChanged;
    }

    /**
     * With a null handler, device callbacks run on the calling thread's looper. refreshDevice
     * picks a gamepad right away.
     */
    void start() {
        if (this.listening) {
            return;
        }

        this.listening = true;
        this.inputManager.registerInputDeviceListener(this, null);
        this.refreshDevice();
    }

    /**
     * Clears the device without invoking the change callback.
     */
    void stop() {
        if (!this.listening) {
            return;
        }

        this.listening = false;
        this.inputManager.unregisterInputDeviceListener(this);
        this.selectDevice(NO_DEVICE);
    }

    boolean hasDevice() {
        return this.deviceId != NO_DEVICE;
    }

    boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Resetting drops any held direction or button, so no input leaks across a toggle.
     */
    synchronized void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }

        this.enabled = enabled;
        this.resetState();
    }

    private void resetState() {
        this.session = this.session == Integer.MAX_VALUE ? 1 : this.session + 1;
        this.up = this.right = this.down = this.left = false;
        this.hatX = this.hatY = this.stickX = this.stickY = 0f;
        this.actionPressed = this.reportedActionPressed = false;
        this.pendingActionChanges = 0;
    }

    private static boolean isGamepad(InputDevice device) {
        return device != null && device.supportsSource(InputDevice.SOURCE_GAMEPAD);
    }

    /**
     * Keeps the current device while it is still a gamepad. Otherwise it picks the first gamepad
     * in the system's device ID order, or none. The callback runs only when the selection actually
     * changes.
     */
    private void refreshDevice() {
        if (!this.listening || this.deviceId != NO_DEVICE
                && isGamepad(this.inputManager.getInputDevice(this.deviceId))) {
            return;
        }

        int selected = NO_DEVICE;
        for (int id : this.inputManager.getInputDeviceIds()) {
            if (isGamepad(this.inputManager.getInputDevice(id))) {
                selected = id;
                break;
            }
        }

        if (this.selectDevice(selected)) {
            this.onDeviceChanged.run();
        }
    }

    /**
     * Synchronized because resetState rewrites fields that readState reads.
     */
    private synchronized boolean selectDevice(int id) {
        if (this.deviceId == id) {
            return false;
        }

        this.deviceId = id;
        this.resetState();
        return true;
    }

    @Override
    public void onInputDeviceAdded(int id) {
        this.refreshDevice();
    }

    @Override
    public void onInputDeviceChanged(int id) {
        this.refreshDevice();
    }

    @Override
    public void onInputDeviceRemoved(int id) {
        // A removed device is detected because getInputDevice no longer returns a gamepad for its
        // ID.
        this.refreshDevice();
    }

    /**
     * Accepts only down and up events from the selected device while enabled. Other keys return
     * false and continue through normal dispatch. For A, a cancelled event resets everything,
     * including the session; repeats and same-state events are ignored; each real edge is queued
     * for readState.
     */
    synchronized boolean handleKey(KeyEvent event) {
        int action = event.getAction();
        if (!this.enabled || event.getDeviceId() != this.deviceId
                || action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            return false;
        }

        boolean pressed = action == KeyEvent.ACTION_DOWN;
        return switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP -> {
                this.up = pressed;
                yield true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT -> {
                this.right = pressed;
                yield true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN -> {
                this.down = pressed;
                yield true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT -> {
                this.left = pressed;
                yield true;
            }
            case KeyEvent.KEYCODE_BUTTON_A -> {
                if (event.isCanceled()) {
                    this.resetState();
                } else if (event.getRepeatCount() == 0 && pressed != this.actionPressed) {
                    this.actionPressed = pressed;
                    this.pendingActionChanges++;
                }
                yield true;
            }
            default -> false;
        };
    }

    /**
     * True for the selected device itself. It is also true for another device whose name ends in "
     * Controller Touchpad" and that has the same non-zero vendor ID and the same product ID as the
     * selected gamepad. A vendor ID of 0 never matches.
     */
    boolean isControllerTouchpad(int id) {
        if (this.deviceId == NO_DEVICE || id == NO_DEVICE) {
            return false;
        }
        if (id == this.deviceId) {
            return true;
        }

        InputDevice source = this.inputManager.getInputDevice(id);
        if (source == null || !source.getName().endsWith(" Controller Touchpad")) {
            return false;
        }

        InputDevice controller = this.inputManager.getInputDevice(this.deviceId);
        return controller != null
                && source.getVendorId() != 0
                && source.getVendorId() == controller.getVendorId()
                && source.getProductId() == controller.getProductId();
    }

    /**
     * Only ACTION_MOVE joystick events from the selected device are used. Axes are read outside
     * the lock and stored under it. Y axes are negated because Android reports down as positive.
     * Hat values are reduced to their sign.
     */
    boolean handleMotion(MotionEvent event) {
        if (!this.enabled || event.getDeviceId() != this.deviceId
                || !event.isFromSource(InputDevice.SOURCE_JOYSTICK)
                || event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }

        InputDevice device = event.getDevice();
        float nextStickX = readAxis(device, event, MotionEvent.AXIS_X, STICK_DEAD_ZONE);
        float nextStickY = -readAxis(device, event, MotionEvent.AXIS_Y, STICK_DEAD_ZONE);
        float nextHatX = Math.signum(readAxis(device, event, MotionEvent.AXIS_HAT_X, 0f));
        float nextHatY = -Math.signum(readAxis(device, event, MotionEvent.AXIS_HAT_Y, 0f));

        synchronized (this) {
            this.stickX = nextStickX;
            this.stickY = nextStickY;
            this.hatX = nextHatX;
            this.hatY = nextHatY;
        }

        return true;
    }

    /**
     * Returns 0 if the device or the axis range is missing. The dead zone is the larger of the
     * requested value and the device's flat range, so hat axes, which request 0, use the flat
     * range alone.
     */
    private static float readAxis(InputDevice device, MotionEvent event, int axis, float extraDeadZone) {
        InputDevice.MotionRange range = device == null
                ? null
                : device.getMotionRange(axis, event.getSource());
        if (range == null) {
            return 0f;
        }

        float value = event.getAxisValue(axis);
        float deadZone = Math.max(extraDeadZone, range.getFlat());
        return Math.abs(value) > deadZone ? value : 0f;
    }

    /**
     * Clamps to the range -1 to 1, scales by 32767 and keeps the low 16 bits as two's complement.
     * For example, 0.5 gives 16384 (0x4000), and -1 gives -32767 (0x8001).
     */
    private static long encodeAxis(float value) {
        float clamped = Math.max(-1f, Math.min(1f, value));
        return Math.round(clamped * Short.MAX_VALUE) & 0xFFFFL;
    }

    /**
     * Packs pointer state into a long:
     * bits 0..15 = x, 16..31 = y, 32..62 = session, 63 = action pressed.
     */
    public synchronized long readState() {
        if (!this.enabled || this.deviceId == NO_DEVICE) {
            return 0L;
        }
        if (this.pendingActionChanges > 0) {
            this.pendingActionChanges--;
            this.reportedActionPressed = !this.reportedActionPressed;
        }

        float x = direction(this.left, this.right, this.hatX, this.stickX);
        float y = direction(this.down, this.up, this.hatY, this.stickY);
        long state = (long) this.session << 32 | encodeAxis(y) << 16 | encodeAxis(x);
        return this.reportedActionPressed ? state | Long.MIN_VALUE : state;
    }

    /**
     * D-pad keys take priority, and opposite keys cancel out, so left plus right gives 0. With no
     * keys held, the hat is used if it is non-zero, otherwise the stick.
     */
    private static float direction(boolean negative, boolean positive, float hat, float stick) {
        return !negative && !positive ? hat != 0f ? hat : stick : (positive ? 1f : 0f) - (negative ? 1f : 0f);
    }
}
