/*
 * Opens the manager app's login screen or its screen for renaming a one-key-register account, then
 * reports the outcome. login and changeOneKeyRegister store an optional Java callback in a static
 * field, register one broadcast receiver on the application context, and start a 2D or VR activity
 * through an implicit intent. onResult takes the result Bundle and reads its type and status. It
 * passes the user fields to the stored callback, or to a native method when no callback is stored.
 * It then clears that callback and unregisters the receiver. Because all this state is static,
 * only one request of each kind can be pending; a second call replaces the first callback.
 */
package com.seldator.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

public class DpPay {
    /**
     * Values 0 and 1 match the integer "status" carried in the result Bundle. toPayResult maps
     * such an integer back to a constant.
     */
    public static enum PayResult {
        PAY_RESULT_SUCCESS(0),
        PAY_RESULT_FAIL(1);
        int mValue;
        PayResult(int v)
        {
            mValue = v;
        }
        public int getValue() {
            return mValue;
        }
    };

    /**
     * getUiType treats PAY_UI_DEFAULT as PAY_UI_VR, so only PAY_UI_2D opens the 2D screens.
     */
    public static enum PayUiType {
        PAY_UI_DEFAULT(0),
        PAY_UI_2D(1),
        PAY_UI_VR(2);

        int mValue;
        PayUiType(int v)
        {
            mValue = v;
        }
        public int getValue() {
            return mValue;
        }
    };

    private static final String TAG = "DpPay";
    private static final String RESULT_TYPE = "type";
    private static final String RESULT_STATUS = "status";
    private static final String RESULT_USERNAME = "Username";
    private static final String RESULT_NICKNAME = "Nickname";
    private static final String RESULT_USERID = "Userid";
    private static final String RESULT_ISONEKEYREGISTER = "isOneKeyRegister";

    private static final int RESULT_LOGIN = 0;
    private static final int RESULT_CHANGE_ONEKEYREGISTER = 1;

    /**
     * Null means no receiver is registered. This lets registerReceiver register only once while a
     * request is pending.
     */
    private static PayResultReceiver mReceiver = null;
    /**
     * When this field is null, the result goes to the native callback instead. It is cleared after
     * each delivery, so it acts as a one-shot callback.
     */
    private static loginCallback mLoginCallback;
    private static changeOneKeyRegisterCallback mChangeOneKeyRegisterCallback;

    /**
     * 默认界面类型按VR处理，其余类型保持不变
     * @param act
     * @param uiType
     * @return
     */
    private static int getUiType(Activity act, int uiType) {
        // Worked values: 0 becomes 2, while 1 and 2 stay as they are. Any other integer also
        // passes through unchanged, and the callers' else branches then open the VR activity.
        return (uiType==PayUiType.PAY_UI_DEFAULT.getValue() ? PayUiType.PAY_UI_VR.getValue() : uiType);
    }


    private static void registerReceiver(Activity act) {
        if (mReceiver == null) {
            mReceiver = new PayResultReceiver();
            IntentFilter intentFilter = new IntentFilter("com.seldator.sdk.PayResultReceiver");
            // Registering on the application context keeps the receiver alive beyond this
            // Activity, until onResult unregisters it.
            act.getApplicationContext().registerReceiver(mReceiver,intentFilter);
        }
    }

    private static void unregisterReceiver(Context context) {
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            // Reset to null so that the next login or change call registers a fresh receiver.
            mReceiver = null;
        }
    }

    public static void onResult(Context act, Bundle data) {
        Log.d(TAG, "onResult: " + data);
        // Bundle.getInt returns 0 for a missing key. A Bundle without "type" is therefore handled
        // as a login result, and one without "status" counts as success.
        int type = data.getInt(RESULT_TYPE);
        int status = data.getInt(RESULT_STATUS);
        // These defaults are what the callbacks receive on failure: empty strings and false. On
        // success, getString returns null for any key that is missing.
        String username = "";
        String nickname = "";
        String userid = "";
        boolean isOneKeyRegister = false;
        switch (type) {
            case RESULT_LOGIN:
                if (status == PayResult.PAY_RESULT_SUCCESS.getValue()) {
                    username = data.getString(RESULT_USERNAME);
                    nickname = data.getString(RESULT_NICKNAME);
                    userid = data.getString(RESULT_USERID);
                    isOneKeyRegister = data.getBoolean(RESULT_ISONEKEYREGISTER);
                }
                if (mLoginCallback != null) {
                    // toPayResult returns null for a status other than 0 or 1, so the callback's
                    // PayResult can be null.
                    mLoginCallback.onResult(toPayResult(status), username, nickname, userid, isOneKeyRegister);
                } else {
                    nativeLoginCallback(status, username, nickname, userid, isOneKeyRegister);
                }
                // Cleared only after delivery, so a later result without a new login call goes to
                // the native path.
                mLoginCallback = null;
                unregisterReceiver(act);
                break;
            case RESULT_CHANGE_ONEKEYREGISTER:
                if (status == PayResult.PAY_RESULT_SUCCESS.getValue()) {
                    username = data.getString(RESULT_USERNAME);
                    nickname = data.getString(RESULT_NICKNAME);
                    userid = data.getString(RESULT_USERID);
                }
                if (mChangeOneKeyRegisterCallback != null) {
                    mChangeOneKeyRegisterCallback.onResult(toPayResult(status), username, nickname, userid);
                } else {
                    nativeChangeOneKeyRegisterCallback(status, username, nickname, userid);
                }
                mChangeOneKeyRegisterCallback = null;
                unregisterReceiver(act);
                break;
            default:
                // An unknown type clears neither callback and leaves the receiver registered.
                Log.w(TAG, "DpPay OnResult: invalid type " + type);
                break;
        }
    }

    // 将状态值转换为对应的PayResult，未知状态返回null
    private static PayResult toPayResult(int status) {
        // Scans the two constants; for example, status 1 returns PAY_RESULT_FAIL and status 7
        // returns null.
        for (PayResult result : PayResult.values()) {
            if (result.getValue() == status) {
                return result;
            }
        }
        return null;
    }

    public static boolean login(Activity act, PayUiType uiType, loginCallback callback) {
        // Stored before calling the int overload, which reads the field. Passing null here routes
        // the result to nativeLoginCallback.
        mLoginCallback = callback;
        return login(act,uiType.getValue());
    }

    public static boolean login(Activity act, int uiType) {
        // If a user is already logged in, success is reported right away with the stored user
        // data. No screen is opened and no receiver is registered, and the stored callback is
        // cleared.
        if (Utils.isLogin()) {
            Log.i(TAG, "login: already login");
            int status = PayResult.PAY_RESULT_SUCCESS.getValue();
            String username = getLoginUserName(act);
            String nickname = getLoginNickName(act);
            String userid = getLoginUserId(act);
            boolean isOneKeyRegister = isOneKeyRegister(act);
            if (mLoginCallback != null) {
                mLoginCallback.onResult(toPayResult(status), username, nickname, userid, isOneKeyRegister);
            } else {
                nativeLoginCallback(status, username, nickname, userid, isOneKeyRegister);
            }
            mLoginCallback = null;
            return true;
        }
        // Registered before the activity starts, so the receiver is in place before any result can
        // be broadcast.
        registerReceiver(act);
        uiType = getUiType(act, uiType);
        if (uiType == PayUiType.PAY_UI_2D.getValue()) {
            // The screen is chosen by intent action, and the caller's package goes in the
            // "packagename" extra. The method returns true whenever it starts a screen; if no
            // activity handles the action, startActivity throws an exception instead.
            Intent intent = new Intent("com.seldator.sdk.manager.login.activity.LoginAndRegisterActivity");
            intent.putExtra("packagename", act.getPackageName());
            act.startActivity(intent);
        }  else {
            Intent intent = new Intent("com.seldator.sdk.manager.login.activity.LoginAndRegisterActivityVR");
            intent.putExtra("packagename", act.getPackageName());
            act.startActivity(intent);
        }
        return true;
    }

    /**
     * These wrappers read the logged-in state kept by Utils. login also uses them to build its
     * immediate success reply.
     */
    public static String getLoginUserName(Activity act) {
        return Utils.getLoginUserName();
    }

    public static String getLoginNickName(Activity act) {
        return Utils.getLoginNickName();
    }

    public static String getLoginUserId(Activity act) {
        return Utils.getLoginUserId();
    }

    public static boolean logout(Activity act) {
        return Utils.logout();
    }

    public static boolean isOneKeyRegister(Activity act) {
        return Utils.isOneKeyRegister();
    }

    public static boolean changeOneKeyRegister(Activity act, PayUiType uiType, changeOneKeyRegisterCallback callback) {
        // Same order as login: the callback is stored before the int overload runs.
        mChangeOneKeyRegisterCallback = callback;
        return changeOneKeyRegister(act,uiType.getValue());
    }

    public static boolean changeOneKeyRegister(Activity act, int uiType) {
        // Only one-key-register accounts can be changed. Otherwise the method returns false
        // without registering or launching anything, and a callback stored just before stays set.
        if (!Utils.isOneKeyRegister()) {
            Log.w(TAG, "changeOneKeyRegister: can't change none one key register account");
            return false;
        }
        registerReceiver(act);
        uiType = getUiType(act, uiType);
        if (uiType == PayUiType.PAY_UI_2D.getValue()) {
            Intent intent = new Intent("com.seldator.sdk.manager.login.activity.SetingUserNameActivity");
            intent.putExtra("packagename", act.getPackageName());
            act.startActivity(intent);
        }  else {
            Intent intent = new Intent("com.seldator.sdk.manager.login.activity.SetingUserNameActivityVR");
            intent.putExtra("packagename", act.getPackageName());
            act.startActivity(intent);
        }
        return true;
    }

    /**
     * The native counterparts receive the raw integer status, not a PayResult.
     */
    private static native void nativeLoginCallback(int status, String username, String nickname, String userid, boolean isOneKeyRegister);
    private static native void nativeChangeOneKeyRegisterCallback(int status, String username, String nickname, String userid);

    /**
     * 登录回调
     */
    public interface loginCallback {
        /**
         * pr is null when the status is unknown. On failure the strings are empty and
         * isOneKeyRegister is false.
         */
        void onResult(PayResult pr, String username, String nickname, String userid, boolean isOneKeyRegister);
    }

    /**
     * 修改一键注册回调
     */
    public interface changeOneKeyRegisterCallback {
        void onResult(PayResult pr, String username, String nickname, String userid);
    }
}
