// Stand-in for the AMap search SDK (com.amap.api.services), which no package registry serves:
// only the members this app calls. It searches a small local list of places instead of the
// AMap service: a JSON file named by the system property "amap.poi.file", an array of
//   {"id", "title", "snippet", "lat", "lon", "adName", "cityName", "provinceName", "cityCode"}
// (cityCode optional). Without the property (or with an unreadable file) every search finds
// nothing. Results arrive on the main thread, like the SDK's.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Place search around a point (SearchBound) by keyword and city, a page at a time. */
public class PoiSearch {
    /** The system property naming the JSON file of places. */
    public static final String PLACES_PROPERTY = "amap.poi.file";

    private static final int CODE_OK = 0;
    private static final int CODE_NOT_FOUND = 1;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    /** The query searched; a page number set on it applies to the next search. */
    public Query getQuery() {
        return query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Finds the page query.pageNum (from 0) of matching places, nearest first. */
    public void searchPOIAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject place : loadPlaces()) {
                    if (matches(place)) {
                        found.add(place);
                    }
                }
                if (bound != null) {
                    Collections.sort(found, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject a, JSONObject b) {
                            return Double.compare(distance(a), distance(b));
                        }
                    });
                }
                ArrayList<PoiItem> page = new ArrayList<PoiItem>();
                int from = query.pageNum * query.pageSize;
                for (int i = from; i >= 0 && i < found.size() && i < from + query.pageSize; i++) {
                    page.add(new PoiItem(found.get(i).optString("id")));
                }
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(page), CODE_OK);
                }
            }
        });
    }

    /** Looks up one place by id; code 0 with its details, else 1 and null. */
    public void searchPOIDetailAsyn(final String poiId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PoiItemDetail detail = null;
                for (JSONObject place : loadPlaces()) {
                    if (place.optString("id").equals(poiId)) {
                        detail = new PoiItemDetail(place.optString("title"), place.optString("snippet"),
                                new LatLonPoint(place.optDouble("lat"), place.optDouble("lon")),
                                place.optString("adName"), place.optString("cityName"),
                                place.optString("provinceName"));
                        break;
                    }
                }
                if (listener != null) {
                    listener.onPoiItemDetailSearched(detail, detail != null ? CODE_OK : CODE_NOT_FOUND);
                }
            }
        });
    }

    private boolean matches(JSONObject place) {
        if (!TextUtils.isEmpty(query.query) && !place.optString("title").contains(query.query)
                && !place.optString("snippet").contains(query.query)) {
            return false;
        }
        if (bound != null) {
            return distance(place) <= bound.radius;
        }
        String cityCode = place.optString("cityCode");
        return TextUtils.isEmpty(query.city) || TextUtils.isEmpty(cityCode) || query.city.equals(cityCode);
    }

    /** Metres from the bound's centre (haversine). */
    private double distance(JSONObject place) {
        double lat1 = Math.toRadians(bound.center.getLatitude());
        double lat2 = Math.toRadians(place.optDouble("lat"));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(place.optDouble("lon") - bound.center.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static List<JSONObject> loadPlaces() {
        List<JSONObject> places = new ArrayList<JSONObject>();
        String path = System.getProperty(PLACES_PROPERTY);
        if (TextUtils.isEmpty(path)) {
            return places;
        }
        try {
            InputStream in = new FileInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            JSONArray array = new JSONArray(new String(bos.toByteArray(), "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                places.add(array.getJSONObject(i));
            }
        } catch (Exception e) {
            // An unreadable list finds nothing.
        }
        return places;
    }

    /** What to look for: a keyword (may be ""), a category (not used here) and a city code. */
    public static class Query {
        private final String query;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    /** A circle around a point, radius in metres. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemDetailSearched(PoiItemDetail detail, int code);
    }
}
