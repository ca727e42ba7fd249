/*
 * Receives payment-result broadcasts and passes their extras to DpPay.onResult. It does so only
 * when the packagename extra matches this app's package, so results meant for other apps that
 * share the same action are ignored.
 */
package com.seldator.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayResultReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.seldator.sdk.PayResultReceiver";
    private static final String TAG = "PayResultReceiver";
    public static final String PACKAGENAME = "packagename";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "PayResultReceiver: onReceiver " + context + " " + intent
                + " action " + intent.getAction());
        
        if (intent.getAction().equals(ACTION)) {
            Bundle bundle = intent.getExtras();
            String pn = bundle.getString(PACKAGENAME);
            // The extras and their packagename entry must be present; the check drops results
            // addressed to other apps.
            if (pn.equals(context.getPackageName())) {
                DpPay.onResult(context, bundle);
            }
        }
    }
}
