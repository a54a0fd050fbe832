/*
 * Shows a file message with its name, formatted size and an icon picked from the file name. A tap
 * hands the message to the adapter operator to download, and a long press opens the quick action
 * bar.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.FileUtil;

public class ChatRightFileHolderView extends ChatRightBaseHolderView{

	private TextView fileSizeTv;
	private TextView fileNameTv;
	private TextView fileStatus;
	private ImageView fileImage;
	private ImageView mImageView;

	
	public ChatRightFileHolderView(Context mContext, View v) {
		super(mContext, v);

		mImageView = (ImageView) v.findViewById(R.id.video_image);
		fileImage = (ImageView) v.findViewById(R.id.file_image);
		fileNameTv = (TextView) v.findViewById(R.id.file_name);
		fileSizeTv = (TextView) v.findViewById(R.id.file_size);
		fileStatus = (TextView) v.findViewById(R.id.file_status);
	}

	@Override
	public void refresh() {
		super.refresh();

		if (mMessageUiVo != null) {
			fileSizeTv.setText(FileUtil.getFolderSize(mMessageUiVo.getFileSize()));
			fileNameTv.setText(mMessageUiVo.getFileName());

			contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When no operator has been attached, a tap does nothing.
					if (mChatAdapterOperate != null)
						mChatAdapterOperate.adapterDownloadFile(mMessageUiVo);
				}
			});
			contentLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showChildQuickActionBar(v, "application");
					return true;
				}
			});

			// The icon depends only on the file name, so files without a recognised extension fall
			// back to whatever ICBaseDataUtil returns for them.
			fileImage.setImageResource(ICBaseDataUtil.getFileImageRes(mMessageUiVo.getFileName()));
		}
	}
}
