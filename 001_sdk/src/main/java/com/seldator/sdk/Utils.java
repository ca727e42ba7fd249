/*
 * Static helpers that let an activity talk to a bound service in a separate manager app, and fall
 * back to local defaults while that service is absent. bindService must run first, and until
 * onServiceConnected stores the proxy, each service-backed method returns its fallback value. The
 * id getters also store the activity in the shared static context and cache the ids, which resume
 * and pause later send to the manager's statistics services as intent extras. The network helpers
 * check DNS on a worker thread before a short-timeout HTTP GET. showAlert maps a verification code
 * to a modal dialog on the UI thread.
 */
package com.seldator.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.seldator.sdk.manager.service.IDpnSdkService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.json.JSONObject;

public class Utils {
    /**
     * Last activity passed to getPackageName, getDeveloperId, getAppId, getUserId, getSerialNo or
     * showAlert. getMetaDataValue reads it, and resume and pause use it to start services, so one
     * of those calls must come first.
     */
    private static Activity context = null;

    private static final String TAG = "seldator_sdk_api";
    // verify result
    private static final int VERIFY_SUCCESS = 0;
    private static final int VERIFY_FAIL = 1;
    private static final int VERIFY_RETRY = 2;
    private static final int VERIFY_NO_NETWORK = 3;
    private static final int VERIFY_NOT_LOG_IN = 4;
    private static final int VERIFY_MISSING_APPID_OR_DEVID = 5;
    /**
     * These larger codes sit in the same int space as the small ones, and the dialog switch
     * matches each one as an exact value.
     */
    private static final int VERIFY_MISSING_PARAMETER = 0xA0000003;
    private static final int VERIFY_GAME_NOT_FOUND = 0xA0000004;
    private static final int VERIFY_NOT_PURCHASED = 0xA0000005;
    private static final int VERIFY_EXCEED_NUMBER_OF_DEVICE = 0xA0000006;
    private static final int VERIFY_SYSTEM_BUSY = 0xA0000007;
    private static final int VERIFY_GET_SYSTEM_TIME_SPECIAL = 0xD0000001;
    private static final int VERIFY_LICENSE_KEY_EXPIRED = 0xD0000002;
    private static final int VERIFY_LICENSE_KEY_EXPIRED_SPECIAL = 0xD0000003;
    private static final int VERIFY_LICENSE_KEY_EXPIRED_DEVELOP = 0xD0000004;

    // download result
    private static final int DOWNLOAD_SUCCESS = 0;
    private static final int DOWNLOAD_FAIL = 1;
    private static final int DOWNLOAD_NO_NETWORK = 2;
    // get time from server
    private static final int GET_TIME_ERROR = 0;

    /**
     * Every service intent names an explicit component in this package, and getPackageSignature
     * hashes this package's certificate when isManager is true.
     */
    private static final String DPN_SDK_SERVICE_PACKAGE = "com.seldator.sdk.manager";
    private static final String DPN_SDK_SERVICE_CLASS = "com.seldator.sdk.manager.service.DpnSdkService";
    private static final String DPN_SDK_STAT_POST_SERVICE = "com.seldator.sdk.manager.stat.PostDataService";
    private static final String DPN_SDK_STAT_LOCATION_SERVICE = "com.seldator.sdk.manager.stat.LocationService";
    private static final String DPN_APP_LAUNCHER = "com.seldator.dpnLauncher";
    /**
     * resume sets this and pause clears it before sending, so a pause with no resume in between
     * sends nothing, and two pauses in a row report only once.
     */
    private static boolean resumed = false;
    /**
     * These ids hold whatever the last getter call stored, and resume and pause read them for
     * logging and the stats bundle, so any id whose getter never ran is sent as null.
     */
    private static String packageName;
    private static String developerId;
    private static String appId;
    private static String serialNo;
    private static String userId;
    private static int userType;
    /**
     * Whole seconds since the epoch at the last resume; pause subtracts this from the current
     * seconds to get totaltime.
     */
    private static long startTime;

    /**
     * Milliseconds that detectDNS waits for the resolver thread before it treats the host as
     * unresolvable.
     */
    private static long DNSDetectTime = 3000;

    /**
     * Holds the bound service proxy. All reads and writes lock on the mSdkService instance, so
     * connection callbacks and caller threads see a consistent value.
     */
    private static class SdkService {
        public static IDpnSdkService dpnSdkService;

        void setService(IDpnSdkService service) {
            dpnSdkService = service;
        }

        IDpnSdkService getService() {
            return dpnSdkService;
        }
    }

    private static SdkService mSdkService = new SdkService();

    /**
     * Stores the proxy when the manager service connects and clears it on disconnect, which is why
     * every caller checks getDpnSdkService() for null before a remote call.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            synchronized(mSdkService) {
                mSdkService.setService(null);
            }
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized(mSdkService) {
                mSdkService.setService(IDpnSdkService.Stub.asInterface(service));
            }
            Log.i(TAG, "onServiceConnected");
        }

    };

    /**
     * Binds by explicit component with BIND_AUTO_CREATE, which starts the service if needed. The
     * proxy only arrives later in onServiceConnected, so calls made right after this one still see
     * no service and return their fallbacks.
     */
    static void bindService(Activity activity) {
        Log.i(TAG, "bindService");
        Intent bindIntent = new Intent();
        ComponentName componentName = new ComponentName(DPN_SDK_SERVICE_PACKAGE, DPN_SDK_SERVICE_CLASS);
        bindIntent.setComponent(componentName);
        activity.bindService(bindIntent, serviceConnection, Activity.BIND_AUTO_CREATE);
    }

    /**
     * Passes the same connection object given to bindService, because Android finds the binding by
     * that object.
     */
    private static void unbindService(Activity activity) {
        Log.i(TAG, "unbindService");
        activity.unbindService(serviceConnection);
    }

    /**
     * Copies the stream one byte at a time until end of stream, then closes it. Returns null if
     * available() or a read throws. The returned array comes from the copy, so its length is the
     * number of bytes actually read, not the available() estimate.
     */
    private static byte[] convertStreamToByteArray(InputStream is) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = 0;
        int l = 0;
        try {
            l = is.available();
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }
        byte buffer[] = new byte[l];
        try {
            while ((i = is.read()) != -1) {
                baos.write(i);
            }
            is.close();
            buffer = baos.toByteArray();
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the asset cannot be opened or read.
     */
    private static byte[] readFromAssets(Activity activity, String name) {
        InputStream inStream;
        try {
            inStream = activity.getResources().getAssets().open(name);
            return convertStreamToByteArray(inStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tests whether an asset exists by opening it and closing it again; a failure to open is
     * logged and yields false.
     */
    private static boolean hasAssetsFile(Activity activity, String name) {
        boolean ret = false;
        InputStream inStream = null;
        try {
            inStream = activity.getResources().getAssets().open(name);
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns def when the key is absent. getDeveloperId and getAppId pass the string "null", so
     * their callers always get a non-null value.
     */
    private static String getMetaDataValue(String name, String def) {
        String value = getMetaDataValue(name);
        return (value == null) ? def : value;
    }

    /**
     * Reads a string from the app's manifest meta-data through the shared context. A missing
     * package is rethrown as a RuntimeException. A missing key, or a value stored under a
     * non-string type, logs a warning and returns null.
     */
    private static String getMetaDataValue(String name) {
        Object value = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // Without GET_META_DATA, metaData stays null.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                if (applicationInfo.metaData != null) {
                    value = applicationInfo.metaData.getString(name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not read the name in the manifest file.", e);
        }
        if (value == null) {
            Log.w(TAG, "The name " + name + " is not defined in the manifest file's meta data.");
        }
        return value == null ? null : value.toString();
    }


    /**
     * Takes a snapshot of the proxy under the holder's lock. It is null before binding completes
     * and after a disconnect.
     */
    private static IDpnSdkService getDpnSdkService() throws InterruptedException{
        IDpnSdkService dpnSdkService = null;
        synchronized(mSdkService) {
                dpnSdkService = mSdkService.getService();
            }
        return dpnSdkService;
    }

    /**
     * Public wrapper over readFromAssets; null when the asset is missing or unreadable.
     */
    public static byte[] readAssets(Activity activity, String name) {
        return readFromAssets(activity, name);
    }

    /**
     * Ignores the activity and returns the platform build serial.
     */
    public static String getDeviceId(Activity activity) {
        return Build.SERIAL;
    }

    /**
     * Also stores the activity as the shared context and caches the package name for the stats
     * bundle.
     */
    public static String getPackageName(Activity activity) {
        context = activity;
        packageName = activity.getPackageName();
        return packageName;
    }

    /**
     * The context is set first because getMetaDataValue reads it. A missing DPN_DEVELOPER_ID key
     * yields the string "null".
     */
    public static String getDeveloperId(Activity activity) {
        context = activity;
        developerId = getMetaDataValue("DPN_DEVELOPER_ID", "null");
        return developerId;
    }

    /**
     * Same pattern as getDeveloperId, but reads the DPN_DEVELOPER_APP_ID key.
     */
    public static String getAppId(Activity activity) {
        context = activity;
        appId = getMetaDataValue("DPN_DEVELOPER_APP_ID", "null");
        return appId;
    }

    /**
     * Ignores its argument, which lets getServerDebugFlag pass null.
     */
    public static String getExternalStorageDir(Activity activity) {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getFilesDir(Activity activity) {
        return activity.getApplication().getFilesDir().getAbsolutePath();
    }

    /**
     * Starts from "1" and replaces it with the manager's user id when bound. A RemoteException
     * leaves "1". The value is cached for pause.
     */
    public static String getUserId(Activity activity) {
        context = activity;
        userId = "1";
        try {
            if(getDpnSdkService() != null) {
                userId = getDpnSdkService().getUserId();
            }
            Log.d("z-getDpnSdkService",""+(getDpnSdkService() != null));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * Returns the string "null" when unbound or when the remote call fails, and caches the value
     * for pause.
     */
    public static String getSerialNo(Activity activity) {
        context = activity;
        serialNo = "null";
        try {
            if(getDpnSdkService() != null) {
                serialNo = getDpnSdkService().getSerialNo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return serialNo;
    }

    /**
     * Local time in whole seconds: milliseconds times 0.001, truncated, so 12345 ms gives 12. When
     * bound, the manager's getTime replaces it.
     */
    public static long getTime(Activity activity) {
        long currentTime = (long)(System.currentTimeMillis() * 0.001);
        try {
            if(getDpnSdkService() != null) {
                currentTime = getDpnSdkService().getTime();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return currentTime;
    }

    /**
     * Fetches the server's response body and parses it as a long. An unresolvable host, a failed
     * request or a non-numeric body all return GET_TIME_ERROR (0). Long.parseLong does not trim,
     * so a body padded with spaces also counts as non-numeric.
     */
    public static long getTimeFromServer() throws RemoteException {
        final String SERVER_GETTIME = "https://passport.vendor.example/api/common/getTimestamp";
        String timeStr = getStringFromServer(SERVER_GETTIME);
        if(timeStr != null) {
            try {
                long currentTime = Long.parseLong(timeStr);
                Log.d(TAG, "getTime from server");
                return currentTime;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "getTime from server");
        return GET_TIME_ERROR;
    }

    /**
     * Returns VERIFY_NO_NETWORK when the bound manager reports no network. When unbound, or on any
     * failure, it returns GET_TIME_ERROR; otherwise it returns the server timestamp.
     */
    public static long getTimeFromServer(Activity activity) {
        try {
            if(getDpnSdkService() != null) {
                if(!getDpnSdkService().hasNetwork()) {
                    return VERIFY_NO_NETWORK;
                }
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        long currentTime = GET_TIME_ERROR;
        try {
            // The HTTP fetch runs only while the manager is bound, even though it goes straight to
            // the server and not through the manager.
            if(getDpnSdkService() == null)return currentTime;
            currentTime = getTimeFromServer();
            if(currentTime != GET_TIME_ERROR) {
                return currentTime;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return GET_TIME_ERROR;
    }

    /**
     * Asks the manager to download the certificate for this package and its manifest ids, and
     * returns the manager's verify code, which callers can pass to showAlert. Returns VERIFY_FAIL
     * when unbound or when the call fails.
     */
    public static int downloadCert(Activity activity) {
        int ret = VERIFY_FAIL;
        try {
            if(getDpnSdkService() != null) {
                // The API version is the same number pause() reports. The three getters also
                // refresh the cached ids and context.
                ret = getDpnSdkService().downloadCertificate(getPackageName(activity), getDeveloperId(activity), getAppId(activity), Constants.SDK_VERSION_CODE);
                Log.d("z-test downloadCert", "downloadCert after" + ret);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns false when unbound or when the remote call fails, so callers cannot tell those cases
     * from a logged-out user.
     */
    public static boolean isLogin() {
        try {
            if(getDpnSdkService() == null)return false;
            return getDpnSdkService().isLogin();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false when unbound or when the remote call fails; otherwise returns the manager's
     * result.
     */
    public static boolean logout(){
        try {
            if(getDpnSdkService() == null)return false;
            return getDpnSdkService().logout();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns an empty string when unbound or on failure, as getLoginNickName and getLoginUserId
     * also do.
     */
    public static String getLoginUserName(){
        try {
            if(getDpnSdkService() == null)return "";
            return getDpnSdkService().getLoginUserName();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getLoginNickName(){
        try {
            if(getDpnSdkService() == null)return "";
            return getDpnSdkService().getLoginNickName();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getLoginUserId() {
        try {
            if(getDpnSdkService() == null)return "";
            return getDpnSdkService().getLoginUserId();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns false when unbound or when the remote call fails.
     */
    public static boolean isOneKeyRegister(){
        try {
            if(getDpnSdkService() == null)return false;
            return getDpnSdkService().isOneKeyRegister();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * show licence alert dialog in UI thread
     */

    static class ShowDialogRunnable implements Runnable {

        Activity activity;
        private int state = VERIFY_SUCCESS;
        private String showStr;
        public ShowDialogRunnable(Activity activity, int state) {
            this.activity = activity;
            this.state = state;
        }

        /**
         * Does nothing for VERIFY_SUCCESS. Other codes pick a message from Constants, and a code
         * with no message case leaves showStr null, which gives the dialog an empty body. Because
         * the dialog is not cancelable, back presses and outside taps cannot close it; only its
         * button can.
         */
        public void run() {

            if(state == VERIFY_SUCCESS) return;
            switch(state) {
            case VERIFY_SUCCESS : break;
            case VERIFY_FAIL : showStr = Constants.VERIFY_FAIL_STRING; break;
            case VERIFY_RETRY : break;
            case VERIFY_NO_NETWORK : showStr = Constants.VERIFY_NO_NETWORK_STRING; break;
            case VERIFY_NOT_LOG_IN : showStr = Constants.VERIFY_NOT_LOG_IN_STRING; break;
            case VERIFY_MISSING_APPID_OR_DEVID : showStr = Constants.VERIFY_MISSING_APPID_OR_DEVID_STRING; break;
            case VERIFY_MISSING_PARAMETER : showStr = Constants.VERIFY_MISSING_PARAMETER_STRING; break;
            case VERIFY_GAME_NOT_FOUND : showStr = Constants.VERIFY_GAME_NOT_FOUND_STRING; break;
            case VERIFY_NOT_PURCHASED : showStr = Constants.VERIFY_NOT_PURCHASED_STRING; break;
            case VERIFY_EXCEED_NUMBER_OF_DEVICE : showStr = Constants.VERIFY_EXCEED_NUMBER_OF_DEVICE_STRING; break;
            case VERIFY_SYSTEM_BUSY : showStr = Constants.VERIFY_SYSTEM_BUSY_STRING; break;
            case VERIFY_GET_SYSTEM_TIME_SPECIAL : showStr = Constants.VERIFY_GET_SYSTEM_TIME_ERROR; break;
            case VERIFY_LICENSE_KEY_EXPIRED_SPECIAL : showStr = Constants.VERIFY_LICENSE_KEY_EXPIRED_SPECIAL_STRING; break;
            case VERIFY_LICENSE_KEY_EXPIRED_DEVELOP : showStr = Constants.VERIFY_LICENSE_KEY_EXPIRED_DEVELOP_STRING; break;
            }

            assert(activity != null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            builder.setMessage(showStr);
            builder.setCancelable(false);
            builder.setPositiveButton(Constants.NO_SDK_OK_STRING ,new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    // For codes listed with a bare break, the button only closes the dialog. Every
                    // other code, such as VERIFY_NOT_PURCHASED or VERIFY_EXCEED_NUMBER_OF_DEVICE,
                    // also logs the user out through the manager.
                    switch(state) {
                    case VERIFY_SUCCESS : break;
                    case VERIFY_FAIL : break;
                    case VERIFY_RETRY : break;
                    case VERIFY_NO_NETWORK : break;
                    case VERIFY_NOT_LOG_IN : break;
                    case VERIFY_MISSING_APPID_OR_DEVID : break;
                    case VERIFY_GET_SYSTEM_TIME_SPECIAL : break;
                    case VERIFY_LICENSE_KEY_EXPIRED_SPECIAL : break;
                    case VERIFY_LICENSE_KEY_EXPIRED_DEVELOP : break;

                    default:
                        logout();
                        break;
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * Posts the work to the UI thread because dialogs must be built and shown there;
         * runOnUiThread runs it at once when the caller is already on that thread.
         */
        public static void execute(Activity activity, int state) {
            activity.runOnUiThread(new ShowDialogRunnable(activity,state));
        }
    }

    /**
     * Also stores the activity as the shared context that resume and pause use.
     */
    public static void showAlert(Activity activity, int verifyResult) {
        context = activity;
        ShowDialogRunnable.execute(context, verifyResult);
    }


    /**
     * getByName can block for a long time and takes no timeout, so it runs on its own thread. The
     * caller waits at most DNSDetectTime ms. After a timeout the thread keeps running, its result
     * is discarded, and this returns false.
     */
    public static boolean detectDNS(String apiHost){
        try {
            DNSResolver dnsRes = new DNSResolver(apiHost);
            Thread t = new Thread(dnsRes);
            t.start();
            // join returns early once the lookup finishes. For example, a lookup that takes 5 s
            // with DNSDetectTime at 3000 gives false after 3 s. get() reads under the resolver's
            // lock, so a result the thread has written is visible here.
            t.join(DNSDetectTime);
            InetAddress inetAddr = dnsRes.get();
            Log.d(TAG,"detect dns "+inetAddr);
            if (inetAddr == null) {
                return false;
            } else {
                return true;
            }
        }catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs one blocking lookup and publishes the address through synchronized set and get.
     * inetAddr stays null while the lookup is running and when the host is unknown.
     */
    private static class DNSResolver implements Runnable{
        private final String domain;
        private InetAddress inetAddr;

        public DNSResolver(String domain) {
            this.domain = domain;
        }

        public void run() {
            try{
                InetAddress addr = InetAddress.getByName(domain);
                set(addr);
            } catch (UnknownHostException ignored) {
                Log.e(TAG, " DNSResolver:Fail"+ignored.toString());
            }
        }

        public synchronized void set(InetAddress inetAddr) {
            this.inetAddr = inetAddr;
        }

        public synchronized InetAddress get() {
            return inetAddr;
        }
    }

    /**
     * Returns the whole response body with its line breaks removed, since readLine drops them and
     * the lines are appended directly. Returns null for a malformed URL, a failed DNS check, or
     * any connect, status or read error. The worst case is DNSDetectTime plus a 1 s connect
     * timeout, and each read may also wait up to 1 s.
     */
    public static String getStringFromServer(String urlStr) {

        HttpURLConnection urlConnection = null;
        InputStream is = null;
        BufferedReader buffer = null;
        String result = null;
        try {
            URL url = new URL(urlStr);
            // If the host does not resolve within DNSDetectTime, the method returns null before
            // any connection is opened.
            if(!detectDNS(url.getHost())) {
                    return result;
            }
            Log.d(TAG, "getStringFromServer " + urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(1000);
            urlConnection.setReadTimeout(1000);
            is = urlConnection.getInputStream();
            buffer = new BufferedReader(new InputStreamReader(is));
            StringBuilder strBuilder = new StringBuilder();
            String line;
            while ((line = buffer.readLine()) != null) {
                strBuilder.append(line);
            }
            result = strBuilder.toString();
            Log.d(TAG, "result " + result);
        }catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "no network");
        } finally {
            // Closes the reader, the stream and the connection on every path. Close errors are
            // ignored because the result is already decided.
            if (null != buffer) {
                try {
                    buffer.close();
                } catch (IOException e) {
                }
            }
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    /**
     * Reads sdkdebug.json from a folder on external storage and returns its integer serverdebug
     * field; for example, {"serverdebug":1} returns 1. A missing file yields 0. Unreadable
     * content, invalid JSON, or a missing or non-integer field is logged and also yields 0.
     */
    public static int getServerDebugFlag() {
        String debugFileName = getExternalStorageDir(null) + "/SeldaTor/" + "sdkdebug.json";
        int flag = 0;
        try {
            File f = new File(debugFileName);
            if (f.exists()) {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(f), "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String temp = null;
                String str = "";
                while ((temp = br.readLine()) != null) {
                    str += temp;
                }
                br.close();
                Log.d(TAG, "str: " + str);
                JSONObject obj = new JSONObject(str);
                flag = obj.getInt("serverdebug");
            }            
        } catch(Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    /*
     *  return the SHA256 signature of the sdk manager package or of the calling package
     */
    public static String getPackageSignature(Activity activity, boolean isManager) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = activity.getPackageManager();
        String packageName;
        // The getPackageName call here also sets the shared context and the cached package name.
        if(isManager) {
            packageName = DPN_SDK_SERVICE_PACKAGE;
        } else {
            packageName = getPackageName(activity);
        }
        String ret = "";
        try {
            ByteArrayInputStream bIn = new ByteArrayInputStream(packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(bIn);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
            // Only the first signature is hashed. The digest covers the certificate's DER encoding
            // and is written as two uppercase hex characters per byte.
            byte[] digest = messageDigest.digest(cert.getEncoded());

            for ( int i = 0; i < digest.length; i++ ){  
                // Masking with 0xFF makes the byte unsigned, and a one-digit result gets a leading
                // zero. So byte -1 becomes ff and then FF, and byte 10 becomes a, then 0a, then
                // 0A.
                String hex = Integer.toHexString(digest[i] & 0xFF);  
                if (hex.length() == 1) {  
                    hex = '0' + hex;  
                }  
                ret += hex.toUpperCase();
            }
            return ret;
        } catch ( CertificateException ex ){
            // A certificate parse error is rethrown unchecked. A missing digest algorithm is
            // logged and returns the empty string. An unknown package propagates
            // NameNotFoundException.
            throw new RuntimeException(ex);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Starts a session: it sets resumed, stores the user type and the start time in whole seconds,
     * and starts the manager's location service. While the context is null it does nothing, not
     * even set the flag.
     */
    public static void resume(int uType) {
        if(context == null) {
            Log.w(TAG, "Stat: resume context is null");
            return;
        }
        resumed = true;
        userType = uType;
        startTime = (long)(System.currentTimeMillis() * 0.001);
        Log.d(TAG, "Stat: resume packageName "+packageName+" developerId "+developerId+" appId "+appId+" serialNo "+serialNo+" userId "+userId+" userType "+userType+" apiVersion "+Constants.SDK_VERSION_CODE+" startTime "+startTime);
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(DPN_SDK_SERVICE_PACKAGE, DPN_SDK_STAT_LOCATION_SERVICE);
        intent.setComponent(componentName);
        context.startService(intent);
    }

    /**
     * Ends the session that resume started. The duration is the current seconds minus startTime,
     * so a start of 1000 and a current time of 1075 give a totaltime of 75. Every value, including
     * the ids cached by the earlier getters, goes as a string extra to the manager's post-data
     * service.
     */
    public static void pause() {
        if(context == null) {
            Log.w(TAG, "Stat: pause context is null");
            return;
        }
        if(!resumed) {
            Log.w(TAG, "Stat: pause, not resumed");
            return;
        }
        resumed = false;
        long currentTime = (long)(System.currentTimeMillis() * 0.001);
        long totalTime = currentTime - startTime;
        int apiVersion = Constants.SDK_VERSION_CODE;
        Log.d(TAG, "Stat: pause packageName "+packageName+" developerId "+developerId+" appId "+appId+" serialNo "+serialNo+" userId "+userId+" userType "+userType+" apiVersion "+apiVersion+" startTime "+startTime+" currentTime "+currentTime+" totalTime "+totalTime);
        Bundle bundle = new Bundle();
        bundle.putString("packagename", packageName);
        bundle.putString("developerid", developerId);
        bundle.putString("appid", appId);
        bundle.putString("serialno", serialNo);
        bundle.putString("userid", userId);
        bundle.putString("usertype", String.valueOf(userType));
        bundle.putString("apiversion", String.valueOf(apiVersion));
        bundle.putString("starttime", String.valueOf(startTime));
        bundle.putString("totaltime", String.valueOf(totalTime));
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(DPN_SDK_SERVICE_PACKAGE, DPN_SDK_STAT_POST_SERVICE);
        intent.setComponent(componentName);
        intent.putExtras(bundle);
        context.startService(intent);
    }
}
