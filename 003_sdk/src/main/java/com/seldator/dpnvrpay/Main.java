/*
 * Creates a UnityPlayer in onCreate and sets it as the whole content view, keeping it in the
 * protected mUnityPlayer for subclasses.
 */
package com.seldator.dpnvrpay;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The Unity activity of the game: Unity's player fills the screen.
 */
public class Main extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
