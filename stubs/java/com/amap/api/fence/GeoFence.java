// Stand-in for AMap's geofence record (com.amap.api.fence.GeoFence): a round fence's id, centre and radius, parcelable for broadcasts.
package com.amap.api.fence;

import android.os.Parcel;
import android.os.Parcelable;

public class GeoFence implements Parcelable {

    public static final int ADDGEOFENCE_SUCCESS = 0;

    private final String customId;
    private final double latitude;
    private final double longitude;
    private final float radius;

    public GeoFence(String customId, double latitude, double longitude, float radius) {
        this.customId = customId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    protected GeoFence(Parcel in) {
        customId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(radius);
    }

    public static final Creator<GeoFence> CREATOR = new Creator<GeoFence>() {
        @Override
        public GeoFence createFromParcel(Parcel in) {
            return new GeoFence(in);
        }

        @Override
        public GeoFence[] newArray(int size) {
            return new GeoFence[size];
        }
    };
}
