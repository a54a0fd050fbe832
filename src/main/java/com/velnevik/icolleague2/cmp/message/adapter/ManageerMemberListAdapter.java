/*
 * Binds a list of chat group members into rows that show an avatar, a nickname and a role badge,
 * and in manage mode 2 it adds a check icon that marks which members are admins. getView inflates
 * a row or reuses one through ViewHolder, hides every optional widget, then shows them again based
 * on the member's memberLevel and the adapter-wide manageMode. setManageMode changes that shared
 * mode and refreshes all visible rows at once, so switching modes needs no new adapter. The list
 * given to the constructor is held by reference and read on every bind.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.ChatMemberBean;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.message.MemberLevel;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ManageerMemberListAdapter extends BaseAdapter {

    /**
     * Held by reference, so later changes to the caller's list appear on the next refresh. A null
     * list gives zero rows from getCount.
     */
    private List<ChatMemberBean> mDataList;

    private LayoutInflater inflater;

    //管理模式  2：群主设置管理员模式
    private int manageMode = 0;

    public ManageerMemberListAdapter(Context context, List<ChatMemberBean> mDataList) {
        this.inflater = LayoutInflater.from(context);
        this.mDataList = mDataList;
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public ChatMemberBean getItem(int position) {
        return mDataList != null ? mDataList.get(position) : null ;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a member if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A row is inflated only when the list view has none to recycle. The holder is kept in the
        // view's tag so a recycled row skips the findViewById lookups.
        if(null == convertView){
            // With a null root, the layout_ attributes on the XML root are not resolved against a
            // parent.
            convertView = inflater.inflate(R.layout.chat_member_list_item, null, false);
            holder = ViewHolder.create(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Hides the divider under the final row. With 5 members, only position 4 loses its line.
        // Both branches set visibility because a view that was last used as the final row may be
        // reused in mid-list.
        if(position == getCount() -1 ){
            holder.lineView.setVisibility(View.GONE);
        }else{
            holder.lineView.setVisibility(View.VISIBLE);
        }
        ChatMemberBean chatMemberBean = getItem(position);
        holder.memberListName.setText(chatMemberBean.nickname);
        int defaultImg = R.drawable.base_default_header_img;
		// The default header image stands in while loading, for an empty URL and on failure, and
		// results are cached in memory and on disk. These options are rebuilt on every bind.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImg)
				.showImageForEmptyUri(defaultImg).cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(defaultImg).build();
        // The avatar URL is derived from the member's userId alone.
        String headUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(chatMemberBean.userId);
		ImageLoader.getInstance().displayImage(headUrl, holder.memberListHeadimg, options);
        // Every optional widget is hidden first because a recycled row still carries the state of
        // the member it last showed. The branches below only turn widgets back on.
        holder.memberLevel.setVisibility(View.GONE);
        holder.memberLevel.setVisibility(View.GONE);
        holder.checkStatusIv.setVisibility(View.GONE);
        holder.deleteMemberBtn.setVisibility(View.GONE);

        // In mode 2 the owner row shows only its badge. Every other row shows a check icon,
        // checked for admins and unchecked for ordinary members. Any exception here is printed,
        // and the row keeps whatever was already set.
        if(manageMode == 2){  //设置
            try{
                if(chatMemberBean.memberLevel == MemberLevel.OWNER.getValue()){
                    holder.memberLevel.setVisibility(View.VISIBLE);
                }else {
                    holder.checkStatusIv.setVisibility(View.VISIBLE);
                    if(chatMemberBean.memberLevel==MemberLevel.ADMIN.getValue()){
                        holder.checkStatusIv.setImageResource(R.drawable.base_check);
                    }else{
                        holder.checkStatusIv.setImageResource(R.drawable.base_uncheck);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        // This runs in every mode, so in mode 2 an admin row shows both the checked icon and the
        // admin badge. The owner badge gets its own background and label text.
        if(chatMemberBean.memberLevel == MemberLevel.ADMIN.getValue() ){
            holder.memberLevel.setVisibility(View.VISIBLE);
            holder.memberLevel.setBackgroundResource(R.drawable.shape_chat_admin_bg);
            holder.memberLevel.setText(R.string.message_label_admin);
        }
        if(chatMemberBean.memberLevel == MemberLevel.OWNER.getValue() ){
            holder.memberLevel.setVisibility(View.VISIBLE);
            holder.memberLevel.setBackgroundResource(R.drawable.shape_chat_ower_bg);
            holder.memberLevel.setText(R.string.message_label_creater);
        }
        // Ordinary members never show a badge. A memberLevel that matches none of the three values
        // also leaves the badge hidden from the reset above.
        if(chatMemberBean.memberLevel == MemberLevel.LEAGUER.getValue()){
            holder.memberLevel.setVisibility(View.GONE);
        }
        return convertView;
    }

    /** 2：群主设置管理员模式 */
    public int getManageMode() {
        return manageMode;
    }

    /** 2：群主设置管理员模式 */
    public void setManageMode(int manageMode) {
        // Refreshing at once rebinds the visible rows, so the check icons appear or vanish with
        // the new mode.
        this.manageMode = manageMode;
        this.notifyDataSetChanged();
    }

    /**
     * Holds the row's child views. create builds it once per inflated row, and it is reused
     * through the view's tag.
     */
    public static class ViewHolder{
        public final RoundedImageView memberListHeadimg;
        public final TextView memberListName;
        public final TextView memberListDept;
        public final TextView memberLevel;
        public final ImageButton deleteMemberBtn;
        public final ImageView checkStatusIv;
        public final LinearLayout memberRootView;
        public final View lineView;

        private ViewHolder(RoundedImageView memberListHeadimg, TextView memberListName, TextView memberListDept,
                           TextView memberLevel, ImageButton deleteMemberBtn, ImageView checkStatusIv,
                           LinearLayout memberRootView, View lineView){
            this.memberListHeadimg = memberListHeadimg;
            this.memberListName = memberListName;
            this.memberListDept = memberListDept;
            this.memberLevel = memberLevel;
            this.deleteMemberBtn = deleteMemberBtn;
            this.checkStatusIv = checkStatusIv;
            this.memberRootView = memberRootView;
            this.lineView = lineView;
        }

        /**
         * Looks up each child by id in a row from chat_member_list_item. The casts assume those
         * ids name views of the stated types.
         */
        public static ViewHolder create(View view){
            LinearLayout memberRootViewTmp = (LinearLayout) view.findViewById(R.id.member_list_rootview);
            RoundedImageView memberListHeadimgTmp = (RoundedImageView) view.findViewById(R.id.member_list_headimg);
            TextView memberListNameTmp = (TextView) view.findViewById(R.id.member_list_name);
            TextView memberListDeptTmp = (TextView) view.findViewById(R.id.member_list_dept);
            TextView memberLevelTmp = (TextView) view.findViewById(R.id.member_level);
            ImageButton deleteMemberBtn = (ImageButton) view.findViewById(R.id.delete_member_btn);
            ImageView checkStatusIvTmp = (ImageView) view.findViewById(R.id.choice_member_iv);
            View lineViewTmp = view.findViewById(R.id.line);
            return new ViewHolder(memberListHeadimgTmp, memberListNameTmp, memberListDeptTmp, memberLevelTmp,
                    deleteMemberBtn, checkStatusIvTmp, memberRootViewTmp, lineViewTmp);
        }
    }
}
