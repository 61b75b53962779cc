/* Stand-in for the Baidu Location SDK's BDLocation: one location fix (position in degrees, accuracy radius in meters, fix type); no geocoder here, so address and city are "". */
package com.baidu.location;

public class BDLocation {
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final float radius;

    /**
     * The Baidu SDK builds fixes with a no-argument constructor and setters, while here the four
     * values are fixed at construction.
     */
    public BDLocation(double latitude, double longitude, int locType, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public Address getAddress() {
        return new Address("");
    }
}
