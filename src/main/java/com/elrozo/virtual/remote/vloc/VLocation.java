package com.elrozo.virtual.remote.vloc;

/**
 * 提供给虚拟应用的位置；新建时各项为 0
 */
public class VLocation {
    public double latitude;
    public double longitude;
    public double altitude;
    public float accuracy;
    public float speed;
    public float bearing;
}
