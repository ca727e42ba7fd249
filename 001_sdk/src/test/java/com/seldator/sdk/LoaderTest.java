/*
 * Robolectric tests of Loader.checkSdkManager and Loader.getHandle across the manager's states:
 * current, old or missing, with or without internet and storage permissions, with or without a
 * silent installer, and with a server that forces an update. Each test sets up one state through
 * the SdkTest helpers and calls the check. It then inspects the dialog shown, the activity started
 * or whether the activity is finishing.
 */
package com.seldator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoaderTest extends SdkTest {

    @Test
    public void currentManagerPassesAndItsVersionNameIsPacked() {
        // A manager at version code 21 counts as current here, so the check passes and no alert is
        // shown.
        installManager(21);
        assertTrue(Loader.checkSdkManager(activity));
        // Expects the installed manager's version name packed into one int, here 0x010203.
        assertEquals(0x010203, Loader.GetSdkManagerVersion());
        assertNull(latestAlert());
    }

    @Test
    public void missingManagerWithPermissionsPromptsInstall() {
        grantInternetAndStorage();
        assertFalse(Loader.checkSdkManager(activity));
        AlertDialog dialog = latestAlert();
        assertEquals(Constants.NO_SDK_MSG2_STRING, shadowOf(dialog).getMessage());
        clickOk(dialog);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingManagerWithPermissionsAndSilentInstallerStartsDirectInstall() throws Exception {
        grantInternetAndStorage();
        // With both permissions and a silent installer, the check skips the prompt and goes
        // straight to the direct install, whose first dialog is the spinner carrying
        // LOAD_UPDATE_INFO_STRING.
        addSilentInstaller();
        assertFalse(Loader.checkSdkManager(activity));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(Constants.LOAD_UPDATE_INFO_STRING, shadowOf(progress).getMessage());
    }

    @Test
    public void oldManagerWithoutPermissionsPromptsManualDownload() {
        installManager(20);
        assertFalse(Loader.checkSdkManager(activity));
        AlertDialog dialog = latestAlert();
        assertEquals(Constants.NO_SDK_MSG1_STRING, shadowOf(dialog).getMessage());
        clickOk(dialog);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingManagerWithoutPermissionsButSilentInstallerOpensDeveloperPage() throws Exception {
        addSilentInstaller();
        assertFalse(Loader.checkSdkManager(activity));
        // Runs pending main-looper work before reading the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://developer.example/sdk/", page.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedUpdateOnTheServerUpdatesACurrentManager() throws Exception {
        // The served update info asks for version 30 with forceUpdate, so even the current manager
        // at 21 fails the check and gets the manual-download message.
        vendor.serve("/update.json", "{\"versionCode\": 30, \"forceUpdate\": true}");
        installManager(21);
        assertFalse(Loader.checkSdkManager(activity));
        assertEquals(Constants.NO_SDK_MSG1_STRING, shadowOf(latestAlert()).getMessage());
    }

    @Test
    public void applicationHandleWithoutManagerIsZero() {
        // A handle asked for from the Application with no manager installed is 0.
        assertEquals(0, Loader.getHandle(app, 3));
    }
}
