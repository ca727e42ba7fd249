/*
 * Robolectric tests of what differs in the API 21 SDK: pay calls when no manager is connected,
 * which codes make the licence dialog's OK sign the player out, and name resolution gating server
 * requests.
 */
package com.seldator.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.seldator.sdk.manager.service.DpnSdkService;

import org.junit.Test;

/** What the SDK at API 21 alone does: its manager checks and its licence dialog's button. */
public class Sdk21Test extends SdkTest {

    @Test
    public void payWithoutManagerStartsNothingAndAnswersNothing() {
        DpnSdkService.signIn("user", "nick", "42", true);
        // Even with a player signed in at the service, login with no manager connected starts no
        // screen and reports not logged in.
        assertFalse(DpPay.login(activity, DpPay.PayUiType.PAY_UI_2D, (r, u, n, i, o) -> { }));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(DpPay.isLogin(activity));
        assertNull(DpPay.getLoginUserName(activity));
        assertFalse(DpPay.logout(activity));
    }

    @Test
    public void licenceDialogSignsOutOnlyForCodesItDoesNotList() {
        connectManager();
        DpnSdkService.signIn("user", "nick", "42", false);
        Utils.showAlert(activity, 4);
        clickOk(latestAlert());
        assertTrue(Utils.isLogin());
        // A code outside the dialog's own list signs the player out on OK but, unlike at API 10,
        // leaves the activity running.
        Utils.showAlert(activity, 0xA0000005);
        clickOk(latestAlert());
        assertFalse(Utils.isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unresolvedNameIsNotConnectedTo() throws Exception {
        vendor.serve("/", "answer");
        // A name that does not resolve yields false, and getStringFromServer returns null instead
        // of connecting.
        assertFalse(Utils.detectDNS("nowhere.vendor.example"));
        assertNull(Utils.getStringFromServer("http://nowhere.vendor.example/"));
        assertTrue(Utils.detectDNS("updates.example"));
    }
}
