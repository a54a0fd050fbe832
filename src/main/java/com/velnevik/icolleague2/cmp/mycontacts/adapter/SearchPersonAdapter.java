/*
 * Binds contact search results to a list, using one of two row layouts per entry. Chat-style rows
 * cover discussion, colleague and subscribe results; every other result is drawn as a person row.
 * The caller calls setData and then refreshes the list; getItemViewType picks the layout, and
 * getView fills the row, shows a section header when the entry's showIndex is set, and hides the
 * divider above the next header. In email mode, person rows show receive/cc/bcc labels taken from
 * selectedMap and report taps through the listener. Otherwise the phone button goes through
 * showChoiceNumCall, which dials a single number directly or offers a menu when there are several.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表中搜索结果
 *
 */

public class SearchPersonAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read strings and start activities; the chat row click casts it to
     * Activity, so it must be an Activity when chat rows are shown.
     */
    private final Context context;
    /**
     * Stays null until the first setData, and getCount reports 0 while it is null.
     */
    private List<ContactBean> dataList;
    /**
     * Built once in the constructor and shared by every person row's head image load.
     */
    private DisplayImageOptions options;
    private LayoutInflater inflater;
    /**
     * Receives row events; the head and content click handlers check it for null before use.
     */
    private AdapterOnItemOperate mListener;
    /**
     * Not a setting: getView overwrites it with each bound entry's type, so it holds the type of
     * whichever row was bound last.
     */
    private int searchType;//searchType:1常用联系人,2企业通讯录,3分组,4讨论组,6公众号
    /**
     * Keyed by email address, with the values "receive", "cc" or "bcc" deciding which label is
     * highlighted.
     */
    private Map<String, String> selectedMap;
    /**
     * Switches person rows between showing email plus recipient labels and showing department,
     * position and phone actions.
     */
    private boolean isEmail;
    /**
     * Only read when isEmail is true; the labels also need a non-empty email on the entry.
     */
    private boolean showEmailLabel;

    /**
     * Does not refresh the list, so the caller must call notifyDataSetChanged for visible rows to
     * change mode.
     */
    public void setIsEmail(boolean is) {
        this.isEmail = is;
    }

    /**
     * Refreshes straight away, so the label highlights redraw after the caller updates the map.
     */
    public void setSelectedMap(Map<String, String> selectedMap) {
        this.selectedMap = selectedMap;
        notifyDataSetChanged();
    }

    /**
     * Like setIsEmail, this only takes effect on rows bound after the next refresh.
     */
    public void setShowEmailLabel(boolean b) {
        showEmailLabel = b;
    }

    /**
     * The listener receives the label name, "" or "operate" together with the row position.
     */
    public void setItemOperateListener(AdapterOnItemOperate listener) {
        this.mListener = listener;
    }

    /**
     * Only sets up the inflater and image options; the data stays empty until setData.
     */
    public SearchPersonAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //圆图设置
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_default_header_img) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.base_default_header_img)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.base_default_header_img) //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .build();
    }

    /**
     * Keeps the same list object and replaces its contents, so a reference from getDataList stays
     * current. Null or empty input leaves the list empty. There is no notifyDataSetChanged here,
     * so the caller refreshes the view.
     */
    public void setData(List<ContactBean> list) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.clear();
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
    }

    /**
     * Must equal the number of distinct values getItemViewType returns (0 and 1), or recycled
     * views could be handed to the wrong layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns 1 for discussion, colleague and subscribe entries and 0 otherwise; a position at or
     * past getCount also yields 0 instead of throwing.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < getCount()) {
            final ContactBean contactBean = dataList.get(position);
            if (contactBean.searchType == ChatType.DISCUSS.getVlaue()
                    || contactBean.searchType == ChatType.COLLEAGUE.getVlaue()
                    || contactBean.searchType == ChatType.SUBSCRIBE.getVlaue()) {
                return 1;
            }
        }
        return 0;
    }


    @Override
    public int getCount() {

        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Reads dataList directly, so it needs setData to have been called and a position inside the
     * list.
     */
    @Override
    public ContactBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the live list rather than a copy, and null before the first setData.
     */
    public List<ContactBean> getDataList() {
        return dataList;
    }

    /**
     * Builds the view once and stores its holder in the tag, then reuses convertView on later
     * calls. The ListView only passes a convertView of the same view type, which makes the cast of
     * getTag safe within each branch.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        String url = null;
        final ContactBean entity = dataList.get(position);
        int itemViewType = getItemViewType(position);
        // Chat-style row using fragment_contact_chat_item and ViewHolder.
        if (itemViewType == 1) {
            ViewHolder viewHolder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.fragment_contact_chat_item, null);
                viewHolder = ViewHolder.create(view);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            searchType = entity.searchType;
            if (entity.showIndex) {
                viewHolder.personalIndex.setVisibility(View.VISIBLE);
                // 显示的索引值 searchType 对应的类型与下面页面显示类型不同 不好区别此处显示
                if (searchType == 3) {
                    viewHolder.personalIndex.setText(R.string.contacts_label_group);
                } else if (searchType == 4) {
                    viewHolder.personalIndex.setText(R.string.contacts_label_discuss);
                } else if (searchType == 6) {
                    // Takes the title of a configured contact entry whose id is businessNo or
                    // officeAccount. The loop does not break, so the last match wins. If there is
                    // no match or the title is empty, the built-in string is used.
                    String contactsLabel = "";
                    if (InitConfig.getInstance().contactList != null) {
                        for (int i = 0; i < InitConfig.getInstance().contactList.size(); i++) {
                            if (InitConfig.getInstance().contactList.get(i).id.equals("businessNo")
                                    || InitConfig.getInstance().contactList.get(i).id.equals("officeAccount")) {
                                contactsLabel = InitConfig.getInstance().contactList.get(i).title;
                            }
                        }
                    }
                    if (TextUtils.isEmpty(contactsLabel)) {
                        contactsLabel = context.getString(R.string.base_label_official_account);
                    }
                    viewHolder.personalIndex.setText(contactsLabel);
                }
            } else {
                viewHolder.personalIndex.setVisibility(View.GONE);
            }

            // The divider is hidden when the next row starts a new section or this is the last
            // row. For example, with three rows and row 2 having showIndex set, row 1 hides its
            // line, row 0 keeps it, and row 2 hides its line as the last row.
            if (position < getCount() - 1) {
                // 下一个item的showIndex是否位true,是将这一个的分割线隐藏
                if (dataList.get(position + 1).showIndex) {
                    viewHolder.itemLine.setVisibility(View.GONE);
                } else {
                    viewHolder.itemLine.setVisibility(View.VISIBLE);
                }
            } else if (position == getCount() - 1) {
                viewHolder.itemLine.setVisibility(View.GONE);
            }

            viewHolder.titleTv.setText(entity.userName);
            // Only runs when a message controller is registered and the type is subscribe,
            // department, colleague or discussion; the controller loads the head image by type and
            // id.
            if (ICContext.getInstance().getMessageController() != null &&
                    (searchType == ChatType.SUBSCRIBE.getVlaue() || searchType == ChatType.DEPART.getVlaue()
                            || searchType == ChatType.COLLEAGUE.getVlaue() || searchType == ChatType.DISCUSS.getVlaue())) {
                //订阅号使用群聊图片
                ICContext.getInstance().getMessageController().setGroupHeaderImage(context, entity.searchType, entity.userId, viewHolder.headPicIv);
            }
            // A tap on the whole row opens the chat with a ContactVo built from the entry's name,
            // id and code.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ICContext.getInstance().getMessageController() != null) {
                        ContactVo vo = new ContactVo();
                        vo.contactName = entity.userName;
                        vo.contactId = entity.userId;
                        vo.contactCode = entity.userCode;
                        ICContext.getInstance().getMessageController().toChatActivity(vo, "3", (Activity) context);
                    }
                }
            });

        } else {
            // Person row using contact_person_item and PersonViewHolder.
            final PersonViewHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.contact_person_item, null);
                holder = PersonViewHolder.create(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PersonViewHolder) convertView.getTag();
            }

            // Copied into final locals so the click listeners below can capture them.
            final String deptName = entity.deptName;
            final String positionName = entity.position;
            final String userName = entity.userName;
            final String phone = entity.cellphone;
            searchType = entity.searchType;

            if (entity.showIndex) {
                holder.sortIndexTv.setVisibility(View.VISIBLE);
                // 显示的索引值
                if (searchType == 1) {
                    holder.sortIndexTv.setText(R.string.contacts_label_comm);
                } else if (searchType == 2) {
                    holder.sortIndexTv.setText(R.string.contacts_label_company);
                }
            } else {
                holder.sortIndexTv.setVisibility(View.GONE);
            }

            if (position < getCount() - 1) {
                // 下一个item的showIndex是否位true,是将这一个的分割线隐藏
                if (dataList.get(position + 1).showIndex) {
                    holder.itemLine.setVisibility(View.GONE);
                } else {
                    holder.itemLine.setVisibility(View.VISIBLE);
                }
            } else if (position == getCount() - 1) {
                holder.itemLine.setVisibility(View.GONE);
            }

            // System users get their head image from the configured download URL for their id;
            // ImageLoader shows the default header while loading and on empty or failed URLs.
            if (searchType == ContactType.DEPARTMENT.getVal() || searchType == ContactType.COMMON_USE.getVal()
                    || searchType == ContactType.COMPANY.getVal()) {
                // 搜索系统人，头像都应由系统提供
                url = ConfigUtil.getInst().getDownloadContactHeadUrl(entity.userId);

                ImageLoader.getInstance().displayImage(url, holder.contactHeadImg, options);
            }

            holder.contactName.setText(userName);
            // In email mode the department text view shows the email address instead, with null
            // shown as an empty string.
            if (isEmail) {
                holder.contactDep.setText(entity.email == null ? "" : entity.email);
                if (!showEmailLabel || TextUtils.isEmpty(entity.email)) {
                    holder.emailLabelLy.setVisibility(View.GONE);
                } else {
                    // All three labels are first reset to white with grey text because the row may
                    // be recycled from another entry; only then is the selected one turned blue.
                    holder.emailLabelLy.setVisibility(View.VISIBLE);
                    holder.mReceiveLabelTv.setBackgroundResource(R.drawable.shape_contact_white_label_bg);
                    holder.mBCCLabelTv.setBackgroundResource(R.drawable.shape_contact_white_label_bg);
                    holder.mCCLabelTv.setBackgroundResource(R.drawable.shape_contact_white_label_bg);
                    holder.mReceiveLabelTv.setTextColor(Color.parseColor("#ff999999"));
                    holder.mCCLabelTv.setTextColor(Color.parseColor("#ff999999"));
                    holder.mBCCLabelTv.setTextColor(Color.parseColor("#ff999999"));
                    String tag = "";
                    if (selectedMap != null && !TextUtils.isEmpty(selectedMap.get(entity.email))) {
                        tag = selectedMap.get(entity.email);
                        switch (selectedMap.get(entity.email)) {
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
                            default:
                                break;
                        }

                    }
                    // Each label click compares against the tag captured at bind time. Tapping the
                    // label that is already selected sends "" to clear it; tapping any other label
                    // sends its name. For example, with tag "cc", tapping CC reports ("",
                    // position) and tapping BCC reports ("bcc", position). The new highlight shows
                    // once setSelectedMap is called again.
                    final String finalTag = tag;
                    holder.mReceiveLabelTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.equals("receive", finalTag)) {
                                mListener.onItemClick("receive", position);
                            } else {
                                mListener.onItemClick("", position);
                            }
                        }
                    });
                    holder.mCCLabelTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.equals("cc", finalTag)) {
                                mListener.onItemClick("cc", position);
                            } else {
                                mListener.onItemClick("", position);
                            }
                        }
                    });
                    holder.mBCCLabelTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.equals("bcc", finalTag)) {
                                mListener.onItemClick("bcc", position);
                            } else {
                                mListener.onItemClick("", position);
                            }
                        }
                    });
                }
            } else {
                // Outside email mode the row shows department and position and wires its own click
                // actions.
                holder.contactDep.setText(deptName);
                holder.contactPosition.setText(positionName);
                // A tap on the head reports an empty action for this position.
                holder.contactHeadImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick("", position);
                        }
                    }
                });
                // A tap on the content area reports "operate" together with the tapped view and
                // the entry.
                holder.mContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick("operate", position, v, entity);
                        }
                    }
                });
                // With no phone number a toast is shown; otherwise type 1 selects dialing rather
                // than SMS.
                holder.contactPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(phone)) {
                            DialogUtil.showToast(context, context.getString(R.string.base_toast_phone_call_tips));
                        } else {
                            showChoiceNumCall(phone, 1);
                        }
                    }
                });

            }
        }
        return view;
    }

    /**
     * Caches the view lookups of contact_person_item so recycled rows skip findViewById.
     */
    public static class PersonViewHolder {
        public RoundedImageView contactHeadImg;
        public TextView contactName;
        public TextView contactDep;
        public TextView contactPosition;
        public ImageButton contactPhone;
        public TextView sortIndexTv;
        public final View itemLine;
        public final TextView mCCLabelTv;
        public final TextView mBCCLabelTv;
        public final TextView mReceiveLabelTv;
        public final LinearLayout emailLabelLy;
        public RelativeLayout mContentLayout;

        /**
         * The parameter order differs from the field order; create passes its arguments in the
         * constructor's order.
         */
        private PersonViewHolder(RoundedImageView contactHeadImg, TextView contactName, TextView contactDep, TextView contactPosition, ImageButton contactPhone, TextView sortIndexTv, TextView mReceiveLabelTv, TextView mCCLabelTv, TextView mBCCLabelTv, View itemLine, LinearLayout emailLabelLy, RelativeLayout mContentLayout) {
            this.contactHeadImg = contactHeadImg;
            this.contactName = contactName;
            this.contactDep = contactDep;
            this.contactPosition = contactPosition;
            this.contactPhone = contactPhone;
            this.sortIndexTv = sortIndexTv;
            this.itemLine = itemLine;
            this.mCCLabelTv = mCCLabelTv;
            this.mBCCLabelTv = mBCCLabelTv;
            this.mReceiveLabelTv = mReceiveLabelTv;
            this.emailLabelLy = emailLabelLy;
            this.mContentLayout = mContentLayout;
        }

        /**
         * Looks up every child by id once; findViewById returns null for any id missing from the
         * inflated layout.
         */
        public static PersonViewHolder create(View view) {
            final TextView sortIndexTv = (TextView) view.findViewById(R.id.personal_index);
            final RoundedImageView contactHeadImg = (RoundedImageView) view.findViewById(R.id.head_img);
            final TextView contactName = (TextView) view.findViewById(R.id.name_tv);
            final TextView contactDep = (TextView) view.findViewById(R.id.dept_tv);
            final TextView contactPosition = (TextView) view.findViewById(R.id.position_tv);
            final TextView mReceiveLableTv = (TextView) view.findViewById(R.id.to_lable_tv);
            final TextView mCCLabelTv = (TextView) view.findViewById(R.id.cc_label_tv);
            final TextView mBCCLabelTv = (TextView) view.findViewById(R.id.bcc_label_tv);
            final ImageButton contactPhone = (ImageButton) view.findViewById(R.id.contact_phone);
            final View itemLine = view.findViewById(R.id.line);
            LinearLayout emailLabelLy = (LinearLayout) view.findViewById(R.id.email_label_ly);
            RelativeLayout mContentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
            return new PersonViewHolder(contactHeadImg, contactName, contactDep, contactPosition, contactPhone, sortIndexTv, mReceiveLableTv, mCCLabelTv, mBCCLabelTv, itemLine, emailLabelLy,mContentLayout);
        }
    }


    /**
     * Caches the head image, title, section header and divider of fragment_contact_chat_item.
     */
    public static class ViewHolder {
        /**
         * 头像
         */
        RoundedImageView headPicIv;
        /**
         * 名称
         */
        TextView titleTv;
        View itemLine;
        TextView personalIndex;

        private ViewHolder(RoundedImageView headPicIv, TextView titleTv, TextView personalIndex, View itemLine) {
            this.headPicIv = headPicIv;
            this.titleTv = titleTv;
            this.itemLine = itemLine;
            this.personalIndex = personalIndex;
        }

        /**
         * Same lookup pattern as PersonViewHolder.create, reusing the personal_index and line ids
         * for the header and divider.
         */
        public static ViewHolder create(View view) {
            final TextView personalIndex = (TextView) view.findViewById(R.id.personal_index);
            final View itemLine = view.findViewById(R.id.line);
            final RoundedImageView headPicIv = (RoundedImageView) view.findViewById(R.id.head_img);
            final TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
            return new ViewHolder(headPicIv, titleTv, personalIndex, itemLine);
        }
    }

    /**
     * Splits the stored phone text with DataUtil into separate numbers. With exactly one number it
     * acts at once: type 1 opens the dialer and any other type opens an SMS composer. With several
     * numbers it hands off to the chooser menu.
     */
    private void showChoiceNumCall(String mobile, final int type) {
        if (TextUtils.isEmpty(mobile)) return;
        final String[] phoneArr = DataUtil.getNumArrFromString(mobile);
        // A null or empty split result means there is nothing to call, so it returns quietly.
        if (phoneArr == null || phoneArr.length <= 0) return;
        if (phoneArr.length == 1) {
            try {
                final String text = DataUtil.getNumFromString(phoneArr[0]);
                // The single entry may contain no usable digits after extraction, and then nothing
                // is started.
                if (TextUtils.isEmpty(text)) return;
                if (type == 1) {
                    Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + text));
                    // NEW_TASK lets the dialer start from a context that is not an Activity.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                } else {
                    Uri smsToUri = Uri.parse("smsto:" + text);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", "");
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showMutiNumCall(phoneArr, type);
        }
    }

    /**
     * Adds one menu item per number whose extracted digits are non-empty and skips the others,
     * then shows the sheet. The sheet is shown even if every entry was skipped.
     */
    private void showMutiNumCall(final String[] phoneArr, final int type) {
        if (phoneArr != null) {
            ActionSheet sheet = new ActionSheet(context);
            for (int i = 0; i < phoneArr.length; i++) {
                final String text = DataUtil.getNumFromString(phoneArr[i]);
                if (TextUtils.isEmpty(text)) continue;
                // Each item's listener captures its own extracted number, so tapping an entry
                // dials or texts exactly the number it shows.
                sheet.addMenuItem(text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type == 1) {
                            Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + text));
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(it);
                        } else {
                            Uri smsToUri = Uri.parse("smsto:" + text);
                            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                            intent.putExtra("sms_body", "");
                            context.startActivity(intent);
                        }
                    }
                });
            }
            sheet.show();
        }
    }
}
