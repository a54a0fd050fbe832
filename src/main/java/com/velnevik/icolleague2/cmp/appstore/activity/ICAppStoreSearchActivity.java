/*
 * Loads the full app list once and lets the user filter it from a search field. onCreate sets the
 * layout and wires the views, then sends an AppListRequest with its own callback instead of a
 * registered observer. On success the JSON is parsed into an AllAppListBean and wrapped in a new
 * AllAppAdapter that is set on the list. Each editor action from the search field passes the
 * current text to that adapter's searchApp. The progress dialog shown before the request is
 * cancelled on both success and failure.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.AllAppAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AppListRequest;
import com.lanretia.https.callback.NetWorkCallback;

import okhttp3.Response;

public class ICAppStoreSearchActivity extends BaseActivity {

    private EditText searchEt;
    private ListView mListView;
    private AllAppAdapter allAppAdapter;

    @Override
    protected void setNavBarStyle(Activity activity) {
        ICViewUtil.setStatusBarTranslucentFullScreen(activity, findViewById(R.id.status_layout), false);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ICAppStoreSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_search);
        showBackButton();
        // findView comes before sendRequest so that mListView is assigned before the response
        // handler sets the adapter on it.
        findView();
        sendRequest();
    }

    private void sendRequest() {
        DialogUtil.getInstance().showProgressDialog(ICAppStoreSearchActivity.this);
        AppListRequest appListRequest = new AppListRequest();
        AppStoreNetWork.getInstance().sendRequest(appListRequest, new NetWorkCallback() {
            @Override
            public void success(final String responseString, final Response response, final Object... reqParams) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With an empty body no adapter is created, so later searches are ignored.
                        if (!TextUtils.isEmpty(responseString)) {
                            try {
                                final Gson gson = new Gson();
                                AllAppListBean allAppListBean = gson.fromJson(responseString, AllAppListBean.class);
                                // If parsing throws before this line, allAppAdapter stays null and
                                // the list stays empty.
                                allAppAdapter = new AllAppAdapter(ICAppStoreSearchActivity.this, allAppListBean);
                                mListView.setAdapter(allAppAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs after the parse attempt whatever its outcome, so a response always
                        // closes the dialog.
                        DialogUtil.getInstance().cancelProgressDialog();
                    }
                });
            }

            @Override
            public void fail(int failCode, String failMsg, Object... reqParams) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                    }
                });
            }
        });
    }

    private void findView() {
        mListView = (ListView) findViewById(R.id.all_app_listview);
        searchEt = (EditText) findViewById(R.id.search_et);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action triggers the search, whatever its actionId, and uses the
                // field's full current text.
                String text = searchEt.getText().toString();
                // The adapter only exists once the app list has loaded
                if (allAppAdapter != null) {
                    allAppAdapter.searchApp(text);
                }
                // Returning false reports the action as not consumed, so the editor's default
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The adapter is released only if it was created, and this happens before the base class
        // tears down.
        if(null != allAppAdapter){
            allAppAdapter.onDestroy();
        }
        super.onDestroy();
    }
}
