package com.welrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DpvrActivityTest {

    private static UnityPlayer player(DpvrActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (UnityPlayer) content.getChildAt(0);
    }

    @Test
    public void plainDeviceShowsTheLoadingSplash() {
        DpvrActivity activity = Robolectric.buildActivity(DpvrActivity.class).setup().get();
        UnityPlayer player = player(activity);
        assertEquals(2, player.getChildCount());
        ImageView background = (ImageView) player.getChildAt(0);
        LinearLayout layout = (LinearLayout) player.getChildAt(1);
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
            assertEquals(metrics.widthPixels / 8, params.width);
            assertEquals(metrics.heightPixels / 4, params.height);
            assertEquals((int) (metrics.widthPixels * 1.5 / 8.0), params.leftMargin);
            assertEquals((int) (metrics.heightPixels * 1.5 / 4.0), params.topMargin);
        }
        assertTrue(ShadowLog.getLogsForTag("AvrAPI").isEmpty());
    }
}
