/*
 * Launches DpvrActivity under Robolectric and prints the splash views inside the Unity player. It
 * then sends volume keys, hides the splash, and prints the tree again along with the messages
 * logged to Unity. printViews walks the tree depth first, indenting each level by two spaces.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welrato.sdk.DpvrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Robolectric, the host, starts the game's DpvrActivity; the player presses keys, the game hides its splash. */
@RunWith(RobolectricTestRunner.class)
public class DpvrExample {

    private static void printViews(String when, ViewGroup group, String indent) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            // Each view prints its class, z order and layout width by height.
            System.out.println("[host] " + when + indent + view.getClass().getSimpleName() + " z=" + view.getZ()
                    + " " + view.getLayoutParams().width + "x" + view.getLayoutParams().height);
            if (view instanceof ViewGroup) {
                printViews(when, (ViewGroup) view, indent + "  ");
            }
        }
    }

    @Test
    public void play() {
        DpvrActivity activity = Robolectric.buildActivity(DpvrActivity.class).setup().get();
        // The Unity player is the first child of the content frame and holds the splash views.
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        printViews("before: ", player, "");

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.HideSplash();
        // Runs the main looper, so the splash removal that HideSplash posts has happened before
        // printing.
        shadowOf(Looper.getMainLooper()).idle();
        printViews("after: ", player, "");
        System.out.println("[host] views left in the player: " + player.getChildCount());

        // Unity's messages are read back from the UnityPlayer log tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            System.out.println("[host] Unity received: " + item.msg);
        }
    }
}
