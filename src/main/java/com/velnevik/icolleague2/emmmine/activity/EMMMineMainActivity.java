/*
 * Hosts one MineEMMFragment in the container layout and passes it a title and a back flag set to
 * true. The title is the launching intent's "title" extra, or a default string resource when that
 * extra is null or empty. initView must run before the fragment arguments are built because it
 * fills mTitle.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.fragment.MineEMMFragment;

public class EMMMineMainActivity extends BaseActivity {

    private static final String TAG = "WCMsgListActivity";
    private FragmentManager fm;
    private MineEMMFragment mCurFragment;
    private String mTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_main);
        initView();
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the one it already holds. fm and mCurFragment are assigned only in this
        // branch, so they stay null after a restore.
        if (savedInstanceState == null) {
            mCurFragment = new MineEMMFragment();
            Bundle args = new Bundle();
            args.putString("title", mTitle);
            args.putBoolean("back", true);
            mCurFragment.setArguments(args);
            fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.container, mCurFragment, TAG);
            ft.commit();
        }
    }


    private void initView() {
        mTitle = getIntent().getStringExtra("title");
        if(TextUtils.isEmpty(mTitle)){
            mTitle = getString(R.string.mine_title_main);
        }
    }

}
