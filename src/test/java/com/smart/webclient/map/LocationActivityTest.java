/*
 * Exercises LocationActivity as the page opens it through ygj.getLocation. The platform
 * LocationManager feeds fixes, and StaticGeocoderShadow answers every reverse geocode and place
 * search from the same two queued addresses. A fix centres the Baidu map and fills the list with a
 * centre row plus the geocoder's answers. Tapping a row moves the map without refilling the list,
 * while panning or picking a search result refills it. The send button returns the highlighted row
 * to the page as a ygj.callback.
 */
package com.smart.webclient.map;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.smart.android.Constants;
import com.smart.webclient.Page;
import com.smart.webclient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StaticGeocoderShadow.class)
public class LocationActivityTest {

    private final BackendServer server = new BackendServer();
    private Page page;
    private ActivityController<LocationActivity> screen;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        Constants.URL = server.url();
        page = new Page();
        // Order matters here. The first answer supplies the centre row's address line and row 1,
        // and the second supplies row 2.
        StaticGeocoderShadow.answers.add(place("科技园", "南山区科技园路1号", 22.54, 113.95));
        StaticGeocoderShadow.answers.add(place("腾讯大厦", "南山区深南大道10000号", 22.55, 113.94));
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        page.close();
        server.stop();
        // Both lists are static and would otherwise carry answers and recorded searches into the
        // next test.
        StaticGeocoderShadow.answers.clear();
        StaticGeocoderShadow.names.clear();
    }

    static Address place(String name, String line, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, line);
        // This locality is the city that search later puts before the typed text, giving the
        // recorded name with a space between them.
        a.setLocality("深圳市");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /** The device reports a fix (seconds since boot spaces them, as the platform wants). */
    static void fix(double lat, double lng, int second) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(second));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Listeners receive the fix through the main looper, so it is drained before callers read
        // the map or list.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BaiduMap map(android.app.Activity a) {
        return ((MapView) a.findViewById(R.id.location_mapView)).getMap();
    }

    /** Page calls ygj.getLocation('', fn); the screen it asks for is started. */
    private LocationActivity open() throws Exception {
        // This Page has sent no function yet, so the callback gets number 0. That is why the tests
        // await ygj.callback(0,.
        page.call("getLocation", "", Page.FUNCTION);
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(LocationActivity.class, intent).setup();
        return screen.get();
    }

    /** "title|address", then "|✓" when the row is highlighted. */
    private static String row(ListView lv, int i) {
        View v = lv.getAdapter().getView(i, null, lv);
        return ((TextView) v.findViewById(R.id.local_addr_adapter_title_tv)).getText() + "|"
                + ((TextView) v.findViewById(R.id.local_addr_adapter_addr_tv)).getText()
                + (v.findViewById(R.id.local_addr_adapter_select_iv).getVisibility() == View.VISIBLE ? "|✓" : "");
    }

    @Test
    public void getLocationCentresOnTheFixListsTheCentreAndSendsIt() throws Exception {
        LocationActivity a = open();
        fix(22.5, 113.9, 1);

        MapStatus status = map(a).getMapStatus();
        assertEquals(22.5, status.target.latitude, 0);
        assertEquals(113.9, status.target.longitude, 0);
        // Zoom 19 comes with a fix. The three rows are the centre row, carrying the first answer's
        // address line and the highlight, followed by each of the two queued answers.
        assertEquals(19f, status.zoom, 0);
        ListView lv = a.findViewById(R.id.local_addr_lv);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("[位置]|南山区科技园路1号|✓", row(lv, 0));
        assertEquals("科技园|南山区科技园路1号", row(lv, 1));
        assertEquals("腾讯大厦|南山区深南大道10000号", row(lv, 2));

        a.findViewById(R.id.back_actionbar_send).performClick();
        assertTrue(a.isFinishing());
        // The callback carries the fix's coordinates, with the centre row's address line as both
        // name and address. It arrives after the activity finishes, so awaitJs runs the looper
        // until it does.
        assertEquals("javascript:ygj.callback(0,true,\"{\\\"longitude\\\":113.9,\\\"latitude\\\":22.5,"
                        + "\\\"name\\\":\\\"南山区科技园路1号\\\",\\\"address\\\":\\\"南山区科技园路1号\\\"}\");",
                page.awaitJs("javascript:ygj.callback(0,"));
    }

    @Test
    public void tappingARowKeepsTheListWhilePanningAndSearchingRefillIt() throws Exception {
        LocationActivity a = open();
        fix(22.5, 113.9, 1);
        BaiduMap map = map(a);
        ListView lv = a.findViewById(R.id.local_addr_lv);
        ListAdapter shown = lv.getAdapter();

        // Position 2 is the second answer at 22.55. Tapping it recentres the map there but keeps
        // the same adapter and only moves the highlight.
        lv.performItemClick(null, 2, 2);
        idle();
        assertEquals(22.55, map.getMapStatus().target.latitude, 0);
        assertSame(shown, lv.getAdapter());
        assertEquals("[位置]|南山区科技园路1号", row(lv, 0));
        assertEquals("腾讯大厦|南山区深南大道10000号|✓", row(lv, 2));

        // Panning away triggers a new reverse geocode for the new centre. The list gets a new
        // adapter whose centre row is highlighted again.
        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(22.6, 114.0)));
        idle();
        assertNotSame(shown, lv.getAdapter());
        assertEquals("[位置]|南山区科技园路1号|✓", row(lv, 0));
        shown = lv.getAdapter();

        a.findViewById(R.id.local_search_rl).performClick();
        ((EditText) a.findViewById(R.id.local_search_et)).setText("腾讯");
        idle();
        // Exactly one query was made, built from the city of the last reverse geocode, a space and
        // the typed text.
        assertEquals(Collections.singletonList("深圳市 腾讯"), StaticGeocoderShadow.names);
        ListView results = a.findViewById(R.id.local_search_lv);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("腾讯大厦|南山区深南大道10000号", row(results, 1));
        // Picking a result removes the search overlay from the view tree and shows the action bar
        // again. It also moves the map to that place, here longitude 113.94, which refills the
        // list.
        results.performItemClick(null, 1, 1);
        assertNull(a.findViewById(R.id.local_search_parent));
        assertEquals(View.VISIBLE, a.findViewById(R.id.location_action_bar).getVisibility());
        idle();
        assertEquals(113.94, map.getMapStatus().target.longitude, 0);
        assertNotSame(shown, lv.getAdapter());

        // After the refill, row 1 is again the first answer. The callback therefore sends its own
        // coordinates and its feature name rather than the address line.
        lv.performItemClick(null, 1, 1);
        a.findViewById(R.id.back_actionbar_send).performClick();
        assertEquals("javascript:ygj.callback(0,true,\"{\\\"longitude\\\":113.95,\\\"latitude\\\":22.54,"
                        + "\\\"name\\\":\\\"科技园\\\",\\\"address\\\":\\\"南山区科技园路1号\\\"}\");",
                page.awaitJs("javascript:ygj.callback(0,"));
    }

    @Test
    public void withoutACitySearchAsksNothingCancelClosesAndBackAnswersNothing() throws Exception {
        LocationActivity a = open();
        // No fix was simulated, so no reverse geocode supplied a city. The search below records no
        // query and adds no result list.
        idle();
        a.findViewById(R.id.local_search_rl).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.location_action_bar).getVisibility());
        ((EditText) a.findViewById(R.id.local_search_et)).setText("腾讯");
        idle();
        assertTrue(StaticGeocoderShadow.names.isEmpty());
        assertNull(a.findViewById(R.id.local_search_lv));

        a.findViewById(R.id.local_search_title_cancel_tv).performClick();
        assertNull(a.findViewById(R.id.local_search_parent));
        assertEquals(View.VISIBLE, a.findViewById(R.id.location_action_bar).getVisibility());

        a.findViewById(R.id.back_actionbar_back_iv).performClick();
        assertTrue(a.isFinishing());
        // Advancing the looper by a second gives any pending callback time to reach the page, and
        // none for callback 0 must appear after back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(String.valueOf(shadowOf(page.webView).getLastLoadedUrl()).startsWith("javascript:ygj.callback(0,"));
    }

    @Test
    public void aFailedReverseGeocodeKeepsTheList() throws Exception {
        LocationActivity a = open();
        fix(22.5, 113.9, 1);
        ListView lv = a.findViewById(R.id.local_addr_lv);
        ListAdapter shown = lv.getAdapter();
        // With no answers, the reverse geocode for the next pan returns an empty list and the
        // activity keeps the adapter it had.
        StaticGeocoderShadow.answers.clear();
        map(a).animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(22.6, 114.0)));
        idle();
        assertSame(shown, lv.getAdapter());
    }
}
