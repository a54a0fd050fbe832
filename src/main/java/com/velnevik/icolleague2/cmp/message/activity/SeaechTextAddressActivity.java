/*
 * Runs a keyword search for points of interest inside a circle around a point passed in the
 * launching intent, and returns the chosen place to the caller. Each text change resets paging and
 * calls doSearchQueryWithKeyWord, and each pull-up asks for the next page. Results come back
 * asynchronously in onPoiSearched, which fills mDatas for LocationAdapter and moves currentPage
 * forward. onPoiSearched drops a result whose query differs from the one in the query field.
 * Tapping a row finishes the activity with the place's name, snippet and coordinates.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.CheckPermissionsActivity;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.cmp.message.adapter.LocationAdapter;
import com.velnevik.icolleague2.cmp.message.util.AddressSearchTextEntity;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地址界面
 */

public class SeaechTextAddressActivity extends CheckPermissionsActivity implements PoiSearch.OnPoiSearchListener {

    private PullToRefreshListView mRvSearchText;
    private LocationAdapter mRvAddressSearchTextAdapter;
    private EditText mEtContent;
    //搜索关键字
    private String mSearchText;
    private PoiSearch poiSearch;
    private List<PoiItem> poiItems;
    /**
     * Next page to request; set to 0 for a new keyword and incremented by onPoiSearched after each
     * accepted page.
     */
    private int currentPage = 0;
    private PoiResult poiResult;
    /**
     * Most recent query sent; onPoiSearched compares results against it to drop replies to earlier
     * keywords.
     */
    private PoiSearch.Query query;
    private ArrayList<AddressSearchTextEntity> mDatas = new ArrayList<>();
    //    搜索范围
    private int mNearbyDistance;
    private LatLonPoint lp;
    private String city = "";

    @Override
    protected void setNavBarStyle(Activity activity) {
        ICViewUtil.setStatusBarTranslucentFullScreen(activity, findViewById(R.id.status_layout), false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_text_address);
        initView();
    }

    private void initView() {
        showBackButton();
        mEtContent = (EditText) findViewById(R.id.search_et);
        mRvSearchText = (PullToRefreshListView) findViewById(R.id.mRvAddress);
        mRvSearchText.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        View emptyListView = LayoutInflater.from(this).inflate(R.layout.base_data_empty_list, null);
        TextView mTextView = (TextView) emptyListView.findViewById(R.id.emm_data_empty_list_tv);
        mTextView.setCompoundDrawables(null, null, null, null);
        mRvSearchText.setEmptyView(emptyListView);
        // The caller must supply a "point" extra; it is dereferenced unchecked below. The radius
        // defaults to 5000 when no "distance" extra is given.
        LatLng point = (LatLng) getIntent().getParcelableExtra("point");
        mNearbyDistance = getIntent().getIntExtra("distance", 5000);
        lp = new LatLonPoint(point.latitude, point.longitude);
        mRvAddressSearchTextAdapter = new LocationAdapter(this, mDatas);
        mRvSearchText.setAdapter(mRvAddressSearchTextAdapter);
        //搜索列表item点击事件
        mRvSearchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // List positions run one ahead of mDatas indexes, so the first result, reported at
                // position 1, is read from mDatas.get(0).
                AddressSearchTextEntity addressSearchTextEntity = mDatas.get(position - 1);
                intent.putExtra("addressName", addressSearchTextEntity.mainAddress);
                intent.putExtra("addressDetail", addressSearchTextEntity.snippet);
                intent.putExtra("latLonPoint", addressSearchTextEntity.latLonPoint);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // 上拉加载更多
        mRvSearchText.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No page number is passed here: currentPage was already advanced by the last
                // accepted result, so after a first page of 20 this requests page 1.
                doSearchQueryWithKeyWord(mSearchText);
            }
        });

        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSearchText = mEtContent.getText().toString().trim();
                if (TextUtils.isEmpty(mSearchText)) {
                    // An emptied box returns early, so the previous results stay on screen.
                    return;
                }

                // Resetting to page 0 makes onPoiSearched replace mDatas instead of appending to
                // it.
                currentPage = 0;
                doSearchQueryWithKeyWord(mSearchText);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    protected void doSearchQueryWithKeyWord(String keyWord) {
        // The category and city are empty, so the circular bound set below is what limits the
        // search area.
        query = new PoiSearch.Query(keyWord, "", city);
        query.setPageSize(20);
        query.setPageNum(currentPage);


        if (lp != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // Restricts matches to mNearbyDistance around lp; the true flag asks for results
            // sorted by distance.
            poiSearch.setBound(new PoiSearch.SearchBound(lp, mNearbyDistance, true));
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // The pull-to-refresh indicator is ended for every callback, whatever the result code.
        mRvSearchText.onRefreshComplete();
        // Only code 1000 is processed; any other code leaves the list unchanged and shows no
        // message.
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {
                // A reply to an older keyword, or to an older page, no longer equals the stored
                // query and is discarded.
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    poiItems = poiResult.getPois();
                    poiResult.getSearchSuggestionCitys();
                    if (currentPage == 0) {
                        mDatas.clear();
                    }

                    for (int i = 0; i < poiItems.size(); i++) {
                        PoiItem item = poiItems.get(i);
                        AddressSearchTextEntity addressSearchTextEntity;
                        // Only the first item of page 0 gets true as its third argument; later
                        // items and items on appended pages get false.
                        if (currentPage == 0 && i == 0)
                            addressSearchTextEntity = new AddressSearchTextEntity(item.getTitle(), item.getSnippet(), true, item.getLatLonPoint());
                        else
                            addressSearchTextEntity = new AddressSearchTextEntity(item.getTitle(), item.getSnippet(), false, item.getLatLonPoint());
                        mDatas.add(addressSearchTextEntity);
                    }
                    currentPage++;

                    mRvAddressSearchTextAdapter.notifyDataSetChanged();
                    // A page shorter than the page size of 20 is taken as the last one, so pulling
                    // is switched off. A full page of 20 re-enables pulling from the end if an
                    // earlier short page had disabled it.
                    if (poiItems.size() < 20) {
                        mRvSearchText.setMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        if (mRvSearchText.getMode() == PullToRefreshBase.Mode.DISABLED) {
                            mRvSearchText.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }
                    }
                }
            } else {
                Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only searchPOIAsyn is issued, so single-item lookups never arrive here.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
