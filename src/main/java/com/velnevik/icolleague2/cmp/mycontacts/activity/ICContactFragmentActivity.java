/*
 * Hosts one contacts fragment picked from the launching intent and, when used as a chooser,
 * gathers picked contacts into a horizontal strip before handing them back. initData reads the
 * intent extras, sets up the title and search button, seeds the selection from the "list" extra,
 * then attaches the fragment with a callback. Picks from the fragment and from the search screen
 * both end in dealResult. In chooser mode with mode 35 they accumulate through addPerson, with any
 * other mode the single pick is returned at once, and outside chooser mode a pick opens the detail
 * screen.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.adapter.BaseChoseeMemberAdapter;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.BaseContactFragment;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.CommContactFragment;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.CompanyFragment;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.DeptlistFragment;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashSet;

public class ICContactFragmentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Decides which fragment is shown; the value "frequent" also makes onResume mark that fragment
     * as current.
     */
    private String fragmentId;
    private String title;
    private String targetId;

    private BaseContactFragment myContactsFragment;


    private TextView headerBarTvTitle;

    private TextView mRightTv, mBackTv;

    /**
     * Read from the "Mode" extra with default 0; it picks the title, the search button tag and, in
     * dealResult, whether picks accumulate (35) or return immediately.
     */
    private int mode;

    /**
     * Ordered list backing memberAdapter and the strip; it is what gets returned as "NAME_LIST".
     */
    private ArrayList<ContactVo> selectedList;
    /**
     * Contact ids used to refuse duplicates; with "unshow" it can also hold ids that never enter
     * selectedList.
     */
    private HashSet<String> selected;
    private HorizontalListView hlvSelected;

    /** 已经选择的成员 */
    private LinearLayout mChoiceLayout;
    private RelativeLayout mSureLayout;
    private TextView mNumTv;
    private TextView mSureTv;

    /**
     * Kept so repeated duplicate picks reuse one toast by changing its text instead of creating a
     * new one each time.
     */
    private Toast toast = null;

    /** 是否为选择器 */
    private boolean isChoose;
    /** 是否单选 */
    private boolean isSingleChoice;
    private BaseChoseeMemberAdapter memberAdapter;
    private boolean choiceSelf;

    /**
     * Handed to the fragment so every pick or action it reports goes through dealResult.
     */
    private FragmentCallback fragmentCallback = new FragmentCallback() {

        @Override
        public void onFragmentOperate(String action, Object obj) {
            dealResult(action, obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_member);
        // findViews must run before initData, since initData writes to the views it looks up.
        findViews();
        initData();
        showBackButton();
    }

    private void findViews() {
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarTvTitle.setVisibility(View.VISIBLE);
        mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mChoiceLayout = (LinearLayout) findViewById(R.id.choiceLayout);
        hlvSelected = (HorizontalListView) findViewById(R.id.hlv_selected);
        hlvSelected.setOnItemClickListener(this);
        mSureLayout = (RelativeLayout) findViewById(R.id.sure_layout);
        mNumTv = (TextView) findViewById(R.id.num_tv);
        mSureTv = (TextView) findViewById(R.id.sure_tv);
        mSureTv.setOnClickListener(this);
    }


    private void initData(){
        fragmentId = getIntent().getStringExtra("fragmentId");
        title = getIntent().getStringExtra("title");
        targetId = getIntent().getStringExtra("id");
        mode = getIntent().getIntExtra("Mode",0);
        isChoose = getIntent().getBooleanExtra("IS_CHOOSE",false);
        isSingleChoice = getIntent().getBooleanExtra("isSingleChoice", false);
        choiceSelf = getIntent().getBooleanExtra("choiceSelf", false);
        // Modes 35, 37 and 38 get the choice title and every other mode the forward title; outside
        // chooser mode the "title" extra is used only when non-empty, otherwise the layout's own
        // text stays.
        if (isChoose) {
            switch (mode) {
                case 35:
                case 37:
                case 38:
                    headerBarTvTitle.setText(R.string.contacts_title_choice);
                    break;
                default:
                    headerBarTvTitle.setText(R.string.contacts_title_forword);
                    break;
            }
        }else{
            if(!TextUtils.isEmpty(title))
                headerBarTvTitle.setText(title);
        }

        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setBackgroundResource(R.drawable.base_search_selector);
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The tag differs by mode (35, 37/38, other) but the click handler below ignores it and
        // only checks isChoose.
        if (isChoose) {
            switch (mode) {
                case 35:
                    mRightTv.setTag("clickaction_contactsChoiceSearchAction");
                    break;
                case 37:
                case 38:
                    mRightTv.setTag("clickaction_contactsTransferSearchAction");
                    break;
                default:
                    mRightTv.setTag("clickaction_contactsSearchAction");
                    break;
            }
        } else {
            mRightTv.setTag("clickaction_contactsSearchAction");
        }
        mRightTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ICContactFragmentActivity.this, SearchContactsActivity.class);
                // In chooser mode search is started with Mode 35 and request code 12, and its pick
                // comes back through onActivityResult; otherwise it is a plain launch.
                if (isChoose) {
                    intent.putExtra("Mode", 35);
                    startActivityForResult(intent, 12);
                } else {
                    intent.putExtra("searchContacts", true);
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.activity_face_in_anim, 0);
            }
        });

        // With "unshow" true the preselected contacts are only marked as taken: their ids block
        // re-adding, but they are not shown, counted or returned.
        boolean unshow = getIntent().getBooleanExtra("unshow", false);
        ArrayList<ContactVo> nameList = (ArrayList<ContactVo>) getIntent().getSerializableExtra("list");
        selected = new HashSet<String>();
        selectedList = new ArrayList<ContactVo>();
        memberAdapter = new BaseChoseeMemberAdapter(this);
        memberAdapter.setData(selectedList);
        hlvSelected.setAdapter(memberAdapter);
        // Seeding goes through addPerson, so the same rules apply; for example with isSingleChoice
        // a second preselected contact is rejected with a toast.
        if (nameList != null) {
            for (int i = 0; i < nameList.size(); i++) {
                if(!unshow){
                    addPerson(nameList.get(i));
                }else{
                    selected.add(nameList.get(i).getContactId());
                }
            }
        }

        // An empty or unrecognised fragmentId falls back to DeptlistFragment.
        if(TextUtils.isEmpty(fragmentId)){
            myContactsFragment = new DeptlistFragment();
        }else {
            switch (fragmentId) {
                case "frequent":
                    myContactsFragment = new CommContactFragment();
                    break;
                case "deptment":
                    myContactsFragment = new DeptlistFragment();
                    break;
                case "company":
                    myContactsFragment = new CompanyFragment();
                    break;
                default:
                    myContactsFragment = new DeptlistFragment();
                    break;
            }
        }
        // The fragment receives Mode and IS_CHOOSE always, and "id" only when the intent supplied
        // one.
        Bundle bundle = new Bundle();
        bundle.putInt("Mode", mode);
        bundle.putBoolean("IS_CHOOSE",isChoose);
        if(!TextUtils.isEmpty(targetId))
            bundle.putString("id",targetId);
        myContactsFragment.setArguments(bundle);
        myContactsFragment.setFragmentCallback(fragmentCallback);

        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && myContactsFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_frame_content, myContactsFragment);
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(myContactsFragment!=null && TextUtils.equals(fragmentId,"frequent")){
            myContactsFragment.setIsCurrentFragment(true);
        }
    }

    /**
     * Returns true only when the contact is newly added. The current user is refused unless
     * choiceSelf is set, single choice refuses once one contact is present, and a repeated id only
     * shows the already-added toast. Example: isSingleChoice with one selected, adding any other
     * contact returns false at the second check, before the duplicate check.
     */
    public boolean addPerson(ContactVo item) {
        if (!choiceSelf && TextUtils.equals(item.getContactId(), CacheUtil.getInstance().getUserId())) {
            Toast.makeText(this, R.string.contacts_toast_choice_current_fail, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (isSingleChoice && selectedList != null && selectedList.size() >= 1) {
            Toast.makeText(this, R.string.contacts_toast_choice_only_one, Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean isAdd = selected.add(item.getContactId());
        if (isAdd) {
            selectedList.add(item);
            memberAdapter.notifyDataSetChanged();
            mNumTv.setText(getString(R.string.contacts_label_choice_amount, selectedList.size()));
            mSureLayout.setVisibility(View.VISIBLE);
            // Scrolls the strip to the newest entry.
            hlvSelected.setSelection(selectedList.size() - 1);

        } else {
            if (toast != null) {
                toast.setText(R.string.base_toast_has_add);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            } else {
                toast = Toast.makeText(this, R.string.base_toast_has_add, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        // The strip is hidden whenever nothing is selected, including after a rejected first pick.
        if(selectedList.size() > 0){
            mChoiceLayout.setVisibility(View.VISIBLE);
        }else{
            mChoiceLayout.setVisibility(View.GONE);
        }
        return isAdd;
    }

    /**
     * The id is removed from the set, while the list removal relies on ContactVo equality;
     * onItemClick passes the list's own element, so that element is matched.
     */
    private void removePerson(ContactVo item){
        boolean isRemove = selected.remove(item.getContactId());
        if (isRemove) {
            selectedList.remove(item);
            memberAdapter.notifyDataSetChanged();
            if (selectedList.size() > 1)
                hlvSelected.setSelection(selectedList.size() - 1);
            mNumTv.setText(getString(R.string.contacts_label_choice_amount, selectedList.size()));
        }
        if(selectedList.size() > 0){
            mChoiceLayout.setVisibility(View.VISIBLE);
        }else{
            mChoiceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm returns the selection with RESULT_OK through super.finish, skipping this class's
        // finish override, so no "back" extra is added; with nothing selected it only shows a
        // toast and stays open.
        if(v == mSureTv){
            if (selectedList != null && selectedList.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("NAME_LIST", selectedList);
                setResult(RESULT_OK, intent);
                super.finish();
                overridePendingTransition(0, 0);
            }else{
                Toast.makeText(this, R.string.contacts_toast_choice_person, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void finish() {
        if(isChoose){
            Intent intent = new Intent();
            intent.putExtra("back", true);
            if (selectedList != null && selectedList.size() > 0) {
                intent.putExtra("NAME_LIST", selectedList);
                setResult(RESULT_OK, intent);
            }
            super.finish();
        }else{
            super.finish();
        }
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Drops references to views, adapter and selection once the activity is destroyed.
        super.onDestroy();
        headerBarTvTitle = null;
        myContactsFragment = null;
        hlvSelected = null;
        memberAdapter = null;
        selectedList = null;
        selected = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions in the strip index selectedList directly, because it backs memberAdapter, so
        // the tapped entry is removed.
        removePerson(selectedList.get(position));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request 12, the search launched from the right header button, is handled; its pick
        // arrives under "choseNum" and is passed on with a null action.
        if (requestCode == 12) {
            if (intent != null) {
                ContactVo con = (ContactVo) intent.getSerializableExtra("choseNum");
                if (con != null) {
                    dealResult(null, con);
                }
            }
        }
    }

    /**
     * Central handler for picks from the fragment and from search; anything that is not a
     * ContactVo is ignored in both branches.
     */
    private void dealResult(String action, Object obj){
        if(isChoose){
            if(obj instanceof ContactVo){
                ContactVo con = (ContactVo) obj;
                if(mode != 35){
                    Intent intent = new Intent();
                    intent.putExtra("choseNum", con);
                    intent.putExtra("type", action);
                    // Result code 10 carries the single contact and the action; super.finish
                    // bypasses the override, so the selection list and "back" extra are not
                    // attached.
                    setResult(10, intent);
                    super.finish();
                    overridePendingTransition(0, 0);
                }else{
                    addPerson(con);
                }
            }
        }else{
            if (obj instanceof ContactVo) {
                ContactVo con = (ContactVo) obj;
                // Outside chooser mode a pick opens the detail screen, keyed by contact id and
                // department id.
                Intent intent = new Intent(this, ContactsDetailActivity.class);
                intent.putExtra("userid", con.getContactId());
                intent.putExtra("deptId", con.getDepartmentId());
                startActivity(intent);
            }
        }
    }
}
