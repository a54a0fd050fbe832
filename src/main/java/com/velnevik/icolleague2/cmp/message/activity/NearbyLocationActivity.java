/*
 * Lets the user pick a place near a start point on a map and returns it to the calling screen. The
 * start point comes from the "latitude"/"longitude" extras, or else from a device location fix
 * through AMapLocUtils; init then places a marker and moves the camera there. While
 * isFirstLoadList is still true, each finished camera move starts a reverse geocode that builds
 * the pinned centre entry and a paged nearby POI search. onPoiSearched merges each page into
 * mDatas, which LocationAdapter shows. Tapping a row returns its coordinates and names, while the
 * search button opens SeaechTextAddressActivity, whose result recentres the map and reloads from
 * page 0.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.CheckPermissionsActivity;
import com.velnevik.icolleague2.cmp.message.adapter.LocationAdapter;
import com.velnevik.icolleague2.cmp.message.util.AddressSearchTextEntity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.AMapLocUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近地址选择
 */
public class NearbyLocationActivity extends CheckPermissionsActivity implements PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {
    private MapView mapview;
    private AMap mAMap;
    private AMapLocUtils mAMapLocUtils;
    private List<PoiItem> poiItems;
    private PoiSearch poiSearch;
    private PoiResult poiResult; // poi返回的结果
    private int currentPage = 0;// 当前页面，从0开始计数
    private PoiSearch.Query query;// Poi查询条件类
    private String city;
    private GeocodeSearch geocoderSearch;
    private PullToRefreshListView mRvAddress;
    private LocationAdapter mRvAddressAdapter;
    private ArrayList<AddressSearchTextEntity> mDatas = new ArrayList<>();
    private TextView mTvSearch;
    /**
     * Request code for SeaechTextAddressActivity, matched again in onActivityResult.
     */
    private static final int OPEN_SEARCH = 1;
    /**
     * Centre used for the nearby POI search and passed to the search screen; it is null until init
     * or onActivityResult sets it.
     */
    private LatLng mFinalChoosePosition;
    /**
     * True until the first page-0 POI result that can add the centre entry; while true, every
     * finished camera move reloads the address and the POIs.
     */
    private boolean isFirstLoadList = true;
    /**
     * Entry pinned at the top of the list on page 0, built from the reverse geocode or from the
     * search screen's result.
     */
    private AddressSearchTextEntity mAddressEntityFirst = null;
    private String addressName;
    private ImageView mIvCenter;
    /**
     * Set when the search screen returns a place, so the next page-0 result pins that place at the
     * top.
     */
    private boolean isBackFromSearchChoose = false;
    private TextView headerBarTvTitle;
    private Marker locationMarker;
    /**
     * Search radius in metres, taken from the "distance" extra and also shown in mDistanceTv.
     */
    private int mNearbyDistance;
    private TextView mDistanceTv;
    private LatLonPoint lp;  //经纬度

    /**
     * The first fix supplies the city code and start point and runs init; later fixes, such as
     * those from the centre button, only move the camera.
     */
    private AMapLocUtils.LonLatListener lonLatListener = new AMapLocUtils.LonLatListener() {
        @Override
        public void getLonLat(AMapLocation lonLat) {
            if (isFirstLoadList) {
                city = lonLat.getCityCode();
                lp = new LatLonPoint(lonLat.getLatitude(), lonLat.getLongitude());
                init();
            } else {
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lonLat.getLatitude(), lonLat.getLongitude()), 20));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_location);
        // 300 metres is used when the caller passes no "distance" extra.
        mNearbyDistance = getIntent().getIntExtra("distance", 300);
        mapview = (MapView) findViewById(R.id.mapView);
        mIvCenter = (ImageView) findViewById(R.id.mIvCenter);
        mapview.onCreate(savedInstanceState);
        mRvAddress = (PullToRefreshListView) findViewById(R.id.mRvAddress);
        // A fully transparent selector, so tapped rows get no highlight.
        mRvAddress.getRefreshableView().setSelector(new ColorDrawable(0x00000000));
        mDistanceTv = (TextView) findViewById(R.id.distance_tv);
        mDistanceTv.setText(getString(R.string.message_text_optional_location, mNearbyDistance));
        mDistanceTv.setVisibility(View.VISIBLE);
        mRvAddressAdapter = new LocationAdapter(this, mDatas);
        mRvAddress.setAdapter(mRvAddressAdapter);
        mRvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions count the pull-to-refresh header, so position 1 maps to mDatas
                // index 0.
                LatLonPoint latlng = mDatas.get(position - 1).latLonPoint;
                Intent intent = new Intent();
                intent.putExtra("latitude", latlng.getLatitude());
                intent.putExtra("longitude", latlng.getLongitude());
                intent.putExtra("distance", mNearbyDistance);
                intent.putExtra("mainAddress",  mDatas.get(position - 1).mainAddress);
                intent.putExtra("address",  mDatas.get(position - 1).snippet);

                // The result carries latitude, longitude, the radius, the main address and the
                // snippet of the tapped row.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        mRvAddress.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for page currentPage, which onPoiSearched has already moved one past the
                // last page loaded.
                doSearchQuery();
            }
        });
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        // Both extras must be non-zero to be used; a point with a zero latitude or longitude falls
        // back to a device location fix.
        if (latitude != 0 && longitude != 0) {
            lp = new LatLonPoint(latitude, longitude);
            init();
        } else {
            mAMapLocUtils = new AMapLocUtils();
            mAMapLocUtils.getLonLat(this, lonLatListener);
        }
        TextView mTvSend = (TextView) findViewById(R.id.header_bar_tv_more);
        mTvSend.setText(R.string.base_label_send);
        mTvSearch = (TextView) findViewById(R.id.header_bar_tv_more2);
        mTvSearch.setBackgroundResource(R.drawable.base_search_selector);
        mTvSearch.setVisibility(View.VISIBLE);
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ICActionLogUtil.getInstance().addActionLogBykey("sendLoactionPageAction", "editLocationAction");   //发送位置-编辑
                Intent intent = new Intent(NearbyLocationActivity.this, SeaechTextAddressActivity.class);
                // The current centre is sent so the search screen can work near it.
                intent.putExtra("point", mFinalChoosePosition);
                intent.putExtra("distance", mNearbyDistance);
                intent.putExtra("city", city);
                startActivityForResult(intent, OPEN_SEARCH);
                isBackFromSearchChoose = false;
            }
        });
        showBackButton();
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarTvTitle.setText(R.string.message_title_location);
    }

    /**
     * lp must be set before this runs. clear() removes any earlier marker, so calling init again
     * still leaves only one marker on the map.
     */
    private void init() {
        if (mAMap == null) {
            mAMap = mapview.getMap();
            mAMap.getUiSettings().setZoomControlsEnabled(false);// 设置放大缩小按钮不显示
        }
        // Registers this activity so the camera move below reaches onCameraChangeFinish, which
        // starts the address and POI lookups.
        mAMap.setOnCameraChangeListener(this);
        mAMap.clear();
        locationMarker = mAMap.addMarker(new MarkerOptions().
                icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chat_position_point_01)))
                .position(new LatLng(lp.getLatitude(), lp.getLongitude())));
        // Seeds the search centre with the marker point, before any camera move has finished.
        mFinalChoosePosition = locationMarker.getPosition();
        setup();
        // Zoom level 20; when this animation ends, onCameraChangeFinish runs.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lp.getLatitude(), lp.getLongitude()), 20));
    }

    /**
     * 初始化逆地理编码及定位按钮
     */
    private void setup() {
        // Each call makes a new GeocodeSearch bound to this activity, which getAddress then uses.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        mIvCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAMapLocUtils == null) {
                    mAMapLocUtils = new AMapLocUtils();
                }
                // Asks for a fresh location fix; once the first list has loaded, lonLatListener
                // only moves the camera to it.
                mAMapLocUtils.getLonLat(NearbyLocationActivity.this, lonLatListener);
                mIvCenter.setImageResource(R.drawable.chat_map_locate_nor);
            }
        });
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {


    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Looks up the address and the POIs at the new centre only while the first list has not
        // been filled.
        if (isFirstLoadList) {
            getAddress(cameraPosition.target);
            doSearchQuery();
            mFinalChoosePosition = cameraPosition.target;
        }
        // Only the latitude is compared: an equal latitude shows the normal icon, any other value
        // shows the pressed icon.
        if (lp != null && cameraPosition.target.latitude == lp.getLatitude()) {
            mIvCenter.setImageResource(R.drawable.chat_map_locate_nor);
        } else {
            mIvCenter.setImageResource(R.drawable.chat_map_locate_pre);
        }
    }


    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {
        // An empty keyword and an empty type ask for any POI in the city; the page size is 20.
        query = new PoiSearch.Query("", "", city);
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查询页码
        LatLonPoint pointCenter = convertToLatLonPoint(mFinalChoosePosition);
        if (pointCenter != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // Limits the results to mNearbyDistance metres around the current centre; the flag
            // asks for the results to be ordered by distance.
            poiSearch.setBound(new PoiSearch.SearchBound(pointCenter, mNearbyDistance, true));
            poiSearch.searchPOIAsyn();// 异步搜索
        }

    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Stops the pull-up spinner whatever the result, including failures.
        mRvAddress.onRefreshComplete();
        Log.i("info", "onPoiSearched  rcode = " + rcode);
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Drops replies to an older query, because each search replaces query before the
                // previous reply arrives.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得当前页的poiitem数据
                    List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                    boolean isExitCenterLoc = false;
                    if (currentPage == 0) {
                        mDatas.clear();
                        // The centre entry is pinned only on page 0, only on the first load or
                        // after returning from search, and only if mAddressEntityFirst already
                        // exists; otherwise the flags stay set for a later page 0.
                        isExitCenterLoc = (isFirstLoadList | isBackFromSearchChoose) && mAddressEntityFirst != null;
                        if (isExitCenterLoc) {
                            mDatas.add(mAddressEntityFirst);
                            isFirstLoadList = false;
                            isBackFromSearchChoose = false;
                        }
                    }
                    // Only the first POI whose point equals the pinned entry is skipped, because
                    // the flag is cleared once it matches.
                    for (PoiItem poiItem : poiItems) {
                        // 中心点与第一个重复去除
                        if (isExitCenterLoc && poiItem.getLatLonPoint().equals(mAddressEntityFirst.latLonPoint)) {
                            isExitCenterLoc = false;
                            continue;
                        }
                        AddressSearchTextEntity entity = new AddressSearchTextEntity(poiItem.getTitle(), poiItem.getSnippet(), false, poiItem.getLatLonPoint());
                        mDatas.add(entity);
                    }
                    // On a new list, the first row, either the pinned entry or the nearest POI, is
                    // marked chosen and scrolled into view.
                    if (currentPage == 0 && !mDatas.isEmpty()) {
                        mDatas.get(0).isChoose = true;
                        mRvAddress.getRefreshableView().setSelection(0);// 滚动到第一项
                    }
                    // Example: after page 0 arrives, currentPage becomes 1, so the next pull-up
                    // asks for page 1.
                    currentPage = currentPage + 1;
                    mRvAddressAdapter.notifyDataSetChanged();
                    // A short page means there are no more pages: 13 items turns pull-up off,
                    // while a full page of 20 turns it on again if it was off.
                    if (poiItems.size() < 20) {
                        mRvAddress.setMode(PullToRefreshBase.Mode.DISABLED);// 关闭上拉加载
                    } else {
                        if (mRvAddress.getMode() == PullToRefreshBase.Mode.DISABLED) {
                            mRvAddress.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 开启上拉加载
                        }
                    }

                }
            }

        }

    }

    /**
     * 带关键字搜索
     */
    protected void doSearchQueryWithKeyWord(String keyword) {
        // Searches within 5000 metres of the start point lp rather than the current centre,
        // starting again at page 0. The reply goes to onPoiSearched like every other search.
        currentPage = 0;
        query = new PoiSearch.Query(keyword, "", city);
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);
        if (lp != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new PoiSearch.SearchBound(lp, 5000, true));// 设置查询区域
            poiSearch.searchPOIAsyn();// 异步查询
        }


    }


    /**
     * 逆地理编码获取地址
     */
    public void getAddress(final LatLng latLonPoint) {
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(convertToLatLonPoint(latLonPoint), 400, "autonavi");
        // The reply arrives in onRegeocodeSearched; geocoderSearch must already have been created
        // by setup.
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 逆地理编码回调
     */

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only code 1000 stores an address. Every other code shows a short toast and leaves
        // mAddressEntityFirst as it was.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress();
                // The entry takes the centre as it is when the reply arrives, not the point sent
                // in the query; its title and its detail are both the formatted address.
                mAddressEntityFirst = new AddressSearchTextEntity(addressName, addressName, true, convertToLatLonPoint(mFinalChoosePosition));
            } else {
                Toast.makeText(NearbyLocationActivity.this, "no result", Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(NearbyLocationActivity.this, "net error", Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(NearbyLocationActivity.this, "key error", Toast.LENGTH_SHORT).show();
        } else if (rCode == 1200) {
            Toast.makeText(NearbyLocationActivity.this, R.string.message_toast_gps_permission, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(NearbyLocationActivity.this, "other error code = " + rCode, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onGeocodeSearched(GeocodeResult result, int rcode) {
        Log.i("info", "获取地址信息回调-----");
        // Only a successful reply with at least one address changes city, using the first
        // address's city.
        if (rcode == 1000) {
            if (result != null && result.getGeocodeAddressList() != null && !result.getGeocodeAddressList().isEmpty()) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                city = address.getCity();
            }

        }
    }

    /**
     * 把LatLonPoint对象转化为LatLng对象
     */
    public LatLng convertToLatLng(LatLonPoint latLonPoint) {
        // Copies the latitude and longitude one to one; there are no null checks here or in
        // convertToLatLonPoint.
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * 把LatLng对象转化为LatLonPoint对象
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity lifecycle calls passed on to it, here and in the next three
        // methods.
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapview != null) {
            mapview.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapview != null) {
            mapview.onDestroy();
        }
    }


    /**
     * 展示城市建议信息
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        // Builds one toast listing each suggested city's name, area code and ad code, one line per
        // city.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        Toast.makeText(NearbyLocationActivity.this, infomation, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_SEARCH && resultCode == Activity.RESULT_OK) {
            // The place picked on the search screen, with its coordinates and its two address
            // strings.
            final LatLonPoint latLonPoint = data.getParcelableExtra("latLonPoint");
            String addressDetail = data.getStringExtra("addressDetail");
            String addressName = data.getStringExtra("addressName");
            // The picked place becomes the pinned entry; with isBackFromSearchChoose set, page 0
            // of the new search puts it first.
            mAddressEntityFirst = new AddressSearchTextEntity(addressName, addressDetail, true, latLonPoint);
            isBackFromSearchChoose = true;
            // Starting again at page 0 makes onPoiSearched clear the old rows before adding the
            // new ones.
            currentPage = 0;
            mFinalChoosePosition = convertToLatLng(latLonPoint);
            doSearchQuery();
            // 移动高德地图中心点
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The camera moves 100 ms after the search starts; mAMap is null if init never
                    // ran.
                    if (mAMap != null)
                        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), 20));
                }
            }, 100);
            // Shows the normal centre-button icon after the camera is moved to the picked place.
            mIvCenter.setImageResource(R.drawable.chat_map_locate_nor);
        }
    }
}
