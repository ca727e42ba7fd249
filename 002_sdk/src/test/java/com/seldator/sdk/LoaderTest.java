package com.seldator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.StrictMode;

import com.seldator.sdk.manager.ApiLoader;
import com.seldator.sdk.manager.service.DpnSdkService;

import java.lang.reflect.Field;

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
        assertEquals(0, Loader.getHandle(activity, 3));
    }

    @Test
    public void oldManagerWithPermissionsStartsDirectInstallOnOk() {
        installManager(9);
        grantInternetAndStorage();
        assertEquals(0, Loader.getHandle(activity, 3));
        AlertDialog dialog = latestAlert();
        assertEquals(Constants.NO_SDK_MSG2_STRING, shadowOf(dialog).getMessage());
        clickOk(dialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(1);
        assertEquals(Constants.LOAD_UPDATE_INFO_STRING, shadowOf(progress).getMessage());
    }

    @Test
    public void getHandleLoadsTheApiAndBindsTheManagerService() throws Exception {
        installManager(10);
        DpnSdkService.signIn("user", "nick", "42", false);
        long handle = Loader.getHandle(activity, 3);
        assertNotEquals(0, handle);
        ApiLoader.setApiVersion(10);
        assertEquals(ApiLoader.loadByHandle(3), handle);
        assertEquals("1", Utils.getUserId(activity));
        idle();
        assertEquals("42", Utils.getUserId(activity));
        assertFalse(vmPolicyKillsTheApp());
    }

    private static boolean vmPolicyKillsTheApp() throws Exception {
        Field mask = StrictMode.VmPolicy.class.getDeclaredField("mask");
        Field death = StrictMode.class.getDeclaredField("PENALTY_DEATH");
        mask.setAccessible(true);
        death.setAccessible(true);
        return (mask.getInt(StrictMode.getVmPolicy()) & death.getInt(null)) != 0;
    }
}
