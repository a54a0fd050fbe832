/*
 * Lets the user name a new work circle, pick one of three visibility types and choose members,
 * then sends a create request and hands the new circle back. onCreate binds the views, reads the
 * intent extras, shows the keyboard, selects type 1 and wires the listeners. The create button
 * runs onSure, which cleans and checks the name, turns contactList into JSON and sends
 * CreateWCAndMemberRequest with this activity as the callback. success and fail re-enable the
 * button on the UI thread. A successful reply fills mSelectBean, which a confirmation dialog
 * either caches or rebackData returns as the result, depending on the WC_INTENT_ACTION extra.
 */
package com.velnevik.icolleague2.wc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.CustomGridView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.ChoiceMemberAdapter;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wcservice.bean.WCSelectBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.CreateWCAndMemberRequest;
import com.velnevik.icolleague2.wcservice.response.WCCircleResponse;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;

import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：创建工作圈
 */

public class WCCreateWCActivity extends BaseActivity implements NetWorkCallback{

    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView mSend;
    private TextView mPublicWCTv;
    private TextView mHiddenWCTv;
    private TextView mUnHiddenWCTv;
    private EditText mWorkingCircleNameEdit;
    private LinearLayout mPublicWCLayout;
    private LinearLayout mHiddenWCLayout;
    private LinearLayout mUnHiddenWCLayout;

    /**
     * Only initStyle writes this value, and onSure sends it as the circle type.
     */
    private int mWcType = 1;//工作圈类型 : 1-公开(默认) 2 -不隐藏 3 -隐藏
    /**
     * Filled from the server reply in success; only a value above zero leads to the dialog or a
     * returned result.
     */
    private int mWcId;//工作圈id

    /**
     * Stays null until a create succeeds, so backing out before then finishes without setting a
     * result.
     */
    private WCSelectBean mSelectBean;
    /**
     * Shared by the adapter, the delete listener and onSure. onActivityResult swaps in the
     * picker's list object and hands it to the adapter again.
     */
    private ArrayList<ContactVo> contactList = new ArrayList<>();
    private ChoiceMemberAdapter mAdapter;//新增群成员列表 adapter
    private CustomGridView customGridView;//新增群成员列表
    private TextView groupMemberNum;//群成员人数

    /**
     * Read from the intent with default false; when true, a successful create shows the
     * confirmation dialog instead of returning a result.
     */
    protected boolean WC_INTENT_ACTION;//工作圈intent通用action
    /**
     * Defaults to -1 when the intent carries no such extra.
     */
    protected int fromRequestCode;//通过intent传递过来的requestCode

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_wc);

        // initView must run first because initData and initStyle use the views it binds;
        // initStyle(1) marks the public type as selected on first show.
        initView();
        initData();
        initStyle(1);
        initListener();
    }

    private void initView() {
        mBackTv = (TextView)findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView)findViewById(R.id.header_bar_tv_title);
        mSend = (TextView)findViewById(R.id.header_bar_tv_more);
        mPublicWCTv = (TextView)findViewById(R.id.wc_public_text_tv);
        mHiddenWCTv = (TextView)findViewById(R.id.wc_hidden_tv);
        mUnHiddenWCTv = (TextView)findViewById(R.id.wc_unhidden_tv);
        mPublicWCLayout = (LinearLayout)findViewById(R.id.wc_public_layout);
        mHiddenWCLayout = (LinearLayout)findViewById(R.id.wc_hidden_layout);
        mUnHiddenWCLayout = (LinearLayout)findViewById(R.id.wc_unhidden_layout);
        mWorkingCircleNameEdit = (EditText)findViewById(R.id.search_et);
        //创建工作圈成员选择LayOut
        customGridView = (CustomGridView)findViewById(R.id.wc_info_member_info_gridview);
        // Tapping the member area opens the contact picker with the current selection.
        findViewById(R.id.choice_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchMember();
            }
        });
        //成员总数
        groupMemberNum = (TextView)findViewById(R.id.group_member_num);
        // The adapter gets the current list object. Because onActivityResult replaces that object,
        // every later change is pushed through setDataList.
        mAdapter = new ChoiceMemberAdapter(WCCreateWCActivity.this,contactList);
        customGridView.setAdapter(mAdapter);
        //删除添加的成员
        mAdapter.setICWCDeleteMemberListener(new WCAdapterItemOperate() {
            @Override
            public void operate(int index, Object... obj) {
                // Removes by the adapter's index, then refreshes the grid and the count label,
                // using the same count string as onActivityResult.
                contactList.remove(index);
                mAdapter.setDataList(contactList);
                groupMemberNum.setText(getString(R.string.wc_label_person_num,contactList.size()));
            }
        });
    }

    private void initData() {
        mBackTv.setVisibility(View.VISIBLE);
        // Back returns the created circle only if one exists; otherwise it just finishes.
        mBackTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                rebackData();
            }
        });
        mTitleTv.setText(R.string.wc_title_wc_create);
        mSend.setText(getResources().getString(R.string.base_label_create));
        mSend.setTag("clickaction_wcCreateAction");
        mSend.setVisibility(View.VISIBLE);
        // Both extras are read once here; the boolean decides later whether success shows a dialog
        // or returns a result.
        WC_INTENT_ACTION = getIntent().getBooleanExtra("WC_INTENT_ACTION", false);
        fromRequestCode=getIntent().getIntExtra("WC_INTENT_REQUEST_CODE", -1);
        showSoftInput();
    }

    /**
     * Resets all three options to gray text, unchecked icons and gray borders, then highlights the
     * one for type. A value other than 1 to 3 is still stored but leaves all three gray.
     */
    private void initStyle(int type){
        mWcType = type;
        //初始化样式
        mPublicWCTv.setTextColor(getResources().getColor(R.color.dialog_gray));
        mHiddenWCTv.setTextColor(getResources().getColor(R.color.dialog_gray));
        mUnHiddenWCTv.setTextColor(getResources().getColor(R.color.dialog_gray));
        Drawable mPublicNormalDrawable =  getResources().getDrawable(R.drawable.wc_type_unlock_nor);
        Drawable mPublicCheckedDrawable =  getResources().getDrawable(R.drawable.wc_type_unlock_check);
        Drawable mHiddenNormalDrawable =  getResources().getDrawable(R.drawable.wc_type_lock_nor);
        Drawable mHiddenCheckedDrawable =  getResources().getDrawable(R.drawable.wc_type_lock_check);
        // setCompoundDrawables uses the drawables' own bounds, so each is sized to its minimum
        // size first; unsized drawables would have empty bounds and not show.
        mPublicCheckedDrawable.setBounds(0, 0, mPublicCheckedDrawable.getMinimumWidth(), mPublicCheckedDrawable.getMinimumHeight());
        mPublicNormalDrawable.setBounds(0, 0, mPublicNormalDrawable.getMinimumWidth(), mPublicNormalDrawable.getMinimumHeight());
        mHiddenNormalDrawable.setBounds(0, 0, mHiddenNormalDrawable.getMinimumWidth(), mHiddenNormalDrawable.getMinimumHeight());
        mHiddenCheckedDrawable.setBounds(0, 0, mHiddenCheckedDrawable.getMinimumWidth(), mHiddenCheckedDrawable.getMinimumHeight());
        mPublicWCTv.setCompoundDrawables(mPublicNormalDrawable, null, null, null);
        mHiddenWCTv.setCompoundDrawables(mHiddenNormalDrawable, null, null, null);
        // The unhidden and hidden options share the lock icons, so only text color, icon state and
        // border set them apart. Case 2 highlights the unhidden view and case 3 the hidden one.
        mUnHiddenWCTv.setCompoundDrawables(mHiddenNormalDrawable, null, null, null);
        mPublicWCLayout.setBackgroundResource(R.drawable.shape_wc_conner_gray);
        mHiddenWCLayout.setBackgroundResource(R.drawable.shape_wc_conner_gray);
        mUnHiddenWCLayout.setBackgroundResource(R.drawable.shape_wc_conner_gray);

        switch (mWcType) {
            case 1:
                mPublicWCTv.setTextColor(getResources().getColor(R.color.wc_layout_bg_nor_color));
                mPublicWCTv.setCompoundDrawables(mPublicCheckedDrawable, null, null,null);
                mPublicWCLayout.setBackgroundResource(R.drawable.shape_wc_conner_blue);
                break;
            case 2:
                mUnHiddenWCTv.setTextColor(getResources().getColor(R.color.wc_layout_bg_nor_color));
                mUnHiddenWCTv.setCompoundDrawables(mHiddenCheckedDrawable, null, null,null);
                mUnHiddenWCLayout.setBackgroundResource(R.drawable.shape_wc_conner_blue);
                break;
            case 3:
                mHiddenWCTv.setTextColor(getResources().getColor(R.color.wc_layout_bg_nor_color));
                mHiddenWCTv.setCompoundDrawables(mHiddenCheckedDrawable, null, null,null);
                mHiddenWCLayout.setBackgroundResource(R.drawable.shape_wc_conner_blue);
                break;
        }
    }

    private void initListener() {
        mSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                onSure();
            }
        });
        mPublicWCTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initStyle(1);
            }
        });
        mUnHiddenWCTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initStyle(2);
            }
        });
        mHiddenWCTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initStyle(3);
            }
        });
        //监听工作圈名字的输入
        mWorkingCircleNameEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts input longer than 30 characters back to its first 30, puts the cursor at
                // the end and shows the limit toast. For example, pasting 35 characters leaves 30.
                // setText fires this watcher again, but that pass sees exactly 30 and stops.
                String mGroupName = mWorkingCircleNameEdit.getText().toString();
                if(mGroupName.length() > 30){
                    mWorkingCircleNameEdit.setText(mGroupName.substring(0,30));
                    mWorkingCircleNameEdit.setSelection(30);
                    Toast.makeText(WCCreateWCActivity.this,getString(R.string.base_toast_over_max_count_num,getString(R.string.wc_toast_content_wc_name),30),Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    //弹出键盘
    private void showSoftInput(){
        // Focus is taken first so the keyboard opens for the name field.
        mWorkingCircleNameEdit.requestFocus();
        SoftInputUtil.showSoftInputMode(WCCreateWCActivity.this,mWorkingCircleNameEdit);
    }

    /**
     * 添加群成员
     */
    private void onSearchMember() {
        try {
            // An implicit intent with an action built from the package name. The current members
            // are attached only when there are some, so the picker can preselect them. Request
            // code 20 is the one onActivityResult checks. If the launch throws, the exception is
            // only printed.
            Intent intent = new Intent();
            intent.setAction(getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION");
            intent.putExtra("Mode", 35);
            if (contactList != null && contactList.size() > 0) {
                intent.putExtra("list", contactList);
            }
            startActivityForResult(intent, 20);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        SoftInputUtil.hideSoftInputMode(WCCreateWCActivity.this,
                mWorkingCircleNameEdit);
    }

    /**
     * Cleans the name before checking it. It trims the text, merges two or more newlines into one,
     * then replaces any run of 11 or more whitespace characters with 10 spaces. For example,
     * "a\n\n\nb" becomes "a\nb". The empty and 30-character checks run on this cleaned text.
     */
    private void onSure() {
        //连续多个换行合并为一个
        String editText = DataUtil.getFormatByKey(mWorkingCircleNameEdit.getText().toString().trim(), "\\n{2,}", "\n");
        //11 个及以上空白字符换为 10个空格
        editText = DataUtil.getFormatByKey(editText, "\\s{11,}", "          ");

        // An empty name after cleaning stops here with a centered hint toast.
        if(TextUtils.isEmpty(editText)){
            DialogUtil.showCustomToast(this,getString(R.string.wc_hint_et_wc_name),Gravity.CENTER);
            return;
        }
        if(editText.length() >30){
            Toast.makeText(WCCreateWCActivity.this,getString(R.string.base_toast_over_max_count_num,getString(R.string.wc_toast_content_wc_name),30),Toast.LENGTH_SHORT).show();
            return;
        }
        //检测网络
        if (!NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.showCustomToast(this, getResources().getString(R.string.base_toast_check_network),Gravity.CENTER);
            return;
        }

        //转移数据封装json字符串
        JSONArray jsonArr = new JSONArray();
        // Each contact becomes {memberId, memberName}, with memberId parsed by Integer.valueOf. A
        // non-numeric id throws, which ends the loop with only the earlier members in the array,
        // and the request is still sent.
        try{
            for( ContactVo bean :contactList){
                JSONObject json = new JSONObject();
                json.put("memberId", Integer.valueOf(bean.getContactId()));
                json.put("memberName", bean.getContactName());
                jsonArr.put(json);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Disabling the button blocks a second create while the request is pending; success and
        // fail both enable it again.
        mSend.setEnabled(false);
        DialogUtil.getInstance().showProgressDialog(this);
        // This activity is the callback, so the reply arrives in success or fail.
        ICWCNetWork.getInstance().sendRequest(new CreateWCAndMemberRequest(editText, mWcType, jsonArr),this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 20 with RESULT_OK is handled. A non-null "NAME_LIST" replaces the whole
        // selection and updates the count and grid. A null list keeps the previous members.
        if (requestCode == 20 && Activity.RESULT_OK == resultCode) {
            try {
                ArrayList<ContactVo> nameList = (ArrayList)data.getSerializableExtra("NAME_LIST");
                if(nameList!=null){
                    contactList = nameList;
                    groupMemberNum.setText(getString(R.string.wc_label_person_num,contactList.size()));
                    mAdapter.setDataList(contactList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void success(final String responseString,final Response response, final Object ... viewTag) {
        // Dialog and view updates are posted to the UI thread, whatever thread delivers the
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                mSend.setEnabled(true);
                if(!TextUtils.isEmpty(responseString)){
                    try {
                        if(null != response && null != response.request()){
                            // The request's tag picks the handler; only CreateWCAndMemberRequest
                            // is acted on, and other tags fall through.
                            String tag = response.request().tag().toString();
                            switch (tag) {
                                case "CreateWCAndMemberRequest":
                                    long currentTime = System.currentTimeMillis();
                                    final WCCircleResponse wcResponse = new Gson().fromJson(responseString, WCCircleResponse.class);
                                    Log.i("info", "time = " + (System.currentTimeMillis() - currentTime));
                                    // Only a parsed reply whose code equals "1000" counts as
                                    // created; any other code leaves the screen open with the
                                    // button enabled.
                                    if (null != wcResponse &&TextUtils.equals(wcResponse.code,"1000")){
                                        mWcId = wcResponse.id;
                                        mSelectBean = new WCSelectBean();
                                        mSelectBean.wcId = mWcId;
                                        // Rebuilds the name from the field with the same two
                                        // replacements as onSure but without the trim, so leading
                                        // or trailing spaces stay in wcName.
                                        String mGroupName = DataUtil.getFormatByKey(mWorkingCircleNameEdit.getText().toString(), "\\n{2,}", "\n");
                                        //11 个及以上空白字符换为 10个空格
                                        mGroupName = DataUtil.getFormatByKey(mGroupName, "\\s{11,}", "          ");
                                        mSelectBean.wcName = mGroupName;
                                        // A non-positive id produces no dialog and no result, and
                                        // the screen stays open.
                                        if(mWcId > 0){
                                            if(WC_INTENT_ACTION){
                                                showSuccess(mSelectBean);
                                            } else {
                                                rebackData();
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void fail(final int failCode,final String responseString, final Object ... viewTag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                mSend.setEnabled(true);
            }
        });
    }

    /**
     * Shows a non-cancelable dialog 280dp wide that only its buttons can close. The left button
     * just finishes. The right button stores the new circle's id and name in WCCacheUtil and flags
     * a refresh, then finishes. Neither path calls setResult.
     */
    private void showSuccess(final WCSelectBean selectedBean){
        final Dialog dialog = new Dialog(WCCreateWCActivity.this, R.style.Dialog);
        View view = LayoutInflater.from(WCCreateWCActivity.this).inflate(R.layout.wc_create_success_dialog,null);
        view.findViewById(R.id.dialogLeftBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        view.findViewById(R.id.dialogRightBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //缓存新建的工作圈并标记需要刷新
                WCCacheUtil.getInstance().setWCid(selectedBean.wcId);
                WCCacheUtil.getInstance().setWCName(selectedBean.wcName);
                WCCacheUtil.getInstance().setNeedRefreshData(true);
                dialog.dismiss();
                finish();
            }
        });
        dialog.setContentView(view,new ViewGroup.LayoutParams(DisplayUtil.dip2px(this,280),ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Puts mSelectBean into the result under the select-result key only when a circle was created;
     * finish runs either way.
     */
    private void rebackData(){
        if(null != mSelectBean){
            Intent intent = new Intent();
            intent.putExtra("com.velnevik.icolleague2.REQUEST_WORKINGCIRCLE_SELECT_RESULT",mSelectBean);
            setResult(RESULT_OK,intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from NetWorkObserver and drops the view references when the
        // screen is destroyed.
        NetWorkObserver.getInstance().removeObserver(this, WCCreateWCActivity.class);
        mBackTv = null;
        mTitleTv = null;
        mSend = null;
        mPublicWCTv = null;
        mHiddenWCTv = null;
        mUnHiddenWCTv = null;
        mWorkingCircleNameEdit = null;
    }
}
