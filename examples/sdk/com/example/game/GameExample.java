/*
 * Plays a whole game session against the SDK. The host installs the manager and sets the game's
 * developer and app meta-data. The game then gets a Loader handle, which binds the manager
 * service, reads its ids, and logs in through the VR pay screen. It receives the login result as a
 * PayResultReceiver broadcast, checks the licence and shows its alert, then reports resume and
 * pause. Each step is printed, and idle runs the main looper wherever a step's effect is posted.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.seldator.sdk.DpPay;
import com.seldator.sdk.Loader;
import com.seldator.sdk.Utils;
import com.seldator.sdk.manager.ManagerHost;
import com.seldator.sdk.manager.service.DpnSdkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A game calling the SDK (001 or 002), run by Robolectric: prints each call and what came back. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    private static void print(String call, Object result) {
        System.out.println("[game] " + call + " -> " + result);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() {
        // the host's part: the manager installed, the game's meta-data, the game's native side
        Application app = RuntimeEnvironment.getApplication();
        // Installs the manager at version code 21 with version name 2.1.0, so the Loader checks
        // pass.
        ManagerHost.install(app, 21, "2.1.0");
        PackageInfo game = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        game.applicationInfo.metaData = new Bundle();
        game.applicationInfo.metaData.putString("DPN_DEVELOPER_ID", "dev-1001");
        game.applicationInfo.metaData.putString("DPN_DEVELOPER_APP_ID", "app-42");
        // Loads the game's native library before any SDK call.
        System.loadLibrary("seldator_sdk");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        print("Loader.getHandle(activity, 1)", Loader.getHandle(activity, 1));
        idle();
        // getHandle starts the manager's service; its class name is printed once the looper has
        // run.
        print("bound", shadowOf(app).getNextStartedService().getComponent().getClassName());
        print("Utils.getDeveloperId", Utils.getDeveloperId(activity));
        print("Utils.getAppId", Utils.getAppId(activity));
        print("Utils.getUserId", Utils.getUserId(activity));

        print("DpPay.login(VR)", DpPay.login(activity, DpPay.PayUiType.PAY_UI_VR, (result, user, nick, id, oneKey) ->
                print("login callback", result + " " + user + " " + nick + " " + id + " oneKey " + oneKey)));
        // Login starts the manager's screen through an intent, whose action is printed.
        print("screen started", shadowOf(activity).getNextStartedActivity().getAction());
        // the manager's login screen signs the player in and broadcasts its result
        DpnSdkService.signIn("player1", "Player One", "1001", false);
        // The broadcast carries this app's package under packagename, so PayResultReceiver
        // forwards it; type, status and the user fields then reach DpPay.onResult and the login
        // callback.
        app.sendBroadcast(new Intent("com.seldator.sdk.PayResultReceiver").putExtra("packagename", app.getPackageName())
                .putExtra("type", 0).putExtra("status", 0).putExtra("Username", "player1")
                .putExtra("Nickname", "Player One").putExtra("Userid", "1001").putExtra("isOneKeyRegister", false));
        idle();
        print("Utils.isLogin", Utils.isLogin());
        print("DpPay.getLoginUserName", DpPay.getLoginUserName(activity));
        print("DpPay.getLoginNickName", DpPay.getLoginNickName(activity));
        print("DpPay.getLoginUserId", DpPay.getLoginUserId(activity));
        print("DpPay.isOneKeyRegister", DpPay.isOneKeyRegister(activity));

        // downloadCert returns the licence code that showAlert turns into a message; the code is
        // printed in hex.
        int licence = Utils.downloadCert(activity);
        print("Utils.downloadCert", "0x" + Integer.toHexString(licence));
        Utils.showAlert(activity, licence);
        idle();
        print("Utils.showAlert", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // resume and pause each start a service; the extras of the report sent on pause are
        // printed.
        Utils.resume(0);
        print("Utils.resume", shadowOf(app).getNextStartedService().getComponent().getClassName());
        Utils.pause();
        Intent report = shadowOf(app).getNextStartedService();
        print("Utils.pause", report.getComponent().getClassName() + " " + report.getExtras());
    }
}
