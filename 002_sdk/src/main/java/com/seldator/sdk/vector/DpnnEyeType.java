/*
 * Eye targets with integer codes 0 to 4 in a public value field; DPNN_EYE_COUNT only counts the
 * types.
 */
package com.seldator.sdk.vector;

/**
 * DpnnEyeType： 眼睛类型
 */
public enum DpnnEyeType {
    DPNN_EYE_LEFT(0),           ///< 左眼
    DPNN_EYE_RIGHT(1),          ///< 右眼
    DPNN_EYE_CENTER(2),         ///< 左右眼合在一起的屏幕
    DPNN_EYE_LEFT_RIGHT(3),     ///< 左右眼
    DPNN_EYE_COUNT(4),          ///< 只用来显示有多少个类型，并不表示任何类型
    ;

    public int value = 0;

    private DpnnEyeType(int value) {
        this.value = value;
    }

}
