/*
 * A map screen where the user picks a place and sends it back to the web page. The location client
 * reports the device position every 1000 ms, and only the first fix centres the map and starts a
 * reverse geocode. Each time a map move ends, unless a list tap caused it, the map centre is
 * reverse geocoded, and the address plus nearby POIs refill the bottom list, whose first row
 * becomes the pick. A search overlay runs keyword searches in the city learned from the last
 * geocode; tapping a hit only pans the map, which then refreshes the list. The send button turns
 * the pick into JSON and returns it through the "getLocation" callback.
 */
package com.smart.webclient.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.smart.android.js.BaseYgjJsScope;
import com.smart.android.util.DisplayUtil;
import com.smart.webclient.BaseActivity;
import com.smart.webclient.R;
import com.smart.webclient.entity.Addr;

import java.util.ArrayList;

import org.json.JSONObject;

public class LocationActivity extends BaseActivity {
    // 定位相关
    private static String TAG = "LocationActivity";
    private BaiduMap mBaiduMap;
    private MapView mLocationMapView;
    /**
     * Registered with mLocClient in initMyLocation and unregistered in onDestroy.
     */
    public MyLocationListener myListener = new MyLocationListener();
    private LocationClient mLocClient;
    /**
     * City from the last reverse geocode; keyword searches are skipped while it is empty.
     */
    private String mCity = "";
    /**
     * True until the first fix arrives, so later fixes update the marker without pulling the map
     * away from where the user has panned.
     */
    boolean isFirstLoc = true;
    /**
     * Null until the first fix; until then the go-back button only changes its image.
     */
    private BDLocation mCurrentBDLocation;// 定位到当前地址

    /**
     * The row that send reports: row 0 after each list refill, or the last tapped row. It stays
     * null until the first geocode result, and until then send only prints the caught exception.
     */
    private Addr mSelectAddr;

    /**
     * Set by a list tap so that the map move which follows does not geocode again and replace the
     * list the user is choosing from.
     */
    private boolean isClickSelect = false;

    private RelativeLayout rootView;
    private LinearLayout searchView;
    private RelativeLayout actionBarLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
        initActionBar("位置");

        mLocationMapView = findViewById(R.id.location_mapView);
        actionBarLayout = findViewById(R.id.location_action_bar);
        // Order matters: initMyLocation assigns mBaiduMap, which initControl and initListener use,
        // and the location and map callbacks reach mPoiSearch and mSearch, so both searches are
        // created first.
        initPoiSearch();
        initGeoSearch();
        initMyLocation();
        initControl();
        initListener();
        initGoback();
        initSearch();

        initLocationNeedle();
    }

    // 定位图标居中
    private void initLocationNeedle() {

        final RelativeLayout rl = findViewById(R.id.location_needle_rl);

        ViewTreeObserver vto = rl.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Sizes are only known after layout, so this runs once after the first pass;
                // removing the listener first stops later layouts from running it again.
                rl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = rl.getMeasuredHeight();
                int width = rl.getMeasuredWidth();

                ImageView needle = findViewById(R.id.location_needle_iv);
                int needleW = needle.getMeasuredWidth();
                int needleH = needle.getMeasuredHeight();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) needle.getLayoutParams();
                // The needle's bottom edge rests on the vertical centre, horizontally centred. For
                // example, a 800x1200 area and a 40x60 needle give a top of 600-60=540 and a left
                // of 400-20=380.
                params.topMargin = height / 2 - needleH;
                params.leftMargin = width / 2 - needleW / 2;
                needle.setLayoutParams(params);
            }
        });

    }

    private void initSearch() {
        RelativeLayout searchRl = findViewById(R.id.local_search_rl);
        searchRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initSearchView();
            }
        });
    }

    private void initSearchView() {
        // The overlay is built in code on each tap of the search bar. The action bar stays hidden
        // until cancel or a picked hit restores it.
        actionBarLayout.setVisibility(View.GONE);

        rootView = findViewById(R.id.location_layout);
        searchView = new LinearLayout(this);
        searchView.setId(R.id.local_search_parent);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        searchView.setLayoutParams(params);
        searchView.setOrientation(LinearLayout.VERTICAL);
        // A translucent black fill dims the map until a result list is added below the search bar.
        searchView.setBackgroundColor(0x66000000);

        RelativeLayout searchTitle = (RelativeLayout) View.inflate(this, R.layout.local_search_layout, null);
        RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(this, 45));
        searchTitle.setLayoutParams(searchParams);
        searchView.addView(searchTitle);

        rootView.addView(searchView);

        final EditText et = searchTitle.findViewById(R.id.local_search_et);
        et.requestFocus();

        // 显示软键盘
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the soft keyboard for the field that just took focus.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit searches again with the whole text, on the current mLoadIndex page.
                String text = et.getText().toString();
                poiSearch(text);
            }
        });

        TextView cancel = findViewById(R.id.local_search_title_cancel_tv);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
                // Removing the overlay also removes the result list inside it.
                rootView.removeView(searchView);
                actionBarLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void refreshSearchAdapter(final ArrayList<Addr> addrs) {
        // Does nothing until the overlay has been built once. The list view is created on the
        // first results for an overlay and is found by its id after that, so it is added only
        // once.
        if (searchView != null) {
            ListView lv = findViewById(R.id.local_search_lv);
            if (lv == null) {
                lv = (ListView) View.inflate(this, R.layout.local_search_listview, null);
                lv.setBackgroundColor(Color.WHITE);
                lv.setId(R.id.local_search_lv);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lv.setLayoutParams(params);

                searchView.addView(lv);
            }

            // -1 highlights no row among the search hits.
            final AddrAdapter adapter = new AddrAdapter(this, addrs, -1);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Addr addr = addrs.get(position);
                    // The tap only pans the map. When the move ends, the map listener geocodes the
                    // new centre and refills the main list, and that refill sets the pick.
                    moveToLatLng(addr.getPoiInfo().location);
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    rootView.removeView(searchView);
                    actionBarLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void initGoback() {
        RelativeLayout rlbtn = findViewById(R.id.local_goback_rl);
        final ImageView btn = findViewById(R.id.local_goback_btn);
        rlbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pressed image stays until the next map move ends, when
                // onMapStatusChangeFinish sets the normal one again.
                btn.setBackgroundResource(R.drawable.local_goback_click);

                if (mCurrentBDLocation != null) {
                    LatLng cenpt = new LatLng(mCurrentBDLocation.getLatitude(), mCurrentBDLocation.getLongitude());
                    moveToLatLng(cenpt);
                }
            }
        });
    }

    /**
     * Pans to the point and keeps the current zoom; the end of the animation reaches
     * onMapStatusChangeFinish like any other move.
     */
    private void moveToLatLng(LatLng cenpt) {
        // 定义地图状态
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(cenpt);
        // 改变地图状态
        mBaiduMap.animateMapStatus(mMapStatusUpdate);

    }

    private PoiSearch mPoiSearch;
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            ArrayList<Addr> addrs = new ArrayList<Addr>();
            // A null POI list leaves the shown hits untouched, while an empty list replaces them
            // with an empty one.
            if (result.getAllPoi() != null) {
                for (PoiInfo info : result.getAllPoi()) {
                    Addr addr = new Addr();
                    addr.setTitle(info.name);
                    addr.setAddr(info.address);
                    addr.setPoiInfo(info);

                    addrs.add(addr);
                }
                refreshSearchAdapter(addrs);
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
            // 获取Place详情页检索结果
            Toast.makeText(LocationActivity.this, result.getName() + ": " + result.getAddress(), Toast.LENGTH_SHORT)
                    .show();

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
        }
    };

    private void initPoiSearch() {
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
    }

    private void initActionBar(String title) {
        ImageView backBg = findViewById(R.id.back_actionbar_back_iv);
        backBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTv = findViewById(R.id.back_actionbar_title_tv);
        titleTv.setText(title);
        
        TextView send = findViewById(R.id.back_actionbar_send);
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Reads only the pick's POI, not the row text. An empty name falls back to the
                    // address, which covers the "[位置]" row, whose POI has no name.
                    JSONObject obj = new JSONObject();
                    obj.put("longitude", mSelectAddr.getPoiInfo().location.longitude);
                    obj.put("latitude", mSelectAddr.getPoiInfo().location.latitude);
                    obj.put("name", TextUtils.isEmpty(mSelectAddr.getPoiInfo().name)?mSelectAddr.getPoiInfo().address:mSelectAddr.getPoiInfo().name);
                    obj.put("address", mSelectAddr.getPoiInfo().address);
                    
                    // Double quotes are backslash-escaped, so {"name":"A"} becomes
                    // {\"name\":\"A\"}, and the result goes to callBack in that form.
                    String result = obj.toString().replace("\"", "\\\"");
                    BaseYgjJsScope.callBack("getLocation", result);
                    // Reached only if every step above succeeded; on any exception the screen
                    // stays open.
                    finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.location, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // 初始化地图控制状态
    private void initControl() {
        mLocationMapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
        mLocationMapView.getMap().getUiSettings().setOverlookingGesturesEnabled(false);

        // 隐藏缩放按钮
        int childCount = mLocationMapView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mLocationMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                ((ZoomControls) child).setVisibility(View.GONE);
                break;
            }
        }

        // 设置默认地图放大等级
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(19);
        mBaiduMap.animateMapStatus(u);
    }

    private MyLocationConfiguration.LocationMode mCurrentMode;

    // 初始化定位状态
    private void initMyLocation() {
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

        mBaiduMap = mLocationMapView.getMap();

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
        option.setIsNeedAddress(true); // 需要地址信息
        option.setOpenGps(true); // 使用gps
        option.setCoorType("bd09ll"); // 设置返回的定位结果坐标系
        option.setScanSpan(1000); // 设置发起定位请求的间隔
        option.setIsNeedLocationPoiList(true); // 需要POI结果
        mLocClient.setLocOption(option);
        // Fixes begin arriving at MyLocationListener once the client starts.
        mLocClient.start();

        // 开启定位图层
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A missing fix, or a map view that is gone, is ignored.
            if (location == null || mLocationMapView == null)
                return;
            mCurrentBDLocation = location;
            // 定位到当前地点
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    // 方向信息，顺时针0-360
                    .direction(location.getDirection()).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            // Every fix moves the location marker; only the first one below moves the map or
            // geocodes.
            mBaiduMap.setMyLocationData(locData);
            mBaiduMap.setMyLocationEnabled(true);

            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);

                resetseGeoCode(ll);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }
    }

    public void initListener() {
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                if (!isClickSelect) {
                    // A move that ends after a row tap keeps the list as it is; every other move,
                    // including search hits and go-back, refills it.
                    resetseGeoCode(status.target);
                }
                // Cleared after every move, so a tap suppresses the geocode for only the one move
                // that follows it.
                isClickSelect = false;

                findViewById(R.id.local_goback_btn).setBackgroundResource(R.drawable.local_goback_normal);
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
            }
        });

    }

    private GeoCoder mSearch = null; // 搜索模块

    private void initGeoSearch() {
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // A failed reverse geocode has no location or address: the list is kept as it was.
                if (reverseGeoCodeResult.getLocation() == null || reverseGeoCodeResult.getAddress() == null) {
                    return;
                }

                if (reverseGeoCodeResult.getAddressDetail() != null) {
                    // When the detail is missing, mCity keeps its previous value.
                    mCity = reverseGeoCodeResult.getAddressDetail().city;
                }

                // After the null check, the list always starts with a "[位置]" row for the geocoded
                // address itself, followed by the nearby POIs in the order returned.
                ArrayList<Addr> addrs = new ArrayList<Addr>();
                Addr addr = new Addr();
                // Built by hand because the map centre has no POI of its own. Its name stays
                // unset, and the send button falls back to the address.
                PoiInfo infoCurrent = new PoiInfo();
                infoCurrent.address = reverseGeoCodeResult.getAddress();
                infoCurrent.city = mCity;
                infoCurrent.location = reverseGeoCodeResult.getLocation();

                addr.setTitle("[位置]");
                addr.setPoiInfo(infoCurrent);
                addr.setAddr(reverseGeoCodeResult.getAddress());
                addrs.add(addr);
                if (reverseGeoCodeResult.getPoiList() != null) {

                    for (int i = 0; i < reverseGeoCodeResult.getPoiList().size(); i++) {
                        PoiInfo info = reverseGeoCodeResult.getPoiList().get(i);
                        Addr addrInfo = new Addr();
                        addrInfo.setTitle(info.name);
                        addrInfo.setAddr(info.address);
                        addrInfo.setPoiInfo(info);

                        addrs.add(addrInfo);
                    }
                }
                initListView(addrs);
            }
        });
    }

    private int mLoadIndex = 0;

    /**
     * Each call raises the page index by one, and the index is never lowered.
     */
    public void goToNextPage(String key) {
        mLoadIndex++;
        poiSearch(key);
    }

    private void poiSearch(String key) {
        Log.d(TAG, key + "---------" + mCity);
        // Before the first geocode supplies a city, keyword searches are dropped without any
        // message.
        if (TextUtils.isEmpty(mCity))
            return;
        // 搜索
        mPoiSearch.searchInCity(new PoiCitySearchOption().city(mCity).keyword(key).pageNum(mLoadIndex));
    }

    public void resetseGeoCode(LatLng point) {
        // The result returns through the listener set in initGeoSearch, which rebuilds the bottom
        // list.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
    }

    @Override
    protected void onDestroy() {
        // The location client, its listener, the map view and both searches are released here,
        // since their updates would otherwise keep arriving for a finished screen.
        super.onDestroy();
        // 退出时销毁定位
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        // 销毁地图
        mLocationMapView.onDestroy();

        mPoiSearch.destroy();
        mSearch.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mLocationMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mLocationMapView.onPause();
    }

    private void initListView(final ArrayList<Addr> addrs) {
        final ListView lv = findViewById(R.id.local_addr_lv);

        // A new adapter is made on every refill with row 0 highlighted, and row 0 becomes the pick
        // to match; an empty list keeps the previous pick.
        final AddrAdapter adapter = new AddrAdapter(this, addrs, 0);
        if (addrs.size() > 0) {
            mSelectAddr = addrs.get(0);
        }

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the map moves, so the end of that move does not geocode and replace
                // this list.
                isClickSelect = true;
                Addr addr = addrs.get(position);
                mSelectAddr = addr;
                // The highlight moves without rebuilding the list or its adapter.
                adapter.setSelectPosition(position);
                adapter.notifyDataSetChanged();
                moveToLatLng(addr.getPoiInfo().location);

            }
        });
    }
}
