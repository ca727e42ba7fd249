/*
 * Decides whether a separate manager package is installed and new enough, then loads handles from
 * it by reflection. An activity calls getHandle(Activity,int), which runs checkSdkManager once per
 * process. That check sets StrictMode logging policies, picks the update feed by the server debug
 * flag, and compares the installed versionCode with SDK_VERSION_CODE and with the feed's
 * versionCode. On failure it calls updateSdkApk, which posts a prompt on the UI thread; the static
 * context field holds the last activity passed in and is read by those prompt runnables. Only when
 * the check passes is ApiLoader loaded from the manager's package context and asked for a handle.
 */
package com.seldator.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.StrictMode;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Loader {
	/**
	 * Last activity given to checkSdkManager or getHandle; SdkInstallPrompt and SdkUpdatePrompt
	 * use it to show dialogs and to finish the activity.
	 */
	static Activity context = null;
	/**
	 * Lowest manager versionCode accepted without an update; also passed to the manager through
	 * setApiVersion.
	 */
	private static final int SDK_VERSION_CODE = 21;
    /**
     * CONTEXT_INCLUDE_CODE gives the returned context a class loader that can load the manager
     * package's classes; throws NameNotFoundException when that package is absent.
     */
    public static Context createContext(Application app) throws PackageManager.NameNotFoundException {
        return app.createPackageContext("com.seldator.sdk.manager", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
    }
    
    /**
     * Cache for checkSdkManager: once bCheckedSdkManager is set, later calls return bHasSdkManager
     * without repeating the package lookup or the network request.
     */
    private static boolean bCheckedSdkManager = false;
    private static boolean bHasSdkManager = false;
    /**
     * Filled by checkSdkManager from the manager's versionName; stays 0 while the package is
     * missing.
     */
    public static int sdkManagerVersion = 0;
    public static synchronized boolean checkSdkManager(Activity activity) {
    	
    	context = activity;
    	
    	// Because the flag is set before the work, an exception that escapes the check still
    	// counts as done, and later calls return false.
    	if (bCheckedSdkManager)
    		return bHasSdkManager;
    	
    	bCheckedSdkManager = true;
    	
        // Replacing the thread policy with one that only logs means disk and network access in
        // this check, including the feed download, is reported rather than rejected.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().
                detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(threadPolicy);
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().build();
        StrictMode.setVmPolicy(vmPolicy);
        
        try
        {   
            int flag = Utils.getServerDebugFlag();
            // Test and prerelease flags select the test feed; any other value, 3 included, uses
            // the regular feed.
            switch(flag) {
                case Constants.SERVER_DEBUG_TEST:
                case Constants.SERVER_DEBUG_PRERELEASE:
                    Constants.UPDATE_JSON_URL = "http://updates.example/update_test.json";
                    break;
                case 3:
                default:    
                    Constants.UPDATE_JSON_URL = "http://updates.example/update.json";
                    break;
            }
            
            
            
            // Throws NameNotFoundException when the manager is not installed, which jumps to the
            // catch that starts the update prompt.
            final PackageInfo info = activity.getPackageManager().getPackageInfo("com.seldator.sdk.manager", 0);
            int sdk_version = info.versionCode;
            String sversion = info.versionName;
            String[] versions = sversion.split("\\.");  
            // pack the dotted versionName into one int, 8 bits per part
            for(String s: versions) {
            	int value = Integer.parseInt(s);
            	sdkManagerVersion = (sdkManagerVersion<<8) | value;
            }
            
            // These stay 0 and false when the feed is unreachable or its JSON is malformed, so
            // only the SDK_VERSION_CODE test can then force an update.
            int newVersion = 0;
            boolean forceUpdate = false;

            String jsonString = Utils.getStringFromServer(Constants.UPDATE_JSON_URL);
            if (jsonString != null) {
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    newVersion = obj.getInt("versionCode");
                    forceUpdate = obj.getBoolean("forceUpdate");
                }catch(JSONException e) {
                    Log.e("UpdateChecker", "parse json error");
                }
            }
            Log.i("UpdateChecker", "gameVer " + SDK_VERSION_CODE + " localSdkVer " + sdk_version + " forceUpdate " + forceUpdate + " webSdkVer " + newVersion);
            // Example: installed 22 with feed 25 and forceUpdate true leads to an update, while
            // forceUpdate false keeps 22; anything below SDK_VERSION_CODE always updates.
            if(sdk_version < SDK_VERSION_CODE || (forceUpdate && sdk_version < newVersion)) {
                Log.i("UpdateChecker", "updateSdkApk as sdk apk version low");
                updateSdkApk(activity);
                bHasSdkManager = false;
            }
            else {
                bHasSdkManager = true;
            }
        }
        catch(PackageManager.NameNotFoundException e) {
            Log.i("UpdateChecker", "updateSdkApk as no sdk apk");
            updateSdkApk(activity);
            bHasSdkManager = false;
        }

    	return bHasSdkManager;
	}

    /**
     * Entry point for activities: returns 0 without touching the manager when the check fails,
     * otherwise binds the service and loads through the Application overload.
     */
    public static long getHandle(Activity activity, int type)
    {
    	context = activity;
    	
    	if (checkSdkManager(activity)) {
    		Utils.bindService(activity);
    		return getHandle(activity.getApplication(), type);
    	} else
    		return 0;
    }
    
	/**
	 * Loads ApiLoader from the manager's package context, reports SDK_VERSION_CODE through
	 * setApiVersion when that method exists, then returns loadByHandle(type) unboxed from Long;
	 * exceptions thrown by either invoke are logged and leave the result 0.
	 */
	public static long getHandle(android.app.Application app, int type)
    {
        Context ctx = null;
        try
        {
            ctx = createContext(app);
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }

        ClassLoader loader = ctx.getClassLoader();
        Class<?> ApiLoader_class = null;
        try {
            // Passing true runs the class's static initializers, inside the manager's class
            // loader.
            ApiLoader_class = Class.forName("com.seldator.sdk.manager.ApiLoader", true, loader);
        }catch(ClassNotFoundException e){
            e.printStackTrace();
        }

        Method loadByHandle_method = null;
        Method setApiVersion_method = null;
        try {
            loadByHandle_method = ApiLoader_class.getMethod("loadByHandle", int.class);
            setApiVersion_method = ApiLoader_class.getMethod("setApiVersion", int.class);
        }catch(NoSuchMethodException e){
            e.printStackTrace();
        }

        Log.i("UpdateChecker", "SDK_VERSION_CODE " + SDK_VERSION_CODE);
    
        if(setApiVersion_method != null) {
	        try {
	            // Static method, so the receiver is null; it runs before loadByHandle.
	            setApiVersion_method.invoke(null, SDK_VERSION_CODE);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        }
        
        long addr = 0;
        try {
            addr = (Long)loadByHandle_method.invoke(null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addr;
    }
	
    
    /**
     * Takes the first service answering the silent-installer action, if any. With INTERNET and
     * WRITE_EXTERNAL_STORAGE both granted it posts SdkInstallPrompt, otherwise SdkUpdatePrompt;
     * both go through runOnUiThread because they build dialogs.
     */
    private static void updateSdkApk(Activity activity) {
        PackageManager pm = activity.getPackageManager();

        Intent intent = new Intent();
        intent.setAction(Constants.SILENT_INSTALLER_SERVICE_ACTION_NAME);
        List<ResolveInfo> resolves = pm.queryIntentServices(intent, 0);
        ServiceInfo service = null;
        if(resolves != null && !resolves.isEmpty()){
            service = resolves.get(0).serviceInfo;
        }

        boolean permissionsGranted = (pm.checkPermission(Manifest.permission.INTERNET, activity.getPackageName()) ==
                PackageManager.PERMISSION_GRANTED &&
                pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getPackageName()) ==
                        PackageManager.PERMISSION_GRANTED);
        boolean hasUpdateService = (service != null);
        Log.v("UpdateChecker", "hasUpdateService:"+hasUpdateService);
        if(!permissionsGranted) {
            Log.v("UpdateChecker", "has no permission,INTERNET or WRITE_EXTERNAL_STORAGE ");
    	    activity.runOnUiThread(new SdkUpdatePrompt(hasUpdateService));
        }
        else {
    	    activity.runOnUiThread(new SdkInstallPrompt(hasUpdateService));
        }
    }

	/**
	 * Returns the packed value from checkSdkManager, or 0 before a versionName has been read.
	 */
	public static int GetSdkManagerVersion()
	{
		return sdkManagerVersion;
	}
}
