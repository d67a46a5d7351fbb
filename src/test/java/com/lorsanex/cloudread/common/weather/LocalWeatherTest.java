/*
 * Tests the local news channel: the main screen is launched, and its pager is stepped until it
 * gives a LocalFragment. The fragment's adapter and weather header are then read by field name
 * through AppHost. The location comes from the amap.lat and amap.lon system properties, which
 * tests set and teardown clears. The chosen city is saved through SharedPreferencesUtil. The tests
 * check news titles, the header's temperature and city, the saved cityCode, the weather screen's
 * forecast, and the city-picker dialog.
 */
package com.lorsanex.cloudread.common.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.SlidingActivity;
import com.lorsanex.cloudread.module.news.adapter.LocalAdapter;
import com.lorsanex.cloudread.module.news.fragment.LocalFragment;
import com.lorsanex.cloudread.module.news.fragment.NewsFragment;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The local channel: the weather header and screen, the city picker and the city's news. */
@RunWith(RobolectricTestRunner.class)
public class LocalWeatherTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startWithShippedData();
    }

    @After
    public void stopServer() {
        AppHost.closeAll();
        server.stop();
        // System properties are shared across the JVM, so clearing them keeps one test's location
        // out of the next; the picker test sets none.
        System.clearProperty("amap.lat");
        System.clearProperty("amap.lon");
    }

    static void until(Callable<Boolean> condition) {
        AppHost.settleUntil(condition, 20000);
    }

    private LocalFragment localChannel() {
        AppHost.bindServices();
        AppCompatActivity main = (AppCompatActivity) AppHost.launch(
                new Intent(RuntimeEnvironment.getApplication(), SlidingActivity.class));
        ViewPager pager = ((NewsFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.center_frame)).getViewPage();
        // Each page is selected and settled, then instantiateItem returns its fragment. The first
        // LocalFragment is used, and an AssertionError is thrown if no page holds one.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            AppHost.settle(100);
            Object item = pager.getAdapter().instantiateItem(pager, i);
            if (item instanceof LocalFragment) {
                return (LocalFragment) item;
            }
        }
        throw new AssertionError("no local channel");
    }

    /**
     * Returns an empty list while the adapter or its list is still missing, so polls can keep
     * waiting.
     */
    private static List<String> titles(LocalFragment local) throws Exception {
        List<String> titles = new ArrayList<String>();
        LocalAdapter adapter = (LocalAdapter) AppHost.field(local, "mLocalAdapter");
        if (adapter != null && adapter.getList() != null) {
            for (NewsInfo info : adapter.getList()) {
                titles.add(info.getTitle());
            }
        }
        return titles;
    }

    @Test
    public void localChannelShowsTheLocatedCitysWeatherAndNews() throws Exception {
        // These coordinates must resolve to the city the header later shows as 上海.
        System.setProperty("amap.lat", "31.2304");
        System.setProperty("amap.lon", "121.4737");
        final LocalFragment local = localChannel();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return titles(local).size() == 2;
            }
        });
        assertEquals("上海外滩跨年灯光秀方案公布", titles(local).get(0));
        final WeatherHeaderView header = (WeatherHeaderView) AppHost.field(local, "mWeatherHeaderView");
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The stub weather gives the "11 ~ 5" temperature range for the located city.
                return ((TextView) AppHost.field(header, "tvTemper")).getText().toString().contains("11 ~ 5");
            }
        });
        assertEquals("上海", header.getTvCity().getText().toString());
        // Locating stores the city's code "31" in the preferences.
        assertEquals("31", SharedPreferencesUtil.readString("cityCode", ""));

        // the header opens the weather screen with the forecast
        header.findViewById(R.id.layout_localnews_weather).performClick();
        // The click only records the intent; it is launched by hand and must show 4 forecast rows.
        Intent detail = shadowOf(local.getActivity()).getNextStartedActivity();
        assertNotNull(detail);
        final Activity weather = AppHost.launch(detail);
        final ListView forecast = (ListView) AppHost.field(weather, "mLvWeather");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return forecast.getAdapter() != null && forecast.getAdapter().getCount() == 4;
            }
        });
        assertEquals("上海", ((TextView) AppHost.field(weather, "mTvCity")).getText().toString());
    }

    @Test
    public void theSavedCityWithoutCachedNewsShowsItsNewsOnceLocatedThere() throws Exception {
        // Shanghai was chosen before, and no news of it is kept
        SharedPreferencesUtil.saveString("cityCode", "31");
        SharedPreferencesUtil.saveString("cityName", "上海");
        SharedPreferencesUtil.saveString("location_city_id", "31");
        System.setProperty("amap.lat", "31.2304");
        System.setProperty("amap.lon", "121.4737");
        // No news of the city is cached here, so the two titles can only come from the located
        // city's feed.
        final LocalFragment local = localChannel();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return titles(local).size() == 2;
            }
        });
        assertEquals("上海外滩跨年灯光秀方案公布", titles(local).get(0));
    }

    @Test
    public void pickingACityShowsItsWeatherAndNews() throws Exception {
        // No location properties are set; the test waits only for some news before opening the
        // picker.
        final LocalFragment local = localChannel();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return titles(local).size() > 0;
            }
        });
        final WeatherHeaderView header = (WeatherHeaderView) AppHost.field(local, "mWeatherHeaderView");
        header.findViewById(R.id.bt_change_city).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView parents = (WheelView) picker.findViewById(R.id.wheel_select_parent);
        // The province wheel's adapter is read by field name to find the entry that contains 广东.
        WheelView.WheelAdapter names = (WheelView.WheelAdapter) AppHost.field(parents, "mAdapter");
        // The last matching index is kept; -1 means no match, and the assertion then fails.
        int guangdong = -1;
        for (int i = 0; i < names.getItemsCount(); i++) {
            if (names.getItem(i).contains("广东")) {
                guangdong = i;
            }
        }
        assertTrue(guangdong >= 0);
        parents.setCurrentItem(guangdong);
        ((WheelView) picker.findViewById(R.id.wheel_select_child)).setCurrentItem(0);
        // With the province set and the child wheel at 0, OK picks that province's first city,
        // expected to be 广州.
        picker.findViewById(R.id.bt_wheel_select_ok).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Both the single news title and the header city must change before the test moves
                // on.
                return titles(local).size() == 1 && header.getTvCity().getText().toString().equals("广州");
            }
        });
        assertEquals("广州花城广场迎来年宵花市", titles(local).get(0));
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((TextView) AppHost.field(header, "tvTemper")).getText().toString().contains("22 ~ 15");
            }
        });
        // The picked city's code "4401" replaces the saved cityCode.
        assertEquals("4401", SharedPreferencesUtil.readString("cityCode", ""));
    }
}
