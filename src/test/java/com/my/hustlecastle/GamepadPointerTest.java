/*
 * Registers a gamepad, its touchpad and a mouse with the shadow InputManager after launching
 * MainActivity, then drives the activity's GamepadPointerInput through key and motion dispatch. In
 * readState's long, as the assertions read it, bits 0 to 15 and 16 to 31 hold x and y as signed
 * shorts, the upper half is positive while the pointer is on, and the sign bit marks an action
 * press. The pointer turns off when the window lacks focus, the activity pauses, a clickable view
 * covers the game or the gamepad goes away.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;

/** The gamepad pointer as the game reads it through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GamepadPointerTest {

    private static final int PAD = 5;
    private static final int PAD_TOUCHPAD = 6;
    private static final int MOUSE = 7;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private InputManager inputManager;
    private GamepadPointerInput input;

    @Before
    public void launchWithGamepad() {
        controller = MainActivityTest.launch(null);
        activity = controller.get();
        inputManager = activity.getSystemService(InputManager.class);
        shadowOf(inputManager).addInputDevice(device(PAD, "Wireless Controller", 0x54c,
                InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK));
        shadowOf(inputManager).addInputDevice(device(PAD_TOUCHPAD, "Wireless Controller Touchpad", 0x54c,
                InputDevice.SOURCE_TOUCHPAD));
        shadowOf(inputManager).addInputDevice(device(MOUSE, "Mouse", 0x46d, InputDevice.SOURCE_MOUSE));
        input = AndroidCoreActivity.instance.getGamepadPointerInput();
    }

    /**
     * Every device, the mouse too, gets X, Y and hat ranges of -1 to 1 on the joystick source,
     * with flat 0.1.
     */
    private static InputDevice device(int id, String name, int vendorId, int sources) {
        InputDeviceBuilder builder = InputDeviceBuilder.newBuilder().setId(id).setName(name)
                .setVendorId(vendorId).setProductId(0x9cc).setSources(sources);
        for (int axis : new int[]{MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y}) {
            builder.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f);
        }
        return builder.build();
    }

    private void focus() {
        controller.windowFocusChanged(true);
        assertTrue(input.isEnabled());
    }

    private boolean key(int deviceId, int keyCode, int action) {
        return activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, deviceId, 0));
    }

    /**
     * The mouse and touchpad hovers below differ only in the source and device id passed here.
     */
    private static MotionEvent motion(int deviceId, int source, int action, float x, float y, float hatX, float hatY) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        coords.setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
        coords.setAxisValue(MotionEvent.AXIS_HAT_Y, hatY);
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, deviceId, 0, source, 0);
    }

    private boolean stick(float x, float y, float hatX, float hatY) {
        MotionEvent event = motion(PAD, InputDevice.SOURCE_JOYSTICK, MotionEvent.ACTION_MOVE, x, y, hatX, hatY);
        shadowOf(event).setDevice(inputManager.getInputDevice(PAD));
        return activity.dispatchGenericMotionEvent(event);
    }

    /**
     * Takes the low 16 bits as a signed short, so a low half of 0x8001 reads as -32767.
     */
    private static short x(long state) {
        return (short) state;
    }

    private static short y(long state) {
        return (short) (state >> 16);
    }

    @Test
    public void readStatePacksDirectionsAndActionEdges() {
        focus();
        long idle = input.readState();
        // An idle pointer that is on still has a positive upper half, unlike an off one, which
        // reads 0.
        assertTrue(idle >> 32 > 0);
        assertEquals(0, x(idle));

        assertTrue(key(PAD, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN));
        // D-pad up reads y = 32767, so up is positive y.
        assertEquals(Short.MAX_VALUE, y(input.readState()));
        key(PAD, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP);

        assertTrue(stick(0.5f, 0.15f, 0f, 0f));
        // Stick x 0.5 must read 0x4000 (16384), and y 0.15 must still count as rest.
        assertEquals(0x4000, x(input.readState()));
        assertEquals(0, y(input.readState()));
        // Hat values override the stick: hat x -1 and hat y 1 give -32767 on both axes while the
        // stick sits at 0.5, 0.5. Hat y 1 is down on Android, so down is negative y.
        stick(0.5f, 0.5f, -1f, 1f);
        assertEquals(-Short.MAX_VALUE, x(input.readState()));
        assertEquals(-Short.MAX_VALUE, y(input.readState()));

        key(PAD, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
        key(PAD, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_UP);
        // A press and release of A between reads makes the next read negative once and the one
        // after it not, so each press is reported a single time.
        assertTrue(input.readState() < 0);
        assertTrue(input.readState() >= 0);

        // A key from the mouse isn't consumed and sets no action.
        assertFalse(key(MOUSE, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN));
        assertTrue(input.readState() >= 0);
    }

    @Test
    public void pointerIsOnOnlyWhileTheGameIsInFront() {
        // Setup resumes the activity but gives it no focus, so the pointer starts off.
        assertFalse(input.isEnabled());
        focus();
        controller.pause();
        assertFalse(input.isEnabled());
        // An off pointer reads 0: no enable bit, direction or action.
        assertEquals(0L, input.readState());
        controller.resume();
        assertTrue(input.isEnabled());

        ViewGroup game = activity.getTopViewGroup();
        // A clickable surface or plain view over the game turns the pointer off until it is
        // removed; the looper is idled first so that pending UI work runs.
        for (View overlay : new View[]{new SurfaceView(activity), new View(activity)}) {
            overlay.setClickable(true);
            game.addView(overlay);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(input.isEnabled());
            game.removeView(overlay);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(input.isEnabled());
        }

        // The test changes the shadow's device list and then calls the input's device callbacks
        // itself, so the input sees the list already changed.
        shadowOf(inputManager).removeInputDevice(PAD);
        input.onInputDeviceRemoved(PAD);
        assertFalse(input.isEnabled());
        shadowOf(inputManager).addInputDevice(device(PAD, "Wireless Controller", 0x54c,
                InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK));
        input.onInputDeviceAdded(PAD);
        assertTrue(input.isEnabled());
    }

    @Test
    public void controllerTouchpadHidesThePointerIcon() {
        focus();
        ViewGroup game = activity.getTopViewGroup();
        PointerIcon hand = PointerIcon.getSystemIcon(activity, PointerIcon.TYPE_HAND);
        game.setPointerIcon(hand);

        assertFalse(activity.dispatchGenericMotionEvent(
                motion(MOUSE, InputDevice.SOURCE_MOUSE, MotionEvent.ACTION_HOVER_MOVE, 300f, 400f, 0f, 0f)));
        assertEquals(hand, game.getPointerIcon());
        // Touchpad hover from the controller is consumed and swaps the icon for TYPE_NULL, while
        // the mouse hover above left the hand icon alone.
        assertTrue(activity.dispatchGenericMotionEvent(
                motion(PAD_TOUCHPAD, InputDevice.SOURCE_TOUCHPAD, MotionEvent.ACTION_HOVER_MOVE, 300f, 400f, 0f, 0f)));
        assertEquals(PointerIcon.TYPE_NULL, game.getPointerIcon().getType());

        controller.pause();
        assertEquals(hand, game.getPointerIcon());
    }
}
