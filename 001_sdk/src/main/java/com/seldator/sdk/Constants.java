/*
 * Holds the fixed names, keys and addresses the SDK shares, plus the user-facing message strings.
 * The message fields are not final: the static initializer fills them once, at class load, in
 * Chinese or English depending on the default locale. It also sets the mutable UPDATE_JSON_URL to
 * the normal update address. Because all of this happens in class initialization, every field is
 * set before any code can read it.
 */
package com.seldator.sdk;

import java.util.Locale;

class Constants {

	public static final String TAG = "UpdateChecker";
	public final static String PACKAGE_NAME = "com.seldator.sdk.manager";
	/**
	 * Built from PACKAGE_NAME, so renaming the package changes CLASS_NAME, APP_NAME and LOAD_NAME
	 * along with it.
	 */
	public final static String CLASS_NAME = PACKAGE_NAME + ".MainActivity";
	public final static String APP_NAME = PACKAGE_NAME;

	/**
	 * The class and method are held only as strings, so nothing at compile time checks that they
	 * exist.
	 */
	public final static String LOAD_NAME = PACKAGE_NAME + ".ApiLoader";
	public final static String LOAD_METHOD_NAME = "load";
	/**
	 * Kept as an int so it can be compared numerically against other version codes.
	 */
	public final static int SDK_VERSION_CODE = 21;
	public final static String SDK_ADDRESS = "http://developer.sdk-vendor.example/sdk/";
	public final static String DOWNLOAD_APP_NAME = "seldator_sdk.apk";


	/**
	 * The field names differ from the key text they hold; code that reads these keys sees only the
	 * string values, such as "DPN_DEVELOPER_ID".
	 */
	public static final String MD_DEVELOPER_ID = "DPN_DEVELOPER_ID";
	public static final String MD_APP_ID = "DPN_DEVELOPER_APP_ID";

	public static final String DEBUG_FILE_NAME = "sdkdebug.json";
	/**
	 * The key name and two distinct int values that tell a test setting (1) from a prerelease
	 * setting (2).
	 */
	public static final String SERVER_DEBUG_FLAG = "serverdebug";
	public static final int SERVER_DEBUG_TEST = 1;
	public static final int SERVER_DEBUG_PRERELEASE = 2;

	/**
	 * Not final: the static block starts it at UPDATE_URL_NORMAL, and any code in the package can
	 * point it at UPDATE_URL_TEST instead.
	 */
	public static String UPDATE_JSON_URL;
	public final static String UPDATE_URL_NORMAL = "http://updates.sdk-vendor.example/update.json";
	public final static String UPDATE_URL_TEST = "http://updates.sdk-vendor.example/update_test.json";

	/**
	 * Field names expected in the update JSON; for example, APK_UPDATE_CONTENT holds the key
	 * "updateMessage".
	 */
	public final static String APK_DOWNLOAD_URL = "url";
	public final static String APK_UPDATE_CONTENT = "updateMessage";
	public final static String APK_VERSION_CODE = "versionCode";
	public final static String APK_FORCE_UPDATE = "forceUpdate";

	/**
	 * Filled only by ChangeToLocale. Both of its branches assign every one of these fields, so
	 * none stays null after class load.
	 */
	public static String LOAD_UPDATE_INFO_STRING;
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
	 * Declared non-final, unlike the other fixed names, so it can be reassigned at runtime.
	 */
	public static String SILENT_INSTALLER_SERVICE_ACTION_NAME = "com.seldator.sdk.manager.InstallService";

	static {
		// The locale is read only here, at class load, so later language changes on the device do
		// not refresh the messages.
		ChangeToLocale();
		UPDATE_JSON_URL = UPDATE_URL_NORMAL;
	}

	/**
	 * Locale.getLanguage gives only the language code, so every "zh" locale, whatever its region,
	 * gets Chinese and every other language gets English. When adding a message field, assign it
	 * in both branches.
	 */
	private static void ChangeToLocale(){
		final  String language= Locale.getDefault().getLanguage();
		if(language.equals("zh")){
			LOAD_UPDATE_INFO_STRING = "加载更新文件";
			DOWNLOAD_SDK_STRING = "正在下载SDK";
			NO_SDK_TITLE_STRING   = "更新SDK";
			NO_SDK_MSG1_STRING    = "点击确定，将转到官网\n手动下载安装SDK";
			NO_SDK_MSG2_STRING    = "点击确定，下载并安装SDK";
			NO_SDK_OK_STRING      = "确定";

			NET_CON_TITLE_STRING  = "网络断开";
			NET_CON_MSG_STRING    = "没有网络，请链接网";
			NET_CON_OK_STRING     = "好的";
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

		}else{
			LOAD_UPDATE_INFO_STRING = "Load update info";
			DOWNLOAD_SDK_STRING = "Download the SDK";
			NO_SDK_TITLE_STRING   = "Updating SDK";
			NO_SDK_MSG1_STRING    = "App has not rights to download apk\n you should manually download and install the SDK";
			NO_SDK_MSG2_STRING    = "Press OK，download and install the SDK";
			NO_SDK_OK_STRING      = "OK";

			NET_CON_TITLE_STRING  = "No Network";
			NET_CON_MSG_STRING    = "Please link network connection ";
			NET_CON_OK_STRING     = "OK";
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

}
