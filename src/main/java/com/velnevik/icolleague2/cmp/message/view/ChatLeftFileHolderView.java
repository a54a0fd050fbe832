/*
 * Shows a received file message with its name, formatted size and a type icon chosen from the file
 * name. A tap hands the message to the adapter's download callback, and a long press opens the
 * quick action bar tagged "application".
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.FileUtil;

public class ChatLeftFileHolderView extends ChatLeftBaseHolderView {
    private TextView fileNameTv;
    private TextView fileSizeTv;
    private ImageView fileImage;
    private TextView fileStatus;

    public ChatLeftFileHolderView(Context context, View contentView) {
        super(context, contentView);
        fileImage = (ImageView) contentView.findViewById(R.id.file_image);
        fileNameTv = (TextView) contentView.findViewById(R.id.file_name);
        fileSizeTv = (TextView) contentView.findViewById(R.id.file_size);
        fileStatus = (TextView) contentView.findViewById(R.id.file_status);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mMessageUiVo != null) {
            fileSizeTv.setText(FileUtil.getFolderSize(mMessageUiVo.getFileSize()));
            fileNameTv.setText(mMessageUiVo.getFileName());
            // The listeners read the mMessageUiVo field when fired, not a copy, so on a reused
            // holder they act on whichever message it shows then.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mChatAdapterOperate != null) {
                        mChatAdapterOperate.adapterDownloadFile(mMessageUiVo);
                    }
                }
            });
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showChildQuickActionBar(v, "application");
                    return true;
                }
            });
            fileImage.setImageResource(ICBaseDataUtil.getFileImageRes(mMessageUiVo.getFileName()));
        }
    }

}
