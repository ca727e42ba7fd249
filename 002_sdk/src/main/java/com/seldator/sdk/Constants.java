/*
 * Holds the SDK's fixed settings: update-server addresses, names in the manager app's package,
 * keys of the update-info fields, the SDK's own version code, debug-file keys, and the user-facing
 * text. The text fields are non-final and start out null. The static initializer fills them once,
 * when the class is first initialized, from the language of the default locale. A later change of
 * the device language is not picked up, because nothing else calls ChangeToLocale.
 */
package com.seldator.sdk;

import java.util.Locale;

/**
 *  SDK 相关常量
 */
class Constants {

    /**
     * 日志标签
     */
    public static final String TAG = "UpdateChecker";

    /**
     * SDK 在线更新json地址
     */
    public static final String UPDATE_URL_NORMAL = "http://update-server.example/update.json";
    /**
     * Same host as UPDATE_URL_NORMAL; only the file name differs.
     */
    public static final String UPDATE_URL_TEST = "http://update-server.example/update_test.json";

    /**
     * Non-final and starts at the normal address. Any reassignment, such as to UPDATE_URL_TEST,
     * changes the address that every later reader of this field sees.
     */
    public static String UPDATE_JSON_URL = UPDATE_URL_NORMAL;

    //SDK管理程序的包名
    public static final String PACKAGE_NAME = "com.seldator.sdk.manager";
    //SDK管理程序的主界面
    public static final String CLASS_NAME = "com.seldator.sdk.manager.MainActivity";

    // SDK管理程序的应用名
    public static final String APP_NAME = "com.seldator.sdk.manager";

    /**
     * The class and method are given as plain strings in the manager's package, so nothing here
     * ties them to a real type when this code is compiled.
     */
    public static final String LOAD_NAME = "com.seldator.sdk.manager.ApiLoader";
    public static final String LOAD_METHOD_NAME = "load";

    //更新信息中的字段
    public static final String APK_DOWNLOAD_URL = "url";
    public static final String APK_UPDATE_CONTENT = "updateMessage";
    /**
     * Key for the version code in the update info, kept as a string here. The SDK's own version
     * code, 10, is held as an int in SDK_VERSION_CODE below.
     */
    public static final String APK_VERSION_CODE = "versionCode";
    public static final String APK_FORCE_UPDATE = "forceUpdate";

    //SDK 当前版本号
    public static final int SDK_VERSION_CODE = 10;

    //提示用户进入开发者网站手动下载安装SDK
    public static final String SDK_ADDRESS = "http://developer-portal.example/sdk/";

    //下载apk时，apk中文件名
    public static final String DOWNLOAD_APP_NAME = "seldator_sdk.apk";

    //获取应用开发者ID与应用ID的配置字段
    public static final String MD_DEVELOPER_ID = "DPN_DEVELOPER_ID";
    public static final String MD_APP_ID = "DPN_DEVELOPER_APP_ID";

    // 调试配置文件及字段
    public static final String DEBUG_FILE_NAME = "sdkdebug.json";
    /**
     * Key looked up inside sdkdebug.json. The only values named next to it are 1
     * (SERVER_DEBUG_TEST) and 2 (SERVER_DEBUG_PRERELEASE).
     */
    public static final String SERVER_DEBUG_FLAG = "serverdebug";

    public static final int SERVER_DEBUG_TEST = 1;

    public static final int SERVER_DEBUG_PRERELEASE = 2;

    //SDK管理程序的静默安装服务
    public static String SILENT_INSTALLER_SERVICE_ACTION_NAME = "com.seldator.sdk.manager.InstallService";

    /**
     * SDK界面文字
     * 显示文字跟着手机语言变化
     */
    public static String LOAD_UPDATE_INFO_STRING;
    /**
     * Like the other text fields, this holds null until the static initializer runs
     * ChangeToLocale.
     */
    public static String DOWNLOAD_SDK_STRING;
    public static String NO_SDK_TITLE_STRING;
    public static String NO_SDK_MSG1_STRING;
    public static String NO_SDK_MSG2_STRING;
    public static String NO_SDK_OK_STRING;
    public static String NET_CON_TITLE_STRING;
    public static String NET_CON_MSG_STRING;
    public static String NET_CON_OK_STRING;
    public static String NET_CON_CANCEL_STRING;

    public static String VERIFY_FAIL_STRING;
    public static String VERIFY_NO_NETWORK_STRING;
    public static String VERIFY_GET_SYSTEM_TIME_ERROR;
    public static String VERIFY_MISSING_PARAMETER_STRING;
    public static String VERIFY_GAME_NOT_FOUND_STRING;
    public static String VERIFY_NOT_PURCHASED_STRING;
    public static String VERIFY_EXCEED_NUMBER_OF_DEVICE_STRING;
    public static String VERIFY_SYSTEM_BUSY_STRING;
    public static String VERIFY_LICENSE_KEY_EXPIRED_SPECIAL_STRING;
    public static String VERIFY_LICENSE_KEY_EXPIRED_DEVELOP_STRING;
    public static String VERIFY_NOT_LOG_IN_STRING;
    public static String VERIFY_MISSING_APPID_OR_DEVID_STRING;


    /**
     *  根据手机本地语言改变SDK界面资源
     */
    private static void ChangeToLocale() {
        // getLanguage gives only the language part of the locale, without the region. For example,
        // zh_CN and zh_TW both yield "zh".
        String language = Locale.getDefault().getLanguage();

        // An exact "zh" match selects Chinese. Every other language, including an empty one, falls
        // to English. Both branches assign every text field, so none is left null after
        // initialization.
        if (language.equals("zh")) {
            LOAD_UPDATE_INFO_STRING = "加载更新文件";
            DOWNLOAD_SDK_STRING = "正在下载SDK";
            NO_SDK_TITLE_STRING = "更新SDK";
            NO_SDK_MSG1_STRING = "点击确定，将转到官网\n手动下载安装SDK";
            NO_SDK_MSG2_STRING = "点击确定，下载并安装SDK";
            NO_SDK_OK_STRING = "确定";
            NET_CON_TITLE_STRING = "网络断开";
            NET_CON_MSG_STRING = "没有网络，请链接网";
            NET_CON_OK_STRING = "好的";
            NET_CON_CANCEL_STRING = "下一次";

            VERIFY_FAIL_STRING = "证书验证失败";
            VERIFY_NO_NETWORK_STRING = "请连接网络";
            VERIFY_GET_SYSTEM_TIME_ERROR = "获得系统时间失败";
            VERIFY_MISSING_PARAMETER_STRING = "缺少参数";
            VERIFY_GAME_NOT_FOUND_STRING = "游戏不存在或者下线";
            VERIFY_NOT_PURCHASED_STRING = "您尚未购买该游戏";
            VERIFY_EXCEED_NUMBER_OF_DEVICE_STRING = "超出设备数量限制";
            VERIFY_SYSTEM_BUSY_STRING = "系统繁忙";
            VERIFY_LICENSE_KEY_EXPIRED_SPECIAL_STRING = "游戏超期";
            VERIFY_LICENSE_KEY_EXPIRED_DEVELOP_STRING = "请重新获得开发者证书";
            VERIFY_NOT_LOG_IN_STRING = "请绑定账号";
            VERIFY_MISSING_APPID_OR_DEVID_STRING = "缺少developer id或 app id";
        } else {
            LOAD_UPDATE_INFO_STRING = "Load update info";
            DOWNLOAD_SDK_STRING = "Download the SDK";
            NO_SDK_TITLE_STRING = "Updating SDK";
            NO_SDK_MSG1_STRING = "App has not rights to download apk\n you should manually download and install the SDK";
            NO_SDK_MSG2_STRING = "Press OK，download and install the SDK";
            NO_SDK_OK_STRING = "OK";
            NET_CON_TITLE_STRING = "No Network";
            NET_CON_MSG_STRING = "Please link network connection ";
            NET_CON_OK_STRING = "OK";
            NET_CON_CANCEL_STRING = "Cancel";

            VERIFY_FAIL_STRING = "Invalid Certificate";
            VERIFY_NO_NETWORK_STRING = "Please check network connection";
            VERIFY_GET_SYSTEM_TIME_ERROR = "Cannot get system time";
            VERIFY_MISSING_PARAMETER_STRING = "Missing parameter";
            VERIFY_GAME_NOT_FOUND_STRING = "Game not found";
            VERIFY_NOT_PURCHASED_STRING = "You have not purchased this game";
            VERIFY_EXCEED_NUMBER_OF_DEVICE_STRING = "Exceeds number of device";
            VERIFY_SYSTEM_BUSY_STRING = "System busy";
            VERIFY_LICENSE_KEY_EXPIRED_SPECIAL_STRING = "The trial period is over";
            VERIFY_LICENSE_KEY_EXPIRED_DEVELOP_STRING = "Please get the developer certificate";
            VERIFY_NOT_LOG_IN_STRING = "Please bind your account";
            VERIFY_MISSING_APPID_OR_DEVID_STRING = "Missing developer id or app id";
        }
    }

    static {
        // Runs once, when the class is initialized, so the text fields are set before any code can
        // read them through this class.
        ChangeToLocale();
    }
}
