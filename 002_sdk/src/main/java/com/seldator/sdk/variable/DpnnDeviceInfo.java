/*
 * Mutable holder for headset parameters: interpupillary distance, pixel resolution along X and Y,
 * and the binocular half field of view per axis. Each setter stores its argument without
 * validation, so unset fields keep the Java defaults of zero, and toString prints all five values
 * in one line.
 */
package com.seldator.sdk.variable;

/**
 * 头盔设备参数相关
 */
@SuppressWarnings("unused")
public class DpnnDeviceInfo {
    /**
     * 瞳距
     */
    private float ipd;
    /**
     * 设备分辨率
     */
    private int resolution_x, resolution_y;
    /**
     * 双眼合成1/2视场角
     */
    private float fov_x;
    /**
     * 双眼合成1/2视场角
     */
    private float fov_y;

    /**
     * 获取头盔瞳距
     */
    public float getIpd() {
        return ipd;
    }

    /**
     * 设置头盔瞳距
     */
    public void setIpd(float ipd) {
        this.ipd = ipd;
    }

    /**
     * 获取分辨率X
     */
    public int getResolution_x() {
        return resolution_x;
    }

    /**
     * 设置分辨率X
     */
    public void setResolution_x(int resolution_x) {
        this.resolution_x = resolution_x;
    }

    /**
     * 获取分辨率Y
     */
    public int getResolution_y() {
        return resolution_y;
    }

    /**
     * 设置分辨率Y
     */
    public void setResolution_y(int resolution_y) {
        this.resolution_y = resolution_y;
    }

    /**
     * 获取X轴1/2视场角
     */
    public float getFov_x() {
        return fov_x;
    }

    /**
     * 设置X轴1/2视场角
     */
    public void setFov_x(float fov_x) {
        // Stores the value as given with no range check, so callers must pass half of the combined
        // field of view, not the full angle.
        this.fov_x = fov_x;
    }

    /**
     * 获取Y轴1/2视场角
     */
    public float getFov_y() {
        return fov_y;
    }

    /**
     * 设置Y轴1/2视场角
     */
    public void setFov_y(float fov_y) {
        this.fov_y = fov_y;
    }

    /**
     * 获取具体信息
     */
    @Override
    public String toString() {
        // Fields are joined in declaration order, so an instance with only ipd set to 0.5 prints
        // ipd=0.5 and zeros for the rest.
        return "DpnnDeviceInfo{" +
                "ipd=" + ipd +
                ", resolution_x=" + resolution_x +
                ", resolution_y=" + resolution_y +
                ", fov_x=" + fov_x +
                ", fov_y=" + fov_y +
                '}';
    }
}
