/*
 * Launches MainActivity through the package's launch intent under Robolectric and checks what
 * reaches the Unity and AppUpdate log tags on launch, new intents, pause and resume, dialogs and
 * permission results. The other tests here also use launchIntent, launch and logs.
 * GamesSignInClient and AppUpdateManager keep the sign-in flag and the store version in static
 * fields that outlive a test, so resetStandIns clears them after each one.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.play.core.appupdate.AppUpdateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Jobs that Android starts: launch, shortcuts, sign-in, update, pause and resume, permissions. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The launcher's intent for this package, as Android's package manager gives it. */
    static Intent launchIntent(String shortcut) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // null adds no extra at all, so only a non-null shortcut reaches SHORTCUT_ACTION.
        return shortcut == null ? intent : intent.putExtra(AndroidCoreActivity.SHORTCUT_ACTION, shortcut);
    }

    static ActivityController<MainActivity> launch(String shortcut) {
        // setup() runs create, start, postCreate, resume and visible, so the activity is resumed
        // but has no window focus.
        return Robolectric.buildActivity(MainActivity.class, launchIntent(shortcut)).setup();
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @After
    public void resetStandIns() {
        GamesSignInClient.setSignedIn(false);
        AppUpdateManager.setStoreVersionCode(null);
    }

    @Test
    public void shortcutsReachUnity() {
        ActivityController<MainActivity> controller = launch("OPEN_SHOP");
        // The launched activity becomes AndroidCoreActivity.instance, which the other helpers
        // read.
        assertSame(controller.get(), AndroidCoreActivity.instance);
        // The shortcut from the launch intent reaches Unity before the sign-in answer.
        assertEquals(List.of("MainObject.ShortcutPressed(OPEN_SHOP)", "MainObject.GmsAuthorized(false)"),
                logs("Unity"));

        controller.newIntent(new Intent().putExtra(AndroidCoreActivity.SHORTCUT_ACTION, "OPEN_MAIL"));
        // A new intent's shortcut arrives as the third message.
        assertEquals("MainObject.ShortcutPressed(OPEN_MAIL)", logs("Unity").get(2));
    }

    @Test
    public void plainLaunchSendsNoShortcut() {
        launch(null).newIntent(new Intent());
        assertEquals(List.of("MainObject.GmsAuthorized(false)"), logs("Unity"));
    }

    @Test
    public void signedInPlayerIsReported() {
        GamesSignInClient.setSignedIn(true);
        launch(null);
        assertEquals(List.of("MainObject.GmsAuthorized(true)"), logs("Unity"));
    }

    @Test
    public void updateStartsOnlyWhenTheStoreHasANewerVersion() {
        // With no newer store version, neither create nor resume starts a flow.
        launch(null).pause().resume();
        assertTrue(logs("AppUpdate").isEmpty());

        // Version 2 counts as newer than the installed one, so create() starts one flow. Resume
        // then sees the update in progress and starts it again, giving two log lines.
        AppUpdateManager.setStoreVersionCode(2L);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launchIntent(null)).create();
        assertEquals(1, logs("AppUpdate").size());
        controller.start().resume();
        assertEquals(2, logs("AppUpdate").size());
    }

    @Test
    public void editBoxLivesFromResumeToPause() {
        ActivityController<MainActivity> controller = launch(null);
        EditText box = editBox(controller.get());
        box.setText("hello");
        assertTrue(logs("Unity").contains("NativeEditBoxHandler.TextChanged(hello)"));

        // Pause detaches the box, and resume adds a new one rather than reattaching the old one.
        controller.pause();
        assertNull(box.getParent());
        controller.resume();
        assertTrue(editBox(controller.get()) != box);
    }

    private static EditText editBox(MainActivity activity) {
        for (int i = 0; i < activity.getTopViewGroup().getChildCount(); i++) {
            if (activity.getTopViewGroup().getChildAt(i) instanceof EditText box) {
                return box;
            }
        }
        return null;
    }

    @Test
    public void alertDialogIsDismissedOnPause() {
        ActivityController<MainActivity> controller = launch(null);
        NativePlatformBridge.showAlertDialog("Title", "Message");
        // showAlertDialog is called on the test's main thread, so runOnUiThread runs the build at
        // once and the dialog is already showing.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        controller.pause();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void permissionResultsReachUnity() {
        MainActivity activity = launch(null).get();
        // Drops the launch's GmsAuthorized message so that only this test's results are counted.
        ShadowLog.clear();
        // Zero-length arrays must produce no Unity line.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(logs("Unity").isEmpty());

        // Results pair with permissions by index: CAMERA is granted and RECORD_AUDIO denied.
        activity.onRequestPermissionsResult(1,
                new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("MainObject.PermissionGranted(android.permission.CAMERA)",
                "MainObject.PermissionDenied(android.permission.RECORD_AUDIO)"), logs("Unity"));
    }
}
