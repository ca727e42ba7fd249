package com.seldator.sdk.manager.service;

import android.os.Build;

/**
 * Stand-in for the SDK manager app's service: what binding to
 * com.seldator.sdk.manager/.service.DpnSdkService gives. It holds one account, empty until
 * {@link #signIn} is called by a test or an example, answers the time and the device's serial,
 * and always refuses the licence download.
 */
public class DpnSdkService extends IDpnSdkService.Stub {
    static final int VERIFY_NOT_LOG_IN = 4;
    static final int VERIFY_NOT_PURCHASED = 0xA0000005;

    private static String userName = "";
    private static String nickName = "";
    private static String userId = "";
    private static boolean oneKeyRegister;
    private static boolean signedIn;

    /** Signs an account in at the manager, as its login screen would. */
    public static synchronized void signIn(String user, String nick, String id, boolean oneKey) {
        userName = user;
        nickName = nick;
        userId = id;
        oneKeyRegister = oneKey;
        signedIn = true;
    }

    /** Signs the account out; says whether one was signed in. */
    public static synchronized boolean signOut() {
        boolean was = signedIn;
        signIn("", "", "", false);
        signedIn = false;
        return was;
    }

    /** The account's value under the keys of the manager's provider. */
    public static synchronized String accountValue(String key) {
        switch (key) {
            case "isLogin": return String.valueOf(signedIn);
            case "Username": return userName;
            case "Nickname": return nickName;
            case "Userid": return userId;
            case "isOneKeyRegister": return String.valueOf(oneKeyRegister);
            default: return null;
        }
    }

    @Override public String getUserId() { return accountValue("Userid"); }
    @Override public String getSerialNo() { return Build.SERIAL; }
    @Override public long getTime() { return System.currentTimeMillis() / 1000; }
    @Override public boolean hasNetwork() { return true; }

    @Override
    public int downloadCertificate(String packageName, String developerId, String appId, int apiVersion) {
        return isLogin() ? VERIFY_NOT_PURCHASED : VERIFY_NOT_LOG_IN;
    }

    @Override public boolean isLogin() { return Boolean.parseBoolean(accountValue("isLogin")); }
    @Override public boolean logout() { return signOut(); }
    @Override public String getLoginUserName() { return accountValue("Username"); }
    @Override public String getLoginNickName() { return accountValue("Nickname"); }
    @Override public String getLoginUserId() { return accountValue("Userid"); }
    @Override public boolean isOneKeyRegister() { return Boolean.parseBoolean(accountValue("isOneKeyRegister")); }
}
