/*
 * Runs the settings screen for one WC: it shows the WC's type, name and a grid of members, and
 * lets the user rename it, add or remove members, delete it or quit it. initData sends a detail
 * request, and every network reply comes back through success(), which branches on the okhttp
 * request tag string and updates the shared dataList that the grid adapter displays. When the
 * current user is the first member after the admin is moved to the front, two marker entries with
 * memberId "add" and "del" are appended to dataList. Later member counts therefore subtract 2.
 * selectList is filled by onAddMember and read again in onActivityResult so that members already
 * present are not sent twice.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.CustomGridView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCInfoMemberAdapter;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wcservice.bean.WCMemberBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.AddWCMembersRequest;
import com.velnevik.icolleague2.wcservice.request.DeleteWCMembersRequest;
import com.velnevik.icolleague2.wcservice.request.DeleteWCRequest;
import com.velnevik.icolleague2.wcservice.request.GetWCDetailRequest;
import com.velnevik.icolleague2.wcservice.request.GetWCMemberRequest;
import com.velnevik.icolleague2.wcservice.request.QuitWCRequest;
import com.velnevik.icolleague2.wcservice.response.WCDetailResponse;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements NetWorkCallback so the network layer can deliver replies to success and fail, and
 * WCAdapterItemOperate so the member adapter can report delete taps through operate.
 */
public class WCSettingInfoActivity extends BaseActivity implements NetWorkCallback,
        WCAdapterItemOperate {
    /**
     * Read from the "wcId" extra, defaulting to 0, and passed as the WC id in every request this
     * screen sends.
     */
    private int mWcId;
    private CustomGridView customGridView;
    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView mWCType;
    private TextView mAddedMemberTv;
    private LinearLayout mWCNameLayout;
    private TextView mWcModifyNameTv;
    private Button mDeleteWCBtn;
    private Button mQuitWCBtn;

    private WCInfoMemberAdapter mAdapter;
    /**
     * Holds the members in display order, with the "add" and "del" marker beans at the end when
     * the user is the admin; success(), onAddMember and onDeleteMember all index into it.
     */
    private List<WCMemberBean> dataList;

    /**
     * Request code for the rename screen; onActivityResult tells it apart from 20, which is used
     * for the member picker.
     */
    public final int REQUEST_MODIFY_WCNAME = 200;

    /**
     * After a successful quit or delete, true sends the refresh as a local broadcast and false
     * returns it through setResult instead.
     */
    private boolean WC_INTENT_ACTION;
    /**
     * Defaults to -1 when the caller gave no code; it is echoed back in the refresh broadcast.
     */
    private int fromRequestCode;
    /**
     * Starts from the intent extra and is overwritten by the permissionType in the detail
     * response.
     */
    private int permissionType;

    /**
     * Finds the views and creates the empty dataList; it must run before initData, which builds
     * the adapter over this list and sets text on these views.
     */
    private void initView() {
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mWCType = (TextView) findViewById(R.id.wc_type_tv);
        mAddedMemberTv = (TextView) findViewById(R.id.wc_info_added_number_tv);
        customGridView = (CustomGridView) findViewById(R.id.wc_info_member_info_gridview);
        mWCNameLayout = (LinearLayout) findViewById(R.id.wc_info_wcname_layout);
        mWcModifyNameTv = (TextView) findViewById(R.id.wc_info_name_tv);
        mDeleteWCBtn = (Button) findViewById(R.id.wc_info_deletewc_btn);
        mQuitWCBtn = (Button) findViewById(R.id.wc_info_quitwc_btn);
        dataList = new ArrayList<WCMemberBean>();

    }

    /**
     * Reads the launch extras, fills the labels from them and attaches the adapter, then asks the
     * server for details. When offline, it shows only a toast, so the grid stays empty and nothing
     * retries the request.
     */
    private void initData() {
        WC_INTENT_ACTION = getIntent().getBooleanExtra("WC_INTENT_ACTION", false);
        fromRequestCode = getIntent().getIntExtra("WC_INTENT_REQUEST_CODE",-1);
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWcId = getIntent().getIntExtra("wcId", 0);
        permissionType = getIntent().getIntExtra("permissionType", 0);

        // Example: permissionType 2 selects the private-unhidden label and 3 the private-hidden
        // label; any other value, including the default 0, selects the public label.
        if(permissionType == 2){
            mWCType.setText(R.string.wc_label_wc_private_unhidden);
        }else if(permissionType == 3){
            mWCType.setText(R.string.wc_label_wc_private_hidden);
        }else{
            mWCType.setText(R.string.wc_label_wc_public);
        }

        String wcName = getIntent().getStringExtra("wcName");
        mTitleTv.setText(wcName);
        mWcModifyNameTv.setText(wcName);

        mAdapter = new WCInfoMemberAdapter(this,dataList);
        // Registers this activity as the delete-tap receiver, so taps on a member's delete control
        // arrive in operate with the grid position.
        mAdapter.setICWCDeleteMemberListener(this);
        customGridView.setAdapter(mAdapter);
        if (!NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.showCustomToast(this,getResources().getString(R.string.base_toast_check_network),Gravity.CENTER);
            return;
        }
        // The reply arrives in success under the tag "GetWCDetailRequest", where the grid, buttons
        // and member count are filled.
        GetWCDetailRequest getWCDetailRequest = new GetWCDetailRequest(mWcId);
        ICWCNetWork.getInstance().sendRequest(getWCDetailRequest, this);
    }

    private void initListener() {

        // Tapping the name row only opens the rename screen for admins; see onModifyWCName.
        mWCNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModifyWCName();
            }
        });

        mDeleteWCBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comfirToDelete();
            }
        });

        // Quitting asks for confirmation first, and only the positive button calls onQuitWC.
        mQuitWCBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder builder = new CustomDialog.Builder(WCSettingInfoActivity.this);
                builder.setTitle(R.string.base_dialog_warnning);
                builder.setMessage(getString(R.string.wc_dialog_quit_wc_sure));
                builder.setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onQuitWC();
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        // Maps the tapped item's memberId to a flag: "add" gives 0, "del" gives 1, and any real
        // member gives -1.
        customGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String memberId = dataList.get(position).memberId;
                int flag=-1;
                switch (memberId) {
                    case "add":
                        flag=0;
                        break;
                    case "del":
                        flag=1;
                        break;
                    default:
                        break;
                }
                switch (flag) {
                    case 0:
                        // Tapping "add" while delete mode is on only leaves delete mode; the
                        // picker opens only when delete mode is already off.
                        if(mAdapter.getIsShowDelete()){
                            mAdapter.isShowDelete(!mAdapter.getIsShowDelete());
                        }else{
                            onAddMember();
                        }
                        break;
                    case 1:
                        mAdapter.isShowDelete(!mAdapter.getIsShowDelete());
                        break;
                    default:
                        // Real members open their contact details only outside delete mode, so a
                        // tap meant for deleting does not also navigate away.
                        if (!mAdapter.getIsShowDelete()) {
                            onOpenContactsDetail(dataList.get(position));
                        }
                        break;
                }
            }

        });
    }

    /**
     * Starts an implicit action built from the package name; if no activity handles it,
     * startActivity throws, and the catch only prints the trace.
     */
    private void onOpenContactsDetail(WCMemberBean bean) {
        try {
            Intent intent = new Intent();
            intent.setAction(getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
            intent.putExtra("userid", "" + bean.userId);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds selectList from the current members, leaving out the two marker entries and the
     * current user's own userId, and passes it as the picker's preselected list. The picker's
     * answer comes back in onActivityResult under request code 20.
     */
    private void onAddMember() {
        try {
            Intent intent = new Intent();
            intent.setAction(getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION");
            selectList = new ArrayList<ContactVo>();
            for (int i = 0; i < dataList.size(); i++) {
                if (!TextUtils.equals(dataList.get(i).memberId, "add") &&
                    !TextUtils.equals(dataList.get(i).memberId, "del") &&
                    dataList.get(i).userId!=WCCacheUtil.getInstance().getWcUserId()) {
                    ContactVo vo = new ContactVo();
                    // The contact id is the member's userId written as a string; onActivityResult
                    // compares ids in this string form.
                    vo.setContactId("" + dataList.get(i).userId);
                    vo.setContactName(dataList.get(i).memberName);
                    selectList.add(vo);
                }
            }
            intent.putExtra("Mode", 35);
            intent.putExtra("CREATE_DISCUSS", true);
            intent.putExtra("list", selectList);
            intent.putExtra("unshow", true);
            startActivityForResult(intent, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared between onAddMember, which fills it, and onActivityResult, which uses it to skip
     * contacts that were already members.
     */
    private ArrayList<ContactVo> selectList = new ArrayList<ContactVo>();

    /**
     * The adapter's admin flag is set only in the detail branch of success when the current user
     * is the first member, so for everyone else a tap on the name row does nothing.
     */
    private void onModifyWCName() {
        if (mAdapter!=null && mAdapter.getIsAdmin()) {
            ICActionLogUtil.getInstance().addActionLogBykey("wcDetailPageAction","wcModifyNameAction");
            Intent intent=new Intent(this,WCModifyWCNameActivity.class);
            intent.putExtra("wcId",mWcId);
            intent.putExtra("wcName",mWcModifyNameTv.getText().toString());
            startActivityForResult(intent,REQUEST_MODIFY_WCNAME);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the member picker started by onAddMember.
        if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                ArrayList<ContactVo> namelist = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
                final int size = namelist.size();

                List<WCMemberBean> addMemberList = new ArrayList<WCMemberBean>();

                //去重
                Map<String,String> selecteMap = new HashMap<>();
                // Collects the contact ids that were preselected. Example: the members are 12 and
                // 15, and the picker returns 12, 15 and 20; only 20 becomes a new bean.
                for(int i=0;i<selectList.size();i++){
                    selecteMap.put(selectList.get(i).getContactId(),"1");
                }
                for (int i = 0; i < size; i++) {
                    ContactVo vo = namelist.get(i);
                    if(selecteMap.get(vo.getContactId())==null){
                        WCMemberBean bean=new WCMemberBean();
                        // The contact id is parsed as the numeric userId, while memberId keeps the
                        // same digits as a string; onAddMemberRequest later parses memberId back
                        // to an integer.
                        bean.userId=Integer.parseInt(vo.getContactId());
                        bean.memberId=vo.getContactId();
                        bean.memberName=vo.getContactName();
                        bean.isAdmin=0;
                        addMemberList.add(bean);
                    }
                }

                // When every picked contact was already a member, no request is sent.
                if(addMemberList.size()>0) {
                    onAddMemberRequest(addMemberList);
                }
            }
        } else if (requestCode == REQUEST_MODIFY_WCNAME) {
            // A successful rename updates both the title and the name row with the returned name.
            if(resultCode == RESULT_OK){
                String modifyWcName=data.getStringExtra("wcName");
                mWcModifyNameTv.setText(modifyWcName);
                mTitleTv.setText(modifyWcName);

                // Both ids are turned into strings before comparing, so the cached name changes
                // only when the cached WC is the one being shown.
                if(TextUtils.equals(""+mWcId,""+WCCacheUtil.getInstance().getWCId())) {
                    WCCacheUtil.getInstance().setWCName(modifyWcName);
                }

                //同步刷新圈子列表
                Intent intent = new Intent();
                // Tells other screens listening for the WC update action about the new name; the
                // broadcast carries the request code 510.
                intent.putExtra("wcId", mWcId);
                intent.putExtra("wcName", modifyWcName);
                intent.setAction(Constants.getWcUpdateAction(this));
                intent.putExtra("WC_INTENT_REQUEST_CODE", 510);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    /**
     * Builds a JSON array of {memberId as integer, memberName} and sends it. The bean list travels
     * along as the extra argument, so success can append the same beans as args[0]. Any exception,
     * such as a non-numeric memberId, stops the request and is only printed.
     */
    private void onAddMemberRequest(List<WCMemberBean> addMemberList) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (WCMemberBean bean : addMemberList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("memberId", Integer.valueOf(bean.memberId));
                jsonObject.put("memberName", bean.memberName);
                jsonArray.put(jsonObject);
            }

            if (jsonArray.toString().length() > 0) {
                if (!NetWorkUtil.isNetworkConnected(this)) {
                    DialogUtil.showCustomToast(this,getResources().getString(R.string.base_toast_check_network),Gravity.CENTER);
                    return;
                }
                // The progress dialog shown here is cancelled in success or in fail, whichever
                // runs.
                DialogUtil.getInstance().showProgressDialog(this);
                AddWCMembersRequest request = new AddWCMembersRequest(mWcId, jsonArray,1);
                ICWCNetWork.getInstance().sendRequest(request, this, addMemberList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation; the positive button logs the delete action and then calls onDeleteWC,
     * with both wrapped so an exception only prints.
     */
    private void comfirToDelete() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.base_dialog_warnning);
        builder.setMessage(R.string.wc_dialog_delete_wc);
        builder.setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ICActionLogUtil.getInstance().addActionLogBykey("wcDetailPageAction","wcDeleteAction");
                    onDeleteWC();
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).create().show();
    }

    private void onDeleteWC() {
        // When offline, the method returns before the progress dialog appears, so nothing is left
        // to cancel.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.showCustomToast(this,getResources().getString(R.string.base_toast_check_network),Gravity.CENTER);
            return;
        }
        DialogUtil.getInstance().showProgressDialog(this);
        DeleteWCRequest request = new DeleteWCRequest(mWcId);
        ICWCNetWork.getInstance().sendRequest(request, this);
    }

    /**
     * The network check comes before the action log, so an offline quit attempt is neither logged
     * nor sent.
     */
    private void onQuitWC() {
        if (!NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.showCustomToast(this,getResources().getString(R.string.base_toast_check_network),Gravity.CENTER);
            return;
        }
        ICActionLogUtil.getInstance().addActionLogBykey("wcDetailPageAction","wcQuitAction");
        DialogUtil.getInstance().showProgressDialog(this);
        QuitWCRequest request = new QuitWCRequest(mWcId);
        ICWCNetWork.getInstance().sendRequest(request, this);
    }

    /**
     * Moves all handling onto the UI thread and cancels the progress dialog first. It then chooses
     * a branch by the request tag's string form. An empty response or a missing request only
     * cancels the dialog. Any exception inside a branch is printed and ends the handling.
     */
    @Override
    public void success(final String response, final Response mResponse, final Object... args) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        if (mResponse!=null && mResponse.request()!=null) {
                            int flag=-1;
                            Request request = mResponse.request();
                            // Each tag string has to match exactly for its branch to run; an
                            // unknown tag leaves flag at -1, which no case handles.
                            switch (request.tag().toString()) {
                                case "QuitWCRequest":
                                    flag=1;
                                    break;
                                case "GetWCDetailRequest":
                                    flag=0;
                                    break;
                                case "AddWCMembersRequest":
                                    flag=3;
                                    break;
                                case "DeleteWCRequest":
                                    flag=2;
                                    break;
                                case "DeleteWCMembersRequest":
                                    flag=4;
                                    break;
                                default:
                                    break;
                            }
                            switch (flag) {
                                case 0:
                                    WCDetailResponse responseData = new Gson().fromJson(response, WCDetailResponse.class);
                                    // The detail branch proceeds only when code is "1000" and data
                                    // is present.
                                    if (responseData != null && TextUtils.equals(responseData.code, "1000") && responseData.data != null) {

                                        permissionType = responseData.data.permissionType;

                                        if(permissionType == 2){
                                            mWCType.setText(R.string.wc_label_wc_private_unhidden);
                                        }else if(permissionType == 3){
                                            mWCType.setText(R.string.wc_label_wc_private_hidden);
                                        }else{
                                            mWCType.setText(R.string.wc_label_wc_public);
                                        }

                                        // move the admin to the front of the member list
                                        int len=responseData.data.memberList.size();
                                        for(int i=0;i<len;i++){
                                            WCMemberBean bean=responseData.data.memberList.get(i);
                                            if(bean.isAdmin==1){
                                                if(i!=0) {
                                                    responseData.data.memberList.add(0,bean);
                                                    responseData.data.memberList.remove(i+1);
                                                }
                                                // The loop stops at the first admin found, and when
                                                // that admin is already at index 0 the list is left
                                                // unchanged.
                                                break;
                                            }
                                        }
                                        mWCNameLayout.setVisibility(View.VISIBLE);
                                        mQuitWCBtn.setVisibility(View.VISIBLE);
                                        // Uses the member list's first entry, so an empty list
                                        // throws here; the outer catch then stops the branch after
                                        // the name row and quit button have already been shown.
                                        WCMemberBean bean=responseData.data.memberList.get(0);
                                        dataList.addAll(responseData.data.memberList);
                                        // Only the first member after the reorder counts as the
                                        // admin; when that is the current user, the delete button
                                        // appears, admin mode is turned on and the "add" and "del"
                                        // markers are appended.
                                        if(bean.userId==WCCacheUtil.getInstance().getWcUserId()) {
                                            mDeleteWCBtn.setVisibility(View.VISIBLE);
                                            mAdapter.isAdmin(true);
                                            WCMemberBean bean1=new WCMemberBean();
                                            bean1.memberId="add";
                                            bean1.isAdmin=0;
                                            dataList.add(bean1);
                                            WCMemberBean bean2=new WCMemberBean();
                                            bean2.isAdmin=0;
                                            bean2.memberId="del";
                                            dataList.add(bean2);
                                        }
                                        mAdapter.setDataList(dataList);
                                        // Counts with len, the server list's size, so the two
                                        // marker entries are not included.
                                        mAddedMemberTv.setText(getResources().getString(R.string.wc_label_wc_member_count, len));
                                        if (dataList!=null&&dataList.size()>0){
                                            customGridView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    break;
                                case 1:
                                case 2:
                                    // Quit and delete share one handler; the tag is checked again
                                    // only to choose the toast text.
                                    BaseResponse quitResponseData = new Gson().fromJson(response, BaseResponse.class);
                                    if (quitResponseData != null) {
                                        if (TextUtils.equals(quitResponseData.code, "1000")) {
                                            String showContent="";
                                            if(TextUtils.equals("QuitWCRequest",request.tag().toString())) {
                                                showContent = getString(R.string.wc_toast_quit_wc_success);
                                            }else if(TextUtils.equals("DeleteWCRequest",request.tag().toString())) {
                                                showContent = getString(R.string.base_toast_delete_success);
                                            }
                                            DialogUtil.showCustomToast(WCSettingInfoActivity.this,showContent,Gravity.CENTER);

                                            //更新圈子信息缓存
                                            if(TextUtils.equals(CacheUtil.getInstance().getValueByKey("wcId"),""+mWcId)) {
                                                CacheUtil.getInstance().setValueByKey("wcId", "");
                                                CacheUtil.getInstance().setValueByKey("wcName", "");
                                            }

                                            // This broadcast with code 511 is always sent. The
                                            // second refresh goes either as a broadcast echoing
                                            // the caller's request code or, when WC_INTENT_ACTION
                                            // is false, as the activity result, which carries this
                                            // first intent.
                                            Intent intent = new Intent();
                                            intent.putExtra("refresh", true);
                                            intent.putExtra("wcId", mWcId);
                                            intent.putExtra("WC_INTENT_REQUEST_CODE", 511);
                                            intent.setAction(Constants.getWcIntentAction(WCSettingInfoActivity.this));
                                            LocalBroadcastManager.getInstance(WCSettingInfoActivity.this).sendBroadcast(intent);
                                            Intent refreshIntent = new Intent();
                                            refreshIntent.putExtra("refresh", true);
                                            if(WC_INTENT_ACTION) {
                                                refreshIntent.putExtra("WC_INTENT_REQUEST_CODE", fromRequestCode);
                                                refreshIntent.setAction(Constants.getWcIntentAction(WCSettingInfoActivity.this));
                                                LocalBroadcastManager.getInstance(WCSettingInfoActivity.this).sendBroadcast(refreshIntent);
                                            }else{
                                                setResult(RESULT_OK, intent);
                                            }

                                            finish();
                                        } else {
                                            // On a failure code, only the server's message is
                                            // shown and the screen stays open.
                                            DialogUtil.showCustomToast(WCSettingInfoActivity.this, quitResponseData.message,Gravity.CENTER);
                                        }
                                    }
                                    break;
                                case 3:
                                    // The server message is shown whatever the code, but the list
                                    // changes only when code is "1000".
                                    BaseResponse addMembersResponseData = new Gson().fromJson(response, BaseResponse.class);
                                    if (addMembersResponseData != null) {
                                        DialogUtil.showCustomToast(WCSettingInfoActivity.this, addMembersResponseData.message,Gravity.CENTER);
                                        if (TextUtils.equals(addMembersResponseData.code, "1000")) {
                                            if (args != null) {
                                                try {
                                                    // Inserts the new beans just before the two markers.
                                                    // Example: a dataList of 3 members plus "add" and
                                                    // "del" has size 5, so the beans go in at index 3.
                                                    List<WCMemberBean> list = ((List<WCMemberBean>) args[0]);
                                                    // insert before the "add" and "del" items
                                                    dataList.addAll(dataList.size()-2,list);
                                                } catch (Exception e) {
                                                }
                                            }
                                            mAdapter.notifyDataSetChanged();
                                            // Leaves delete mode if it was on, so the grid returns
                                            // to normal taps after adding.
                                            if (mAdapter.getIsShowDelete()) {
                                                mAdapter.isShowDelete(!mAdapter.getIsShowDelete());
                                            }
                                            // Subtracts 2 for the marker entries. Example: 4
                                            // members plus the two markers give size 6, so the
                                            // count shown is 4.
                                            mAddedMemberTv.setText(getString(R.string.wc_label_wc_member_count, dataList.size() - 2));
                                        }
                                    }
                                    break;
                                case 4:
                                    // Times only the Gson parse and logs it under the tag "info".
                                    long tmp = System.currentTimeMillis();
                                    BaseResponse baseResponse = new Gson().fromJson(response, BaseResponse.class);
                                    long timeinter = System.currentTimeMillis() - tmp;
                                    Log.i("info", "time = " + timeinter);
                                    if (baseResponse != null) {
                                        DialogUtil.showCustomToast(WCSettingInfoActivity.this, baseResponse.message,Gravity.CENTER);
                                        if (TextUtils.equals(baseResponse.code, "1000") && args != null && args.length > 0) {
                                            // args[0] is the grid position that onDeleteMember
                                            // passed along, so the same index is removed from
                                            // dataList.
                                            int pos = (Integer) args[0];
                                            dataList.remove(pos);
                                            mAdapter.notifyDataSetChanged();
                                            mAddedMemberTv.setText(getString(R.string.wc_label_wc_member_count, dataList.size() - 2));
                                        }
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only cancels the progress dialog on the UI thread; errCode and errMsg are not shown to the
     * user.
     */
    @Override
    public void fail(final int errCode, final String errMsg, final Object... args) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });

    }

    /**
     * Called by the adapter with the grid position of the member whose delete control was tapped;
     * extra arguments are ignored.
     */
    @Override
    public void operate(int pos, Object... o) {
        onDeleteMember(pos);
    }


    /**
     * Looks up the member at pos to get its userId and passes pos as the request's extra argument,
     * so success can remove that index when code is "1000".
     */
    private void onDeleteMember(int pos) {
        if (!NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.showCustomToast(this,getResources().getString(R.string.base_toast_check_network),Gravity.CENTER);
            return;
        }
        WCMemberBean bean = dataList.get(pos);
        DialogUtil.getInstance().showProgressDialog(this);
        DeleteWCMembersRequest request = new DeleteWCMembersRequest(mWcId, bean.userId);
        ICWCNetWork.getInstance().sendRequest(request, this, pos);
    }

    /**
     * Order matters: initView creates the views and dataList, initData attaches the adapter and
     * sends the detail request, and initListener then wires the taps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_detail);
        initView();
        initData();
        initListener();
    }

    /**
     * Removes this activity's observer registrations for each request class and for itself, then
     * drops references to the views, adapter and lists, so dataList and the views are null after
     * this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetWorkObserver.getInstance().removeObserver(this, DeleteWCMembersRequest.class);
        NetWorkObserver.getInstance().removeObserver(this, AddWCMembersRequest.class);
        NetWorkObserver.getInstance().removeObserver(this, GetWCMemberRequest.class);
        NetWorkObserver.getInstance().removeObserver(this, QuitWCRequest.class);
        NetWorkObserver.getInstance().removeObserver(this, DeleteWCRequest.class);
        NetWorkObserver.getInstance().removeObserver(this, WCSettingInfoActivity.class);
        mBackTv = null;
        mTitleTv = null;
        mAddedMemberTv = null;
        customGridView = null;
        mWCNameLayout = null;
        mWcModifyNameTv = null;
        mDeleteWCBtn = null;
        mQuitWCBtn = null;
        mAdapter = null;
        dataList = null;
        selectList = null;
    }
}
