/*
 * Checks that Loader.getHandle returns the API handle and starts binding the manager's service.
 * Until the main looper runs, Utils.getUserId gives its fallback 1; after idle() it gives the
 * signed-in account's 42. It also checks that the VM's StrictMode policy is not left with death as
 * a penalty.
 */
package com.seldator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.os.StrictMode;

import com.seldator.sdk.manager.ApiLoader;
import com.seldator.sdk.manager.service.DpnSdkService;

import java.lang.reflect.Field;

import org.junit.Test;

public class LoaderHandleTest extends SdkTest {

    @Test
    public void getHandleLoadsTheApiAndBindsTheManagerService() throws Exception {
        installManager(API_VERSION);
        DpnSdkService.signIn("user", "nick", "42", false);
        long handle = Loader.getHandle(activity, 3);
        assertNotEquals(0, handle);
        ApiLoader.setApiVersion(API_VERSION);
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
