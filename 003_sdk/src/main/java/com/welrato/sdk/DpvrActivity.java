/*
 * Wraps the Unity host activity from Main with a startup loading animation, plus device toggling
 * when running on one specific hardware string. onCreate checks Build.HARDWARE once and stores the
 * result in m_bVR9, which gates every AvrAPI call in the lifecycle methods. If a drawable named
 * load_animation_list exists, two animated images side by side over a black full-screen view are
 * added on top of mUnityPlayer. HideSplash removes them on the main thread, and onPause calls it,
 * so the overlay is gone after the first pause at the latest. Volume keys are forwarded to Unity,
 * and the static Exit finishes the last created instance and ends the process.
 */
package com.welrato.sdk;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldator.dpnvrpay.Main;
import com.welrato.aw.vrsdk.AvrAPI;
import com.unity3d.player.UnityPlayer;

public  class DpvrActivity extends Main {
    private static final String TAG = "DpvrSdkActivity";
    private static final String VR9_HARDWARE = "sun50iw3p1";
    private static final int MODE_NORMAL = 1;
    // Load animation equip view  加载动画装备视图
    private ImageView mViewLeft = null;
    private ImageView mViewRight = null;
    private ImageView mViewBackground = null;
    private LinearLayout mLayout = null;
    /**
     * Set once in onCreate from the hardware string; every AvrAPI call below is skipped when
     * false.
     */
    private boolean m_bVR9 = false;

    /**
     * Holds the instance from the latest onCreate so the static Exit can reach it; null until
     * then.
     */
    private static DpvrActivity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: hardware " + Build.HARDWARE);
        m_bVR9 = Build.HARDWARE.equals(VR9_HARDWARE);
        if (m_bVR9) {
            boolean ret = AvrAPI.initAtw(this, 1025);
            Log.d(TAG, "nativeAtwInit ret " + ret);
        }
        // Load animation equip view  加载动画装备视图
        currentActivity = this;

        // getIdentifier returns 0 when the app has no such drawable, in which case no overlay is
        // built and the view fields stay null.
        int loadingList = getResources().getIdentifier("load_animation_list", "drawable", getPackageName());
        if( loadingList != 0 ) {
            WindowManager windowManager = (WindowManager)this.getSystemService("window");
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            // With a 1920x1080 display: icon 240x270, margins 360 and 405. Each image then takes
            // 360+240+360 = 960 px wide and 405+270+405 = 1080 px high, so the two fill the screen
            // and each sits centred in its half.
            int icon_width = width / 8;
            int icon_height = height / 4;

            int margin_w = (int)(width * 1.5/8.0);
            int margin_y = (int)(height * 1.5/4.0);
            // ImageView
            LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(icon_width,icon_height);
            viewParam.setMargins(margin_w,margin_y,margin_w,margin_y);
            // Left side load animation equipment view 左侧加载动画装备视图
            mViewLeft = new ImageView(this);
            mViewLeft.setBackgroundColor(Color.argb(0, 0, 0, 0));
            mViewLeft.setImageResource(loadingList);
            mViewLeft.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
            mViewLeft.setLayoutParams(viewParam);
            // Right side load animation equipment view 右侧加载动画装备视图
            mViewRight = new ImageView(this);
            mViewRight.setBackgroundColor(Color.argb(0, 0, 0, 0));
            mViewRight.setImageResource(loadingList);
            mViewRight.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
            mViewRight.setLayoutParams(viewParam);

            mLayout = new LinearLayout(this);
            mLayout.setOrientation(LinearLayout.HORIZONTAL);
            mLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
            ViewGroup.LayoutParams myParams = new ViewGroup.LayoutParams(width,height);
            mLayout.setLayoutParams(myParams);
            mLayout.addView(mViewLeft,0);
            mLayout.addView(mViewRight,1);

            // Z of 1001 keeps the animation above the black background at 1000.
            mLayout.setZ(1001);

            mViewBackground = new ImageView(this);
            mViewBackground.setBackgroundColor(Color.BLACK);
            mViewBackground.setLayoutParams(myParams);

            mViewBackground.setZ(1000);

            // An opaque black background below the loading views  下面是一个全黑背景
            mUnityPlayer.addView(mViewBackground);
            mUnityPlayer.addView(mLayout);

            // The cast requires load_animation_list to be an animation list; any other drawable
            // type throws here.
            AnimationDrawable animationDrawable_Left = (AnimationDrawable) mViewLeft.getDrawable();
            animationDrawable_Left.start();
            AnimationDrawable animationDrawable_Right = (AnimationDrawable) mViewRight.getDrawable();
            animationDrawable_Right.start();

            // Paired with nativeSkipAtw(0) in HideSplash once the overlay goes away.
            if (m_bVR9) {
                AvrAPI.nativeSkipAtw(1);
            }

            Log.d(TAG, "width " + width + " height " + height);
        }
        Log.d(TAG, "mLayout " + mLayout + "mViewLeft " + mViewLeft + "mViewRight " + mViewRight + " loadingList " + loadingList);

    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // enable VR device
        if (m_bVR9) {
            // Turned on here and off in onPause, so the device state follows whether the activity
            // is in the foreground.
            AvrAPI.nativeEnableDevice();
            AvrAPI.setVrMode(this, true);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("debug", "onPause");

        // disable VR device
        if (m_bVR9) {
            AvrAPI.nativeDisableDevice();
            AvrAPI.setVrMode(this, false);
        }
        // Hiding on every pause means the loading overlay never survives the first pause; repeat
        // calls do nothing because mLayout is null by then.
        HideSplash();
    }

    @Override
    public boolean onKeyDown ( int keyCode, KeyEvent event ){
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP :

                // Both volume keys are reported to the Unity object DpnTips, and the super call
                // below still runs, so the system's own volume handling is not consumed.
                UnityPlayer.UnitySendMessage("DpnTips","OnKeyVolumeUpDown","");
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN :
                UnityPlayer.UnitySendMessage("DpnTips","OnKeyVolumeDownDown","");
                break;
            default:
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing if no activity has been created yet; otherwise finishes it and kills the
     * current process.
     */
    public static void Exit( ) {

        if( currentActivity == null ) {
            return;
        }

        currentActivity.finish();
        Process.killProcess(Process.myPid());
        System.exit(0);
        currentActivity = null;
    }

    public void HideSplash( ) {


        Log.d(TAG, "HideSplash");

        // Posting to the main looper lets callers on other threads use this, since views may only
        // be changed on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "HideSplash run");

                if (m_bVR9) {
                    AvrAPI.nativeSkipAtw(0);
                }

                // mLayout is null when no loading drawable existed or the overlay was already
                // removed, so this block runs at most once per overlay.
                if( mLayout != null ) {
                    AnimationDrawable animationDrawableLeft = (AnimationDrawable) mViewLeft.getDrawable();
                    animationDrawableLeft.stop();

                    // Animations are stopped before their views are detached, and each field is
                    // nulled so later calls see the overlay as gone.
                    mLayout.removeView(mViewLeft);
                    mViewLeft = null;

                    AnimationDrawable animationDrawableRight = (AnimationDrawable) mViewRight.getDrawable();
                    animationDrawableRight.stop();
                    mLayout.removeView(mViewRight);
                    mViewRight = null;

                    mUnityPlayer.removeView(mLayout);
                    mLayout = null;

                    mUnityPlayer.removeView(mViewBackground);
                    mViewBackground = null;
                }
            }
        });
    }
}
