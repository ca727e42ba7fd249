/*
 * Mutable x, y, z float triple, zero by default, used for position in the VR runtime; toString
 * lists all three.
 */
package com.seldator.sdk.variable;

/**
 * 三维向量
 */
public class DpnnVector3 {
    private float x;
    private float y;
    private float z;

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

    @Override
    public String toString() {
        // DpSdkApiTest compares positions by this exact text.
        return "DpnnVector3{" +
                "x=" + x +
                ", y=" + y +
                ", z=" + z +
                '}';
    }
}
