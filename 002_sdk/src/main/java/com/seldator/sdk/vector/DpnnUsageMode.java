/*
 * Usage modes, default or sensor only, read as integers through getValue; DPNN_UM_COUNT only
 * counts the modes.
 */
package com.seldator.sdk.vector;

public enum DpnnUsageMode {
    DPNN_UM_DEFAULT(0), ///< 默认模式
    DPNN_UM_SENSOR_ONLY(1), ///< 只用传感器
    DPNN_UM_COUNT(2), ///< 只用来显示有多少个类型，并不表示任何类型
    ;

    private int value = 0;

    private DpnnUsageMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
