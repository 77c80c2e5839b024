package com.norrador.math;

/**
 * A point, or direction, in three dimensions.
 */
public interface IPoint3D {

    public double getX();

    public double getY();

    public double getZ();

    public void setX(double x);

    public void setY(double y);

    public void setZ(double z);
}
