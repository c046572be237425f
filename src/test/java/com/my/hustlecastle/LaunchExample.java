/*
 * Picks the launcher activity named by the package's launch intent and runs it through setup,
 * window focus, one new intent with a shortcut extra, pause, stop and destroy. It then prints each
 * message logged under the Unity tag.
 */
package com.my.hustlecastle;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * README's example, not part of the test run: does the host's part of a launch under Robolectric
 * and prints every line that reached the Unity stand-in. It asserts nothing.
 * mvn -B -q test -Dtest=LaunchExample [-Dshortcut=ACTION]
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void run() throws ClassNotFoundException {
        String shortcut = System.getProperty("shortcut", "");
        // An empty or missing shortcut property launches with no extra, and the later new intent
        // then carries EXAMPLE instead.
        Intent intent = MainActivityTest.launchIntent(shortcut.isEmpty() ? null : shortcut);
        // The class is read from the launch intent rather than fixed to MainActivity, so the
        // example runs whichever activity the manifest makes the launcher.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Launching " + launcher.getName() + (shortcut.isEmpty() ? "" : " with shortcut " + shortcut));

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent)
                .setup()
                .windowFocusChanged(true);
        controller.newIntent(new Intent().putExtra(AndroidCoreActivity.SHORTCUT_ACTION,
                shortcut.isEmpty() ? "EXAMPLE" : shortcut));
        controller.pause().stop().destroy();

        System.out.println("Messages to Unity:");
        ShadowLog.getLogsForTag("Unity").forEach(item -> System.out.println("  " + item.msg));
    }
}
