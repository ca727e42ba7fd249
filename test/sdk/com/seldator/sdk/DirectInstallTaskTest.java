/*
 * Runs DirectInstallTask against SdkTest's vendor server, which serves update.json and the APK,
 * with external storage mounted. A good download must land byte for byte in seldator_sdk.apk. It
 * is then handed to the package installer activity, or to the silent installer service when one is
 * registered, and the game activity is finished. A missing update.json or APK must show the
 * no-network dialog instead.
 */
package com.seldator.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class DirectInstallTaskTest extends SdkTest {
    /**
     * Filled in setUp with i cast to byte, so the values run 0 to 127, then -128 to -1, repeating
     * every 256; byte 300, for example, holds 44. A shifted or truncated file then fails
     * assertArrayEquals.
     */
    private static final byte[] APK = new byte[3000];
    private File saved;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Constants is not among the classes SdkTest clears, so the update URL is put back to the
        // normal one by hand.
        Constants.UPDATE_JSON_URL = Constants.UPDATE_URL_NORMAL;
        saved = new File(Environment.getExternalStorageDirectory(), "seldator_sdk.apk");
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
    }

    private void serveUpdate(String apkUrl) throws Exception {
        vendor.serve("/update.json", "{\"updateMessage\": \"new\", \"url\": \"" + apkUrl
                + "\", \"versionCode\": 22, \"forceUpdate\": false}");
    }

    /** Runs the task; the download runs on a thread of its own, which ends by finishing the game. */
    private void install() throws Exception {
        new DirectInstallTask(activity, true).execute();
        idle();
        // At most 100 rounds of 50 ms, about five seconds, stopping early once the game is
        // finishing or the no-network dialog is up; each idle() runs what is queued on the main
        // looper, such as that dialog.
        for (int i = 0; i < 100 && !activity.isFinishing() && noNetworkDialog() == null; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static AlertDialog noNetworkDialog() {
        AlertDialog dialog = latestAlert();
        // Only an alert titled NET_CON_TITLE_STRING counts; no alert, or one with another title,
        // gives null.
        return dialog != null && Constants.NET_CON_TITLE_STRING.equals(shadowOf(dialog).getTitle()) ? dialog : null;
    }

    private void assertNoNetworkDialog() {
        AlertDialog dialog = noNetworkDialog();
        assertEquals(Constants.NET_CON_MSG_STRING, shadowOf(dialog).getMessage());
        assertEquals(Constants.NET_CON_OK_STRING, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void downloadedApkGoesToThePackageInstaller() throws Exception {
        vendor.serve("/sdk.apk", APK);
        serveUpdate("http://updates.example/sdk.apk");
        install();
        assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(saved), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void downloadedApkGoesToTheSilentInstaller() throws Exception {
        addSilentInstaller();
        vendor.serve("/sdk.apk", APK);
        serveUpdate("http://updates.example/sdk.apk");
        install();
        // The silent path starts a service that gets the saved path as its InstallPath extra,
        // instead of an ACTION_VIEW activity.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(Constants.SILENT_INSTALLER_SERVICE_ACTION_NAME, service.getAction());
        assertEquals(saved.getPath(), service.getStringExtra("InstallPath"));
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void unreachableUpdateJsonShowsNoNetwork() throws Exception {
        // Nothing is served, so fetching update.json fails.
        install();
        assertNoNetworkDialog();
    }

    @Test
    public void updateJsonWithoutAFieldDownloadsNothing() throws Exception {
        vendor.serve("/update.json", "{\"updateMessage\": \"new\", \"versionCode\": 22}");
        install();
        assertFalse(saved.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedApkDownloadShowsNoNetwork() throws Exception {
        serveUpdate("http://updates.example/missing.apk");
        install();
        assertNoNetworkDialog();
        // A failed download leaves the game running, and getFileFromServer on its own returns null
        // for the missing APK.
        assertFalse(activity.isFinishing());
        assertNull(DirectInstallTask.getFileFromServer("http://updates.example/missing.apk", new ProgressDialog(activity)));
    }
}
