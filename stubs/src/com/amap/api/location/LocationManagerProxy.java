// Stand-in for the AMap location SDK (not served by any registry): only the members this app calls.
// Instead of locating the device it reports the position given by the system properties
// "amap.lat" and "amap.lon" (degrees; default: central Beijing) with the city code "amap.citycode"
// (default "010"), on the main looper: once on request, then every minTime ms while the position
// has moved by at least minDistance metres, until removeUpdates or destroy.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private static final String LATITUDE_PROPERTY = "amap.lat";
    private static final String LONGITUDE_PROPERTY = "amap.lon";
    private static final String CITY_CODE_PROPERTY = "amap.citycode";

    private static final double DEFAULT_LATITUDE = 39.908692;
    private static final double DEFAULT_LONGITUDE = 116.397477;
    private static final String DEFAULT_CITY_CODE = "010";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /** provider is ignored ("lbs" or "gps" alike); the first fix is posted at once. */
    public void requestLocationData(String provider, final long minTime, final float minDistance,
            final AMapLocationListener listener) {
        if (listener == null) {
            return;
        }
        removeUpdates(listener);
        Runnable report = new Runnable() {
            private AMapLocation last;

            @Override
            public void run() {
                if (requests.get(listener) != this) {
                    return;
                }
                AMapLocation fix = currentFix();
                if (last == null || last.distanceTo(fix) >= minDistance) {
                    last = fix;
                    listener.onLocationChanged(fix);
                }
                if (requests.get(listener) == this && minTime > 0) {
                    handler.postDelayed(this, minTime);
                }
            }
        };
        requests.put(listener, report);
        handler.post(report);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable report = requests.remove(listener);
        if (report != null) {
            handler.removeCallbacks(report);
        }
    }

    public void destroy() {
        for (Runnable report : requests.values()) {
            handler.removeCallbacks(report);
        }
        requests.clear();
    }

    private static AMapLocation currentFix() {
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(readDegrees(LATITUDE_PROPERTY, DEFAULT_LATITUDE));
        fix.setLongitude(readDegrees(LONGITUDE_PROPERTY, DEFAULT_LONGITUDE));
        fix.setAccuracy(30f);
        fix.setTime(System.currentTimeMillis());
        String cityCode = System.getProperty(CITY_CODE_PROPERTY);
        fix.setCityCode(cityCode != null ? cityCode : DEFAULT_CITY_CODE);
        return fix;
    }

    private static double readDegrees(String key, double fallback) {
        String value = System.getProperty(key);
        if (value != null) {
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                // An unreadable setting falls back to the default.
            }
        }
        return fallback;
    }
}
