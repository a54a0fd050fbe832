// Stand-in for AMap's geocoding match (com.amap.api.services.geocoder.GeocodeAddress).
package com.amap.api.services.geocoder;

public class GeocodeAddress {

    private final String city;

    public GeocodeAddress(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
