/*
 * Shows file messages from a chat-log search as list rows, each with the sender avatar and name, a
 * file-type icon, the size, the send time and the file name, where the last match of the search
 * keyword is coloured. The list and the keyword are set through the setters and read only when
 * getView binds a row, so rows on screen change only when the list is redrawn. Each inflated row
 * keeps an ItemViewHolder in its tag, so the child views are looked up once per row and reused
 * after that. Whether a row shows its month header depends on the item before it, so the order of
 * the list sets where headers appear.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchChatLogFileAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<MessageUiVo> messageUiVos;

    private Context context;

    private String keyWord;

    private int spannableStringColor;

    public SearchChatLogFileAdapter(Context context, List<MessageUiVo> messageUiVos) {
        this.messageUiVos = messageUiVos;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The highlight colour is resolved once here and then shared by every span that getView
        // creates.
        spannableStringColor = this.context.getResources().getColor(R.color.text_high_color);
    }

    /**
     * A null list is swapped for an empty one, so getCount returns 0 rather than reading null.
     * Nothing here tells the view to redraw, so the caller has to call notifyDataSetChanged.
     */
    public void setMessageUiVos(List<MessageUiVo> vos) {

        if (vos != null) {
            this.messageUiVos = vos;
        } else {
            messageUiVos = new ArrayList<>();
        }
    }

    /**
     * A null or empty keyword turns highlighting off. The value is only read as rows are bound.
     */
    public void setKeyWord(String keyWord) {

        this.keyWord = keyWord;
    }

    @Override
    public int getCount() {
        return messageUiVos != null ? messageUiVos.size() : 0;
    }

    @Override
    public MessageUiVo getItem(int position) {
        return messageUiVos != null ? messageUiVos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        if (null == convertView) {
            // The row is inflated with no parent, so the layout_ attributes on the layout's root
            // view are not turned into LayoutParams.
            convertView = inflater.inflate(R.layout.activity_search_chat_log_file_item, null, false);
            viewHolder = ItemViewHolder.create(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }
        // If any step throws, for example on a null file name, the error is printed and the row is
        // returned with only the fields set before the failure.
        try {
            MessageUiVo vo = getItem(position);
            viewHolder.nameTv.setText(vo.getSenderName());
            viewHolder.fileIconIv.setImageResource(ICBaseDataUtil.getFileImageRes(vo.getFileName()));
            viewHolder.fileSizeTv.setText(FileUtil.getFolderSize(vo.getFileSize()));
            viewHolder.timeTv.setText(DateUtil.getChatTime(vo.getSendTime()));
            viewHolder.groupTv.setText(DateUtil.getYearAndMonth2(vo.getSendTime()));

            SpannableString spannableString = new SpannableString(vo.getFileName());
            // lastIndexOf colours only the last match, and the match is case-sensitive. For
            // example, with "a_report_report.pdf" and the keyword "report", the span covers [9,
            // 15), which is the second "report".
            if (!TextUtils.isEmpty(keyWord) && vo.getFileName().lastIndexOf(keyWord) > -1) {
                spannableString.setSpan(new ForegroundColorSpan(spannableStringColor),
                    vo.getFileName().lastIndexOf(keyWord),
                    vo.getFileName().lastIndexOf(keyWord) + keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.fileNameTv.setText(spannableString);
            // The avatar URL comes from the sender id. The options are rebuilt on each bind and
            // show the default header image while loading, for an empty URL and on failure.
            String headUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(vo.getSenderId());
            int default_header_img = R.drawable.base_default_header_img;
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(default_header_img)
                .showImageForEmptyUri(default_header_img).cacheInMemory(true)
                .cacheOnDisk(true).showImageOnFail(default_header_img).build();
            ImageLoader.getInstance().displayImage(headUrl,
                viewHolder.searchHeadImg, options);
            // Show the month header only for the first item of each month
            viewHolder.groupTv.setVisibility(View.GONE);
            // Visibility is reset to GONE first because a recycled row may still be VISIBLE from
            // an earlier position. Position 0 has no item before it, so it always shows its
            // header.
            if (position == 0) {
                viewHolder.groupTv.setVisibility(View.VISIBLE);
            } else {
                // This reads the backing list directly at position - 1 and shows the header when
                // compareMonth returns false for the previous and the current send times.
                if (!DateUtil.compareMonth(messageUiVos.get(position - 1).getSendTime(), messageUiVos.get(position).getSendTime())) {
                    viewHolder.groupTv.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds the seven child views that create finds once for each inflated row.
     */
    private static class ItemViewHolder {
        public final ImageView searchHeadImg;
        public final ImageView fileIconIv;
        public final TextView groupTv;
        public final TextView nameTv;
        public final TextView timeTv;
        public final TextView fileNameTv;
        public final TextView fileSizeTv;

        private ItemViewHolder(RoundedImageView searchHeadImg, ImageView fileIconIv,
                               TextView groupTv, TextView nameTv, TextView timeTv, TextView fileNameTv, TextView fileSizeTv) {
            this.searchHeadImg = searchHeadImg;
            this.fileIconIv = fileIconIv;
            this.groupTv = groupTv;
            this.nameTv = nameTv;
            this.timeTv = timeTv;
            this.fileNameTv = fileNameTv;
            this.fileSizeTv = fileSizeTv;
        }

        /**
         * The casts need the layout ids to point at views of these types. In particular,
         * search_headImg has to be a RoundedImageView.
         */
        public static ItemViewHolder create(View view) {
            RoundedImageView searchHeadImg = (RoundedImageView) view.findViewById(R.id.search_headImg);
            ImageView fileIconIv = (ImageView) view.findViewById(R.id.fileIcon_iv);
            TextView groupTv = (TextView) view.findViewById(R.id.group_tv);
            TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
            TextView timeTv = (TextView) view.findViewById(R.id.time_tv);
            TextView fileNameTv = (TextView) view.findViewById(R.id.filename_tv);
            TextView fileSizeTv = (TextView) view.findViewById(R.id.filesize_tv);
            return new ItemViewHolder(searchHeadImg, fileIconIv, groupTv, nameTv, timeTv, fileNameTv, fileSizeTv);
        }

    }
}
