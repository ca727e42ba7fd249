/*
 * Binds a host Activity to a separate manager app's service over AIDL. Identity, login, time and
 * certificate-download requests are forwarded to that service, with local defaults used when no
 * binder is connected or a remote call throws. Several getters (getPackageName, getDeveloperId,
 * getAppId, getUserId, getSerialNo) and showAlert cache the Activity in the static context, and
 * getMetaDataValue, resume and pause depend on it, so one of them must run first. The same getters
 * fill the static statistics fields: resume stamps a start time, and pause packs the fields into a
 * Bundle for the manager's posting service. Other helpers read assets, fetch text over HTTP, read
 * a debug flag file and hash the signing certificate.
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
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.json.JSONObject;

public class Utils {

    /**
     * Last Activity passed to a caching getter or showAlert. getMetaDataValue dereferences it
     * directly, while resume and pause only log and return while it is still null.
     */
    private static Activity context = null;

    private static final String TAG = "seldator_sdk_api";

    // verify
    private static final int VERIFY_SUCCESS = 0;
    /**
     * Verification codes matched by ShowDialogRunnable. VERIFY_RETRY and
     * VERIFY_LICENSE_KEY_EXPIRED have no case there, so they reach the default branch and the
     * dialog gets no message text.
     */
    private static final int VERIFY_FAIL = 1;
    private static final int VERIFY_RETRY = 2;
    private static final int VERIFY_NO_NETWORK = 3;
    private static final int VERIFY_NOT_LOG_IN = 4;
    private static final int VERIFY_MISSING_APPID_OR_DEVID = 5;
    /**
     * Hex literals with the top bit set are negative as int. For example, 0xa0000003 is 2684354563
     * - 4294967296 = -1610612733, so callers comparing against raw server values must use the same
     * int form.
     */
    private static final int VERIFY_MISSING_PARAMETER = 0xa0000003;
    private static final int VERIFY_GAME_NOT_FOUND = 0xa0000004;
    private static final int VERIFY_NOT_PURCHASED = 0xa0000005;
    private static final int VERIFY_EXCEED_NUMBER_OF_DEVICE = 0xa0000006;
    private static final int VERIFY_SYSTEM_BUSY = 0xa0000007;
    private static final int VERIFY_GET_SYSTEM_TIME_SPECIAL = 0xd0000001;
    private static final int VERIFY_LICENSE_KEY_EXPIRED = 0xd0000002;
    private static final int VERIFY_LICENSE_KEY_EXPIRED_SPECIAL = 0xd0000003;
    private static final int VERIFY_LICENSE_KEY_EXPIRED_DEVELOP = 0xd0000004;

    // download
    private static final int DOWNLOAD_SUCCESS = 0;
    /**
     * DOWNLOAD_FAIL is what downloadCert returns when no binder is connected or the remote call
     * throws. Other values come straight from the service.
     */
    private static final int DOWNLOAD_FAIL = 1;
    private static final int DOWNLOAD_NO_NETWORK = 2;

    /**
     * Zero marks a failed server-time fetch. getTimeFromServer(Activity) also returns
     * VERIFY_NO_NETWORK (3) through the same long, so callers must tell results apart by value.
     */
    private static final int GET_TIME_ERROR  = 0;

    // sdk_manager应用信息
    private static final String DPN_SDK_SERVICE_PACKAGE = "com.seldator.sdk.manager";
    // sdk_manager服务类
    private static final String DPN_SDK_SERVICE_CLASS = "com.seldator.sdk.manager.service.DpnSdkService";
    // 统计post data服务类
    private static final String DPN_SDK_STAT_POST_SERVICE = "com.seldator.sdk.manager.stat.PostDataService";
    // 统计定位和保存位置服务类
    private static final String DPN_SDK_STAT_LOCATION_SERVICE = "com.seldator.sdk.manager.stat.LocationService";
    // dpnLauncher应用信息
    private static final String DPN_APP_LAUNCHER = "com.seldator.dpnLauncher";

    // 统计
    private static boolean resumed = false;
    /**
     * These statistics fields are filled only as side effects of the matching getters and sent by
     * pause. Any getter not yet called leaves its field null in the Bundle.
     */
    private static String packageName;
    private static String developerId;
    private static String appId;
    private static String serialNo;
    private static String userId;
    private static int userType;
    /**
     * Whole seconds since the epoch, written by resume and read by pause to compute the session
     * length.
     */
    private static long startTime;

    // 绑定服务
    private static ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The lock is the same one getDpnSdkService takes, so a caller on another thread sees
            // the proxy once it is stored. Stub.asInterface wraps the raw binder in the generated
            // AIDL proxy.
            synchronized (mSdkService) {
                mSdkService.setService(IDpnSdkService.Stub.asInterface(service));
            }
            Log.i(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            synchronized (mSdkService) {
                // After this, every forwarding method falls back to its default until the system
                // reconnects the still-registered BIND_AUTO_CREATE binding.
                mSdkService.setService(null);
            }
        }
    };

    /**
     * Holder that doubles as the lock object. Its binder field is static, so any instance would
     * share it, but only mSdkService is created.
     */
    private static class SdkService {
        public static IDpnSdkService dpnSdkService = null;

        void setService(IDpnSdkService service) {
            dpnSdkService = service;
        }

        IDpnSdkService getService() {
            return dpnSdkService;
        }
    }

    private static SdkService mSdkService = new SdkService();

    // 绑定服务
    static void bindService(Activity activity) {
        // Binding is asynchronous: onServiceConnected arrives later on the main thread. A call
        // made right after this, within the same main-thread pass, still sees no binder and gets
        // the fallback value.
        Log.i(TAG, "bindService");
        Intent bindIntent = new Intent();
        ComponentName componentName = new ComponentName(DPN_SDK_SERVICE_PACKAGE,
                DPN_SDK_SERVICE_CLASS);
        bindIntent.setComponent(componentName);
        activity.bindService(bindIntent, serviceConnection,
                Activity.BIND_AUTO_CREATE);
    }

    // 解绑服务
    private static void unbindService(Activity activity) {
        Log.i(TAG, "unbindService");
        // Must pair with an earlier bindService through this same connection, since the platform
        // rejects unbinding a connection that is not registered.
        activity.unbindService(serviceConnection);
    }

    /**
     * Returns every byte until end of stream and closes the stream on success. It returns null if
     * available() or read() throws.
     */
    private static byte[] convertStreamToByteArray(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = 0;
        int l = 0;
        byte[] buffer = null;
        try {
            // available() only sizes an array that is replaced at the end, so the result length
            // comes from the bytes actually read. For example, a 10-byte asset gives 10 bytes
            // whatever available() reported.
            l = is.available();
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }
        buffer = new byte[l];
        try {
            // Reads one byte per call until read() returns -1, appending each to the growing
            // output buffer.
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

    private static byte[] readFromAssets(Activity activity, String name) {
        InputStream inStream = null;
        byte[] buffer = null;
        try {
            // A missing asset makes open throw, leaving buffer null, so readAssets returns null.
            // On success the stream is closed inside convertStreamToByteArray.
            inStream = activity.getResources().getAssets().open(name);
            buffer = convertStreamToByteArray(inStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;

    }

    /**
     * Tests existence by opening the asset. It returns true only if open succeeds, and the finally
     * block closes the stream either way.
     */
    private static boolean hasAssetsFile(Activity activity, String name) {
        InputStream inStream = null;
        boolean ret = false;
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
     * The default applies when the key is absent or not a String. getDeveloperId and getAppId pass
     * the text "null", so callers receive that four-letter string rather than a Java null.
     */
    private static String getMetaDataValue(String name, String def) {
        String value = getMetaDataValue(name);
        return (value == null) ? def : value;
    }

    /**
     * Reads this app's own ApplicationInfo with GET_META_DATA. Bundle.getString returns null both
     * for a missing key and for a value the manifest stored as a number, so numeric-looking IDs
     * end up with the default.
     */
    private static String getMetaDataValue(String name) {
        Object value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                Bundle bundle = ai.metaData;
                if (bundle != null) {
                    value = bundle.getString(name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should always succeed, so a miss is rethrown
            // unchecked instead of being returned as null.
            throw new RuntimeException(
                    "Could not read the name in the manifest file.", e);
        }
        if (value == null) {
            Log.w(TAG, "The name " + name
                    + " is not defined in the manifest file's meta data.");
        }
        return value == null ? null : value.toString();
    }

    /**
     * Returns the binder snapshot taken under the connection callbacks' lock. It is null before
     * the first connection and after a disconnect.
     */
    private static IDpnSdkService getDpnSdkService() throws InterruptedException {
        IDpnSdkService service;
        synchronized (mSdkService) {
            service = mSdkService.getService();
        }
        return service;
    }

    // 读取assets目录下文件
    public static byte[] readAssets(Activity activity, String name) {
        return readFromAssets(activity, name);
    }

    // 获取设备设备号
    public static String getDeviceId(Activity activity) {
        // The Activity is ignored. The value comes from the platform build constant, unlike
        // getSerialNo, which asks the manager service.
        return Build.SERIAL;
    }


    // 获取应用的包名
    public static String getPackageName(Activity activity) {
        // Besides returning the name, this caches the Activity and the package name for resume and
        // pause.
        context = activity;
        packageName = activity.getPackageName();
        return packageName;
    }

    // 获取manifest的meta_data中开发者id
    public static String getDeveloperId(Activity activity) {
        context = activity;
        developerId = getMetaDataValue("DPN_DEVELOPER_ID", "null");
        return developerId;
    }

    // 获取manifest的meta_data中开发者应用id
    public static String getAppId(Activity activity) {
        context = activity;
        appId = getMetaDataValue("DPN_DEVELOPER_APP_ID", "null");
        return appId;
    }

    // 获取SDCARD
    public static String getExternalStorageDir(Activity activity) {
        File sdDir = Environment.getExternalStorageDirectory();
        return sdDir.getPath();
    }

    // 获取应用files目录
    public static String getFilesDir(Activity activity) {
        return activity.getApplication().getFilesDir().getAbsolutePath();
    }

    // 获取应用的用户id
    public static String getUserId(Activity activity) {
        context = activity;
        // Defaults to "1" when no binder is connected or the remote call throws. The debug log
        // fetches the binder a third time only to report whether it is present.
        userId = "1";
        try {
            if (getDpnSdkService() != null) {
                userId = getDpnSdkService().getUserId();
            }

            Log.d("z-getDpnSdkService", "" + (getDpnSdkService() != null));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return userId;
    }

    // 获取设备的序列号
    public static String getSerialNo(Activity activity) {
        context = activity;
        // Defaults to the text "null" when the manager is unreachable. The result is also stored
        // for the statistics Bundle.
        serialNo = "null";
        try {
            if (getDpnSdkService() != null) {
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
     * The local fallback is in whole seconds: 1234567 ms times 0.001 is 1234.567, which truncates
     * to 1234. When a binder is connected, the service's value replaces it. This method does not
     * cache the Activity.
     */
    public static long getTime(Activity activity) {
        long currentTime = (long) (System.currentTimeMillis() * 0.001);
        try {
            if (getDpnSdkService() != null) {
                currentTime = getDpnSdkService().getTime();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return currentTime;
    }

    // 服务器时间
    public static long getTimeFromServer() throws RemoteException {
        long currentTime = GET_TIME_ERROR;
        String SERVER_GETTIME = "https://passport.vendor.example/api/common/getTimestamp";
        // The whole body is parsed as one long, so the endpoint must answer with a bare integer.
        // Any other body, or a null from a failed request, leaves GET_TIME_ERROR.
        String timeStr = getStringFromServer(SERVER_GETTIME);
        if (timeStr != null) {
            try {
                // For example, a body of "1700000000" parses directly, while a JSON body throws
                // NumberFormatException and falls through to the zero return.
                currentTime = Long.parseLong(timeStr);
                Log.d(TAG, "getTime from server");
                return currentTime;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "getTime from server");
        return currentTime;
    }

    /**
     * 服务器时间
     */
    public static long getTimeFromServer(Activity activity) {
        // Outcomes: no binder gives 0 with no HTTP request; a binder reporting no network gives 3;
        // otherwise the server time or 0. If hasNetwork throws, the first block is skipped and the
        // fetch is still tried.
        long currentTime = GET_TIME_ERROR;
        try {
            if (getDpnSdkService() != null) {
                if (!getDpnSdkService().hasNetwork()) {
                    return VERIFY_NO_NETWORK;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            if (getDpnSdkService() != null) {
                // The HTTP request runs in this process through getStringFromServer. The binder
                // only gates it, so this must run off the main thread.
                currentTime = getTimeFromServer();
                if (currentTime != GET_TIME_ERROR) {
                    return currentTime;
                } else {
                    return GET_TIME_ERROR;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return currentTime;
    }

    /**
     * Passes this app's package name, manifest developer ID, app ID and SDK version code to the
     * manager. Those getters also refresh the cached Activity and statistics fields as a side
     * effect.
     */
    public static int downloadCert(Activity activity) {
        int ret = DOWNLOAD_FAIL;
        try {
            if (getDpnSdkService() != null) {
                ret = getDpnSdkService().downloadCertificate(getPackageName(activity),
                        getDeveloperId(activity), getAppId(activity), Constants.SDK_VERSION_CODE);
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
     * Returns false when no binder is connected or the call throws, so false does not distinguish
     * "logged out" from "manager unreachable".
     */
    public static boolean isLogin() {
        try {
            if (getDpnSdkService() != null) {
                return getDpnSdkService().isLogin();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the service's result, or false when no binder is connected or the remote call
     * throws.
     */
    public static boolean logout() {
        try {
            if (getDpnSdkService() != null) {
                return getDpnSdkService().logout();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns an empty string when the manager is unreachable, which callers cannot tell apart
     * from an empty name.
     */
    public static String getLoginUserName() {
        try {
            if (getDpnSdkService() != null) {
                return getDpnSdkService().getLoginUserName();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns an empty string when no binder is connected or the call throws.
     */
    public static String getLoginNickName() {
        try {
            if (getDpnSdkService() != null) {
                return getDpnSdkService().getLoginNickName();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns an empty string when no binder is connected or the call throws.
     */
    public static String getLoginUserId() {
        try {
            if (getDpnSdkService() != null) {
                return getDpnSdkService().getLoginUserId();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns false when no binder is connected or the call throws.
     */
    public static boolean isOneKeyRegister() {
        try {
            if (getDpnSdkService() != null) {
                return getDpnSdkService().isOneKeyRegister();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Holds the Activity and verification code so the dialog can be built on the UI thread through
     * execute.
     */
    static class ShowDialogRunnable implements Runnable {
        Activity activity;
        private int state = VERIFY_SUCCESS;
        private String showStr;
        public ShowDialogRunnable(Activity activity, int state) {
            this.activity = activity;
            this.state = state;
        }


        @Override
        public void run() {
            // A success code shows nothing and leaves the Activity running.
            if (state == VERIFY_SUCCESS) {
                return;
            }
            // Maps each code to its user-facing text. Any code without a case leaves showStr null,
            // and a dialog still appears with an empty title and body.
            switch (state) {
                case VERIFY_MISSING_PARAMETER: {//缺少参数
                    showStr = Constants.VERIFY_MISSING_PARAMETER_STRING;
                    break;
                }

                case VERIFY_GAME_NOT_FOUND: {//游戏不存在
                    showStr = Constants.VERIFY_GAME_NOT_FOUND_STRING;
                    break;
                }

                case VERIFY_NOT_PURCHASED: {//游戏未购买
                    showStr = Constants.VERIFY_NOT_PURCHASED_STRING;
                    break;
                }

                case VERIFY_EXCEED_NUMBER_OF_DEVICE: {//超过同时使用的的设备数量
                    showStr = Constants.VERIFY_EXCEED_NUMBER_OF_DEVICE_STRING;
                    break;
                }

                case VERIFY_SYSTEM_BUSY: {//系统异常
                    showStr = Constants.VERIFY_SYSTEM_BUSY_STRING;
                    break;
                }

                case VERIFY_FAIL:{//校验失败
                    showStr = Constants.VERIFY_FAIL_STRING;
                    break;
                }
                case VERIFY_GET_SYSTEM_TIME_SPECIAL:{
                    showStr = Constants.VERIFY_GET_SYSTEM_TIME_ERROR;
                    break;
                }
                case VERIFY_LICENSE_KEY_EXPIRED_SPECIAL:{
                    showStr = Constants.VERIFY_LICENSE_KEY_EXPIRED_SPECIAL_STRING;
                    break;
                }
                case VERIFY_LICENSE_KEY_EXPIRED_DEVELOP:{
                    showStr = Constants.VERIFY_LICENSE_KEY_EXPIRED_DEVELOP_STRING;
                    break;
                }

                case VERIFY_NOT_LOG_IN:
                    showStr = Constants.VERIFY_NOT_LOG_IN_STRING;
                    break;


                case VERIFY_NO_NETWORK:
                    showStr = Constants.VERIFY_NO_NETWORK_STRING;
                    break;


                case VERIFY_MISSING_APPID_OR_DEVID:
                    showStr = Constants.VERIFY_MISSING_APPID_OR_DEVID_STRING;
                    break;

                default:
                    break;
            }

            assert(activity != null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            builder.setMessage(showStr);
            // Not cancelable, so the back key or an outside tap cannot dismiss it. The only way
            // out is the button, which ends the Activity.
            builder.setCancelable(false);
            builder.setPositiveButton(
                    Constants.NO_SDK_OK_STRING,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Every non-success code therefore closes the host screen once the
                            // user acknowledges it.
                            activity.finish();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        public static void execute(final Activity activity, final int state) {
            // runOnUiThread runs the dialog immediately on the UI thread, or posts it there when
            // called from a worker thread.
            activity.runOnUiThread(new ShowDialogRunnable(activity, state));
        }
    }

    /**
     * Also caches the Activity, so resume and pause can work after an alert even if no getter ran.
     */
    public static void showAlert(Activity activity, int verifyResult) {
        context = activity;
        ShowDialogRunnable.execute(context, verifyResult);
    }

    // 此方法应该运行于子线程
    public static String getStringFromServer(String urlStr) {
        // Returns the body with line terminators removed, since readLine strips them: "12\n34"
        // becomes "1234". Any exception, including an error status or a main-thread network call,
        // yields null and logs "no network".
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        BufferedReader buffer = null;
        String result = null;
        Log.d(TAG, "getStringFromServer " + urlStr);
        try {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            is = urlConnection.getInputStream();
            buffer = new BufferedReader(new InputStreamReader(is));
            StringBuilder strBuilder = new StringBuilder();

            String line;
            while ((line = buffer.readLine()) != null) {
                strBuilder.append(line);
            }

            result = strBuilder.toString();
            Log.d(TAG, "result " + result);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "no network");
        } finally {
            // Closes the reader, the stream, then the connection. Close errors are ignored so the
            // later cleanup steps still run.
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return result;
    }

    public static int getServerDebugFlag() {
        // getExternalStorageDir ignores its argument, so passing null is accepted here.
        String debugFileName = getExternalStorageDir(null) + "/SeldaTor/"
                + "sdkdebug.json";
        // Stays 0 if the file is absent, cannot be read, is not JSON, or lacks an integer
        // "serverdebug". For example, {"serverdebug":1} gives 1.
        int flag = 0;
        try {
            File f = new File(debugFileName);
            if (f.exists()) {
                InputStreamReader isr = new InputStreamReader(
                        new FileInputStream(f), "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String str = "";
                String temp = null;
                // Lines are joined without separators, which still parses as JSON because the line
                // breaks only separate tokens.
                while ((temp = br.readLine()) != null) {
                    str += temp;
                }
                br.close();
                Log.d(TAG, "str: " + str);
                JSONObject obj = new JSONObject(str);
                flag = obj.getInt("serverdebug");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Chooses the manager's package or this app's own, hashes the DER encoding of its first
     * signing certificate with SHA-256, and returns 64 uppercase hex characters.
     * NameNotFoundException reaches the caller if the package is not installed.
     */
    public static String getPackageSignature(Activity activity, boolean isManager)
            throws PackageManager.NameNotFoundException {
        PackageManager packageManager = activity.getPackageManager();
        String packageName;
        if (isManager) {
            packageName = DPN_SDK_SERVICE_PACKAGE;
        } else {
            // Calling getPackageName here also caches the Activity and package name as a side
            // effect.
            packageName = getPackageName(activity);
        }
        String ret = "";

        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                    packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
            X509Certificate x509Certificate = (X509Certificate)CertificateFactory.getInstance("X509").generateCertificate(
                    byteArrayInputStream);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
            byte[] digest = messageDigest.digest(x509Certificate.getEncoded());
            for (int i = 0; i < digest.length; i++) {
                // The & 0xff turns a signed byte into 0..255, so -1 becomes 255 and renders as
                // "ff". A single digit such as "a" is padded to "0a" before uppercasing.
                String hex = Integer.toHexString(digest[i] & 0xff);
                if (hex.length() == 1) {
                    hex =  '0' + hex;
                }
                ret = ret + hex.toUpperCase();
            }
            return ret;
        } catch (CertificateException ex) {
            // Certificate parsing errors are rethrown unchecked. An unavailable digest algorithm
            // instead returns the empty string built so far.
            throw new RuntimeException(ex);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 游戏开始，记录用户开始使用时间
     * 和位置信息
     */
    public static void resume(int uType) {
        // Requires an earlier caching getter or showAlert call. It records the start time in
        // seconds and starts the manager's location service with an explicit component.
        if (context == null) {
            Log.w(TAG, "Stat: resume context is null");
            return;
        }

        // The flag lets pause post statistics once per resume.
        resumed = true;
        userType = uType;
        startTime = (long) (System.currentTimeMillis() * 0.001);
        Log.d(TAG, "Stat: resume packageName " + packageName + " developerId " + developerId
                + " appId " + appId + " serialNo " + serialNo + " userId " + userId
                + " userType " + userType + " apiVersion " + Constants.SDK_VERSION_CODE + " startTime "
                + startTime);

        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(DPN_SDK_SERVICE_PACKAGE,
                DPN_SDK_STAT_LOCATION_SERVICE);
        intent.setComponent(componentName);

        context.startService(intent);
    }

    /**
     * 游戏关闭
     */
    public static void pause() {
        if (context == null) {
            Log.w(TAG, "Stat: pause context is null");
            return;
        }

        // A repeated pause without a new resume returns here, so each session is posted at most
        // once.
        if (resumed == false) {
            Log.w(TAG, "Stat: pause, not resumed");
            return;
        }
        resumed = false;

        long currentTime = (long) (System.currentTimeMillis() * 0.001);
        // Whole seconds: a start of 1000 and a current time of 1065 give a totalTime of 65.
        long totalTime = currentTime - startTime;

        int apiVersion = Constants.SDK_VERSION_CODE;

        Log.d(TAG, "Stat: pause packageName " + packageName + " developerId " + developerId
                + " appId " + appId + " serialNo " + serialNo + " userId " + userId
                + " userType " + userType + " apiVersion " + apiVersion + " startTime "
                + startTime + " currentTime " + currentTime + " totalTime " + totalTime);

        // Every value is sent as a string under a lowercase key. Fields whose getters were never
        // called go in as null.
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
        ComponentName componentName = new ComponentName(DPN_SDK_SERVICE_PACKAGE,
                DPN_SDK_STAT_POST_SERVICE);
        intent.setComponent(componentName);

        intent.putExtras(bundle);
        // An explicit component in the manager package receives the Bundle, so the statistics post
        // happens in that app, not here.
        context.startService(intent);
    }
}
