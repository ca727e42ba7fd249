/*
 * Checks Utils' static helpers: app metadata and paths, the SHA-256 signature of the game or the
 * manager package, and calls through the manager's service that fall back until it is bound. It
 * also covers the licence dialogs, plain server strings, the debug flag file and the play-time
 * reports on resume and pause. Package infos are changed in place through game() or reinstalled
 * through installManager. The account is set with DpnSdkService.signIn after connectManager.
 */
package com.seldator.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.seldator.sdk.manager.service.DpnSdkService;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UtilsTest extends SdkTest {

    /**
     * The game's own PackageInfo as the shadow package manager keeps it; fields set on it change
     * what later lookups see, without a reinstall.
     */
    private PackageInfo game() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    @Test
    public void appAndDeviceInfo() {
        // Without metadata both ids come back as the text null, not a null reference.
        assertEquals("null", Utils.getDeveloperId(activity));
        assertEquals("null", Utils.getAppId(activity));
        game().applicationInfo.metaData = new Bundle();
        game().applicationInfo.metaData.putString("DPN_DEVELOPER_ID", "dev-1");
        game().applicationInfo.metaData.putString("DPN_DEVELOPER_APP_ID", "app-2");
        assertEquals("dev-1", Utils.getDeveloperId(activity));
        assertEquals("app-2", Utils.getAppId(activity));
        assertEquals("com.example.game", Utils.getPackageName(activity));
        assertEquals(Build.SERIAL, Utils.getDeviceId(activity));
        assertEquals(Environment.getExternalStorageDirectory().getPath(), Utils.getExternalStorageDir(activity));
        assertEquals(app.getFilesDir().getAbsolutePath(), Utils.getFilesDir(activity));
        assertArrayEquals("level 1\n".getBytes(StandardCharsets.UTF_8), Utils.readAssets(activity, "level.txt"));
        // A missing asset gives null rather than an exception.
        assertNull(Utils.readAssets(activity, "missing.txt"));
    }

    @Test
    public void packageSignatureIsTheSha256OfTheFirstCertificate() throws Exception {
        try {
            // true asks for the manager's signature, so this throws while the manager is not
            // installed.
            Utils.getPackageSignature(activity, true);
            fail("the manager is not installed");
        } catch (PackageManager.NameNotFoundException expected) {
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, "changeit".toCharArray());
        }
        // The certificate under alias vendor in the PKCS12 trust store named by
        // javax.net.ssl.trustStore.
        byte[] cert = keys.getCertificate("vendor").getEncoded();
        // SHA-256 of the certificate's encoded bytes as upper-case hex: 32 bytes give the 64
        // characters checked below.
        String expected = HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(cert));
        game().signatures = new Signature[]{new Signature(cert)};
        PackageInfo manager = installManager(API_VERSION);
        // Only the first certificate counts, so the extra second one must not change the manager's
        // hash.
        manager.signatures = new Signature[]{new Signature(cert), new Signature("00")};
        // Installed again, so the manager is looked up with these signatures.
        shadowOf(app.getPackageManager()).installPackage(manager);
        assertEquals(64, expected.length());
        assertEquals(expected, Utils.getPackageSignature(activity, false));
        assertEquals(expected, Utils.getPackageSignature(activity, true));
    }

    @Test
    public void managerServiceCallsFallBackUntilBound() throws Exception {
        long before = System.currentTimeMillis() / 1000;
        // Unbound fallbacks: user id 1, the serial as the text null, the local clock for getTime,
        // and 0 from the time server.
        assertEquals("1", Utils.getUserId(activity));
        assertEquals("null", Utils.getSerialNo(activity));
        assertTrue(Utils.getTime(activity) >= before);
        assertEquals(0, Utils.getTimeFromServer(activity));
        vendor.serveTls("1700000000");
        // Even with the TLS server answering, the server time stays 0 until the manager is bound;
        // after that it becomes 1700000000.
        assertEquals(0, Utils.getTimeFromServer(activity));
        connectManager();
        DpnSdkService.signIn("user", "nick", "42", false);
        assertEquals("42", Utils.getUserId(activity));
        assertEquals(Build.SERIAL, Utils.getSerialNo(activity));
        assertEquals(1700000000L, Utils.getTimeFromServer(activity));
    }

    @Test
    public void timeServerThatAnswersNoNumberOrIsAwayGivesZero() throws Exception {
        connectManager();
        assertEquals(0, Utils.getTimeFromServer(activity));
        vendor.serveTls("not a time");
        assertEquals(0, Utils.getTimeFromServer(activity));
    }

    @Test
    public void licenceDownloadIsRefusedAndShownInADialog() {
        assertEquals(1, Utils.downloadCert(activity));
        connectManager();
        assertEquals(4, Utils.downloadCert(activity));
        DpnSdkService.signIn("user", "nick", "42", false);
        assertEquals(0xA0000005, Utils.downloadCert(activity));
        // Code 0 shows no dialog.
        Utils.showAlert(activity, 0);
        idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // codes and texts are matched by index; each code must show its text in a dialog that
        // cannot be cancelled.
        int[] codes = {1, 3, 4, 5, 0xA0000003, 0xA0000004, 0xA0000005, 0xA0000006, 0xA0000007, 0xD0000001,
                0xD0000003, 0xD0000004};
        String[] texts = {Constants.VERIFY_FAIL_STRING, Constants.VERIFY_NO_NETWORK_STRING,
                Constants.VERIFY_NOT_LOG_IN_STRING, Constants.VERIFY_MISSING_APPID_OR_DEVID_STRING,
                Constants.VERIFY_MISSING_PARAMETER_STRING, Constants.VERIFY_GAME_NOT_FOUND_STRING,
                Constants.VERIFY_NOT_PURCHASED_STRING, Constants.VERIFY_EXCEED_NUMBER_OF_DEVICE_STRING,
                Constants.VERIFY_SYSTEM_BUSY_STRING, Constants.VERIFY_GET_SYSTEM_TIME_ERROR,
                Constants.VERIFY_LICENSE_KEY_EXPIRED_SPECIAL_STRING, Constants.VERIFY_LICENSE_KEY_EXPIRED_DEVELOP_STRING};
        for (int i = 0; i < codes.length; i++) {
            Utils.showAlert(activity, codes[i]);
            AlertDialog dialog = latestAlert();
            assertEquals(texts[i], shadowOf(dialog).getMessage());
            assertFalse(shadowOf(dialog).isCancelable());
        }
    }

    @Test
    public void serverStringsAndTheDebugFlag() throws Exception {
        // Nothing is served at this path, so the answer is null.
        assertNull(Utils.getStringFromServer("http://updates.example/update.json"));
        vendor.serve("/lines", "12\n34\n");
        // The body's lines are joined without their line ends: 12 and 34 give 1234.
        assertEquals("1234", Utils.getStringFromServer("http://updates.example/lines"));
        // No file gives 0, and a file that is not JSON gives 0; only the serverdebug field sets
        // the flag, here to 1.
        assertEquals(0, Utils.getServerDebugFlag());
        File debug = new File(Environment.getExternalStorageDirectory(), "SeldaTor/sdkdebug.json");
        debug.getParentFile().mkdirs();
        Files.write(debug.toPath(), "serverdebug".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, Utils.getServerDebugFlag());
        Files.write(debug.toPath(), "{\"serverdebug\": 1}".getBytes(StandardCharsets.UTF_8));
        assertEquals(1, Utils.getServerDebugFlag());
        vendor.serve("/update_test.json", "{\"versionCode\": 99, \"forceUpdate\": true}");
        installManager(API_VERSION);
        // With the flag at 1 and update_test.json offering a forced update to versionCode 99,
        // getHandle gives 0 instead of a handle.
        assertEquals(0, Loader.getHandle(activity, 0));
    }

    @Test
    public void playTimeIsReportedOncePerResume() {
        // Before getPackageName has been called, resume and pause start no service.
        Utils.resume(1);
        assertNull(shadowOf(app).getNextStartedService());
        Utils.pause();
        assertNull(shadowOf(app).getNextStartedService());
        Utils.getPackageName(activity);
        // Now resume starts LocationService. The next pause reports to PostDataService with the
        // resume's argument as usertype, the SDK version as apiversion, and 0 as totaltime, since
        // pause follows at once.
        Utils.resume(2);
        assertEquals("com.seldator.sdk.manager.stat.LocationService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Utils.pause();
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals("com.seldator.sdk.manager.stat.PostDataService", report.getComponent().getClassName());
        assertEquals("com.example.game", report.getStringExtra("packagename"));
        assertEquals("2", report.getStringExtra("usertype"));
        assertEquals(String.valueOf(API_VERSION), report.getStringExtra("apiversion"));
        assertEquals("0", report.getStringExtra("totaltime"));
        // A pause without a new resume reports nothing.
        Utils.pause();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
