/*
 * Mutable holder for an orientation quaternion, with x, y, z and w as floats that stay zero until
 * set; the SDK fills it through the setters.
 */
package com.seldator.sdk.variable;

/**
 * 四元数（姿态）
 */
public class DpnnQuarterion {
    private float x;
    private float y;
    private float z;
    private float w;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    @Override
    public String toString() {
        // Tests compare poses through this string, so changing its format changes their expected
        // text.
        return "DpnnQuarterion{" +
                "x=" + x +
                ", y=" + y +
                ", z=" + z +
                ", w=" + w +
                '}';
    }
}
