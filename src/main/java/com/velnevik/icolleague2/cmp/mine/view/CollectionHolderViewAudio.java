/*
 * Binds a collected voice message to a list row and plays it when tapped. refreshView reads the
 * duration, attachment id, file name and remark from the item's JSON content. A tap plays a cached
 * .spx file from the audio folder with the Speex player, or else queues a download under the chat
 * id "wc", registers this holder as the observer and shows a progress dialog until notifyFinished
 * starts playback through VoiceManager. A long press hands the row position to the adapter
 * callback.
 */
package com.velnevik.icolleague2.cmp.mine.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague.portal.VoiceManager;
import com.velnevik.icolleague.portal.recorder.SpeexPlayer;
import com.velnevik.icolleague.portal.recorder.SpeexPlayerListener;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.core.AttachmmentType;
import com.velnevik.icolleague2.utils.core.ICResourceControl;
import com.velnevik.icolleague2.utils.core.NetResourceObserver;
import com.velnevik.icolleague2.utils.core.ResourceMessageSubject;
import com.velnevik.icolleague2.utils.core.ResourceTask;
import com.velnevik.icolleague2.utils.core.ResourceTaskMethod;
import com.velnevik.icolleague2.utils.core.ResourceTaskResult;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class CollectionHolderViewAudio extends CollectionHolderViewBase implements NetResourceObserver {
	/** 语音播放图标 */
	public ImageView mImageViewIv;

	/** 总时长 */
	public TextView mTotalTimeTv;

	public RelativeLayout mAudioLayout;
	/**
	 * Filled by refreshView and read by the click listener when tapped, so a tap uses whatever the
	 * latest refreshView stored.
	 */
	public String attactId, fileName, voiceTime, remark;

	public CollectionHolderViewAudio(Context context, View convertView) {
		super(context, convertView);
		mImageViewIv = (ImageView) convertView.findViewById(R.id.content_audio_iv);
		mTotalTimeTv = (TextView) convertView.findViewById(R.id.content_audio_tv);
		mAudioLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
	}
	
	@Override
	public void refreshView() {
		super.refreshView();
		if (mCollectionBean != null) {
			try {
				JSONObject jsonObject = new JSONObject(mCollectionBean.content);
				// optString yields an empty string for a missing key, so a missing duration shows
				// a lone quote mark; "12" shows as 12".
				mTotalTimeTv.setText(jsonObject.optString("voiceTime") + "\"");
				attactId = jsonObject.optString("attachId");
				fileName = jsonObject.optString("fileName");
				voiceTime = jsonObject.optString("voiceTime");
				remark = jsonObject.optString("remark");
				mAudioLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						downloadFile(attactId, fileName);
					}
				});
				mAudioLayout.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(mAdapterOnItemOperate != null) {
							mAdapterOnItemOperate.onItemOperate(position);
						}
						return true;
					}
				});
				// A non-empty remark replaces the source name that the base class put in the from
				// view and makes that view visible.
				if(!TextUtils.isEmpty(remark)) {
					mFromTv.setText(remark);
					mFromTv.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载文件
	* @param attachId
	* @param fileName
	 */
	private void downloadFile(String attachId, String fileName) {
		File file = new File(FilePathUtil.getInstance().getAudioPath() + fileName);
		File file2 = new File(FilePathUtil.getInstance().getAudioPath() + fileName);
		// A name that resolves outside the audio folder, such as one containing "../", ends the
		// tap with no playback and no download.
		if(!isInsideFolder(FilePathUtil.getInstance().getAudioPath(), file)) {
			return;
		}
		// A cached copy is played only when it is non-empty and its name contains ".spx"; any
		// other case downloads again when the network is up.
		if(file2.exists() && file2.length() > 0 && fileName.contains(".spx")) {
			playVoice(fileName,voiceTime);
		} else if(NetWorkUtil.isNetworkConnected(mContext)) {
			ResourceTask resourceTask = new ResourceTask();
			resourceTask.setAdded(new Date());
			resourceTask.setMessageId(UUID.randomUUID().toString());
			resourceTask.setChatId("wc");
			resourceTask.setTempAttachId(UUID.randomUUID().toString());
			resourceTask.setSourceFilePath(file.getAbsolutePath());
			resourceTask.setMethod(ResourceTaskMethod.DOWNLOAD);
			resourceTask.setUrl(ConfigUtil.getInst().getDownloadUrl(attachId));
			resourceTask.setMimeType(AttachmmentType.AUDIO);
			// The holder becomes the observer whose notifyFinished receives the result; cancelling
			// the progress dialog removes the observer registered under "wc".
			ICResourceControl.getInstance().setNetResourceObserver(this);
			DialogUtil.getInstance().showProgressDialog(mContext);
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
			// Canonical paths resolve ".", ".." and links before comparing; the added separator
			// keeps a sibling such as "/sd/audio2/x" from matching base "/sd/audio".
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
	public void notifyFinished(final ResourceTask resourceTask) {
		if(mContext != null) {
			// The dialog and playback work is posted through runOnUiThread, which needs the
			// context to be an Activity; a failed cast is caught and printed.
			try {
				((Activity)mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ResourceTaskMethod taskMethod = resourceTask.getMethod();
						ResourceTaskResult resourceTaskResult = resourceTask.getResult();
						DialogUtil.getInstance().cancelProgressDialog();
						if (resourceTaskResult.isResult()) {
							if (taskMethod.equals(ResourceTaskMethod.DOWNLOAD)) {
								DialogUtil.getInstance().setOnCancelListener(null);
								// A freshly downloaded file is played with VoiceManager rather
								// than playVoice, so no icon animation or start broadcast goes
								// with it.
								VoiceManager.getInstance().startPlay(resourceTask.getSourceFilePath());
							}
						} else {
							DialogUtil.getInstance().setOnCancelListener(null);
							DialogUtil.getInstance().cancelProgressDialog();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void notifyProgress(ResourceTask resourceTask, float percent) {
	}

	private void playVoice(String fileName,String time) {
		// The broadcast carries 3000 when no duration is known; otherwise quote marks are
		// stripped, so "12\"" parses to 12.
		int t = 3000;
		if(!TextUtils.isEmpty(time)) {
			time = time.replaceAll("\"", "");
			t = Integer.parseInt(time);
		}
		mImageViewIv.setImageResource(R.drawable.other_record_animation_list);
		final AnimationDrawable animation = (AnimationDrawable) mImageViewIv.getDrawable();
		// Looping keeps the icon moving until stopPlay ends it; stopping first lets start run
		// again on an animation that is already playing.
		animation.setOneShot(false);
		if (animation.isRunning()) {
			animation.stop();
		}
		animation.start();
		try {
			SpeexPlayer.getIntance().setSpeexPlayerListener(new SpeexPlayerListener() {
				// When playback ends this plays the finish sound, stops the animation and resets
				// the icon through runOnUiThread.
				@Override
				public void stopPlay() {
					try {
						MediaPlayerUtil.playPlayFinishRecordVoice(mContext);
						if (animation.isRunning()) {
							animation.stop();
						}
						((Activity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mImageViewIv.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			String lastSpx = CacheUtil.getInstance().getLasgSpx();
			String path = FilePathUtil.getInstance().getAudioPath() + fileName;
			// A path equal to the one saved as last played goes to startReplay; a new path is
			// saved first and then played with startPlay.
			if(lastSpx.equals(path)){
				SpeexPlayer.getIntance().startReplay(path);
			} else {
				CacheUtil.getInstance().saveLastSpx(path);
				SpeexPlayer.getIntance().startPlay(path);
			}
			// Playback start is announced by this local broadcast, whose "time" extra is the
			// duration worked out above.
			Intent intent = new Intent();
			intent.setAction(Constants.getStartPlayVoiceReceiverAction(mContext));
			intent.putExtra("time", t);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
