/*
 * Shows a destination on an embedded Baidu map view, tracks the device's own position, and hands
 * route planning to an installed external map app. onCreate reads the destination from a JSON
 * string extra and fills the name and address labels. It then sets up the map, location updates
 * and controls. initMyLocation must run before initControl and initGoback because it assigns
 * mBaiduMap. The location listener keeps mCurrentBDLocation current. The navigation button passes
 * that fix as the start and the parsed coordinates as the end to one of two launchers, chosen by
 * which package is installed.
 */
package com.smart.webclient.map;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.smart.webclient.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationActivity extends Activity {
	private MapView mLocationMapView;

	private LocationClient mLocClient;
	public MyLocationListener myListener = new MyLocationListener();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private TextView navigationBtn, navigationName, navigationAddress;
	private BaiduMap mBaiduMap;
	/**
	 * Latest location fix. It stays null until the first listener callback, and the navigation
	 * button uses it as the route start.
	 */
	private BDLocation mCurrentBDLocation;
	/**
	 * Destination read from the intent. If the extras are absent these keep their defaults: 0.0
	 * coordinates, null texts and zero scale.
	 */
	private double latitude, longitude;
	private String address, name;
	private int scale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(this.getApplication());
		setContentView(R.layout.navigation);

		if (this.getIntent().getExtras() != null) {
			try {
				// The "location" extra holds a JSON object. latitude and longitude are strings
				// parsed to double, and scale is an int used later as the map zoom level.
				JSONObject jsonObject = new JSONObject(this.getIntent()
						.getExtras().getString("location"));
				latitude = Double.parseDouble(jsonObject.getString("latitude"));
				longitude = Double.parseDouble(jsonObject
						.getString("longitude"));
				address = jsonObject.getString("address");
				name = jsonObject.getString("name");
				scale = jsonObject.getInt("scale");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		navigationName = this.findViewById(R.id.navigation_name);
		navigationName.setText(name);
		navigationBtn = this.findViewById(R.id.navigation_btn);
		navigationAddress = this
				.findViewById(R.id.navigation_address);
		navigationAddress.setText(address);

		navigationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Destination passed to the launchers, with the place name as its address string.
				BDLocation bdLocation = new BDLocation();
				bdLocation.setLatitude(latitude);
				bdLocation.setLongitude(longitude);
				bdLocation.setAddrStr(name);

				// The app named by packName is preferred. packGdName is tried only when the first
				// is absent, and a toast is shown when neither is installed.
				if (!TextUtils.isEmpty(getAppInfoByPak(NavigationActivity.this, packName))) {
					startNativeBySDK_Baidu(NavigationActivity.this, mCurrentBDLocation,
							bdLocation);
				} else if (!TextUtils.isEmpty(getAppInfoByPak(NavigationActivity.this, packGdName))) {
					startNativeBySDK_GaoDe(NavigationActivity.this, mCurrentBDLocation, bdLocation);
				} else {
					Toast.makeText(NavigationActivity.this, "未检测到百度地图或者高德地图,请安装下载", Toast.LENGTH_SHORT).show();
				}
			}
		});

		initActionBar("位置信息");
		mLocationMapView = findViewById(R.id.location_mapView);
		initMyLocation();
		initControl();
		initGoback();
	}

	/**
	 * Package names checked by getAppInfoByPak to choose which external map app receives the
	 * route.
	 */
	private String packName = "com.baidu.BaiduMap";
	private String packGdName = "com.autonavi.minimap";

	/**
	 * 调起百度地图进行路线导航，start 或 end 为 null 时不做任何处理。
	 * 
	 * @param context
	 * @param start
	 *            起点
	 * @param end
	 *            终点
	 */
	public void startNativeBySDK_Baidu(Context context, BDLocation start,
			BDLocation end) {
		if (start == null || end == null) { // 检查参数
			return;
		}

		if (start.getAddress() == null || "".equals(start.getAddress())) {
			start.setAddrStr("我的位置");
		}
		if (end.getAddress() == null || "".equals(end.getAddress())) {
			end.setAddrStr("目的地");
		}

		try {
			// Builds an intent: URI whose scheme and package target the app named by packName. For
			// example, a start of 30.5,114.3 and an end of 31.2,121.4 give
			// origin=latlng:30.5,114.3 and destination=latlng:31.2,121.4. The destination label is
			// the URI-encoded name field.
			Intent intent = Intent
					.getIntent("intent://map/direction?"
							+ "origin=latlng:"
							+ start.getLatitude()
							+ ","
							+ start.getLongitude()
							+ "|name:我的位置"
							+ "&destination=latlng:"
							+ end.getLatitude()
							+ ","
							+ end.getLongitude()
							+ "|name:" + Uri.encode(name)
							+ "&src=超级助理#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			startActivity(intent); // 启动调用
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "地址解析错误", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 调起高德地图进行路线导航，start 或 end 为 null 时不做任何处理。
	 * 
	 * @param context
	 * @param start
	 *            起点
	 * @param end
	 *            终点
	 */
	public void startNativeBySDK_GaoDe(Context context, BDLocation start,
			BDLocation end) {
		if (start == null || end == null) { // 检查参数
			return;
		}

		if (start.getAddress() == null || "".equals(start.getAddress())) {
			start.setAddrStr("我的位置");
		}
		if (end.getAddress() == null || "".equals(end.getAddress())) {
			end.setAddrStr("目的地");
		}
		try {
			// Same start and end as the other launcher, sent as slat/slon and dlat/dlon query
			// parameters. The coordinates are the bd09ll values, passed unchanged.
			Intent intent = Intent
					.getIntent("androidamap://route?sourceApplication=超级助理"
							+ "&slat="
							+ start.getLatitude()
							+ "&slon="
							+ start.getLongitude()
							+ "&sname=我的位置"
							+ "&dlat="
							+ end.getLatitude()
							+ "&dlon="
							+ end.getLongitude()
							+ "&dname="
							+ Uri.encode(name)
							+ "&dev=0&m=0&t=1");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "地址解析错误", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns pak when a package with exactly that name is installed, otherwise null. Callers test
	 * the result with TextUtils.isEmpty, which treats null as empty. Each call scans the whole
	 * installed-package list.
	 */
	public static String getAppInfoByPak(Context context, String pak) {
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			if (pak.equals(packageInfo.packageName)) {
				return packageInfo.packageName;
			}
		}
		return null;
	}

	private void initGoback() {
		RelativeLayout rlbtn = findViewById(R.id.local_goback_rl);
		final ImageView btn = findViewById(R.id.local_goback_btn);
		rlbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn.setBackgroundResource(R.drawable.local_goback_click);
				// Before the first location fix there is nothing to center on, so the tap only
				// changes the button image.
				if (mCurrentBDLocation != null) {
					LatLng cenpt = new LatLng(
							mCurrentBDLocation.getLatitude(),
							mCurrentBDLocation.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(cenpt);
					mBaiduMap.animateMapStatus(u);
				}

			}
		});

		// Tapping the destination name recenters the map on the destination marker.
		navigationName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LatLng cenpt = new LatLng(latitude, longitude);
				moveToLatLng(cenpt);
			}
		});

	}

	/**
	 * Animates the map center to the point and leaves the zoom level unchanged.
	 */
	private void moveToLatLng(LatLng cenpt) {
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newLatLng(cenpt);
		mBaiduMap.animateMapStatus(mMapStatusUpdate);
	}

	/**
	 * Replaces the action bar content with a custom layout whose back icon finishes the activity.
	 */
	private void initActionBar(String title) {
		this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setCustomView(R.layout.back_actionbar);
		ImageView backBg = this.getActionBar().getCustomView()
				.findViewById(R.id.back_actionbar_back_iv);
		backBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavigationActivity.this.finish();
			}
		});
		TextView titleTv = this.getActionBar().getCustomView()
				.findViewById(R.id.back_actionbar_title_tv);
		titleTv.setText(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater();
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	private void initControl() {
		// With rotation and tilt gestures off, only pan and zoom gestures change the view.
		mLocationMapView.getMap().getUiSettings()
				.setRotateGesturesEnabled(false);
		mLocationMapView.getMap().getUiSettings()
				.setOverlookingGesturesEnabled(false);

		// Hides the MapView's built-in zoom buttons by finding its ZoomControls child; the loop
		// stops at the first match.
		int childCount = mLocationMapView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = mLocationMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				ZoomControls zoom = (ZoomControls) child;
				zoom.setVisibility(View.GONE);
				break;
			}
		}

		// Zooms to the scale from the intent. This relies on mBaiduMap having been set by
		// initMyLocation.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(scale);
		mBaiduMap.animateMapStatus(u);

	}

	private void initMyLocation() {
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// Assigns mBaiduMap, which initControl and the click handlers depend on.
		mBaiduMap = mLocationMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Requests bd09ll coordinates, the system the map draws in, with a new fix every 1000 ms,
		// each delivered to myListener.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// NORMAL mode draws the location dot without moving the camera. true shows the heading,
		// and null keeps the default icon.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, null));
		
		// Pins the destination and centers on it once, independent of any location fix.
		LatLng point = new LatLng(latitude, longitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.local_map_needle);
		OverlayOptions options = new MarkerOptions().position(point).icon(
				bitmap);
		mBaiduMap.addOverlay(options);
		
		moveToLatLng(point);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates before the map view is destroyed, so no further fixes reach the
		// listener after teardown.
		mLocClient.stop();
		mLocationMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView has to follow the activity's resume and pause calls.
		mLocationMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocationMapView.onPause();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Ignores null fixes and any that arrive without a map view.
			if (location == null || mLocationMapView == null) {
				return;
			}
			mCurrentBDLocation = location;
			// Copies accuracy radius, heading and position into the map's location dot.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(location.getDirection())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
		}

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {

		}

	}
}
