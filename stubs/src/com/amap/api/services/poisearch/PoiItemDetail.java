// Stand-in for the AMap search SDK (com.amap.api.services), which no package registry serves:
// only the members this app calls.
package com.amap.api.services.poisearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

/** A place with its name (title), address (snippet), position and district, city, province. */
public class PoiItemDetail implements Parcelable {
    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;
    private final String adName;
    private final String cityName;
    private final String provinceName;

    PoiItemDetail(String title, String snippet, LatLonPoint latLonPoint, String adName,
                  String cityName, String provinceName) {
        this.title = title;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
        this.adName = adName;
        this.cityName = cityName;
        this.provinceName = provinceName;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getAdName() {
        return adName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(snippet);
        dest.writeParcelable(latLonPoint, flags);
        dest.writeString(adName);
        dest.writeString(cityName);
        dest.writeString(provinceName);
    }

    public static final Creator<PoiItemDetail> CREATOR = new Creator<PoiItemDetail>() {
        @Override
        public PoiItemDetail createFromParcel(Parcel in) {
            String title = in.readString();
            String snippet = in.readString();
            LatLonPoint point = in.readParcelable(LatLonPoint.class.getClassLoader());
            return new PoiItemDetail(title, snippet, point, in.readString(), in.readString(),
                    in.readString());
        }

        @Override
        public PoiItemDetail[] newArray(int size) {
            return new PoiItemDetail[size];
        }
    };
}
