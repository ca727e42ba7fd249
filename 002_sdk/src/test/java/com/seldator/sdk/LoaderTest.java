/*
 * Checks what Loader.getHandle does at API 10 when the manager is missing or old: it returns 0 and
 * shows an alert. Depending on permissions, the alert's OK either opens the developer page or
 * starts the direct install.
 */
package com.seldator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoaderTest extends SdkTest {

    @Test
    public void missingManagerWithoutPermissionsSendsToTheDeveloperPage() {
        assertEquals(0, Loader.getHandle(activity, 3));
        AlertDialog dialog = latestAlert();
        assertEquals(Constants.NO_SDK_MSG1_STRING, shadowOf(dialog).getMessage());
        clickOk(dialog);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://developer.vendor.example/sdk/", page.getDataString());
        assertTrue(activity.isFinishing());
        // A second call after finishing still returns 0.
        assertEquals(0, Loader.getHandle(activity, 3));
    }

    @Test
    public void oldManagerWithPermissionsStartsDirectInstallOnOk() {
        // Version code 9 counts as old here.
        installManager(9);
        grantInternetAndStorage();
        assertEquals(0, Loader.getHandle(activity, 3));
        AlertDialog dialog = latestAlert();
        assertEquals(Constants.NO_SDK_MSG2_STRING, shadowOf(dialog).getMessage());
        clickOk(dialog);
        // Index 1, because the alert itself is the first dialog shown; the second is
        // DirectInstallTask's spinner.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(1);
        assertEquals(Constants.LOAD_UPDATE_INFO_STRING, shadowOf(progress).getMessage());
    }
}
