package com.norrador.math;

/**
 * A point in three dimensions, starting at the origin.
 */
public class Point3D implements IPoint3D {

    private double x_ = 0.0;
    private double y_ = 0.0;
    private double z_ = 0.0;

    public double getX() { return x_; }

    public double getY() { return y_; }

    public double getZ() { return z_; }

    public void setX(double x) { x_ = x; }

    public void setY(double y) { y_ = y; }

    public void setZ(double z) { z_ = z; }
}
