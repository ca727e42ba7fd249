/*
 * Time-warp pipeline choices with integer codes 0 to 6 in a public value field; DPNN_TW_COUNT only
 * counts the types.
 */
package com.seldator.sdk.vector;

/**
 * DPNN_TW_TYPE:时间扭曲类型
 */
public enum DpnnTwType {
    DPNN_TW_NONE(0), ///<只读取传感器，不用任何渲染目标
    DPNN_TW_DISTORTION(1), ///<只做畸变
    DPNN_TW_TW(2),///<只做时间扭曲
    DPNN_TW_TW_DISTORTION(3), ///<时间扭曲后紧接着做畸变
    DPNN_TW_SCREEN(4), ///<直接输出屏幕
    DPNN_TW_TW_SCREEN(5),///<做时间扭曲直接输出屏幕
    DPNN_TW_COUNT(6),///< 只用来显示有多少个类型，并不表示任何类型
    ;

    public int value = 0;

    private DpnnTwType(int value) {
        this.value = value;
    }

}
