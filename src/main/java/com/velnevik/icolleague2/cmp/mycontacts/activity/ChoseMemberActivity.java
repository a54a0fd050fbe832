/*
 * Hosts a contact-picking screen: a contacts fragment, with a vertical or default layout chosen
 * from a cached app setting, reports picked contacts through a callback, and the activity collects
 * them into a horizontal strip with a count. Selection state lives in two parallel collections: a
 * set of contact ids used to reject duplicates and an ordered list used for display and for the
 * result. Tapping a strip item removes it, and the confirm button returns the list under
 * "NAME_LIST" with RESULT_OK. The fragment can also launch a sub-screen with request code 13,
 * whose returned list replaces the selection and, unless it signals "back", finishes this screen
 * as well.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactFragment;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactVerticalFragment;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 选人页面
 */
public class ChoseMemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView headerBarTvTitle;
    private RelativeLayout mSureLayout;
    private TextView mNumTv, mSureTv;
    private HorizontalListView hlvSelected;
    private BaseChoseeMemberAdapter memberAdapter;
    /**
     * selectedList is the visible, ordered selection and backs the adapter; selectedListUnShow is
     * the preselected list passed in under the "list" extra.
     */
    private ArrayList<ContactVo> selectedList, selectedListUnShow;
    private Toast toast = null;
    private BaseContactFragment myContactsFragment;
    private boolean isSingleChoice;    //单选多选，默认false
    private boolean choiceSelf;    //是否可以选择自己，默认false
    private int mode;
    private LinearLayout mChoiceLayout;
    /**
     * Contact ids of everything in selectedList, plus the preselected ids when unshow is true, so
     * those count as already chosen without being shown or returned.
     */
    private HashSet<String> selected;
    private String title;
    private boolean unshow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_member);
        findViews();
        // findViews must run first, because initData may call addPerson, which writes to the count
        // label and layouts.
        initData();
    }

    private void initData() {
        title = getIntent().getStringExtra("title");
        // Read from the "Mode" extra with 35 as the default, and passed on unchanged to the
        // fragment's arguments.
        mode = getIntent().getIntExtra("Mode", 35);
        isSingleChoice = getIntent().getBooleanExtra("isSingleChoice", false);
        choiceSelf = getIntent().getBooleanExtra("choiceSelf", false);
        if (!TextUtils.isEmpty(title)) {
            headerBarTvTitle.setText(title);
        }
        unshow = getIntent().getBooleanExtra("unshow", false);
        selectedListUnShow = (ArrayList<ContactVo>) getIntent().getSerializableExtra("list");
        selected = new HashSet<String>();
        selectedList = new ArrayList<ContactVo>();
        // The adapter is created before the preselected contacts are added, since addPerson
        // notifies it.
        memberAdapter = new BaseChoseeMemberAdapter(this);
        memberAdapter.setData(selectedList);
        hlvSelected.setAdapter(memberAdapter);
        // Without unshow, preselected contacts go through addPerson and so obey the self and
        // single-choice rules; with unshow, only their ids enter the set.
        if (selectedListUnShow != null) {
            for (int j = 0; j < selectedListUnShow.size(); j++) {
                if (!unshow) {
                    addPerson(selectedListUnShow.get(j));
                } else {
                    selected.add(selectedListUnShow.get(j).getContactId());
                }
            }
        }
        // Any cached value other than "vertical", including none, selects the default fragment.
        if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_contact_version"), "vertical")) {
            myContactsFragment = new ContactVerticalFragment();
        } else {
            myContactsFragment = new ContactFragment();
        }
        Bundle args = new Bundle();
        args.putInt("Mode", mode);
        args.putBoolean("IS_CHOOSE", true);
        myContactsFragment.setArguments(args);
        myContactsFragment.setFragmentCallback(fragmentCallback);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragmentManager != null && myContactsFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.main_frame_content, myContactsFragment, "ChoseMemberActivity").commit();
        }
    }

    private void findViews() {
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarTvTitle.setVisibility(View.VISIBLE);
        headerBarTvTitle.setText(R.string.contacts_title_choice);
        showBackButton();
        mChoiceLayout = (LinearLayout) findViewById(R.id.choiceLayout);
        hlvSelected = (HorizontalListView) findViewById(R.id.hlv_selected);
        hlvSelected.setOnItemClickListener(this);
        mSureLayout = (RelativeLayout) findViewById(R.id.sure_layout);
        mNumTv = (TextView) findViewById(R.id.num_tv);
        mSureTv = (TextView) findViewById(R.id.sure_tv);
        mSureTv.setOnClickListener(this);
    }

    /**
     * A ContactVo from the fragment is added directly; an Intent is filled with the current
     * selection state and started with request code 13, and its result is handled in
     * onActivityResult.
     */
    private FragmentCallback fragmentCallback = new FragmentCallback() {
        @Override
        public void onFragmentOperate(String methodName, Object params) {
            if (params instanceof ContactVo) {
                ContactVo vo = (ContactVo) params;
                addPerson(vo);
            } else if (params instanceof Intent) {
                Intent intent = (Intent) params;
                if (intent != null) {
                    intent.putExtra("list", selectedList);
                    intent.putExtra("listUnshow", selectedListUnShow);
                    intent.putExtra("isSingleChoice", isSingleChoice);
                    intent.putExtra("choiceSelf", choiceSelf);
                    intent.putExtra("unshow", unshow);
                    startActivityForResult(intent, 13);
                }
            }
        }
    };

    /**
     * Checks run in order: choosing oneself (unless choiceSelf), then single-choice capacity, then
     * duplicate id. Returns true only when the contact was actually appended. For example, in
     * single-choice mode with one contact chosen, any further contact is refused with the "only
     * one" toast before the duplicate check is reached.
     */
    public boolean addPerson(ContactVo vo) {
        if (!choiceSelf && TextUtils.equals(vo.getContactId(), CacheUtil.getInstance().getUserId())) {
            Toast.makeText(this, R.string.contacts_toast_choice_current_fail, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (isSingleChoice && selectedList != null && selectedList.size() >= 1) {
            Toast.makeText(this, R.string.contacts_toast_choice_only_one, Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean isAddSuccess = selected.add(vo.getContactId());
        if (isAddSuccess) {
            selectedList.add(vo);
            memberAdapter.notifyDataSetChanged();
            mNumTv.setText(getString(R.string.contacts_label_choice_amount, selectedList.size()));
            mSureLayout.setVisibility(View.VISIBLE);
            hlvSelected.setSelection(selectedList.size() - 1);
        } else {
            // A single Toast is reused so that repeated duplicate taps update one message instead
            // of queueing several.
            if (toast != null) {
                toast.setText(R.string.base_toast_has_add);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            } else {
                toast = Toast.makeText(this, R.string.base_toast_has_add, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        if (selectedList.size() > 0) {
            mChoiceLayout.setVisibility(View.VISIBLE);
        } else {
            mChoiceLayout.setVisibility(View.GONE);
        }
        return isAddSuccess;
    }

    /**
     * Replaces the whole selection with the given list; a null list leaves everything unchanged.
     * Hidden preselected ids are re-seeded first so they are filtered out, and repeated ids are
     * kept once. For example, hidden ids {a} and list [a, b, b] give selectedList [b]. The self
     * and single-choice rules are not applied here.
     */
    public void addPersons(ArrayList<ContactVo> list) {
        if (list != null) {
            selectedList.clear();
            selected.clear();
            if (unshow && selectedListUnShow != null) {
                for (ContactVo vo : selectedListUnShow) {
                    selected.add(vo.getContactId());
                }
            }
            for (ContactVo vo : list) {
                if (!selected.contains(vo.getContactId())) {
                    selected.add(vo.getContactId());
                    selectedList.add(vo);
                }
            }
            memberAdapter.notifyDataSetChanged();
            mNumTv.setText(getString(R.string.contacts_label_choice_amount, selectedList.size()));
            mSureLayout.setVisibility(View.VISIBLE);
            hlvSelected.setSelection(selectedList.size() - 1);
            if (selectedList.size() > 0) {
                mChoiceLayout.setVisibility(View.VISIBLE);
            } else {
                mChoiceLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The id is removed from the set first, and the list entry is removed only if that succeeded,
     * keeping the two collections in step.
     */
    private void removePerson(ContactVo vo) {
        boolean isRemovedSuccess = selected.remove(vo.getContactId());
        if (isRemovedSuccess) {
            // List removal relies on ContactVo equality; onItemClick passes the very object held
            // in the list.
            selectedList.remove(vo);
            memberAdapter.notifyDataSetChanged();
            // The strip scrolls to the last item only while more than one contact remains.
            if (selectedList.size() > 1) {
                hlvSelected.setSelection(selectedList.size() - 1);
            }
            mNumTv.setText(getString(R.string.contacts_label_choice_amount, selectedList.size()));
        }
        if (selectedList.size() > 0) {
            mChoiceLayout.setVisibility(View.VISIBLE);
        } else {
            mChoiceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSureTv) {
            // With nothing chosen, the screen stays open and shows a prompt instead of returning
            // an empty result.
            if (selectedList != null && selectedList.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("NAME_LIST", selectedList);
                setResult(Activity.RESULT_OK, intent);
                finish();
                // Passing 0 for both animations disables the exit transition.
                overridePendingTransition(0, 0);
            } else {
                Toast.makeText(this, R.string.contacts_toast_choice_person, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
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
        // The position indexes selectedList directly because the adapter is backed by that same
        // list.
        removePerson(selectedList.get(position));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            try {
                // A result for request code 12 carries one contact under "choseNum" and goes
                // through the normal addPerson rules.
                if (requestCode == 12) {
                    ContactVo vo = (ContactVo) data.getSerializableExtra("choseNum");
                    if (vo != null) {
                        addPerson(vo);
                    }
                } else if (requestCode == 13) {
                    // A result for request code 13 carries the sub-screen's full list, which
                    // replaces the current selection.
                    ArrayList<ContactVo> tempList = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
                    addPersons(tempList);
                    boolean isBack = data.getBooleanExtra("back", false);
                    // Unless the sub-screen reports "back", this screen returns the current
                    // selection at once, without the non-empty check that the confirm button
                    // makes.
                    if (!isBack) {
                        Intent intent = new Intent();
                        intent.putExtra("NAME_LIST", selectedList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
