/*
 * Hosts one contact-list fragment, picked from the "fragmentId" extra, under a header bar that can
 * be swapped for a search bar. The activity passes the "Mode" and "IS_CHOOSE" extras to the
 * fragment as arguments and gives it a callback. When the fragment reports a contact, dealResult
 * either returns the contact to the caller or opens a chat with it. Each change in the search box,
 * and each editor action, sends the current text to the fragment's searchByKeyword. While the
 * search bar is visible, finish() only closes the search bar and leaves the activity open.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.message.fragment.BusinessNumFragment;
import com.velnevik.icolleague2.cmp.message.fragment.DiscussionChatFragment;
import com.velnevik.icolleague2.cmp.message.fragment.NormalAndDeptGroupChatFragment;
import com.velnevik.icolleague2.cmp.message.fragment.NormalGroupChatFragment;
import com.velnevik.icolleague2.cmp.message.fragment.TeamsFragment;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

public class GroupListActivity extends ChatBaseActivity {

    private TextView mBackTv;
    private RelativeLayout mHearderLayout;

    private TextView mSerchBackTv;
    private RelativeLayout mSearchLayout;
    private ImageView mClearIv;
    private TextView mCancelTv;
    private EditText searchEt;

    private TextView mRightTv;
    private String title;
    private int mode;
    private boolean isChoose;
    private String fragmentId;

    private BaseFragment mBaseFragment;

    /**
     * Acts only when the fragment passes a ContactVo, and ignores any other param type. The action
     * string is forwarded unchanged as the result or chat type.
     */
    private FragmentCallback fragmentCallback = new FragmentCallback() {
        @Override
        public void onFragmentOperate(String action, Object param) {
            if (param instanceof ContactVo) {
                ContactVo contact = (ContactVo)param;
                dealResult(action,contact);
            }
        }
    };

    /**
     * In choose mode the contact goes back in the result intent, under "type" and "choseNum".
     * Otherwise ChatActivity is started with the contact id and two empty strings, and this
     * activity stays open. Any exception, such as one from a null vo, is printed and otherwise
     * ignored.
     */
    private void dealResult(String type, ContactVo vo) {
        try {
            String contactId = vo.getContactId();
            if(isChoose) {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("choseNum", vo);

                // setResult must run before finish so the caller's onActivityResult receives the
                // contact. The finish below bypasses the override, so the activity closes even
                // while the search bar is showing.
                setResult(RESULT_OK, intent);
                /** finish这个地方的执行会将数据返回到上层Activity,再hi重写Activity的onActivityResult方法*/
                super.finish();
                return;
            }else{
                ChatActivity.launch(this, type,contactId,"", "");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group);
        findViews();
        initData();
    }

    /**
     * Both the header layout and the search layout contain a view with the id header_bar_tv_back,
     * so each back button is looked up inside its own layout. A lookup on the activity would
     * return only one of them.
     */
    private void findViews(){
        mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
        mRightTv.setBackgroundResource(R.drawable.base_search_selector);
        mHearderLayout = (RelativeLayout) findViewById(R.id.header_layout);
        mSearchLayout = (RelativeLayout) findViewById(R.id.search_layout);

        mBackTv = (TextView) mHearderLayout.findViewById(R.id.header_bar_tv_back);
        mSerchBackTv = (TextView) mSearchLayout.findViewById(R.id.header_bar_tv_back);
        mCancelTv = (TextView) mSearchLayout.findViewById(R.id.cancel_tv);
        mClearIv = (ImageView) mSearchLayout.findViewById(R.id.search_clear_iv);
        searchEt = (EditText) findViewById(R.id.search_et);

    }

    /**
     * The default title is used for both a null and an empty "title" extra. A missing "Mode" gives
     * 0, and a missing "IS_CHOOSE" gives false.
     */
    private void initData(){
        title = getIntent().getStringExtra("title");
        mode = getIntent().getIntExtra("Mode", 0);
        isChoose = getIntent().getBooleanExtra("IS_CHOOSE",false);
        fragmentId = getIntent().getStringExtra("fragmentId");
        if (TextUtils.isEmpty(title)){
            title = "群组";
        }
        setTitle(title);

        mBackTv.setVisibility(View.VISIBLE);
        mSerchBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSerchBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the TextWatcher below, so the fragment also receives
                // searchByKeyword("") and the clear icon hides.
                searchEt.setText("");
                mHearderLayout.setVisibility(View.VISIBLE);
                mSearchLayout.setVisibility(View.GONE);
                SoftInputUtil.showSoftInputMode(GroupListActivity.this,searchEt);
            }
        });
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchLayout.setVisibility(View.VISIBLE);
                mHearderLayout.setVisibility(View.GONE);
                // The focus and keyboard request runs 100 ms after the search layout is made
                // visible, so the EditText is already shown when it asks for focus.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        searchEt.setFocusable(true);
                        searchEt.setFocusableInTouchMode(true);
                        searchEt.requestFocus();
                        searchEt.findFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchEt, 0);
                    }

                }, 100);
            }
        });

        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setBackgroundResource(R.drawable.base_search_selector);
        mClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text goes through onTextChanged, which hides this icon and resets
                // the fragment's search to an empty keyword.
                searchEt.setText("");
            }
        });
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEt.setText("");
                mHearderLayout.setVisibility(View.VISIBLE);
                mSearchLayout.setVisibility(View.GONE);
                SoftInputUtil.hideSoftInputMode(GroupListActivity.this,searchEt);
            }
        });
        mCancelTv.setVisibility(View.VISIBLE);

        // The search runs again with the current text, whatever the action id is. Returning false
        // lets the default editor action handling continue as well.
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String charSequence = searchEt.getText().toString();

                if (mBaseFragment != null){
                    mBaseFragment.searchByKeyword(charSequence);
                }
                return false;
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The text is read from searchEt rather than from the callback argument. Each
                // keystroke toggles the clear icon and starts a new fragment search, including one
                // for an empty string.
                String charSequenc = searchEt.getText().toString();
                if(TextUtils.isEmpty(charSequenc)){
                    mClearIv.setVisibility(View.GONE);
                }else {
                    mClearIv.setVisibility(View.VISIBLE);
                }
                if (mBaseFragment != null){
                    mBaseFragment.searchByKeyword(charSequenc);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // A null or empty fragmentId shows TeamsFragment. Otherwise the id is first mapped to a
        // number and then to a fragment. For example, "officeAccount" becomes 4 and then
        // BusinessNumFragment, which is the same fragment as "businessNo". An unknown id keeps -1
        // and falls through to TeamsFragment.
        if (TextUtils.isEmpty(fragmentId)){
            mBaseFragment= new TeamsFragment();
        } else {
            int type = -1;

            switch (fragmentId){
                case "group":
                    type=1;
                    break;
                case "allgroup":
                    type=2;
                    break;
                case "businessNo":
                    type=3;
                    break;
                case "officeAccount":
                    type=4;
                    break;
                case "team":
                    type=5;
                    break;
                case "discuss":
                    type=0;
                    break;
                default:
                    break;
            }
            switch (type){
                case 1:
                    mBaseFragment = new NormalGroupChatFragment();
                    break;
                case 2:
                    mBaseFragment = new NormalAndDeptGroupChatFragment();
                    break;
                case 3:
                case 4:
                    mBaseFragment = new BusinessNumFragment();
                    break;
                case 5:
                    mBaseFragment = new TeamsFragment();
                    break;
                case 0:
                    mBaseFragment = new DiscussionChatFragment();
                    break;
                default:
                    mBaseFragment = new TeamsFragment();
                    break;

            }

        }
        // The arguments and the callback are set before the transaction is committed, so the
        // fragment already has them when it is created.
        Bundle bundle = new Bundle();
        bundle.putInt("Mode", mode);
        bundle.putBoolean("IS_CHOOSE", isChoose);
        mBaseFragment.setArguments(bundle);
        mBaseFragment.setFragmentCallback(fragmentCallback);

        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && mBaseFragment != null){
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.container,mBaseFragment);
            transaction.commit();
        }
        // commit() only schedules the transaction, so this flag is set before the fragment is
        // actually attached.
        mBaseFragment.setIsCurrentFragment(true);
    }

    /**
     * This also covers the header back button, which calls finish(). The first call with the
     * search bar open clears the text, which sends an empty search to the fragment, and brings the
     * header back. A second call closes the activity.
     */
    @Override
    public void finish(){
        if (mSearchLayout.getVisibility() == View.VISIBLE){
            searchEt.setText("");
            mHearderLayout.setVisibility(View.VISIBLE);
            mSearchLayout.setVisibility(View.GONE);
        }else{
            super.finish();
        }
    }
}
