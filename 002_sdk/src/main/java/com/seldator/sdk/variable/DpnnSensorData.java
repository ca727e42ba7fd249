/*
 * Holds one headset sensor sample as three DpnnVector3 readings: angular velocity, linear
 * acceleration and magnetometer. Setters keep the passed reference and getters return that same
 * reference, so a vector changed after being set is visible here. Each field stays null until its
 * setter is called.
 */
package com.seldator.sdk.variable;

/**
 * 头盔传感器数据类
 */
public class DpnnSensorData {

    /**
     * 角速度
     */
    private DpnnVector3 angular_velocity;
    /**
     * 线加速度
     */
    private DpnnVector3 linear_acceleration;
    /**
     * 磁
     */
    private DpnnVector3 magnetometer;

    /**
     * 获取角速度
     */
    public DpnnVector3 getAngular_velocity() {
        return angular_velocity;
    }

    /**
     * 设置角速度
     */
    public void setAngular_velocity(DpnnVector3 angular_velocity) {
        this.angular_velocity = angular_velocity;
    }

    /**
     * 获取线加速度
     */
    public DpnnVector3 getLinear_acceleration() {
        return linear_acceleration;
    }

    /**
     * 设置线加速度
     */
    public void setLinear_acceleration(DpnnVector3 linear_acceleration) {
        this.linear_acceleration = linear_acceleration;
    }

    /**
     * 获取磁的
     */
    public DpnnVector3 getMagnetometer() {
        return magnetometer;
    }

    /**
     * 设置磁的
     */
    public void setMagnetometer(DpnnVector3 magnetometer) {
        this.magnetometer = magnetometer;
    }


    /**
     * 获取类的信息
     */
    @Override
    public String toString() {
        // Each vector prints through its own toString, and an unset field prints as null.
        return "DpnnSensorData{" +
                "angular_velocity=" + angular_velocity +
                ", linear_acceleration=" + linear_acceleration +
                ", magnetometer=" + magnetometer +
                '}';
    }
}
