/*
 * Supplies a list with one row per department ContactBean, reusing row views through a DeptHolder
 * kept in each view's tag. Each row shows the department name, a check mark drawn from whether its
 * deptId is in the selected set, a member-count label and a divider. Taps on the check area go to
 * the AdapterOnItemOperate callback with the row position. The caller owns selection changes and
 * pushes the updated set back through setSelected, which redraws the list.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;
import com.velnevik.icolleague2.utils.AppManagerUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 部门列表Adapter
 */
public class DeptAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Department ids currently checked, kept by reference; null means no row is checked.
     */
    private HashSet<String> selected;
    
    /**
     * When true, getView hides the member count and check mark on every row, after the hasChildren
     * rule has run.
     */
    private boolean hiddenChildTag;
    private List<ContactBean> mDatas;

    private AdapterOnItemOperate adapterOnItemOperate;

    /**
     * Takes effect on the next getView pass; unlike setSelected it does not call
     * notifyDataSetChanged.
     */
    public void setHiddenChildTag(boolean hiddenChildTag) {
        this.hiddenChildTag = hiddenChildTag;
    }

    public void setAdapterOnItemOperate(AdapterOnItemOperate adapterOnItemOperate) {
        this.adapterOnItemOperate = adapterOnItemOperate;
    }

    /**
     * Notifies the list so every visible row redraws its check mark from the new set.
     */
    public void setSelected(HashSet<String> selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    /**
     * A null list becomes an empty list so getItem and getView work on a real list; a non-null
     * list is kept as passed.
     */
    public DeptAdapter(Context context, List<ContactBean> list) {
        this.mContext = context;
        inflater = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (list == null) {
            mDatas = new ArrayList<ContactBean>();
        } else {
            mDatas = list;
        }

    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public ContactBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the department.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactBean entity = getItem(position);
        DeptHolder holder = null;
        // A fresh row inflates the layout and caches its child views in a DeptHolder stored as the
        // tag; a recycled row reads that holder back instead of looking the views up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_dept_item, null);
            holder = new DeptHolder();
            holder.mContactNumTv = (TextView)convertView
                    .findViewById(R.id.item_contact_num);
            holder.mDeptNameTv = (TextView)convertView
                    .findViewById(R.id.item_contact_dep);
            holder.mCheckIv = (ImageView)convertView
                    .findViewById(R.id.checkmark_iv);
            holder.mCheckLayout = (RelativeLayout) convertView
                    .findViewById(R.id.checkLayout);
            holder.itemLine = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (DeptHolder)convertView.getTag();
        }
        // Both branches set visibility because recycled rows keep the old state; with 5
        // departments only position 4 hides its divider.
        if (position == getCount() - 1) {
            holder.itemLine.setVisibility(View.GONE);
        } else {
            holder.itemLine.setVisibility(View.VISIBLE);
        }
        if (selected != null && selected.contains(entity.deptId)) {
            holder.mCheckIv.setImageResource(R.drawable.base_check);
        } else {
            holder.mCheckIv.setImageResource(R.drawable.base_uncheck);
        }
        // Only hasChildren == 1 shows the count; INVISIBLE keeps the label's space so names stay
        // aligned.
        if (entity.hasChildren == 1) {
            holder.mContactNumTv.setVisibility(View.VISIBLE);
        } else {
            holder.mContactNumTv.setVisibility(View.INVISIBLE);
        }
        if (hiddenChildTag) {
            holder.mContactNumTv.setVisibility(View.GONE);
            holder.mCheckIv.setVisibility(View.GONE);
        }
        // A new listener is set on each bind so it captures this bind's position, not the one a
        // recycled view last showed.
        holder.mCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterOnItemOperate != null) {
                    adapterOnItemOperate.onItemOperate(position);
                }
            }
        });
        holder.mCheckLayout.setVisibility(View.VISIBLE);

        holder.mDeptNameTv.setText(entity.deptName);
        // Read from the app's metadata on every bind.
        boolean isEMMOpen = AppManagerUtil.getBooleanMetaDataByKey(mContext,"EMM_OPEN");
        if (!isEMMOpen) {//仅在EMM未开启时显示成员数量标签，否则不显示
        	// memberSize is turned into text by string concatenation, e.g. 12 shows as "12".
        	holder.mContactNumTv.setText(""
                    + entity.memberSize);
        }
        
        return convertView;
    }

    public class DeptHolder {
        public TextView mContactNumTv;
        public TextView mDeptNameTv;
        public ImageView mCheckIv;
        public RelativeLayout mCheckLayout;
        public View itemLine;
    }
    
}
