package com.seldator.sdk.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.seldator.sdk.manager.provider.PayProvider;
import com.seldator.sdk.manager.service.DpnSdkService;

import org.robolectric.Robolectric;

/**
 * The host's part for the SDK manager stand-in, under Robolectric: installs the manager package,
 * registers its account provider, and makes binding to its service give {@link DpnSdkService}.
 */
public final class ManagerHost {
    public static final String PACKAGE = "com.seldator.sdk.manager";

    private ManagerHost() {
    }

    public static PackageInfo install(Application app, int versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(PayProvider.class, PACKAGE + ".provider");
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(PACKAGE, DpnSdkService.class.getName()), new DpnSdkService());
        return info;
    }
}
