// Stand-in for the Baidu location SDK's fix. The device's position comes from system properties
// (LocationClient reads them): pet.location.lat, pet.location.lng, pet.location.province,
// pet.location.city, pet.location.district, pet.location.street, pet.location.street_number,
// pet.location.address. Without lat/lng the fix fails as the real one does (TypeCriteriaException,
// coordinates 4.9E-324).
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    private final int locType;
    private final double latitude;
    private final double longitude;

    BDLocation() {
        String lat = System.getProperty("pet.location.lat");
        String lng = System.getProperty("pet.location.lng");
        boolean known = lat != null && lng != null;
        // A known position is always reported as a network fix (161), never as the GPS fix (61)
        // the SDK gives.
        locType = known ? TypeNetWorkLocation : TypeCriteriaException;
        latitude = known ? Double.parseDouble(lat) : Double.MIN_VALUE;
        longitude = known ? Double.parseDouble(lng) : Double.MIN_VALUE;
    }

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Always 0 here, while the SDK gives the fix's accuracy radius in metres.
     */
    public float getRadius() {
        return 0;
    }

    public float getSpeed() {
        return 0;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public float getDirection() {
        return 0;
    }

    public String getAddrStr() {
        return System.getProperty("pet.location.address");
    }

    public String getProvince() {
        return System.getProperty("pet.location.province");
    }

    public String getCity() {
        return System.getProperty("pet.location.city");
    }

    public String getDistrict() {
        return System.getProperty("pet.location.district");
    }

    public String getStreet() {
        return System.getProperty("pet.location.street");
    }

    public String getStreetNumber() {
        return System.getProperty("pet.location.street_number");
    }
}
