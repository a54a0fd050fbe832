/*
 * Renders the contact rows of a list. Each row shows a head image loaded through ImageLoader, the
 * name, an optional upper-cased index letter and a separator. When isEmail is set, the department
 * field shows the email instead of the department and position. When showEmailLabel is on,
 * receive, cc and bcc label toggles are drawn, with the current choice read from selectedMap by
 * email address. Clicks go to the AdapterOnItemOperate listener as an action string plus position.
 * A null or empty list draws one placeholder row. setData and setSelectedMap refresh the list at
 * once, while the two boolean setters take effect only on the next bind.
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
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ContactAdapter extends BaseAdapter {

    /**
     * Null after the one-argument constructor; getCount and getView treat null the same as an
     * empty list.
     */
    private List<ContactBean> mDataList;

    private Context mContext;
    private LayoutInflater inflater;
    private AdapterOnItemOperate mListener;
    /**
     * Maps an email address to its chosen label, "receive", "cc" or "bcc"; a missing or empty
     * value means no label is selected for that address.
     */
    private Map<String, String> selectedMap;
    private boolean isEmail;//用于记录是不是邮箱
    private boolean showEmailLabel;//是否显示邮箱状态
    private DisplayImageOptions options;

    /**
     * Does not call notifyDataSetChanged, so visible rows keep their old layout until they are
     * bound again.
     */
    public void setIsEmail(boolean isEmail) {
        this.isEmail = isEmail;
    }

    /**
     * The map is read on every bind, so later changes to the same map instance show after the next
     * refresh.
     */
    public void setSelectedMap(Map<String, String> selectedMap) {
        this.selectedMap = selectedMap;
        notifyDataSetChanged();
    }

    public void setShowEmailLabel(boolean showEmailLabel) {
        this.showEmailLabel = showEmailLabel;
    }

    public void setItemOperateListener(AdapterOnItemOperate listener) {
        mListener = listener;
    }

    /**
     * Leaves mDataList null, so the list shows a single placeholder row until setData is called.
     */
    public ContactAdapter(Context context) {
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The default header drawable is used while loading, for an empty URL and on failure;
        // results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_default_header_img)
                .showImageForEmptyUri(R.drawable.base_default_header_img)
                .showImageOnFail(R.drawable.base_default_header_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public ContactAdapter(Context context, List<ContactBean> dataList) {
        mDataList = dataList;
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_default_header_img)
                .showImageForEmptyUri(R.drawable.base_default_header_img)
                .showImageOnFail(R.drawable.base_default_header_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void setData(List<ContactBean> data) {
        mDataList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 1 for a null or empty list so one placeholder row is drawn; for example, a null
        // list gives a count of 1, and three contacts give 3.
        if (mDataList == null || mDataList.size() == 0) return 1;
        return mDataList.size();
    }

    @Override
    public ContactBean getItem(int position) {
        // Only valid when the list has entries, since the placeholder row has no backing bean.
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The placeholder row always inflates a fresh view and ignores convertView; only its
        // separator is hidden, and the other fields keep their layout defaults.
        if (mDataList == null || mDataList.size() == 0) {
            view = inflater.inflate(R.layout.contact_person_item, null);
            ViewHolder holder = ViewHolder.create(view);
            holder.itemLine.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in the view tag, so every field set below must
            // be set on each bind to clear the previous row's values.
            if (view == null) {
                view = inflater.inflate(R.layout.contact_person_item, null);
                holder = ViewHolder.create(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final ContactBean entity = mDataList.get(position);
            final String userId = entity.userId;
            final String dept_name = entity.deptName;
            final String userName = entity.userName;
            final String duty = entity.position;
            final String email = entity.email;
            // The head image URL is derived from the userId, and the loader swaps the image in
            // asynchronously.
            String url = ConfigUtil.getInst().getDownloadContactHeadUrl(userId);
            ImageLoader.getInstance().displayImage(url, holder.itemContactHeadImg, options);
            // In email mode the department view shows the address, cleared when it is empty, and
            // no head or content click listeners are attached in this bind.
            if (isEmail) {
                if (TextUtils.isEmpty(email)) {
                    holder.itemContactDep.setText("");
                } else {
                    holder.itemContactDep.setText(email);
                }
            } else {
                holder.itemContactHeadImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // A head image click reports an empty action; a content click reports
                            // "operate" together with the clicked view and the bean.
                            mListener.onItemClick("", position);
                        }
                    }
                });
                holder.mContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick("operate", position, v, entity);
                        }
                    }
                });
                // Position text is blanked when it is empty or the "ic_contact_hidePosition"
                // app setting is "true". Otherwise it is set as is.
                if(TextUtils.isEmpty(duty) || TextUtils.equals(CacheUtil.getInstance().getAppData("ic_contact_hidePosition"),"true")) {
                    holder.itemContactPosition.setText("");
                }else {
                    holder.itemContactPosition.setText(duty);
                }
                // Empty values are set to "" explicitly so a recycled row does not keep the
                // previous contact's department.
                if (TextUtils.isEmpty(dept_name)) {
                    holder.itemContactDep.setText("");
                } else {
                    holder.itemContactDep.setText(dept_name);
                }
            }

            // Labels are hidden unless showEmailLabel is on and the contact has an email, since
            // selectedMap is keyed by the address.
            if (!showEmailLabel || TextUtils.isEmpty(email)) {
                holder.emailLabelLy.setVisibility(View.GONE);
            } else {
                String tempTag = "";
                holder.emailLabelLy.setVisibility(View.VISIBLE);
                // All three labels are reset to the unselected background and text color first,
                // because the row may be recycled with another label highlighted; then at most one
                // is highlighted below.
                holder.mReceiveLabelTv.setBackgroundResource(R.drawable.shape_contact_white_label_bg);
                holder.mBCCLabelTv.setBackgroundResource(R.drawable.shape_contact_white_label_bg);
                holder.mCCLabelTv.setBackgroundResource(R.drawable.shape_contact_white_label_bg);
                holder.mReceiveLabelTv.setTextColor(Color.parseColor("#ff999999"));
                holder.mCCLabelTv.setTextColor(Color.parseColor("#ff999999"));
                holder.mBCCLabelTv.setTextColor(Color.parseColor("#ff999999"));
                // Example: if selectedMap maps this contact's email to "cc", tempTag becomes "cc"
                // and only the CC label gets the blue background and white text. An unknown value
                // highlights nothing but is still kept as the tag.
                if (selectedMap != null && !TextUtils.isEmpty(selectedMap.get(email))) {
                    tempTag = selectedMap.get(email);
                    switch (selectedMap.get(email)) {
                        case "receive":
                            holder.mReceiveLabelTv.setBackgroundResource(R.drawable.shape_contact_blue_label_bg);
                            holder.mReceiveLabelTv.setTextColor(Color.parseColor("#ffffffff"));
                            break;
                        case "cc":
                            holder.mCCLabelTv.setBackgroundResource(R.drawable.shape_contact_blue_label_bg);
                            holder.mCCLabelTv.setTextColor(Color.parseColor("#ffffffff"));
                            break;
                        case "bcc":
                            holder.mBCCLabelTv.setBackgroundResource(R.drawable.shape_contact_blue_label_bg);
                            holder.mBCCLabelTv.setTextColor(Color.parseColor("#ffffffff"));
                            break;
                    }
                }
                // The tag is captured for the click handlers. Clicking the label already selected
                // sends an empty action to clear it, and any other label sends its own name. For
                // example, with tag "cc", tapping CC sends "" and tapping BCC sends "bcc".
                final String tag = tempTag;
                holder.mReceiveLabelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            if (!TextUtils.equals("receive", tag)) {
                                mListener.onItemClick("receive", position);
                            } else {
                                mListener.onItemClick("", position);
                            }
                        }
                    }
                });
                holder.mCCLabelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            if (!TextUtils.equals("cc", tag)) {
                                mListener.onItemClick("cc", position);
                            } else {
                                mListener.onItemClick("", position);
                            }
                        }
                    }
                });
                holder.mBCCLabelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            if (!TextUtils.equals("bcc", tag)) {
                                mListener.onItemClick("bcc", position);
                            } else {
                                mListener.onItemClick("", position);
                            }
                        }
                    }
                });
            }
            // The name is set for every row in both modes.
            holder.itemContactName.setText(userName);
            // showIndex marks the first row of an index group; sortKey must be non-null for such
            // rows because it is upper-cased directly.
            if (entity.showIndex) {
                holder.personalIndex.setText(entity.sortKey.toUpperCase());
                holder.personalIndex.setVisibility(View.VISIBLE);
            } else {
                holder.personalIndex.setVisibility(View.GONE);

            }
            /**
             * 如果下一条是新字母或者是最后一条，隐藏分割线
             */
            if (position < getCount() - 1 && mDataList.get(position + 1).showIndex || position == getCount() - 1) {
                holder.itemLine.setVisibility(View.GONE);
            } else {
                holder.itemLine.setVisibility(View.VISIBLE);
            }
            // Stored under a separate key so the ViewHolder tag stays in place; code holding the
            // row view can read the bean from it.
            view.setTag(R.id.tag_first, entity);
        }
        return view;
    }


    /**
     * Caches the child views found once per inflated contact_person_item row, so binds avoid
     * repeated findViewById calls.
     */
    public static class ViewHolder {
        public final RoundedImageView itemContactHeadImg;
        public final TextView personalIndex;
        public final TextView itemContactName;
        public final TextView itemContactDep;
        public final TextView itemContactPosition;
        public final TextView mCCLabelTv;
        public final TextView mBCCLabelTv;
        public final TextView mReceiveLabelTv;
        public final View itemLine;
        public final LinearLayout emailLabelLy;
        public final RelativeLayout mContentLayout;

        private ViewHolder(TextView personalIndex,
                           RoundedImageView itemContactHeadImg,
                           TextView itemContactName,
                           TextView itemContactDep,
                           TextView itemContactPosition,
                           TextView mReceiveLabelTv,
                           TextView mCCLabelTv,
                           TextView mBCCLabelTv,
                           View itemLine,
                           LinearLayout emailLabelLy,
                           RelativeLayout mContentLayout) {
            this.personalIndex = personalIndex;
            this.itemContactHeadImg = itemContactHeadImg;
            this.itemContactName = itemContactName;
            this.itemContactDep = itemContactDep;
            this.itemContactPosition = itemContactPosition;
            this.mCCLabelTv = mCCLabelTv;
            this.mBCCLabelTv = mBCCLabelTv;
            this.mReceiveLabelTv = mReceiveLabelTv;
            this.itemLine = itemLine;
            this.emailLabelLy = emailLabelLy;
            this.mContentLayout = mContentLayout;
        }

        /**
         * The only way to build a holder, since the constructor is private; it looks up every
         * child by its id in the row layout.
         */
        public static ViewHolder create(View view) {
            TextView personalIndex = (TextView) view.findViewById(R.id.personal_index);
            RoundedImageView itemContactHeadImg = (RoundedImageView) view.findViewById(R.id.head_img);
            LinearLayout emailLabelLy = (LinearLayout) view.findViewById(R.id.email_label_ly);
            TextView itemContactName = (TextView) view.findViewById(R.id.name_tv);
            TextView itemContactDep = (TextView) view.findViewById(R.id.dept_tv);
            TextView itemContactPosition = (TextView) view.findViewById(R.id.position_tv);
            TextView mReceiveLabelTv = (TextView) view.findViewById(R.id.to_lable_tv);
            TextView mCCLabelTv = (TextView) view.findViewById(R.id.cc_label_tv);
            TextView mBCCLabelTv = (TextView) view.findViewById(R.id.bcc_label_tv);
            View itemLine = view.findViewById(R.id.line);
            RelativeLayout mContentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
            return new ViewHolder(personalIndex,
                    itemContactHeadImg,
                    itemContactName,
                    itemContactDep,
                    itemContactPosition,
                    mReceiveLabelTv,
                    mCCLabelTv,
                    mBCCLabelTv,
                    itemLine,
                    emailLabelLy, mContentLayout);
        }
    }
}
