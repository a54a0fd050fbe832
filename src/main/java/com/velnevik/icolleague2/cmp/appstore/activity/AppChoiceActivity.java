/*
 * Shows the user's followed apps and returns the one tapped to the calling activity. The list is
 * read from the local app store database first. When that yields nothing, an attention-list
 * request fetches it from the network, and the callback refills the same list the adapter holds
 * before notifying it. Tapping a row sets RESULT_OK with the chosen entry and finishes, so callers
 * must start this activity for a result.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.AppChoiceAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 选择应用
 * 
 *
 */

public class AppChoiceActivity extends BaseActivity {

    private ListView mListView;
    private AppChoiceAdapter mAdapter;
    private TextView mTitleTv;

    /**
     * Backing list shared with mAdapter; the network callback changes it in place, so it must not
     * be reassigned after the adapter is built.
     */
    private List<AppInfoVo> mAppInfos = new ArrayList<AppInfoVo>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_choice);
        iniView();
        showBackButton();
    }

    /**
     * Binds the title and list, loads the followed apps, and wires the row click that hands the
     * selection back.
     */
    private void iniView() {
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mTitleTv.setText(R.string.appstore_title_app_choice);
        
        mListView = (ListView) findViewById(R.id.list);
        
    	//从数据库中查询关注的应用，没有则从网络获取
    	mAppInfos = ICAppStoreDbUtil.getInstance().queryAllAttentionApps();
        // A null or empty database result falls back to the network. A fresh list is created here
        // because the adapter below needs a non-null instance that the callback later fills.
        if(null == mAppInfos || mAppInfos.size() == 0) {
        	mAppInfos = new ArrayList<AppInfoVo>();
        	getAttentionData();
        }
        mAdapter = new AppChoiceAdapter(this,mAppInfos);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                // The entry is passed whole as a Serializable under "appinfo", with its name and
                // code under separate keys; callers must read these exact key strings.
                intent.putExtra("appinfo", (Serializable)mAppInfos.get(position));
                intent.putExtra("appneme", mAppInfos.get(position).getAppName());
                intent.putExtra("appcode", mAppInfos.get(position).getAppCode());
                // RESULT_OK followed by finish delivers the intent to the caller's result handler.
                setResult(Activity.RESULT_OK, intent);
                finish();

            }
        });
    }

	/**
	 * Requests the followed-app list; the response is handled through runOnUiThread so the list
	 * and adapter are only touched on the UI thread.
	 */
	private void getAttentionData() {
		AttentionAppListRequest request = new AttentionAppListRequest();
        NetWork.getInstance().sendRequest(request, new NetWorkCallback(){

            @Override
            public void success(final String responseString, Response response,
                    Object... obj) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // An empty response skips parsing but still cancels the progress dialog
                        // below.
                        if(!TextUtils.isEmpty(responseString)) {
                            try {
                                Gson gson = new Gson();
                                AllAppListBean resultBean = gson.fromJson(responseString, AllAppListBean.class);
                                // Clearing first leaves only this response's apps in the list,
                                // with no duplicates from an earlier fill.
                                mAppInfos.clear();
                                // Categories are flattened: every one-level app of every category
                                // becomes one row, in response order.
                                for(AllAppListBean.CategoryListEntity listEntity: resultBean.categoryList) {
                                    for(AllAppListBean.CategoryListEntity.OneLevelAppListEntity oneLevelApp : listEntity.oneLevelAppList) {
                                        // The cached hidden-app value is searched for the app code
                                        // followed by ';'. Only apps not found there are kept; for
                                        // example, with "a.x;b.y;" the code "b.y" is skipped.
                                        if(CacheUtil.getInstance().getAppData("ic-appstore-hidden-app").lastIndexOf(oneLevelApp.appCode + ";") == -1){
                                                
                                                AppInfoVo appInfoVo = new AppInfoVo();
                                                appInfoVo.setAppName(oneLevelApp.appName);
                                                appInfoVo.setAppCode(oneLevelApp.appCode);
                                                appInfoVo.setVersionName(oneLevelApp.version);
                                                appInfoVo.setIconUrl(oneLevelApp.appIco);
                                                    mAppInfos.add(appInfoVo);
                                                }
                                        
                                    }
                                }
                                
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } 
                        DialogUtil.getInstance().cancelProgressDialog();
                    }
                });
            }

            @Override
            public void fail(int arg0, String arg1, Object... arg2) {
            }
            
        });
        
    
    }


}
