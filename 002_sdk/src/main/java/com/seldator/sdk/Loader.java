/*
 * Loads an SDK implementation from a separately installed manager package, after checking that the
 * package is present and new enough. The Activity overload of getHandle does this check only once
 * per process. It sets StrictMode logging policies, fetches a remote update descriptor and
 * compares versions. It then either shows an update dialog and returns 0, or binds the service and
 * passes on to the Application overload. That overload opens the manager package's code through a
 * package context and calls static methods on its entry class by reflection to get a handle. The
 * static context field is shared with the dialog callbacks.
 */
package com.seldator.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class Loader {
    /**
     * Holds the last Activity passed to getHandle; the dialog runnables and button handlers use
     * this field instead of their parameter, so it is assigned before updateSdkApk can run.
     */
    static Activity context = null;
    /**
     * Set before the check finishes, so every later Activity call skips the update check, even
     * when the first call returned 0 to show an update dialog.
     */
    private static boolean sdkManagerChecked = false;

    /**
     * CONTEXT_INCLUDE_CODE lets the returned context's class loader load classes from the manager
     * package; this throws NameNotFoundException if that package is not installed.
     */
    public static Context createContext(Application application) throws PackageManager.NameNotFoundException {
        return application.createPackageContext("com.seldator.sdk.manager",
                Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
    }

    /**
     * Returns 0 whenever an update dialog is shown, otherwise the handle from the Application
     * overload.
     */
    public static long getHandle(Activity activity, int initFlag) {
        context = activity;

        if(sdkManagerChecked) {
            return getHandle(activity.getApplication(), initFlag);
        }
        sdkManagerChecked = true;

        // Minimum installed manager versionCode accepted, whatever the server reports.
        final int GAME_VERSION_CODE = 10;
        // These policies only log violations on the calling thread, which then does the blocking
        // network fetch below.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build();
        StrictMode.setThreadPolicy(threadPolicy);

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog()
                .build());

        try {
            //check if sdk apk need update
            switch (Utils.getServerDebugFlag()) {
            case Constants.SERVER_DEBUG_TEST:
            case Constants.SERVER_DEBUG_PRERELEASE:
                Constants.UPDATE_JSON_URL = "http://updates.vendor.example/update_test.json"; //for test
                break;
            default:
                Constants.UPDATE_JSON_URL = "http://updates.vendor.example/update.json";
                break;
            }
            // Throws NameNotFoundException when the manager package is absent, and the outer catch
            // treats that as a required install.
            PackageInfo info = activity.getPackageManager().getPackageInfo("com.seldator.sdk.manager", 0);
            int sdkVersionBuild = info.versionCode;
            int webVersionCode = 0;
            boolean needForceUpdate = false;
            // A null response leaves webVersionCode at 0 and forceUpdate false, so only the local
            // minimum applies.
            String webjson = Utils.getStringFromServer(Constants.UPDATE_JSON_URL);
            if(null != webjson) {
                try {
                    // If a key is missing, the JSONException keeps whatever was read before it, so
                    // versionCode may be set while forceUpdate stays false.
                    JSONObject jObject = new JSONObject(webjson);
                    webVersionCode  = jObject.getInt("versionCode");
                    needForceUpdate = jObject.getBoolean("forceUpdate");
                } catch(JSONException e) {
                    Log.e("UpdateChecker", "parse json error");
                }
            }
            Log.i("UpdateChecker", "gameVer " + GAME_VERSION_CODE + " localSdkVer " + sdkVersionBuild + " forceUpdate " + needForceUpdate + " webSdkVer " + webVersionCode);
            // Example: installed 12, minimum 10, server 15 with forceUpdate true triggers an
            // update; the same with forceUpdate false proceeds; installed 9 always updates.
            if(sdkVersionBuild < GAME_VERSION_CODE || (needForceUpdate && sdkVersionBuild < webVersionCode)) {
                Log.i("UpdateChecker", "updateSdkApk as sdk apk version low");
                updateSdkApk(activity);
                return 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("UpdateChecker", "updateSdkApk as no sdk apk");
            updateSdkApk(activity);
            return 0;
        }

        Utils.bindService(activity);
        return getHandle(activity.getApplication(), initFlag);
    }

    public static long getHandle(Application application, int initFlag) {

        Context ctx = null;
        try {
            ctx = createContext(application);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        } 
        ClassLoader loader = ctx.getClassLoader();

        Class cls = null;
        try {
            // Passing true initializes the class, so its static initializers run before any method
            // is invoked.
            cls = Class.forName("com.seldator.sdk.manager.ApiLoader", true, loader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } 

        Method loadByHandleMethod = null;
        Method setApiVersionMethod = null;
        try {
            loadByHandleMethod = cls.getMethod("loadByHandle", int.class);
            setApiVersionMethod = cls.getMethod("setApiVersion", int.class);
        
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } 


        Log.i("UpdateChecker", "SDK_VERSION_CODE 10");
        if(null!=setApiVersionMethod){
            try {
                // Tells the loaded implementation which API version this side was built against; a
                // failure here is only logged and loading continues.
                setApiVersionMethod.invoke(null, Constants.SDK_VERSION_CODE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        
        // Stays 0 if the reflective call throws, so callers get 0 both when an update is pending
        // and when loading fails.
        long ret = 0L;
        try {
            ret = (Long) loadByHandleMethod.invoke(null, initFlag);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return ret;
    }

    /**
     * Chooses between two non-cancelable dialogs, depending on whether the app holds both the
     * internet and external storage permissions.
     */
    private static void updateSdkApk(final Activity activity) {
        PackageManager pm = activity.getPackageManager();
        boolean permission = (pm.checkPermission("android.permission.INTERNET", activity.getPackageName()) == PackageManager.PERMISSION_GRANTED)
                && (pm.checkPermission(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        activity.getPackageName()) == PackageManager.PERMISSION_GRANTED);

        if (!permission) {
            // Dialogs are built on the UI thread because getHandle may be called from another
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    assert context != null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(Constants.NO_SDK_TITLE_STRING);
                    builder.setMessage(Constants.NO_SDK_MSG1_STRING);
                    builder.setCancelable(false);
                    builder.setPositiveButton(Constants.NO_SDK_OK_STRING, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Without those permissions the package cannot be fetched in-app, so
                            // the button opens a download page and finishes the Activity.
                            Uri uri = Uri.parse("http://developer.vendor.example/sdk/");
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(it);
                            context.finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(Constants.NO_SDK_TITLE_STRING);
                    builder.setMessage(Constants.NO_SDK_MSG2_STRING);
                    builder.setCancelable(false);
                    builder.setPositiveButton(Constants.NO_SDK_OK_STRING, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // With the permissions granted, the button starts DirectInstallTask to
                            // fetch and install the package from inside the app.
                            DirectInstallTask t = new DirectInstallTask(context, true);
                            t.execute();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
    }

}
