// Stand-in for the SDK manager app's service interface: just the calls that the SDK's Utils makes.
package com.seldator.sdk.manager.service;

interface IDpnSdkService {
    String getUserId();
    String getSerialNo();
    long getTime();
    boolean hasNetwork();
    int downloadCertificate(String packageName, String developerId, String appId, int apiVersion);
    boolean isLogin();
    boolean logout();
    String getLoginUserName();
    String getLoginNickName();
    String getLoginUserId();
    boolean isOneKeyRegister();
}
