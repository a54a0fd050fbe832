/*
 * An Android screen that lets the user pick a point on an AMap map and returns its latitude and
 * longitude to the caller. A location fix from AMapLocUtils runs init, which places a marker,
 * wires the reverse geocoder and moves the camera there. When a camera move finishes and the flags
 * allow it, the centre becomes the chosen position, its address is requested and a page of nearby
 * POIs is loaded into mDatas for the pull-to-refresh list. The list can start with a head entry
 * built from the reverse-geocoded address or from a pick on the search page. isHandDrag,
 * isFirstLoadList and isBackFromSearchChoose decide whether a move reloads the list and whether
 * that head entry is added, and currentPage carries paging between pulls.
 */
package com.velnevik.icolleague2.cmp.message.activity;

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
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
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

public class SendLocationActivity extends CheckPermissionsActivity implements PoiSearch.OnPoiSearchListener,AMap.OnCameraChangeListener
        ,GeocodeSearch.OnGeocodeSearchListener {

	// 界面的地图
	private MapView mapview;
	/**
	 * Stays null until the first location fix reaches init, which fetches it from the MapView
	 * once.
	 */
	private AMap mAMap;
	private GeocodeSearch geocoderSearch;
	private PoiSearch poiSearch;
	private PoiResult poiResult;
	/**
	 * The latest POI query; onPoiSearched ignores any reply whose query does not equal this one,
	 * so replies to older requests are dropped.
	 */
	private PoiSearch.Query query;
	/**
	 * The page to ask for next: reset to 0 by a user drag or a keyword search, and raised by one
	 * after each accepted reply.
	 */
	private int currentPage = 0;
	private List<PoiItem> poiItems;
	private String addressName;// 地址名称
	/**
	 * The last location fix, null until one arrives; the keyword search is centred on it.
	 */
	private LatLonPoint lp=null;//全局
	private String city;
	/**
	 * The point that Send returns. It is set by init, by each finished camera move and by list
	 * taps, and stays null until the first fix.
	 */
	private LatLng mFinalChoosePosition;
	private ImageView mIvCenter;

	private android.widget.TextView headerBarTvMore;
	private android.widget.TextView headerBarTvTitle;
	private PullToRefreshListView mRvAddress;
	private LocationAdapter mRvAddressAdapter;
	private ArrayList<AddressSearchTextEntity> mDatas=new ArrayList<>();
	/**
	 * Head entry shown above the POI rows; built from a reverse-geocode reply or from the search
	 * page result.
	 */
	private AddressSearchTextEntity mAddressEntityFirst=null;
	private TextView mTvSearch;
	private static final int OPEN_SEARCH = 1;
	/**
	 * False marks the next camera move as started by code, such as a list tap or a search return.
	 * onCameraChangeFinish sets it back to true after reading it.
	 */
	private boolean isHandDrag=true;//恢复改变后默认是用户拖动
    private boolean isFirstLoadList=true;//是否第一次加载列表
	private com.velnevik.icolleague2.utils.AMapLocUtils mAMapLocUtils;
	private boolean isBackFromSearchChoose=false;//识别是否从搜索页面回退的标识
	private Marker locationMarker;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_share_location);

		mapview = (MapView) this.findViewById(R.id.mapView);
		mIvCenter = (ImageView) this.findViewById(R.id.mIvCenter);
		mapview.onCreate(savedInstanceState);

		mRvAddress= (PullToRefreshListView) findViewById(R.id.mRvAddress);
		// A transparent selector hides the row press highlight; the chosen row is shown through
		// each entry's isChoose.
		mRvAddress.getRefreshableView().setSelector(new ColorDrawable(0));
		mRvAddressAdapter=new LocationAdapter(this,mDatas);
		mRvAddress.setAdapter(mRvAddressAdapter);
		mRvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are offset by one from mDatas here, so a tap at position 3
				// selects mDatas.get(2).
				int realClickPosition=position-1;
				mFinalChoosePosition=convertToLatLng(mDatas.get(realClickPosition).latLonPoint);
				for (int i = 0; i < mDatas.size(); i++) {
					mDatas.get(i).isChoose=false;
				}
				mDatas.get(realClickPosition).isChoose=true;
				// The camera move below then keeps currentPage and does not reload the list, so
				// the tapped selection survives, unless the first list has not loaded yet.
				isHandDrag=false;
				mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mFinalChoosePosition.latitude, mFinalChoosePosition.longitude), 20));
				mRvAddressAdapter.notifyDataSetChanged();
			}
		});
		mRvAddress.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// currentPage was already advanced by the last reply, so this fetches the
				// following page.
				doSearchQuery();
			}
		});
		mAMapLocUtils = new AMapLocUtils();
		// The fix arrives asynchronously; lonLatListener then calls init.
		mAMapLocUtils.getLonLat(this, lonLatListener);

		TextView tvMore = (TextView) findViewById(R.id.header_bar_tv_more);
		tvMore.setText(R.string.base_label_send);

		mTvSearch = (TextView) findViewById(R.id.header_bar_tv_more2);
		mTvSearch.setBackgroundResource(R.drawable.base_search_selector);
		mTvSearch.setVisibility(View.VISIBLE);
		mTvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ICActionLogUtil.getInstance().addActionLogBykey("sendLoactionPageAction", "editLocationAction");
				Intent intent = new Intent(SendLocationActivity.this, SeaechTextAddressActivity.class);
				intent.putExtra("point",mFinalChoosePosition);
				intent.putExtra("city",city);
				SendLocationActivity.this.startActivityForResult(intent,OPEN_SEARCH);
				// Set to true again only when the search page returns RESULT_OK.
				isBackFromSearchChoose=false;
			}
		});


		showBackButton();
		headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
		headerBarTvMore = (TextView) findViewById(R.id.header_bar_tv_more);
		headerBarTvMore.setVisibility(View.VISIBLE);
		headerBarTvTitle.setText(R.string.message_title_location);
		headerBarTvMore.setText(R.string.base_label_send);
		headerBarTvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Still null before the first fix, so the user is asked to wait instead of getting
				// a result.
				if (mFinalChoosePosition==null){
					Toast.makeText(SendLocationActivity.this,R.string.message_toast_get_localtion,Toast.LENGTH_SHORT).show();
					return;
				}
				ICActionLogUtil.getInstance().addActionLogBykey("sendLoactionPageAction", "sendLocationAction");
				Intent intent = new Intent();
				intent.putExtra("lat", mFinalChoosePosition.latitude);
				intent.putExtra("lng", mFinalChoosePosition.longitude);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	private AMapLocUtils.LonLatListener lonLatListener = new AMapLocUtils.LonLatListener() {
		@Override
		public void getLonLat(AMapLocation amapLocation) {
			// Runs for the first fix and for each re-centre tap, so init can run many times.
			city=amapLocation.getCityCode();
			lp=new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
			init();//初始化地图;
		}
	};
	private void init() {
		if (mAMap == null) {
			mAMap = mapview.getMap();
			mAMap.getUiSettings().setZoomControlsEnabled(false);
		}
		mAMap.setOnCameraChangeListener(this);
		// Clearing removes the marker from an earlier fix, so re-centring leaves a single marker.
		mAMap.clear();
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
				.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.chat_position_point_01));
		locationMarker = mAMap.addMarker((new MarkerOptions())
				.icon(bitmapDescriptor)
				.position(new LatLng(lp.getLatitude(), lp.getLongitude())));
		// Lets Send work before the camera move has finished.
		mFinalChoosePosition=locationMarker.getPosition();
		setup();
		// This move ends in onCameraChangeFinish, which with isHandDrag true requests the address
		// and reloads the list.
		mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lp.getLatitude(), lp.getLongitude()), 20));
	}

	/**
	 * 设置事件监听
	 */
	private void setup() {
		// A new geocoder is created each time init runs.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);


		// The re-centre button asks for a fresh fix, which leads back through lonLatListener to
		// init.
		mIvCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAMapLocUtils==null){
					mAMapLocUtils = new AMapLocUtils();
				}
				mAMapLocUtils.getLonLat(SendLocationActivity.this, lonLatListener);
				mIvCenter.setImageResource(R.drawable.chat_map_locate_nor);
			}
		});
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 1000 builds the head entry; each other code shows a toast.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress();
				// Uses mFinalChoosePosition as it is when the reply arrives, not the point sent in
				// the request.
				mAddressEntityFirst=new AddressSearchTextEntity(addressName,addressName,true,convertToLatLonPoint(mFinalChoosePosition));
			} else {
				Toast.makeText(SendLocationActivity.this, "no result", Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(SendLocationActivity.this, "net error", Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(SendLocationActivity.this, "key error", Toast.LENGTH_SHORT).show();
		} else if (rCode == 1200) {
			Toast.makeText(SendLocationActivity.this, R.string.message_toast_gps_permission, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(SendLocationActivity.this, "other error code = " + rCode, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Only a user drag resets paging here; code-driven moves keep the current page.
		if (isHandDrag)
			currentPage=0;
	}

	/**
	 * 改变中心点位置
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		mFinalChoosePosition=cameraPosition.target;
		// Compares only the latitudes, by exact equality, to choose the button icon.
		if (lp!=null&&mFinalChoosePosition!=null&&mFinalChoosePosition.latitude==lp.getLatitude()){
			mIvCenter.setImageResource(R.drawable.chat_map_locate_nor);
		}else {
			mIvCenter.setImageResource(R.drawable.chat_map_locate_pre);
		}
		// The geocode and POI requests are both asynchronous and can reply in either order. If the
		// first POI reply comes before the address, mAddressEntityFirst is still null and the
		// first list has no head entry.
		if(isHandDrag||isFirstLoadList) {
			getAddress(cameraPosition.target);//获取addressEntity
			doSearchQuery();  //重新查询列表，同时新的结果中找到这个结果，否的话第一条还是这个结果
		}else{
			//不是用户拖动地图，如果还是从搜索界面回退，也需要改变（因为不改变，会回到原先定位的地方，而不是搜索完的地方）
			if (isBackFromSearchChoose){
				doSearchQuery();
			}
		}
		// This flag is reset only after the checks above have used it, so each camera move is
		// judged by the flag set before it. isFirstLoadList is cleared when the first list reply
		// arrives, which adds the head address.
		isHandDrag=true;
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		// Empty keyword and type, so any POI within 5000 m of the chosen point can match; 20 per
		// page.
		query = new PoiSearch.Query("", "", city);
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查询页码

		// This local lp shadows the field, so the search centres on the chosen point rather than
		// on the fix.
		LatLonPoint lp = convertToLatLonPoint(mFinalChoosePosition);
		if (lp != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.setBound(new PoiSearch.SearchBound(lp, 5000, true));// 设置搜索区域为以lp点为圆心，其周围5000米范围
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		Log.i("info","onPoiSearched  rcode = "+rCode);
		// Stops the pull spinner for every reply, failed ones included.
		mRvAddress.onRefreshComplete();
		if (rCode == 1000) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					poiItems = poiResult.getPois();// 取得当前页的poiitem数据
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					boolean isRepeat=false;//首页已加入自定义元素时，跳过第一个与其重合的搜索结果
					// Page 0 replaces the list; later pages append to it.
					if(currentPage==0) {
						mDatas.clear();
						// The head entry appears only on the first load, once its address has
						// come, or after returning from search, and only on page 0. Later pages
						// append below it.
						if ((isFirstLoadList&&mAddressEntityFirst!=null)||isBackFromSearchChoose) {
							isRepeat=true;
							mDatas.add(mAddressEntityFirst);
						}
						isFirstLoadList=false;
					}
					for (PoiItem item : poiItems) {
						// Only the first POI whose point equals the head entry's point is skipped.
						// With head H and items A, H', C where H' equals H, the list becomes H, A,
						// C.
						if (isRepeat&&item.getLatLonPoint().equals(mAddressEntityFirst.latLonPoint)) {
							isRepeat=false;
							continue;
						}
						AddressSearchTextEntity tempEntity=new AddressSearchTextEntity(item.getTitle(),item.getSnippet(),false,item.getLatLonPoint());
						mDatas.add(tempEntity);
					}
					// After a user drag the top row is marked chosen; a head entry from search was
					// already created chosen.
					if (currentPage==0&&isHandDrag&&!mDatas.isEmpty()){
						mDatas.get(0).isChoose=true;
					}
					currentPage++;
					mRvAddressAdapter.notifyDataSetChanged();
					// Fewer than 20 items means the last page, so pulling is turned off. A full
					// page turns pull-from-end back on if it was off. For example, 7 items
					// disables pulling and 20 keeps it on.
					if (poiItems.size()<20){
						mRvAddress.setMode(PullToRefreshBase.Mode.DISABLED);
					}else{
						if (mRvAddress.getMode()==PullToRefreshBase.Mode.DISABLED)
							mRvAddress.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					}
				}
			}
		}
	}

	/**
	 * Unlike doSearchQuery, this is centred on the fix in the field lp, and it restarts from page
	 * 0.
	 */
	protected void doSearchQueryWithKeyWord(String keyWord){
		currentPage=0;//重置为第一页
		query = new PoiSearch.Query(keyWord, "", city);
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		if (lp != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.setBound(new PoiSearch.SearchBound(lp, 5000, true));// 设置搜索区域为以lp点为圆心，其周围5000米范围
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int i) {
	}

	/**
	 * 响应地理编码
	 */
	public void getAddress(final LatLng latLonPoint) {
		// 400 is the search radius in metres around the point; the reply arrives in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(convertToLatLonPoint(latLonPoint), 400,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	public LatLng convertToLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

	/**
	 * Static and without a null check, so callers must pass a non-null point.
	 */
	public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
		return new LatLonPoint(latlon.latitude, latlon.longitude);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each activity lifecycle call forwarded to it.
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
		if (mapview!=null)
			mapview.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapview!=null)
			mapview.onDestroy();
	}

	/**
	 * 显示建议城市列表
	 * 
	 * @param cities
	 */
	private void showSuggestCity(List<SuggestionCity> cities) {
		// Builds one line per city with its name, city code and adcode, shown in a short toast.
		String infomation = "推荐城市\n";
		for (int i = 0; i < cities.size(); i++) {
			infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
					+ cities.get(i).getCityCode() + "城市编码:"
					+ cities.get(i).getAdCode() + "\n";
		}
		Toast.makeText(this, infomation, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==OPEN_SEARCH&&resultCode==RESULT_OK){//从搜索处回跳
			// The search page returns the picked point along with its name and detail text.
			final LatLonPoint latLonPoint= data.getParcelableExtra("latLonPoint");
			String addressDetail=data.getStringExtra("addressDetail");
			String addressName=data.getStringExtra("addressName");
			// The keyword query starts before the camera moves; its reply uses the head entry set
			// next.
			doSearchQueryWithKeyWord(addressName);
			mAddressEntityFirst=new AddressSearchTextEntity(addressName,addressDetail,true,latLonPoint);
			isBackFromSearchChoose=true;
			// The coming camera move then keeps paging, and isBackFromSearchChoose makes
			// onCameraChangeFinish reload the list around the new point.
			isHandDrag=false;
			// The camera is moved after a 100 ms delay; if no fix has set up mAMap yet, it does
			// not move.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mAMap != null)
						mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLonPoint.getLatitude(),
								latLonPoint.getLongitude()), 20));
				}
			},100);
			mIvCenter.setImageResource(R.drawable.chat_map_locate_nor);
		}
	}
}
