/*
 * Binds a mixed list of ContactBean rows, where isDept chooses a department row (name and member
 * count) or a person row (avatar, name, department and position or email, and optional
 * receive/cc/bcc labels). Two view types keep recycled views matched to the holder class that was
 * stored in their tag. Callers supply data through setData and may set the email mode, the label
 * flag, a selection map and a listener. Only setData and setSelectedMap refresh the list, so
 * setIsEmail and setShowEmailLabel take effect on the next refresh. Taps are reported through
 * AdapterOnItemOperate as an operation string plus the row position.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompanyContactsAdapter extends BaseAdapter {
    /**
     * The view-type values must lie in 0..TYPE_COUNT-1, which BaseAdapter requires of
     * getItemViewType.
     */
    private final int deptType = 0;
    private final int contactType = 1;
    private final int TYPE_COUNT = 2;

    private LayoutInflater inflater;
    private List<ContactBean> allContactsList;
    /**
     * Built once: the same default header image covers loading, empty URL and failure, with
     * results cached in memory and on disk.
     */
    private DisplayImageOptions options;
    /**
     * When true, person rows show the email in the department field and get no avatar or content
     * click listeners.
     */
    private boolean isEmail;
    private AdapterOnItemOperate mListener;
    private Context mContext;
    /**
     * Keyed by contact email; getView highlights a label when the value is "receive", "cc" or
     * "bcc".
     */
    private Map<String, String> selectedMap;
    private boolean showEmailLabel;

    /**
     * The list stays null until setData runs, and getCount treats that as zero rows.
     */
    public CompanyContactsAdapter(Context context) {
        this.mContext = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_default_header_img).showImageForEmptyUri(R.drawable.base_default_header_img).showImageOnFail(R.drawable.base_default_header_img).cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * No refresh here, so set this before data is supplied or refresh afterwards.
     */
    public void setIsEmail(boolean isEmail) {
        this.isEmail = isEmail;
    }

    public void setSelectedMap(Map<String, String> selectedMap) {
        this.selectedMap = selectedMap;
        notifyDataSetChanged();
    }

    public void setShowEmailLabel(boolean showEmailLabel) {
        this.showEmailLabel = showEmailLabel;
    }

    public void setItemOperateListener(AdapterOnItemOperate listener) {
        this.mListener = listener;
    }

    /**
     * A null list is replaced with an empty one, so getItem and getItemViewType never see a null
     * list once setData has been called.
     */
    public void setData(List<ContactBean> list) {
        if (list == null) {
            this.allContactsList = new ArrayList<>();
        } else {
            this.allContactsList = list;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allContactsList != null ? allContactsList.size() : 0;
    }

    @Override
    public ContactBean getItem(int position) {
        return allContactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the list directly, so it relies on the position being below getCount.
        boolean is_dept = allContactsList.get(position).isDept;
        int type;
        if (is_dept) {
            type = deptType;
        } else {
            type = contactType;
        }
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeptHolder deptHolder;
        PersonHolder personHolder;
        final ContactBean bean = getItem(position);
        // Because getViewTypeCount returns 2, the framework only passes a convertView inflated for
        // the same type, which keeps the getTag casts below valid.
        int type = getItemViewType(position);
        if (type == deptType) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_dept_item, null);
                deptHolder = new DeptHolder();
                deptHolder.mContactNumTv = (TextView) convertView.findViewById(R.id.item_contact_num);
                deptHolder.mDeptNameTv = (TextView) convertView.findViewById(R.id.item_contact_dep);
                deptHolder.itemLine = convertView.findViewById(R.id.line);
                convertView.setTag(deptHolder);
            } else {
                deptHolder = (DeptHolder) convertView.getTag();
            }
            // Only the last row hides its divider; with 5 rows, position 4 hides it. Both branches
            // set visibility because a recycled view may carry the other state.
            if (position == getCount() - 1) {
                deptHolder.itemLine.setVisibility(View.GONE);
            } else {
                deptHolder.itemLine.setVisibility(View.VISIBLE);
            }
            deptHolder.mDeptNameTv.setText(bean.deptName);
            // The count is written only when both manifest meta-data flags are false; otherwise
            // this bind leaves the count view's text unchanged.
            if (!AppManagerUtil.getBooleanMetaDataByKey(mContext, "EMM_OPEN") && !AppManagerUtil.getBooleanMetaDataByKey(mContext, "HIDE_CONTACTS_NUM")) {
                // Concatenating with an empty string turns the numeric member size into text for
                // setText.
                deptHolder.mContactNumTv.setText(bean.memberSize + "");
            }
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_person_item, null);
                personHolder = new PersonHolder();
                personHolder.mContactDeptTv = (TextView) convertView.findViewById(R.id.dept_tv);
                personHolder.mContactPositionTv = (TextView) convertView.findViewById(R.id.position_tv);
                personHolder.mContactNameTv = (TextView) convertView.findViewById(R.id.name_tv);
                personHolder.mReceiveLabelTv = (TextView) convertView.findViewById(R.id.to_lable_tv);
                personHolder.mCCLabelTv = (TextView) convertView.findViewById(R.id.cc_label_tv);
                personHolder.mBCCLabelTv = (TextView) convertView.findViewById(R.id.bcc_label_tv);
                personHolder.mContactHeaderIv = (RoundedImageView) convertView.findViewById(R.id.head_img);
                personHolder.emailLabelLy = (LinearLayout) convertView.findViewById(R.id.email_label_ly);
                personHolder.mContentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
                personHolder.itemLine = convertView.findViewById(R.id.line);
                convertView.setTag(personHolder);
            } else {
                personHolder = (PersonHolder) convertView.getTag();
            }
            String id = bean.userId;
            // The header URL is derived from userId; the image loader shows the default image
            // while loading or on failure.
            String headImgUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(id);
            ImageLoader.getInstance().displayImage(headImgUrl, personHolder.mContactHeaderIv, options);
            // In email mode the position TextView is not touched.
            if (isEmail) {
                String businessEmail = TextUtils.isEmpty(bean.email) ? "" : bean.email;
                personHolder.mContactDeptTv.setText(businessEmail);
            } else {
                // Listeners are re-created on every bind so they capture this row's position and
                // bean rather than those of the row the view was recycled from.
                personHolder.mContactHeaderIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            // Avatar taps send an empty operation, while content taps below send
                            // "operate" with the view and bean.
                            mListener.onItemClick("", position);
                        }
                    }
                });
                personHolder.mContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onItemClick("operate", position, view, bean);
                        }
                    }
                });
                // Null or empty fields become "" so the views show blank text.
                String deptName = TextUtils.isEmpty(bean.deptName) ? "" : bean.deptName;
                String positionName = TextUtils.isEmpty(bean.position) ? "" : bean.position;
                personHolder.mContactDeptTv.setText(deptName);
                personHolder.mContactPositionTv.setText(positionName);
            }
            // Labels appear only when the flag is on and the contact has an email, since the
            // selection map is keyed by email.
            if (showEmailLabel && !TextUtils.isEmpty(bean.email)) {
                personHolder.emailLabelLy.setVisibility(View.VISIBLE);
                // All three labels are first reset to the unselected look, because a recycled view
                // may still show a highlight from another contact.
                personHolder.mReceiveLabelTv.setBackgroundResource(R.drawable.shape_contact_white_label_bg);
                personHolder.mBCCLabelTv.setBackgroundResource(R.drawable.shape_contact_white_label_bg);
                personHolder.mCCLabelTv.setBackgroundResource(R.drawable.shape_contact_white_label_bg);
                personHolder.mReceiveLabelTv.setTextColor(Color.parseColor("#ff999999"));
                personHolder.mCCLabelTv.setTextColor(Color.parseColor("#ff999999"));
                personHolder.mBCCLabelTv.setTextColor(Color.parseColor("#ff999999"));
                String tag = "";
                // For example, a map of {"a@x": "cc"} highlights only the CC label on the row
                // whose email is "a@x".
                if (selectedMap != null && !TextUtils.isEmpty(selectedMap.get(bean.email))) {
                    tag = selectedMap.get(bean.email);
                    // Values other than the three cases leave every label unselected, though tag
                    // still holds that value.
                    switch (selectedMap.get(bean.email)) {
                        case "receive":
                            personHolder.mReceiveLabelTv.setBackgroundResource(R.drawable.shape_contact_blue_label_bg);
                            personHolder.mReceiveLabelTv.setTextColor(Color.parseColor("#ffffffff"));
                            break;
                        case "cc":
                            personHolder.mCCLabelTv.setBackgroundResource(R.drawable.shape_contact_blue_label_bg);
                            personHolder.mCCLabelTv.setTextColor(Color.parseColor("#ffffffff"));
                            break;
                        case "bcc":
                            personHolder.mBCCLabelTv.setBackgroundResource(R.drawable.shape_contact_blue_label_bg);
                            personHolder.mBCCLabelTv.setTextColor(Color.parseColor("#ffffffff"));
                            break;
                        default:
                            break;
                    }
                }
                // The anonymous listeners can only capture an effectively final local, so tag is
                // copied here.
                final String tag2 = tag;
                personHolder.mReceiveLabelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Acts as a toggle: if the contact is already marked "receive", this sends
                        // "" to clear it, otherwise it sends "receive". With tag2 "cc", a tap here
                        // sends "receive".
                        if (!TextUtils.equals("receive", tag2)) {
                            mListener.onItemClick("receive", position);
                        } else {
                            mListener.onItemClick("", position);
                        }
                    }
                });
                personHolder.mCCLabelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.equals("cc", tag2)) {
                            mListener.onItemClick("cc", position);
                        } else {
                            mListener.onItemClick("", position);
                        }
                    }
                });
                personHolder.mBCCLabelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.equals("bcc", tag2)) {
                            mListener.onItemClick("bcc", position);
                        } else {
                            mListener.onItemClick("", position);
                        }
                    }
                });
            } else {
                // Hidden when the label flag is off or the contact has no email, so a recycled
                // view does not keep showing labels.
                personHolder.emailLabelLy.setVisibility(View.GONE);
            }
            String name = !TextUtils.isEmpty(bean.userName) ? bean.userName : "";
            personHolder.mContactNameTv.setText(name);
            // The same last-row divider rule as department rows.
            if (position == getCount() - 1) {
                personHolder.itemLine.setVisibility(View.GONE);
            } else {
                personHolder.itemLine.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Holds the person-row views looked up once when the layout is inflated and reused on every
     * later bind of that view.
     */
    public class PersonHolder {
        public TextView mContactNameTv;
        public TextView mContactDeptTv;
        public TextView mContactPositionTv;
        public RoundedImageView mContactHeaderIv;
        public TextView mReceiveLabelTv;
        public TextView mCCLabelTv;
        public TextView mBCCLabelTv;
        public View itemLine;
        public LinearLayout emailLabelLy;
        public RelativeLayout mContentLayout;
    }

    /**
     * Holds the department-row views; it is used only for views inflated from the department
     * layout.
     */
    public class DeptHolder {
        public TextView mContactNumTv;
        public TextView mDeptNameTv;
        public View itemLine;
    }

}
