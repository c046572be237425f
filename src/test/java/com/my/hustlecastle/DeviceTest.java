/*
 * Checks the static Device helpers while a MainActivity launched before each test is running.
 * Robolectric shadows set the build values, file system stats, system features, vibrator and
 * clipboard, and the Unity log tag shows the timeouts.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

/** Device's members as the game calls them while MainActivity runs. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private Activity activity;

    @Before
    public void launch() {
        activity = MainActivityTest.launch(null).get();
    }

    @Test
    public void emulatorIsToldByBuildValues() {
        assertFalse(Device.isEmulator());
        // Changing the hardware name alone to goldfish turns the answer to true.
        ShadowBuild.setHardware("goldfish");
        assertTrue(Device.isEmulator());
    }

    @Test
    public void freeSpaceIsInMegabytesAndZeroForAnUnknownPath() {
        // With Robolectric's 4096-byte StatFs blocks, 262144 free and available blocks make
        // 1073741824 bytes, and 1073741824 / 1024 / 1024 = 1024. Free and available are equal
        // here, so the test can't tell which count Device uses.
        ShadowStatFs.registerStats("/data", 524288, 262144, 262144);
        assertEquals(1024.0, Device.getFreeSpace("/data"), 0.0);
        assertEquals(0.0, Device.getFreeSpace("/no/such/path"), 0.0);
    }

    @Test
    public void chromiumArcIsAnAndroidPc() throws ReflectiveOperationException {
        // Device caches the PC answer in this static field; it is set to null so that an answer
        // cached before this test can't hide the feature set below.
        java.lang.reflect.Field cache = Device.class.getDeclaredField("_isAndroidPC");
        cache.setAccessible(true);
        cache.set(null, null);
        shadowOf(activity.getPackageManager()).setSystemFeature("org.chromium.arc", true);
        assertTrue(Device.isAndroidPC());
    }

    @Test
    public void vibrationPlaysTheIndexedPattern() {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertTrue(Device.supportsVibro());
        Device.vibrate(4);
        // Index 4 gives the pattern 0, 25, 25, 50, while 99, which has no pattern of its own,
        // gives 0, 50.
        assertArrayEquals(new long[]{0, 25, 25, 50}, shadowOf(vibrator).getPattern());
        Device.vibrate(99);
        assertArrayEquals(new long[]{0, 50}, shadowOf(vibrator).getPattern());

        shadowOf(vibrator).setHasVibrator(false);
        assertFalse(Device.supportsVibro());
    }

    @Test
    public void textIsCopiedToTheClipboard() {
        Device.copyToSystemBuffer("code 123");
        // Idling the main looper runs whatever the copy posted before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("code 123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void unityTimeoutsAreSet() {
        Device.SetUnityTimeout(100, 200, 300);
        // subList(1, 4) skips the first Unity line, which is the GmsAuthorized message the launch
        // writes.
        assertEquals(List.of("SynchronizationTimeout.Pause = 100", "SynchronizationTimeout.SurfaceDetach = 200",
                "SynchronizationTimeout.Destroy = 300"), MainActivityTest.logs("Unity").subList(1, 4));
    }
}
