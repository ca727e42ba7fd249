/*
 * Java entry point to the native library seldator_sdk. Apart from the singleton accessor, every
 * method is native and runs inside that library, which is loaded when the class is initialized.
 * Callers share one lazily created instance. The Javadoc describes an order: init with an API
 * version, usage mode, display device and Activity; then per-eye texture setting and pose
 * recording, and compose; pause and resume with a frame number; and finally deinit.
 */
package com.seldator.sdk;

import android.app.Activity;

import com.seldator.sdk.variable.DpnnDeviceInfo;
import com.seldator.sdk.variable.DpnnQuarterion;
import com.seldator.sdk.variable.DpnnVector3;
import com.seldator.sdk.vector.DpnnDeviceType;
import com.seldator.sdk.vector.DpnnEyeType;
import com.seldator.sdk.vector.DpnnTwType;
import com.seldator.sdk.vector.DpnnUsageMode;

/**
 *  SDK对外接口
 */
public class DpSdkApi {
    static {
            // Runs before getInstance or any native call can be made. If the library cannot be
            // found, class initialization fails with UnsatisfiedLinkError.
            System.loadLibrary("seldator_sdk");
    }

    /**
     * Stays null until the first getInstance call creates the instance.
     */
    private static DpSdkApi instance = null;
    private DpSdkApi() { }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two racing threads from both creating one.
     */
    public  static DpSdkApi getInstance() {
        if (instance == null) {
            synchronized (DpSdkApi.class)
            {
                if (instance == null)
                    instance = new DpSdkApi();
            }
        }
        return instance;
    }

    /**
     * Returns the library version as an int.
     */
    @SuppressWarnings("javadoc")
    public native int sdkDpnnGetVersion();

    /**
     * @description 初始化函数
     * @param [requestApi] 期望使用的API版本
     * @param [usageMode] 使用模式
     * @param [displayDeviceType] 目前显示设备类型
     * @param [activity] Activity
     */
    public native boolean sdkDpnnInit(int requestApi,
                                      DpnnUsageMode usageMode,
                                      DpnnDeviceType displayDeviceType,
                                      final Activity activity);

    /**
     * @return 返回bool，当设备可用时，返回true，并更新info里面的参数；否则返回false
     * @description 获取设备的一些参数
     */
    public native boolean sdkDpnnGetDeviceInfo(DpnnDeviceInfo info);

    /**
     * @description 设置指定眼的texture
     * @param textureName [texture_name] 纹理id
     * @param eyeType 左眼还是右眼
     * @param twType DpnnTwType类型参数
     */
    public native boolean sdkDpnnSetTexture(
            int textureName,
            DpnnEyeType eyeType,
            DpnnTwType twType);

    /**
     * @return true成功了，false 失败
     * @description 记录左眼或右眼的pose
     * @param eye_type 左眼还是右眼，值为eye_left_或eye_right_
     */
    public native boolean sdkDpnnRecordPose(DpnnEyeType eye_type);

    /**
     * @description 更新姿态与位置
     */
    public native boolean sdkDpnnUpdatePose(DpnnQuarterion pose, DpnnVector3 position);


    /**
     * @return true 合成图片和压入队列成功;false 则失败
     * @description 合成postprocessing()并moveNextFrame()压入队列的图片
     */
    public native boolean sdkDpnnCompose();

    /**
     * @return true 结束成功,false 则失败
     */
    public native boolean sdkDpnnDeinit();

    /**
     * Returns nothing: the result is written into the quaternion the caller passes in.
     */
    @SuppressWarnings({"javadoc", "JniMissingFunction"})
    public native void sdkDpnnGetPose(DpnnQuarterion pose);

    /**
     * Like sdkDpnnGetPose, this fills the caller's vector in place.
     */
    @SuppressWarnings({"javadoc", "JniMissingFunction"})
    public native void sdkDpnnGetPosition(DpnnVector3 position);

    /**
     * @return true pause成功,false 则失败
     */
    public native boolean sdkDpnnPause(final int curr_frame);

    /**
     * @return true resume成功,false 则失败
     */
    public native boolean sdkDpnnResume(final int curr_frame);

    /**
     * @description 设置是否跳过全屏设置
     */
    public native int sdkDpnnSkipSetFullScreen(final boolean enabled);


    /**
     * 获取最后的错误码
     */
    public native int  sdkDpnnGetLastError();

    /**
     * 设置整型参数
     */
    public native boolean  sdkDpnnSetIntValue(String key, int value);

    /**
     * 获取整型参数，不存在时返回defaultValue
     */
    public native int  sdkDpnnGetIntValue(String key, int defaultValue);

    /**
     * 重置Pose
     */
    public native boolean sdkDpnnResetPose();
}
