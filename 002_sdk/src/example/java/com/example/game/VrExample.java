/*
 * Walks a game through the VR runtime's lifecycle on the one DpSdkApi singleton: init at version
 * 10 with a GLES3 device, read device info, bind a texture per eye, push a pose and read it back,
 * compose a frame, and deinit. It then composes again to show the failure and its error code. Each
 * result goes through print, so the run reads as a log.
 */
package com.example.game;

import android.app.Activity;

import com.seldator.sdk.DpSdkApi;
import com.seldator.sdk.variable.DpnnDeviceInfo;
import com.seldator.sdk.variable.DpnnQuarterion;
import com.seldator.sdk.variable.DpnnVector3;
import com.seldator.sdk.vector.DpnnDeviceType;
import com.seldator.sdk.vector.DpnnEyeType;
import com.seldator.sdk.vector.DpnnTwType;
import com.seldator.sdk.vector.DpnnUsageMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A game running the VR runtime of the SDK at API 10, run by Robolectric: prints each call and what came back. */
@RunWith(RobolectricTestRunner.class)
public class VrExample {

    private static void print(String call, Object result) {
        System.out.println("[game] " + call + " -> " + result);
    }

    @Test
    public void render() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DpSdkApi api = DpSdkApi.getInstance();
        // Init must come first; before it, the device info call fails, as DpSdkApiTest shows.
        print("sdkDpnnInit", api.sdkDpnnInit(10, DpnnUsageMode.DPNN_UM_DEFAULT, DpnnDeviceType.DPNN_DEVICE_GLES3, activity));
        DpnnDeviceInfo info = new DpnnDeviceInfo();
        print("sdkDpnnGetDeviceInfo", api.sdkDpnnGetDeviceInfo(info) + " " + info);
        print("sdkDpnnSetTexture(left)", api.sdkDpnnSetTexture(1, DpnnEyeType.DPNN_EYE_LEFT, DpnnTwType.DPNN_TW_TW_DISTORTION));
        print("sdkDpnnSetTexture(right)", api.sdkDpnnSetTexture(2, DpnnEyeType.DPNN_EYE_RIGHT, DpnnTwType.DPNN_TW_TW_DISTORTION));
        DpnnQuarterion pose = new DpnnQuarterion();
        // Pose and position are set field by field because the value classes offer only setters
        // and the default constructor.
        pose.setY(0.38f);
        pose.setW(0.92f);
        DpnnVector3 position = new DpnnVector3();
        position.setZ(0.5f);
        print("sdkDpnnUpdatePose", api.sdkDpnnUpdatePose(pose, position));
        DpnnQuarterion poseNow = new DpnnQuarterion();
        api.sdkDpnnGetPose(poseNow);
        print("sdkDpnnGetPose", poseNow);
        print("sdkDpnnCompose", api.sdkDpnnCompose());
        print("sdkDpnnDeinit", api.sdkDpnnDeinit());
        // After deinit, compose fails and getLastError is nonzero.
        print("sdkDpnnCompose after deinit", api.sdkDpnnCompose() + ", error " + api.sdkDpnnGetLastError());
    }
}
