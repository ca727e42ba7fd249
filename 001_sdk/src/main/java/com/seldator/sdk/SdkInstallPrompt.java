/*
 * Runs on the UI thread after updateSdkApk finds both permissions granted. With an installer
 * service present it starts a DirectInstallTask for Loader.context; without one it shows a dialog
 * on that activity whose only button finishes it.
 */
package com.seldator.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;

class SdkInstallPrompt implements Runnable {
	private final boolean hasUpdateService;
	SdkInstallPrompt(boolean has) {
        hasUpdateService = has;
    }
	@Override
	public void run() {
        if (hasUpdateService) {
            //install sdk apk directly
            DirectInstallTask task = new DirectInstallTask(Loader.context, true);
            task.execute();
        } else {
	    	AlertDialog.Builder builder =
				new AlertDialog.Builder(Loader.context);
                builder.setTitle(Constants.NO_SDK_TITLE_STRING);
                // setCancelable(false) leaves the button as the only way out of the dialog, so
                // this path always ends the activity.
                builder.setMessage(Constants.NO_SDK_MSG2_STRING)
                .setCancelable(false)
                .setPositiveButton(Constants.NO_SDK_OK_STRING,
                    new DialogInterface.OnClickListener() {
                    	@Override
                    	public void onClick(DialogInterface dialog, int which) {
                            Loader.context.finish();
                        }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
		}
	}
};
