// Stand-in for the AMap location SDK (not served by any registry): only the members this app calls.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/** A position fix: a Location with the AMap error state and the city code of the place. */
public class AMapLocation extends Location {

    private final AMapLocException exception = new AMapLocException();
    private String cityCode = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
