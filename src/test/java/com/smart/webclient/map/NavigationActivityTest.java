/*
 * Drives NavigationActivity as the page opens it through ygj.openNavigation with a fixed
 * destination, reusing the fix, idle and map helpers from LocationActivityTest. The screen shows
 * the destination's name and address, marks it on the Baidu map and centres there. The navigate
 * button needs both a location fix and an installed maps app. It picks Baidu Maps when both Baidu
 * and Amap packages are present, and shows a toast when neither is.
 */
package com.smart.webclient.map;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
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
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

import static com.smart.webclient.map.LocationActivityTest.fix;
import static com.smart.webclient.map.LocationActivityTest.idle;
import static com.smart.webclient.map.LocationActivityTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    /**
     * Coordinates arrive as strings, and scale becomes the map zoom, 16 here.
     */
    private static final String DESTINATION =
            "{\"latitude\":\"22.54\",\"longitude\":\"113.95\",\"address\":\"南山区科技园路1号\",\"name\":\"科技园\",\"scale\":16}";

    private final BackendServer server = new BackendServer();
    private Page page;
    private ActivityController<NavigationActivity> screen;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        Constants.URL = server.url();
        page = new Page();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        page.close();
        server.stop();
    }

    /** Page calls ygj.openNavigation(destination); the screen it asks for is started. */
    private NavigationActivity open() throws Exception {
        page.call("openNavigation", DESTINATION);
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(NavigationActivity.class, intent).setup();
        // Drains the main looper so the marker and map status set during start-up are in place
        // before the assertions read them.
        idle();
        return screen.get();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers a bare package so the activity's installed-app check finds that maps app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void openNavigationShowsTheDestinationAndHandsItToBaiduMaps() throws Exception {
        NavigationActivity a = open();
        assertEquals("科技园", ((TextView) a.findViewById(R.id.navigation_name)).getText().toString());
        assertEquals("南山区科技园路1号", ((TextView) a.findViewById(R.id.navigation_address)).getText().toString());
        BaiduMap map = map(a);
        // The destination marker is the first overlay added to the map.
        MarkerOptions marker = (MarkerOptions) map.getOverlays().get(0);
        assertEquals(22.54, marker.getPosition().latitude, 0);
        assertEquals(113.95, marker.getPosition().longitude, 0);
        assertEquals(R.drawable.local_map_needle, marker.getIcon().getResourceId());
        assertEquals(22.54, map.getMapStatus().target.latitude, 0);
        assertEquals(16f, map.getMapStatus().zoom, 0);

        install("com.baidu.BaiduMap");
        install("com.autonavi.minimap");
        // Both apps are installed and a fix exists, yet the started intent targets Baidu Maps, so
        // Baidu wins when both are present.
        fix(22.5, 113.9, 1);
        a.findViewById(R.id.navigation_btn).performClick();
        Intent baidu = shadowOf(a).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // The origin is the fix's coordinates and the destination the parsed ones. The destination
        // name is percent-encoded in the URI, while the fixed labels are not.
        assertEquals("bdapp://map/direction?origin=latlng:22.5,113.9|name:我的位置"
                + "&destination=latlng:22.54,113.95|name:%E7%A7%91%E6%8A%80%E5%9B%AD&src=超级助理", baidu.getDataString());
    }

    @Test
    public void navigateWaitsForAFixThenTriesAMapElseToasts() throws Exception {
        NavigationActivity a = open();
        a.findViewById(R.id.navigation_btn).performClick();
        // With no maps app installed, the button only shows this toast.
        assertEquals("未检测到百度地图或者高德地图,请安装下载", ShadowToast.getTextOfLatestToast());

        install("com.autonavi.minimap");
        a.findViewById(R.id.navigation_btn).performClick();
        // Amap is present but there is no fix yet, so no activity is started.
        assertNull(shadowOf(a).getNextStartedActivity());

        fix(22.5, 113.9, 1);
        a.findViewById(R.id.navigation_btn).performClick();
        // Once a fix arrives, the same button starts Amap's route URI with the fix as source and
        // the destination as target.
        assertEquals("androidamap://route?sourceApplication=超级助理&slat=22.5&slon=113.9&sname=我的位置"
                        + "&dlat=22.54&dlon=113.95&dname=%E7%A7%91%E6%8A%80%E5%9B%AD&dev=0&m=0&t=1",
                shadowOf(a).getNextStartedActivity().getDataString());

        // The go-back control recentres the map on the fix, and tapping the name recentres it on
        // the destination.
        a.findViewById(R.id.local_goback_rl).performClick();
        assertEquals(22.5, map(a).getMapStatus().target.latitude, 0);
        a.findViewById(R.id.navigation_name).performClick();
        assertEquals(22.54, map(a).getMapStatus().target.latitude, 0);
    }
}
