/*
 * Every test starts from a cleared SDK. Non-final statics of Loader, Utils, DpPay and
 * Utils$SdkService, except the KEPT names, go back to false, 0, 0L or null. The manager's account
 * is signed out and its API version set to 0. AsyncTasks run on the calling thread, and the main
 * looper moves only when idle() is called, which latestAlert and clickOk also do. The vendor
 * server is stopped after each test.
 */
package com.seldator.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.seldator.sdk.manager.ApiLoader;
import com.seldator.sdk.manager.ManagerHost;
import com.seldator.sdk.manager.service.DpnSdkService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The host's part for the SDK's tests: a game activity, the manager stand-in, the vendor server. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * The SDK's own version code, so installManager(API_VERSION) gives a manager at the matching
     * version.
     */
    protected static final int API_VERSION = Constants.SDK_VERSION_CODE;
    private static final List<String> KEPT = Arrays.asList("serviceConnection", "mSdkService", "mContentUri",
            "DNSDetectTime");
    protected Application app;
    protected Activity activity;
    protected final VendorServer vendor = new VendorServer();

    @Before
    public void setUpGame() throws Exception {
        // the SDK keeps its state in statics, which outlive a test in Robolectric's class loader
        for (Class<?> c : new Class<?>[]{Loader.class, Utils.class, DpPay.class,
                Class.forName("com.seldator.sdk.Utils$SdkService")}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !KEPT.contains(f.getName())) {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    // Every other field type gets null; a static of another primitive type, such
                    // as float or char, would make set throw IllegalArgumentException.
                    f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0
                            : t == long.class ? (Object) 0L : null);
                }
            }
        }
        DpnSdkService.signOut();
        ApiLoader.setApiVersion(0);
        // execute() then runs the task's background work at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        vendor.stop();
    }

    /** The manager at this SDK's version, bound as a game binds it. */
    protected void connectManager() {
        installManager(API_VERSION);
        // Type 0 is enough to start the binding; idle() then delivers the connection, so later
        // calls reach DpnSdkService.
        Loader.getHandle(activity, 0);
        idle();
    }

    protected PackageInfo installManager(int versionCode) {
        return ManagerHost.install(app, versionCode, "1.2.3");
    }

    protected void grantInternetAndStorage() {
        PackageInfo game = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        game.requestedPermissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The two arrays are matched by index, each permission with its grant flag.
        game.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED,
                PackageInfo.REQUESTED_PERMISSION_GRANTED};
    }

    protected void addSilentInstaller() throws Exception {
        ComponentName installer = new ComponentName("com.seldator.installer", "com.seldator.installer.InstallService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(installer);
        // With this filter, an intent for SILENT_INSTALLER_SERVICE_ACTION_NAME resolves to the
        // component above.
        shadowOf(app.getPackageManager()).addIntentFilterForService(installer,
                new IntentFilter(Constants.SILENT_INSTALLER_SERVICE_ACTION_NAME));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog latestAlert() {
        // Idles first, so a dialog posted to the main looper has been shown before it is looked
        // up.
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void clickOk(AlertDialog dialog) {
        // The dialog must be showing, since an AlertDialog's buttons exist only once it is shown;
        // idle() then runs what the click posted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
