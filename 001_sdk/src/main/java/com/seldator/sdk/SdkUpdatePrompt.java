/*
 * Runs on the UI thread when updateSdkApk finds INTERNET or WRITE_EXTERNAL_STORAGE missing. With
 * an installer service present it opens a web page through ACTION_VIEW and finishes
 * Loader.context. Otherwise it shows a dialog that cannot be cancelled, whose button finishes that
 * activity, so either path ends it.
 */
package com.seldator.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class SdkUpdatePrompt implements Runnable {
	private final boolean hasUpdateService;
    SdkUpdatePrompt(boolean has) {
        hasUpdateService = has;
    }
	
	@Override
	public void run() {
	    // Java assertions are normally disabled on Android, so this line does not stop a null
	    // context.
	    assert Loader.context != null;
	    if(hasUpdateService){
	        Uri uri = Uri.parse("http://developer.example/sdk/");
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        Loader.context.startActivity(intent);
	        Loader.context.finish();
	    }else{
			AlertDialog.Builder builder = new AlertDialog.Builder(Loader.context);
			builder.setTitle(Constants.NO_SDK_TITLE_STRING);
			builder.setMessage(Constants.NO_SDK_MSG1_STRING);
			builder.setCancelable(false);
			builder.setPositiveButton(Constants.NO_SDK_OK_STRING,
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
