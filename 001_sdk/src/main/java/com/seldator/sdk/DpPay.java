/*
 * Connects a host app to a separately installed SDK manager app for account login. Login state and
 * user details are read through the manager's content provider, one column key per query, and
 * logout is a provider delete. Interactive login and account-name changes start a manager activity
 * by intent action after registering a broadcast receiver; results come back to onResult as a
 * Bundle. Results go to a Java callback kept in a static field, or to a native method when none is
 * set. Each callback is used once, then cleared, and all state is static and shared by every
 * caller.
 */
package com.seldator.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class DpPay {

    /**
     * The int values match the status codes carried in result Bundles and passed to the native
     * callbacks.
     */
    public enum PayResult {
        PAY_RESULT_SUCCESS(0),
        PAY_RESULT_FAIL(1);

        int mValue;

        PayResult(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * PAY_UI_DEFAULT never reaches the manager as is: getUiType turns it into PAY_UI_VR.
     */
    public enum PayUiType {
        PAY_UI_DEFAULT(0),
        PAY_UI_2D(1),
        PAY_UI_VR(2);

        int mValue;

        PayUiType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public interface loginCallback {
        void onResult(PayResult result, String userName, String nickName, String userId, boolean isOneKeyRegister);
    }

    public interface changeOneKeyRegisterCallback {
        void onResult(PayResult result, String userName, String nickName, String userId);
    }

    private static final String TAG = "DpPay";
    private static final String RESULT_TYPE = "type";
    private static final String RESULT_STATUS = "status";

    private static final String RESULT_USERNAME = "Username";
    private static final String RESULT_NICKNAME = "Nickname";
    private static final String RESULT_USERID = "Userid";
    private static final String RESULT_ISONEKEYREGISTER = "isOneKeyRegister";
    private static final String SDK_MANAGER_PROVIDER = "com.seldator.sdk.manager.provider";
    /**
     * Values of the "type" Bundle entry that tell onResult which request a result answers.
     */
    private static final int RESULT_LOGIN = 0x00000;
    private static final int RESULT_CHANGE_ONEKEYREGISTER = 0x00001;
    /**
     * Non-null exactly while the receiver is registered, which lets registerReceiver and
     * unregisterReceiver stay idempotent.
     */
    private static PayResultReceiver mReceiver = null;
    /**
     * Set by the typed overloads and cleared after one delivery; when null, results go to the
     * native methods instead.
     */
    private static loginCallback mLoginCallback;
    private static changeOneKeyRegisterCallback mChangeOneKeyRegisterCallback;

    /**
     * One URI serves every query and the logout delete; the column key chooses which value the
     * provider returns.
     */
    private static final String CONTENT_URI = "content://" + SDK_MANAGER_PROVIDER + "/pay";
    private static final String ISLOGIN = "isLogin";
    private static final String LOGOUT = "logout";

    private static ContentResolver contentResolver = null;
    private static Uri mContentUri = Uri.parse(CONTENT_URI);

    /**
     * Worked example: type 0 (default) becomes 2 (VR), while 1 and any other value pass through
     * unchanged. Callers open the 2D screen only for 1, so every other value ends up on the VR
     * screen. act is not used.
     */
    private static int getUiType(Activity act, int type) {
        if (type == PayUiType.PAY_UI_DEFAULT.getValue()) {
            // here just use vr
            type = PayUiType.PAY_UI_VR.getValue();
        }

        return type;
    }

    /**
     * Registers on the application context, so the receiver is not tied to the calling activity.
     * The null check stops repeated requests from registering it twice.
     */
    private static void registerReceiver(Activity act) {
        if (mReceiver == null) {
            mReceiver = new PayResultReceiver();

            final IntentFilter filter = new IntentFilter("com.seldator.sdk.PayResultReceiver");
            act.getApplicationContext().registerReceiver(mReceiver, filter);
        }
    }

    private static void unregisterReceiver(Context ctx) {
        if (mReceiver != null) {
            ctx.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so a Bundle with no type or status is handled as
     * a successful login: the strings come back null from getString and the flag is false. On
     * failure the strings stay empty. After either kind of result the receiver is unregistered,
     * which also ends listening for the other kind.
     */
    public static void onResult(Context ctx, Bundle data) {
        Log.d(TAG, "onResult: " + data);

        int type = data.getInt(RESULT_TYPE);
        int result = data.getInt(RESULT_STATUS);
        String userName = "";
        String nickName = "";
        String userId = "";
        boolean isOneKeyRegister = false;
        switch (type) {
            case RESULT_LOGIN:
                if (result == PayResult.PAY_RESULT_SUCCESS.getValue()) {
                    userName = data.getString(RESULT_USERNAME);
                    nickName = data.getString(RESULT_NICKNAME);
                    userId = data.getString(RESULT_USERID);
                    isOneKeyRegister = data.getBoolean(RESULT_ISONEKEYREGISTER);
                }
                if (mLoginCallback != null) {
                    mLoginCallback.onResult(toPayResult(result), userName, nickName, userId, isOneKeyRegister);
                } else {
                    nativeLoginCallback(result, userName, nickName, userId, isOneKeyRegister);
                }
                mLoginCallback = null;
                unregisterReceiver(ctx);
                break;
            case RESULT_CHANGE_ONEKEYREGISTER:
                if (result == PayResult.PAY_RESULT_SUCCESS.getValue()) {
                    userName = data.getString(RESULT_USERNAME);
                    nickName = data.getString(RESULT_NICKNAME);
                    userId = data.getString(RESULT_USERID);
                }
                if (mChangeOneKeyRegisterCallback != null) {
                    mChangeOneKeyRegisterCallback.onResult(toPayResult(result), userName, nickName, userId);
                } else {
                    nativeChangeOneKeyRegisterCallback(result, userName, nickName, userId);
                }
                mChangeOneKeyRegisterCallback = null;
                unregisterReceiver(ctx);
                break;
            default:
                Log.w(TAG, "DpPay OnResult: invalid type " + type);
                break;
        }
    }

    // Maps a status code to its PayResult, or null if the code is unknown
    private static PayResult toPayResult(int status) {
        for (PayResult value : PayResult.values()) {
            if (value.getValue() == status) {
                return value;
            }
        }
        return null;
    }

    /**
     * The resolver is cached only once the manager check passes; while the manager is absent the
     * field stays null, so each call checks again.
     */
    private synchronized static ContentResolver getContentResolver(Activity act) {
        if (contentResolver == null) {
            if (Loader.checkSdkManager(act)) {
                contentResolver = act.getApplicationContext().getContentResolver();
            } else {
                contentResolver = null;
            }
        }
        return contentResolver;
    }

    /**
     * Reads column 1 of the first row and logs column 0. Returns null when there is no resolver
     * (no manager), and returns "" when there is no row or the query throws. Callers can therefore
     * tell a missing manager from missing data.
     */
    private static String contentQuery(Activity act, String key) {
        String ret = "";
        Cursor cursor = null;
        ContentResolver resolver = getContentResolver(act);
        if (resolver == null) {
            Log.e(TAG, "query can't get content resolver, may not install correct sdk manager");
            return null;
        }
        try {
            cursor = resolver.query(mContentUri, new String[]{key}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        ret = cursor.getString(1);
                        Log.d(TAG, " key " + key + " value " + ret + " " + cursor.getString(0));
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The callback is stored before the int overload runs, because that overload reads
     * mLoginCallback. Calling the int overload directly delivers to whatever callback is already
     * stored, or to native code.
     */
    public static boolean login(Activity act, PayUiType type, loginCallback cb) {
        mLoginCallback = cb;
        return login(act, type.getValue());
    }

    public static boolean login(Activity act, int type) {
        // Already logged in: the result is delivered synchronously from four provider queries,
        // with no activity and no receiver.
        if (isLogin(act)) {
            Log.i(TAG, "login: already login");
            int status = PayResult.PAY_RESULT_SUCCESS.getValue();
            String userName = getLoginUserName(act);
            String nickName = getLoginNickName(act);
            String userId = getLoginUserId(act);
            boolean isOneKeyRegister = isOneKeyRegister(act);
            if (mLoginCallback != null) {
                mLoginCallback.onResult(toPayResult(status), userName, nickName, userId, isOneKeyRegister);
            } else {
                nativeLoginCallback(status, userName, nickName, userId, isOneKeyRegister);
            }
            mLoginCallback = null;
        } else {
            if (Loader.checkSdkManager(act)) {
                try {
                    // Registered before the activity starts, so a result broadcast sent quickly is
                    // not missed.
                    registerReceiver(act);

                    type = getUiType(act, type);
                    if (type == PayUiType.PAY_UI_2D.getValue()) {
                        Intent intent = new Intent("com.seldator.sdk.manager.login.activity.LoginAndRegisterActivity");
                        intent.putExtra("packagename", act.getPackageName());
                        act.startActivity(intent);
                    } else {
                        Intent intent = new Intent("com.seldator.sdk.manager.login.activity.LoginAndRegisterActivityVR");
                        intent.putExtra("packagename", act.getPackageName());
                        act.startActivity(intent);
                    }
                    // true means only that the login screen was launched; the outcome arrives
                    // later through onResult.
                    return true;
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    public static boolean isLogin(Activity act) {
        String status = contentQuery(act, ISLOGIN);
        if (status != null) {
            // Boolean.valueOf is true only for "true", ignoring case, so "" (no row) and any other
            // text read as not logged in.
            return Boolean.valueOf(status);
        } else {
            return false;
        }
    }

    public static String getLoginUserName(Activity act) {
        return contentQuery(act, RESULT_USERNAME);
    }

    public static String getLoginNickName(Activity act) {
        return contentQuery(act, RESULT_NICKNAME);
    }

    public static String getLoginUserId(Activity act) {
        return contentQuery(act, RESULT_USERID);
    }

    public static boolean logout(Activity act) {
        int success = 0;
        ContentResolver resolver = getContentResolver(act);
        if (resolver == null) {
            Log.e(TAG, "logout can't get content resolver, may not install correct sdk manager");
            return false;
        }
        try {
            // LOGOUT is passed as the selection argument. A non-zero row count means success, and
            // an exception leaves success at 0, so logout returns false.
            success = resolver.delete(mContentUri, LOGOUT, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success != 0;
    }

    public static boolean isOneKeyRegister(Activity act) {
        String status = contentQuery(act, RESULT_ISONEKEYREGISTER);
        if (status != null) {
            return Boolean.valueOf(status);
        } else {
            return false;
        }
    }

    public static boolean changeOneKeyRegister(Activity act, PayUiType type, changeOneKeyRegisterCallback cb) {
        mChangeOneKeyRegisterCallback = cb;
        return changeOneKeyRegister(act, type.getValue());
    }

    public static boolean changeOneKeyRegister(Activity act, int type) {
        // Refuses when the provider does not report a one-key account; no screen opens and no
        // callback fires.
        if (!isOneKeyRegister(act)) {
            Log.w(TAG, "changeOneKeyRegister: can't change none one key register account");
            return false;
        }
        if (Loader.checkSdkManager(act)) {
            try {
                registerReceiver(act);

                type = getUiType(act, type);
                if (type == PayUiType.PAY_UI_2D.getValue()) {
                    Intent intent = new Intent("com.seldator.sdk.manager.login.activity.SetingUserNameActivity");
                    intent.putExtra("packagename", act.getPackageName());
                    act.startActivity(intent);
                } else {
                    Intent intent = new Intent("com.seldator.sdk.manager.login.activity.SetingUserNameActivityVR");
                    intent.putExtra("packagename", act.getPackageName());
                    act.startActivity(intent);
                }

                return true;
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Fallback targets when no Java callback is set. They need a loaded native library that binds
     * them, or the JNI call throws UnsatisfiedLinkError.
     */
    private static native void nativeLoginCallback(int result, String userName, String nickName, String userId, boolean isOneKeyRegister);

    private static native void nativeChangeOneKeyRegisterCallback(int result, String userName, String nickName, String userId);
}
