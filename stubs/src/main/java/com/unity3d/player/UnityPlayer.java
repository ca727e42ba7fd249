package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity's player: the view that the game draws in, and the message call into the
 * game's scripts, which here only logs what it was sent.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    /**
     * This stub is only an empty FrameLayout; Unity's constructor also starts the engine and its
     * rendering surface.
     */
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i(TAG, "UnitySendMessage " + gameObject + " " + method + " " + argument);
    }
}
