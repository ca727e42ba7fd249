package com.welrato.aw.vrsdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the VR9 device API: it keeps the device state that the calls set and logs each call.
 */
public class AvrAPI {
    private static final String TAG = "AvrAPI";

    public static int atwMode;
    public static int skipAtw;
    public static boolean deviceEnabled;
    public static boolean vrMode;

    /** Starts asynchronous time warp in the given mode; the device takes it for an activity. */
    public static boolean initAtw(Activity activity, int mode) {
        boolean taken = activity != null;
        if (taken) {
            atwMode = mode;
        }
        Log.i(TAG, "initAtw " + mode + " " + taken);
        return taken;
    }

    public static void nativeSkipAtw(int skip) {
        skipAtw = skip;
        Log.i(TAG, "nativeSkipAtw " + skip);
    }

    public static void nativeEnableDevice() {
        deviceEnabled = true;
        Log.i(TAG, "nativeEnableDevice");
    }

    public static void nativeDisableDevice() {
        deviceEnabled = false;
        Log.i(TAG, "nativeDisableDevice");
    }

    public static void setVrMode(Activity activity, boolean enabled) {
        vrMode = enabled;
        Log.i(TAG, "setVrMode " + enabled);
    }
}
