/*
 * Shows the main contacts screen by hosting a ContactFragment, passing it a title and a back flag.
 * The title comes from the "title" extra, else from the InitConfig menu entry with id
 * "contact_icolleague2", else a string resource. The fragment is added only on first creation.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactFragment;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;

public class ICContactsActivity extends BaseActivity {

    private static final String TAG = "ICContactsActivity";

    private FragmentManager fm;
    private ContactFragment mCurFragment;
    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initView();
        // On recreation the fragment manager restores the tagged fragment, so mCurFragment and fm
        // stay unset in that case.
        if (savedInstanceState == null) {
            mCurFragment = new ContactFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", mTitle);
            bundle.putBoolean("back", true);
            mCurFragment.setArguments(bundle);
            fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.container, mCurFragment, TAG).commit();
        }
    }

    private void initView() {
        mTitle = getIntent().getStringExtra("title");
        // The menu list is consulted only when no title was passed and it exists; the first
        // matching entry wins.
        if(TextUtils.isEmpty(mTitle) && InitConfig.getInstance().modelValue != null){
            for(MenuItemNav menu:InitConfig.getInstance().modelValue){
                if(TextUtils.equals(menu.id, "contact_icolleague2")){
                    mTitle = menu.title;
                    break;
                }
            }
        }
        // Also covers a matching menu entry whose title is empty.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.contacts_title_main);
        }
    }
}
