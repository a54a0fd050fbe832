/*
 * Runs the app's version check for this screen and shows its result. Once the view exists,
 * sendCheckICUpdateRequest sends a request if the cache reports a login. It parses the JSON reply
 * into an UpdateResponseBean and sends it through mHander with what left at 0. checkICUpdate
 * fetches the same result through ICUpdateUtil but marks its message with 100. refreshVersionView
 * takes a what code and a bean. It writes an available version into mNewVersionTv and opens a "no
 * update" dialog only for code 100, so the automatic check stays silent.
 */
package com.velnevik.icolleague2.cmp.mine.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.velnevik.bean.UpdateResponseBean;
import com.velnevik.icolleague2.baseutil.ICUpdateUtil;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.CheckUpdateRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CheckUpdateInfoDialog;

import okhttp3.Response;

public class ICMineFragment extends ICMineBaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The automatic check runs each time the view is created.
        sendCheckICUpdateRequest();
    }

    @Override
    protected void checkICUpdate() {
        ICUpdateUtil.sendUpdateRequest(new ICUpdateUtil.ICUpdateCallback() {
            @Override
            public void onUpdate(UpdateResponseBean resultBean) {
                // When mHander is null, the result is dropped.
                if (mHander != null) {
                    Message msg = new Message();
                    msg.obj = resultBean;
                    // 设置为100说明是用户手动触发的检查新版本功能
                    msg.what = 100;
                    mHander.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void refreshVersionView(int what, Object obj) {
        // Any exception, such as a null message or data field in the reply, is caught and printed,
        // and the view is left unchanged.
        try {
            UpdateResponseBean newAppBean = (UpdateResponseBean) obj;
            if (newAppBean != null) {
                // 如果检查新版本接口调用失败则什么都不处理
                if (newAppBean.message.equalsIgnoreCase("success")) {
                    // 如果有更新的apk(字段updatable标志出的为true)
                    if (newAppBean.data.updatable) {
                        // 将检查到的新版本显示到控件上
                        if (mNewVersionTv != null) {
                            // For example, appVersion "2.1" shows the new-version label followed
                            // by "2.1", while a null version shows a single space.
                            mNewVersionTv.setText(newAppBean.data.appVersion != null ? getString
                                    (R.string.base_label_new_version) + newAppBean.data.appVersion : " ");
                        }
                    } else {
                        // 如果没有更新最新版本且本次检查新版本是用户手动触发的则弹出提示窗口
                        if (what == 100) {
                            // Reached only when the reply's message is "success", updatable is
                            // false and the code is 100.
                            CheckUpdateInfoDialog.Builder builder = new CheckUpdateInfoDialog.Builder(activity);
                            builder.setContent(getString(R.string.base_label_no_update));
                            builder.setNegativeButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void sendCheckICUpdateRequest() {
        CacheUtil cacheUtil = CacheUtil.getInstance();
        // Returns before any network call when the cache reports no login.
        if (!cacheUtil.isICLogin()) {
            return;
        }
        CheckUpdateRequst requst = new CheckUpdateRequst(ICContext.getInstance()
                .getAndroidContext());
        NetWork.getInstance().sendRequest(requst, new NetWorkCallback() {
            @Override
            public void success(String result, Response response, Object... args) {
                try {
                    // A reply that fails to parse throws inside the try and is only printed, and a
                    // null bean is not sent.
                    UpdateResponseBean newAppBean = new Gson().fromJson(result, UpdateResponseBean.class);
                    if (mHander != null && newAppBean != null) {
                        // what is never set on this message, so it keeps its default of 0 and does
                        // not match the 100 that refreshVersionView checks.
                        Message msg = new Message();
                        msg.obj = newAppBean;
                        // 设置为0说明是自动触发的检查新版本功能
                        mHander.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request is ignored, leaving the view untouched and reporting nothing.
            @Override
            public void fail(int errCode, String result, Object... args) {

            }
        });
    }

}
