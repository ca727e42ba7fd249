/*
 * Tests what the API 10 SDK does on its own. Pay queries made before the manager service is bound
 * fall back to false or empty strings, and the licence dialog's OK finishes the game instead of
 * signing out.
 */
package com.seldator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldator.sdk.manager.service.DpnSdkService;

import org.junit.Test;

/** What the SDK at API 10 alone does: pay calls unbound, and its licence dialog's button. */
public class Sdk10Test extends SdkTest {

    @Test
    public void payCallsFallBackUntilTheServiceIsBound() {
        installManager(API_VERSION);
        DpnSdkService.signIn("user", "nick", "42", true);
        assertFalse(DpPay.isOneKeyRegister(activity));
        // Empty strings, not null, stand for no answer while the service is unbound.
        assertEquals("", DpPay.getLoginUserName(activity));
        assertEquals("", DpPay.getLoginNickName(activity));
        assertEquals("", DpPay.getLoginUserId(activity));
        assertFalse(DpPay.logout(activity));
        assertFalse(DpPay.changeOneKeyRegister(activity, DpPay.PayUiType.PAY_UI_2D, (r, u, n, i) -> { }));
    }

    @Test
    public void licenceDialogOkFinishesTheGame() {
        connectManager();
        DpnSdkService.signIn("user", "nick", "42", false);
        Utils.showAlert(activity, 0xA0000005);
        clickOk(latestAlert());
        // Unlike at API 21, OK finishes the activity and the player stays signed in.
        assertTrue(activity.isFinishing());
        assertTrue(Utils.isLogin());
    }
}
