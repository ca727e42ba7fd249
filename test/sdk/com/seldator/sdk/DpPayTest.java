package com.seldator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.seldator.sdk.manager.service.DpnSdkService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class DpPayTest extends SdkTest {
    private static final String SCREENS = "com.seldator.sdk.manager.login.activity.";
    private final List<String> results = new ArrayList<>();
    /**
     * Each callback call becomes one string in results, so a whole run is checked with one
     * toString compare, such as [PAY_RESULT_SUCCESS user nick 42 true].
     */
    private final DpPay.loginCallback login = (result, user, nick, id, oneKey) ->
            results.add(result + " " + user + " " + nick + " " + id + " " + oneKey);
    private final DpPay.changeOneKeyRegisterCallback change = (result, user, nick, id) ->
            results.add(result + " " + user + " " + nick + " " + id);

    /** The manager's login screen answers, as its broadcast. */
    private void managerAnswers(String packageName, int type, int status) {
        // The account fields are always new, Newbie, 7 and true; only package, type and status
        // vary. The tests use type 0 for login, 1 for the name change, status 0 for success and 1
        // for failure.
        app.sendBroadcast(new Intent(PayResultReceiver.ACTION).putExtra("packagename", packageName)
                .putExtra("type", type).putExtra("status", status).putExtra("Username", "new")
                .putExtra("Nickname", "Newbie").putExtra("Userid", "7").putExtra("isOneKeyRegister", true));
        // The broadcast reaches DpPay's receiver only when the main looper runs.
        idle();
    }

    private void assertStarted(String screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SCREENS + screen, intent.getAction());
        assertEquals(app.getPackageName(), intent.getStringExtra("packagename"));
    }

    @Test
    public void signedInAccountAnswersLoginAtOnce() {
        connectManager();
        DpnSdkService.signIn("user", "nick", "42", true);
        assertTrue(DpPay.login(activity, DpPay.PayUiType.PAY_UI_VR, login));
        assertEquals("[PAY_RESULT_SUCCESS user nick 42 true]", results.toString());
        // No manager screen is started for an account that is already signed in.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginScreenResultReachesTheCallbackOnce() {
        connectManager();
        assertTrue(DpPay.login(activity, DpPay.PayUiType.PAY_UI_2D, login));
        assertStarted("LoginAndRegisterActivity");
        // A different package is ignored silently; an unknown type is ignored with an invalid type
        // log under the DpPay tag.
        managerAnswers("com.other.game", 0, 0);
        managerAnswers(app.getPackageName(), 5, 0);
        assertTrue(results.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("DpPay").stream().anyMatch(l -> l.msg.contains("invalid type 5")));
        managerAnswers(app.getPackageName(), 0, 0);
        assertEquals("[PAY_RESULT_SUCCESS new Newbie 7 true]", results.toString());
        // The first valid answer unregisters the receiver, so the repeated answer below adds no
        // second result.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        managerAnswers(app.getPackageName(), 0, 0);
        assertEquals(1, results.size());
    }

    /** A game activity; Android drops what an activity registered when it is destroyed. */
    public static class LeftActivity extends Activity {
        private final List<BroadcastReceiver> receivers = new ArrayList<>();

        @Override
        public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            receivers.add(receiver);
            return super.registerReceiver(receiver, filter);
        }

        @Override
        protected void onDestroy() {
            receivers.forEach(this::unregisterReceiver);
            super.onDestroy();
        }
    }

    @Test
    public void loginScreenLeftByADestroyedActivityStillLetsTheNextLoginThrough() {
        connectManager();
        ActivityController<LeftActivity> left = Robolectric.buildActivity(LeftActivity.class).setup();
        // The first login registers its receiver on the left activity, which destroy() removes;
        // the one result then comes through the second login on the game activity.
        DpPay.login(left.get(), DpPay.PayUiType.PAY_UI_VR, login);
        left.destroy();
        DpPay.login(activity, DpPay.PayUiType.PAY_UI_VR, login);
        managerAnswers(app.getPackageName(), 0, 0);
        assertEquals("[PAY_RESULT_SUCCESS new Newbie 7 true]", results.toString());
    }

    @Test
    public void failedLoginGivesEmptyFieldsAndDefaultUiIsVr() {
        connectManager();
        assertTrue(DpPay.login(activity, DpPay.PayUiType.PAY_UI_DEFAULT, login));
        // PAY_UI_DEFAULT opens the VR screen.
        assertStarted("LoginAndRegisterActivityVR");
        managerAnswers(app.getPackageName(), 0, 1);
        // On failure the user, nick and id arrive empty and oneKey false, though the broadcast
        // carried new, Newbie and 7: the result, four spaces, then false.
        assertEquals("[PAY_RESULT_FAIL    false]", results.toString());
    }

    @Test
    public void accountQueriesAndLogout() {
        connectManager();
        DpnSdkService.signIn("user", "nick", "42", true);
        assertEquals("user", DpPay.getLoginUserName(activity));
        assertEquals("nick", DpPay.getLoginNickName(activity));
        assertEquals("42", DpPay.getLoginUserId(activity));
        assertTrue(DpPay.isOneKeyRegister(activity));
        assertTrue(DpPay.logout(activity));
        // A second logout finds no account signed in and gives false; the account then reads as
        // empty.
        assertFalse(DpPay.logout(activity));
        assertFalse(DpPay.isOneKeyRegister(activity));
        assertEquals("", DpPay.getLoginUserName(activity));
    }

    @Test
    public void onlyAOneKeyAccountCanChangeItsName() {
        connectManager();
        DpnSdkService.signIn("user", "nick", "42", false);
        // An account that is not one-key gets false, and no screen is started.
        assertFalse(DpPay.changeOneKeyRegister(activity, DpPay.PayUiType.PAY_UI_2D, change));
        assertNull(shadowOf(activity).getNextStartedActivity());
        DpnSdkService.signIn("user", "nick", "42", true);
        assertTrue(DpPay.changeOneKeyRegister(activity, DpPay.PayUiType.PAY_UI_2D, change));
        assertStarted("SetingUserNameActivity");
        // Type 1 answers the name change; its callback gets no one-key flag.
        managerAnswers(app.getPackageName(), 1, 0);
        assertEquals("[PAY_RESULT_SUCCESS new Newbie 7]", results.toString());
        assertTrue(DpPay.changeOneKeyRegister(activity, DpPay.PayUiType.PAY_UI_VR, change));
        assertStarted("SetingUserNameActivityVR");
    }

    @Test
    public void withoutCallbackTheResultReachesTheGamesNativeSide() {
        System.loadLibrary("seldator_sdk");
        connectManager();
        // These overloads take the UI type as its int value and no callback, so results go through
        // the native library loaded above.
        assertTrue(DpPay.login(activity, DpPay.PayUiType.PAY_UI_VR.getValue()));
        managerAnswers(app.getPackageName(), 0, 0);
        DpnSdkService.signIn("user", "nick", "42", true);
        assertTrue(DpPay.changeOneKeyRegister(activity, DpPay.PayUiType.PAY_UI_VR.getValue()));
        managerAnswers(app.getPackageName(), 1, 1);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("seldator_sdk");
        assertEquals("nativeLoginCallback result 0 userName new nickName Newbie userId 7 isOneKeyRegister true",
                logs.get(0).msg);
        // Status 1 gives result 1 with empty fields, although the broadcast carried new, Newbie
        // and 7; the login's log line comes first.
        assertEquals("nativeChangeOneKeyRegisterCallback result 1 userName  nickName  userId ", logs.get(1).msg);
    }
}
