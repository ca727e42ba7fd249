package com.seldator.sdk.vector;

/**
 * Graphics device types with explicit integer codes 0 to 5, read through getValue;
 * DPNN_DEVICE_COUNT only counts the types.
 */
public enum DpnnDeviceType {
    DPNN_DEVICE_DX11(0), ///< D3D11
    DPNN_DEVICE_DX10(1), ///< D3D10
    DPNN_DEVICE_DX9(2), ///< D3D9
    DPNN_DEVICE_GLES2(3), ///< OpenGLES2.0
    DPNN_DEVICE_GLES3(4), ///< OpenGLES3.0
    DPNN_DEVICE_COUNT(5), ///< 只用来显示有多少个设备类型，并不表示任何类型
    ;

    private int value = 0;

    private DpnnDeviceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
