// Stand-in for the AMap location SDK (not served by any registry): only the members this app calls.
package com.amap.api.location;

import android.location.LocationListener;

/** Gets AMap fixes; the plain LocationListener callbacks come with it, as in the SDK. */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
