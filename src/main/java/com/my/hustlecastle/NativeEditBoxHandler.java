/*
 * Adds a native EditText to the activity's top view group and forwards its text to a Unity object
 * named by the caller; destroy hides the soft keyboard and removes the box. init posts its work to
 * the UI thread, so editBox stays null until that post runs. destroy touches the view, so it must
 * be called on the UI thread too.
 */
package com.my.hustlecastle;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

/**
 * The native text box over the game. Its text reaches Unity as it changes.
 */
final class NativeEditBoxHandler {

    /** Touched on the UI thread only. */
    private static EditText editBox;

    private NativeEditBoxHandler() {
    }

    static void init(final String unityObject) {
        final AndroidCoreActivity activity = AndroidCoreActivity.instance;
        activity.runOnUiThread(() -> {
            EditText box = new EditText(activity);
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Sends the whole current text after each change, including text set from
                    // code, not just the edited range.
                    UnityPlayer.UnitySendMessage(unityObject, "TextChanged", s.toString());
                }
            });
            // Wrapped to its text, so that the box does not cover the game and stop the gamepad pointer.
            activity.getTopViewGroup().addView(box, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            editBox = box;
        });
    }

    static void destroy() {
        if (editBox == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) editBox.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the removal because a detached view has no window token to
        // pass; flags 0 put no limit on the hide.
        inputMethodManager.hideSoftInputFromWindow(editBox.getWindowToken(), 0);
        ((ViewGroup) editBox.getParent()).removeView(editBox);
        editBox = null;
    }
}
