/*
 * Static device helpers, most of which use UnityPlayer.currentActivity as their context. They
 * cover emulator detection from build properties, locale, free disk space, process memory, Unity
 * synchronization timeouts, SDK level, vibration patterns, clipboard copying and detection of a PC
 * runtime. Most helpers catch exceptions and return a fallback value instead of throwing. The
 * PC-runtime answer is computed once and cached.
 */
package com.my.hustlecastle;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerForActivityOrService;

import org.apache.commons.lang3.exception.ExceptionUtils;

import java.util.Locale;

public final class Device {

    private static final String TAG = "Device";

    private Device() {
    }

    /**
     * Heuristic over Build fields. A model containing "droid4x" returns at once, before the later
     * fields are read. The two early returns only skip checks, so the result equals the OR of
     * every test. Any exception while reading the fields is treated as an emulator.
     */
    public static boolean isEmulator() {
        try {
            boolean checkResult = Build.FINGERPRINT.startsWith("generic");
            checkResult |= Build.MODEL.contains("google_sdk");
            String lowerModel = Build.MODEL.toLowerCase();
            if (lowerModel.contains("droid4x")) {
                return true;
            }
            checkResult |= Build.MODEL.contains("Emulator");
            checkResult |= Build.MODEL.contains("Android SDK built for x86");
            checkResult |= Build.MANUFACTURER.contains("Genymotion");
            checkResult |= Build.HARDWARE.equals("goldfish");
            checkResult |= Build.HARDWARE.equals("vbox86");
            checkResult |= Build.PRODUCT.equals("sdk");
            checkResult |= Build.PRODUCT.equals("google_sdk");
            checkResult |= Build.PRODUCT.equals("sdk_x86");
            checkResult |= Build.PRODUCT.equals("vbox86p");
            checkResult |= Build.BOARD.toLowerCase().contains("nox");
            checkResult |= Build.BOOTLOADER.toLowerCase().contains("nox");
            checkResult |= Build.HARDWARE.toLowerCase().contains("nox");
            checkResult |= Build.PRODUCT.toLowerCase().contains("nox");
            checkResult |= Build.SERIAL.toLowerCase().contains("nox");
            if (checkResult) return true;
            checkResult |= (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
            if (checkResult) return true;
            checkResult |= "google_sdk".equals(Build.PRODUCT);
            return checkResult;
        } catch (Exception e) {
            // If we have an exception, we want to assume that we are running on an emulator
            return true;
        }
    }

    @SuppressWarnings("unused")
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    @SuppressWarnings("unused")
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @SuppressWarnings("unused")
    public static double getFreeSpace(String filePath) {
        try {
            StatFs fs = new StatFs(filePath);

            /* Available block count x block size in MB */
            return (fs.getAvailableBlocksLong() / (1024.0 * 1024.0)) *
                    fs.getBlockSizeLong();
        } catch (Exception e) {
        }

        return 0.0;
    }

    @SuppressWarnings("unused")
    public static double getApplicationMemory() {
        double size = 0.0;
        try {
            ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});

            if (memoryInfo.length > 0) {
                size = memoryInfo[0].getTotalPss();
                size /= 1024;
            }
        } catch (Exception e) {

        }
        return size;
    }

    @SuppressWarnings("unused")
    public static synchronized void SetUnityTimeout(int pauseTimeout, int detachTimeout, int destroyTimeout) {
        UnityPlayerForActivityOrService.SynchronizationTimeout.Pause.setTimeout(pauseTimeout);
        UnityPlayerForActivityOrService.SynchronizationTimeout.SurfaceDetach.setTimeout(detachTimeout);
        UnityPlayerForActivityOrService.SynchronizationTimeout.Destroy.setTimeout(destroyTimeout);
    }

    @SuppressWarnings("unused")
    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    @SuppressWarnings("unused")
    public static boolean supportsVibro() {
        try {
            Vibrator vibratorService = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
            return vibratorService.hasVibrator();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each pattern alternates wait and vibrate durations in milliseconds, starting with a 0 ms
     * delay. Index 6 vibrates 25+50+25+25 = 125 ms over 200 ms. Repeat -1 plays once. Unknown indices
     * use the 50 ms pattern.
     */
    @SuppressWarnings("unused")
    public static void vibrate(int idx) {
        long[] pattern;
        switch (idx) {
            case 1:
                pattern = new long[]{0, 25};
                break;
            case 2:
                pattern = new long[]{0, 50};
                break;
            case 3:
                pattern = new long[]{0, 75};
                break;
            case 4:
                pattern = new long[]{0, 25, 25, 50};
                break;
            case 5:
                pattern = new long[]{0, 50, 25, 25};
                break;
            case 6:
                pattern = new long[]{0, 25, 25, 50, 25, 25, 25, 25};
                break;
            default:
                pattern = new long[]{0, 50};
                break;
        }

        // A null service is skipped, and any exception is ignored, so an unsupported device simply
        // does not vibrate.
        try {
            Vibrator vibratorService = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibratorService != null)
                vibratorService.vibrate(pattern, -1);
        } catch (Exception e) {
            // Nothing to do
        }
    }

    @SuppressWarnings("unused")
    public static void copyToSystemBuffer(final String text) {
        try {
            final Activity activity = UnityPlayer.currentActivity;

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text_data", text);
                    clipboard.setPrimaryClip(clip);
                }
            });
        } catch (Exception exception) {
            Log.d(TAG, "Failed Copy To System Buffer with error: " + ExceptionUtils.getMessage(exception));
        }
    }

    /**
     * Null means the value has not been computed yet; once set, it is reused for the rest of the
     * process.
     */
    private static Boolean _isAndroidPC = null;

    /**
     * True if either system feature is present. The first call needs a non-null
     * UnityPlayer.currentActivity, or it throws NullPointerException.
     */
    public static boolean isAndroidPC() {
        if (_isAndroidPC == null) {
            final boolean orgChromiumArc = UnityPlayer.currentActivity.getPackageManager().hasSystemFeature("org.chromium.arc");
            final boolean googlePlayGamesOnPc = isGooglePlayGamesOnPc(UnityPlayer.currentActivity);
            Log.d(TAG, "isAndroidPC: org.chromium.arc is " + orgChromiumArc + ", com.google.android.play.feature.HPE_EXPERIENCE is " + googlePlayGamesOnPc);
            _isAndroidPC = orgChromiumArc || googlePlayGamesOnPc;
        }

        return _isAndroidPC;
    }

    /**
     * Takes any Context, so it can be checked without going through the cached value.
     */
    static boolean isGooglePlayGamesOnPc(Context context) {
        return context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }
}
