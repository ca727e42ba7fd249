/*
 * Robolectric tests of DpvrActivity: the loading splash layered over the Unity player, and the
 * native call sequence on a VR device across create, resume and pause. They also cover HideSplash
 * from another thread, volume keys forwarded to Unity, and Exit with no activity. Native and Unity
 * calls are observed through their log tags, AvrAPI and UnityPlayer, collected by logs.
 */
package com.welrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DpvrActivityTest {

    /**
     * The Unity player is the content frame's first child, and the splash views are added inside
     * it.
     */
    private static UnityPlayer player(DpvrActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (UnityPlayer) content.getChildAt(0);
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void plainDeviceShowsTheLoadingSplash() {
        DpvrActivity activity = Robolectric.buildActivity(DpvrActivity.class).setup().get();
        UnityPlayer player = player(activity);
        assertEquals(2, player.getChildCount());
        ImageView background = (ImageView) player.getChildAt(0);
        LinearLayout layout = (LinearLayout) player.getChildAt(1);
        // The background and the eye row sit at z 1000 and 1001, so they draw above the player's
        // own views.
        assertEquals(1000f, background.getZ(), 0);
        assertEquals(1001f, layout.getZ(), 0);
        assertEquals(LinearLayout.HORIZONTAL, layout.getOrientation());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(2, layout.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView eye = (ImageView) layout.getChildAt(i);
            AnimationDrawable animation = (AnimationDrawable) eye.getDrawable();
            assertTrue(animation.isRunning());
            assertEquals(2, animation.getNumberOfFrames());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) eye.getLayoutParams();
            // Each eye image is an eighth of the screen wide and a quarter high, with margins of
            // 1.5 of those units; on a 1080 by 1920 screen that is 135 by 480, with margins of 202
            // and 720.
            assertEquals(metrics.widthPixels / 8, params.width);
            assertEquals(metrics.heightPixels / 4, params.height);
            assertEquals((int) (metrics.widthPixels * 1.5 / 8.0), params.leftMargin);
            assertEquals((int) (metrics.heightPixels * 1.5 / 4.0), params.topMargin);
        }
        assertTrue(logs("AvrAPI").isEmpty());
    }

    @Test
    public void vr9DeviceRunsInVrModeWhileResumed() {
        // With this hardware name the activity takes its VR path, as the expected AvrAPI log
        // shows.
        ShadowBuild.setHardware("sun50iw3p1");
        ActivityController<DpvrActivity> controller = Robolectric.buildActivity(DpvrActivity.class).create();
        // On create, only initialisation and nativeSkipAtw 1 are logged; enabling the device waits
        // for resume.
        assertEquals(List.of("initAtw 1025 true", "nativeSkipAtw 1"), logs("AvrAPI"));
        controller.start().resume();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // Resume enables the device, then VR mode; pause disables them in the same order and ends
        // with nativeSkipAtw 0.
        assertEquals(List.of("initAtw 1025 true", "nativeSkipAtw 1", "nativeEnableDevice", "setVrMode true",
                "nativeDisableDevice", "setVrMode false", "nativeSkipAtw 0"), logs("AvrAPI"));
        // On this device no splash views are added, so the player has no children.
        assertEquals(0, player(controller.get()).getChildCount());
    }

    @Test
    public void hideSplashFromAnotherThreadRemovesItOnce() throws Exception {
        DpvrActivity activity = Robolectric.buildActivity(DpvrActivity.class).setup().get();
        Thread other = new Thread(activity::HideSplash);
        other.start();
        other.join();
        // A call off the main thread only posts the removal, so both views remain until the looper
        // runs.
        assertEquals(2, player(activity).getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player(activity).getChildCount());
        // A second call after removal is allowed; each call logs HideSplash run, hence the count
        // of 2.
        activity.HideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logs("DpvrSdkActivity").stream().filter("HideSplash run"::equals).count());
    }

    @Test
    public void volumeKeysAreSentToUnity() {
        DpvrActivity activity = Robolectric.buildActivity(DpvrActivity.class).setup().get();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // Each volume press sends a message to the DpnTips object with an empty parameter, hence
        // the trailing space.
        assertEquals(List.of("UnitySendMessage DpnTips OnKeyVolumeUpDown ", "UnitySendMessage DpnTips OnKeyVolumeDownDown "),
                logs("UnityPlayer"));
    }

    @Test
    public void exitBeforeAnyActivityDoesNothing() {
        // Clears the static currentActivity so that Exit has no activity to act on.
        ReflectionHelpers.setStaticField(DpvrActivity.class, "currentActivity", null);
        // had it gone on, it would have ended this test's JVM
        DpvrActivity.Exit();
    }
}
