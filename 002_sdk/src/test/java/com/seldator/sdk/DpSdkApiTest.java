/*
 * Drives the DpSdkApi singleton through one whole runtime session and checks the rules each call
 * keeps. Before init, calls fail and set a nonzero last error; init records the version and fills
 * the device info. Compose needs both eye textures, and poses and positions read back as written
 * and reset to identity. Integer values are stored by key, with a default for absent keys. Deinit
 * ends the session, and a second deinit fails.
 */
package com.seldator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.seldator.sdk.variable.DpnnDeviceInfo;
import com.seldator.sdk.variable.DpnnQuarterion;
import com.seldator.sdk.variable.DpnnVector3;
import com.seldator.sdk.vector.DpnnDeviceType;
import com.seldator.sdk.vector.DpnnEyeType;
import com.seldator.sdk.vector.DpnnTwType;
import com.seldator.sdk.vector.DpnnUsageMode;

import org.junit.Test;

public class DpSdkApiTest extends SdkTest {

    @Test
    public void runtimeFromInitToDeinit() {
        DpSdkApi api = DpSdkApi.getInstance();
        DpnnDeviceInfo info = new DpnnDeviceInfo();
        // The version reads 0 until init supplies one.
        assertEquals(0, api.sdkDpnnGetVersion());
        assertFalse(api.sdkDpnnGetDeviceInfo(info));
        assertNotEquals(0, api.sdkDpnnGetLastError());

        assertTrue(api.sdkDpnnInit(10, DpnnUsageMode.DPNN_UM_DEFAULT, DpnnDeviceType.DPNN_DEVICE_GLES3, activity));
        assertEquals(10, api.sdkDpnnGetVersion());
        assertTrue(api.sdkDpnnGetDeviceInfo(info));
        assertEquals(0, api.sdkDpnnGetLastError());
        // The runtime reports a 2560 by 1440 display with positive ipd and fields of view.
        assertEquals(2560, info.getResolution_x());
        assertEquals(1440, info.getResolution_y());
        assertTrue(info.getIpd() > 0 && info.getFov_x() > 0 && info.getFov_y() > 0);

        // Compose fails while no texture is set and leaves an error code.
        assertFalse(api.sdkDpnnCompose());
        assertNotEquals(0, api.sdkDpnnGetLastError());
        assertTrue(api.sdkDpnnSetTexture(11, DpnnEyeType.DPNN_EYE_LEFT, DpnnTwType.DPNN_TW_TW_DISTORTION));
        assertTrue(api.sdkDpnnSetTexture(12, DpnnEyeType.DPNN_EYE_RIGHT, DpnnTwType.DPNN_TW_TW_DISTORTION));

        DpnnQuarterion pose = new DpnnQuarterion();
        pose.setX(0.1f);
        pose.setY(0.2f);
        pose.setZ(0.3f);
        pose.setW(0.9f);
        DpnnVector3 position = new DpnnVector3();
        position.setX(1);
        position.setY(2);
        position.setZ(3);
        assertTrue(api.sdkDpnnUpdatePose(pose, position));
        assertTrue(api.sdkDpnnRecordPose(DpnnEyeType.DPNN_EYE_LEFT));
        DpnnQuarterion poseBack = new DpnnQuarterion();
        DpnnVector3 positionBack = new DpnnVector3();
        api.sdkDpnnGetPose(poseBack);
        api.sdkDpnnGetPosition(positionBack);
        // Pose and position are compared as toString text, so every component must come back
        // exactly as written.
        assertEquals(pose.toString(), poseBack.toString());
        assertEquals(position.toString(), positionBack.toString());
        assertTrue(api.sdkDpnnCompose());
        assertTrue(api.sdkDpnnResetPose());
        api.sdkDpnnGetPose(poseBack);
        api.sdkDpnnGetPosition(positionBack);
        // Reset gives the identity quaternion, w 1 with x, y and z at 0, and a zero position.
        assertEquals("DpnnQuarterion{x=0.0, y=0.0, z=0.0, w=1.0}", poseBack.toString());
        assertEquals("DpnnVector3{x=0.0, y=0.0, z=0.0}", positionBack.toString());

        assertTrue(api.sdkDpnnPause(5));
        assertTrue(api.sdkDpnnResume(6));
        assertEquals(0, api.sdkDpnnSkipSetFullScreen(true));
        assertTrue(api.sdkDpnnSetIntValue("frames", 7));
        // 7 was stored under frames; absent has no entry and returns the default, -1.
        assertEquals(7, api.sdkDpnnGetIntValue("frames", -1));
        assertEquals(-1, api.sdkDpnnGetIntValue("absent", -1));

        assertTrue(api.sdkDpnnDeinit());
        assertFalse(api.sdkDpnnCompose());
        assertNotEquals(0, api.sdkDpnnGetLastError());
        // A second deinit fails, so deinit reports success only once per session.
        assertFalse(api.sdkDpnnDeinit());
    }
}
