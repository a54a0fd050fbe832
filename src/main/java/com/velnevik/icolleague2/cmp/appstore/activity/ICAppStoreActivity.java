/*
 * Hosts an AppStoreFragment that fills R.id.container and passes it a resolved title plus a back
 * flag set to true. The title comes from the intent's "title" extra, which the two-argument launch
 * sets. If that is empty, it comes from the title of the InitConfig menu entry with id
 * "appstore_icolleague2". If it is still empty, it falls back to the all-apps string resource.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragment;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;

import java.util.List;

public class ICAppStoreActivity extends BaseActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, ICAppStoreActivity.class);
        context.startActivity(intent);
    }

    public static void launch(Context context, String title) {
        Intent intent = new Intent(context, ICAppStoreActivity.class);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    private FragmentManager fm;

    private String mTitle;

    private static final String TAG = "ICAppStoreActivity";
    private AppStoreFragment mCurFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appstore);
        // initView must run first because it sets mTitle, which the fragment arguments below
        // carry.
        initView();
        mCurFragment = new AppStoreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", mTitle);
        bundle.putBoolean("back",true);
        mCurFragment.setArguments(bundle);
        fm = getSupportFragmentManager();
        // Uses replace, not add, so the container holds only this fragment, which can be found by
        // TAG.
        fm.beginTransaction().replace(R.id.container,mCurFragment,TAG).commit();
    }

    private void initView() {

        mTitle = getIntent().getStringExtra("title");
        if(TextUtils.isEmpty(mTitle)){
        	List<MenuItemNav> modelList = InitConfig.getInstance().modelValue;
			// A null model list is skipped, and the first matching entry wins.
			if(modelList != null){
			    for(MenuItemNav menu : modelList){
		            if(TextUtils.equals(menu.id, "appstore_icolleague2")){
		        		mTitle = menu.title;
		        		break;
		            }
				}
			}
        }
        // This also catches a matching entry whose title is empty.
        if(TextUtils.isEmpty(mTitle)){
        	mTitle = getString(R.string.appstore_title_all_app);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
