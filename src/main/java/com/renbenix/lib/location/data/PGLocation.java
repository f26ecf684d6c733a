package com.renbenix.lib.location.data;

import android.location.Location;

/**
 * A location with the street address found for it (null until reverse geocoding finds one).
 */
public class PGLocation extends Location {

    private String mAddress;

    public PGLocation(String provider) {
        super(provider);
    }

    public PGLocation(Location l) {
        super(l);
        if (l instanceof PGLocation) {
            mAddress = ((PGLocation) l).mAddress;
        }
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }
}
