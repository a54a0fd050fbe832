package com.velnevik.icolleague2.wc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCActionSelectAdapter;
import com.velnevik.icolleague2.wcservice.bean.WCVoteNumberSelectBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项列表（如投票最少/最多可选项数），点击一项回调 OnVoteSelectListener 后关闭
 */
public class ActionSelect extends Dialog {

    /**
     * 选中回调，tag 为 setTag 设置的标记
     */
    public interface OnVoteSelectListener {
        void onSelect(WCVoteNumberSelectBean voteNumberSelectBean, int position, String tag);
    }

    private final Context mContext;
    private List<WCVoteNumberSelectBean> mDataList = new ArrayList<>();
    private OnVoteSelectListener mOnVoteSelectListener;
    private String mTag = "";

    public ActionSelect(Context context) {
        super(context, R.style.ActionSheetDialog);
        this.mContext = context;
    }

    public void setOnVoteSelectListener(OnVoteSelectListener listener) {
        this.mOnVoteSelectListener = listener;
    }

    public void setData(List<WCVoteNumberSelectBean> dataList) {
        this.mDataList = dataList == null ? new ArrayList<WCVoteNumberSelectBean>() : dataList;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        ListView listView = new ListView(mContext);
        listView.setAdapter(new WCActionSelectAdapter(mContext, mDataList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnVoteSelectListener != null) {
                    mOnVoteSelectListener.onSelect(mDataList.get(position), position, mTag);
                }
                dismiss();
            }
        });
        setContentView(listView);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = mContext.getResources().getDisplayMetrics().widthPixels;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }
}
