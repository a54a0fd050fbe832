/*
 * Binds a collected file to a list row and opens it when tapped. refreshView reads the attachment
 * id, name and byte size from the item's JSON content and shows the name, formatted size and a
 * type icon. A tap opens a complete local copy in the file folder with the in-app reader, or else
 * starts a download under the chat id "wc" with this holder as observer, and notifyFinished opens
 * the saved file once the task succeeds. A long press passes the row position to the adapter
 * callback.
 */
package com.velnevik.icolleague2.cmp.mine.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.base.ui.util.JQBaseOpenFileUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.core.AttachmmentType;
import com.velnevik.icolleague2.utils.core.ICResourceControl;
import com.velnevik.icolleague2.utils.core.NetResourceObserver;
import com.velnevik.icolleague2.utils.core.ResourceMessageSubject;
import com.velnevik.icolleague2.utils.core.ResourceTask;
import com.velnevik.icolleague2.utils.core.ResourceTaskMethod;
import com.velnevik.icolleague2.utils.core.ResourceTaskResult;
import com.velnevik.sdktools.util.JQFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionHolderViewFile extends CollectionHolderViewBase implements NetResourceObserver{
	/**图片*/
	public ImageView mImageViewIv;
	/**文件名*/
	public TextView mFileNameTv;
	/**文件大小*/
	public TextView mFileSizeTv;
	public RelativeLayout mFileLayout;
	public String fileId, fileName;
	public long fileSize;
	
	public CollectionHolderViewFile(Context context, View convertView) {
		super(context, convertView);
		mImageViewIv = (ImageView) convertView.findViewById(R.id.file_image);
		mFileNameTv = (TextView) convertView.findViewById(R.id.file_name);
		mFileSizeTv = (TextView) convertView.findViewById(R.id.file_size);
		mFileLayout = (RelativeLayout) convertView.findViewById(R.id.file_desc_parent);
	}
	
	@Override
	public void refreshView() {
		super.refreshView();
		if (mCollectionBean != null) {
			try {
				// getString and getLong throw when a key is missing, and the exception skips the
				// rest, so the views and listeners below keep whatever an earlier bind set.
				JSONObject jsonObject = new JSONObject(mCollectionBean.content);
				fileId = jsonObject.getString("attachId");
				fileName = jsonObject.getString("fileName");
				fileSize = jsonObject.getLong("fileSize");
				mFileNameTv.setText(fileName);
				mFileSizeTv.setText(FileUtil.getFolderSize(fileSize));
				mImageViewIv.setImageResource(ICBaseDataUtil.getFileImageRes(fileName));
				mFileLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The fields are read at tap time, so the tap acts on the values stored by
						// the latest refreshView.
						downloadFile(fileId, fileName, fileSize);
					}
				});
				mFileLayout.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(mAdapterOnItemOperate != null) {
							mAdapterOnItemOperate.onItemOperate(position);
						}
						return true;
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void downloadFile(String fileId, String fileName, long fileSize) {
		File file = new File(FilePathUtil.getInstance().getWCFilePath() + fileName);
		// A name that resolves outside the file folder, for example through "../", ends the tap
		// with no open and no download.
		if(!isInsideFolder(FilePathUtil.getInstance().getWCFilePath(), file)) {
			return;
		}
		// The local copy counts as complete only when its length equals the size from the JSON;
		// with fileSize 2048 a 1024-byte file is downloaded again.
		if(file.exists() && file.length() == fileSize) {
			JQBaseOpenFileUtil.openFileByJQReader(mContext, file.getAbsolutePath(), JQFileUtil.getFileName(file.getAbsolutePath()), true);
		} else if(NetWorkUtil.isNetworkConnected(mContext)) {
			ResourceTask resourceTask = new ResourceTask();
			resourceTask.setAdded(new Date());
			resourceTask.setMessageId(UUID.randomUUID().toString());
			resourceTask.setChatId("wc");
			resourceTask.setTempAttachId(UUID.randomUUID().toString());
			resourceTask.setSourceFilePath(file.getAbsolutePath());
			resourceTask.setMethod(ResourceTaskMethod.DOWNLOAD);
			resourceTask.setUrl(ConfigUtil.getInst().getDownloadUrl(fileId));
			// The task is tagged as an application attachment and saved to the checked path, which
			// notifyFinished later reads back through getSourceFilePath.
			resourceTask.setMimeType(AttachmmentType.APPLICATION);
			ICResourceControl.getInstance().setNetResourceObserver(this);
			DialogUtil.getInstance().showProgressDialog(mContext);
			// Cancelling the progress dialog removes the observer registered under "wc".
			DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ResourceMessageSubject.getInstance().removeObserver("wc");
				}
			});
			ICResourceControl.getInstance().download("wc", resourceTask);
		} else {
			Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	private static boolean isInsideFolder(String folder, File file) {
		try {
			// Canonical paths resolve ".", ".." and links; the added separator stops base
			// "/sd/files" from matching "/sd/files2/a.txt".
			String base = new File(folder).getCanonicalPath();
			if(!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void notifyProgress(ResourceTask resourceTask, float percent) {
	}

	@Override
	public void notifyFinished(ResourceTask resourceTask) {
		// This runs the result handling on the calling thread, with no post to the UI thread; the
		// dialog is closed and the "wc" observer removed before the result is checked.
		ResourceTaskMethod taskMethod = resourceTask.getMethod();
		ResourceTaskResult resourceTaskResult = resourceTask.getResult();
		DialogUtil.getInstance().cancelProgressDialog();
		ResourceMessageSubject.getInstance().removeObserver("wc");
		if (resourceTaskResult.isResult()) {
			// Only a successful download opens the file; a failed task just clears the cancel
			// listener and closes the dialog.
			if (taskMethod.equals(ResourceTaskMethod.DOWNLOAD)) {
				DialogUtil.getInstance().setOnCancelListener(null);
				File saveFile = new File(resourceTask.getSourceFilePath());
				JQBaseOpenFileUtil.openFileByJQReader(mContext, saveFile.getAbsolutePath(),
						JQFileUtil.getFileName(saveFile.getAbsolutePath()), true);
			}
		} else {
			DialogUtil.getInstance().setOnCancelListener(null);
			DialogUtil.getInstance().cancelProgressDialog();
		}
	}

}
