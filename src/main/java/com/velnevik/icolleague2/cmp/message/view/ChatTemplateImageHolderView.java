/*
 * Binds one public-account template message, a list of article entries, into a chat row.
 * setmMessageUiVo stores the message, the previous message time and the public number id. refresh
 * then parses the JSON content with Gson into entries shown through an adapter that shares the
 * mDatas list, sets the time header, and wires tap and long-press handlers. Tapping opens an
 * entry's url in a web view, and long-pressing offers deletion. The class is also the network
 * callback for collection requests, reporting the result on the UI thread.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.adapter.BusinessNumContentAdapter;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.MessagePublicAccountBean;
import com.velnevik.icolleague2.message.httpservice.bean.MessagePublicAccountConent;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionItem;
import com.velnevik.icolleague2.view.CustomListView;
import com.velnevik.icolleague2.view.QuickAction;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

public class ChatTemplateImageHolderView implements NetWorkCallback{

	protected Context mContext;
	private CustomListView mListView;
	/**
	 * This same list instance backs the adapter, so it is cleared and refilled rather than
	 * replaced.
	 */
	protected List<MessagePublicAccountBean> mDatas;
	protected BusinessNumContentAdapter mAdapter;
	private TextView date;
	private MessageUiVo mMessageUiVo;
	protected long mPreMessageTime;
	protected String publicNumberId;

	public ChatTemplateImageHolderView(Context context, View contentView) {
		this.mContext = context;
		date = (TextView) contentView.findViewById(R.id.datetime);
		mListView = (CustomListView) contentView.findViewById(R.id.listView);
		mDatas = new ArrayList<>();
        mAdapter = new BusinessNumContentAdapter(mContext, mDatas);
        mListView.setAdapter(mAdapter);
	}

	public void setPublicAccountData(List<MessagePublicAccountBean> data) {
		// Clearing first means null or empty data leaves the row with no entries.
		mDatas.clear();
		if (data != null && data.size() > 0) {
			mDatas.addAll(data);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Must be called before refresh, which does nothing while the message is null.
	 */
	public void setmMessageUiVo(MessageUiVo mMessageUiVo,long preMessage,String publicNumberId) {
		this.mMessageUiVo = mMessageUiVo;
		this.mPreMessageTime = preMessage;
		this.publicNumberId = publicNumberId;
	}

	public void refresh() {
		if (mMessageUiVo != null) {
			date.setText(TimeUtil.getChatTime(mMessageUiVo.getSendTime()));

			// 300000 ms is five minutes: a gap of 300001 ms shows the time header, while exactly
			// 300000 hides it.
			boolean isShowTime = mMessageUiVo.getSendTime()
					- mPreMessageTime > 300000;
			date.setVisibility(isShowTime?View.VISIBLE:View.GONE);
			try {
				// On a parse exception, or a null result such as from empty content, the list
				// keeps its previous entries.
				MessagePublicAccountConent messagePublicAccountConent = new Gson().fromJson(mMessageUiVo.getContent(),MessagePublicAccountConent.class);
				// Set before the data so the notify in setPublicAccountData redraws with this
				// message's time.
				mAdapter.setSendTime(mMessageUiVo.getSendTime());
				if(null != messagePublicAccountConent) {
					setPublicAccountData(messagePublicAccountConent.data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Re-registered on each refresh, replacing the previous listeners.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (ICContext.getInstance().getAppStoreController() != null) {
						try {
							String url = mDatas.get(position).url;
							if (!TextUtils.isEmpty(mDatas.get(position).url) && !url.startsWith("http")) {
								url = "https://" + url;
							}
							if(ICContext.getInstance().getAppStoreController() != null) {
								ICContext.getInstance().getAppStoreController().openWebViewPluginActivity(mContext, url, "", mDatas.get(position).title, "4", "");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// "expand" is the type collected maps to collection type 1.
					showChildQuickActionBar(view, "expand");
					return true;
				}
			});
		}
	}

	public void showChildQuickActionBar(View anchor, final String type) {

		// The menu is built with a single delete item whose action id is "1".
		QuickAction quickAction = new QuickAction(mContext, 0);
		quickAction.addActionItem(new ActionItem("1", mContext.getString(R.string.base_menu_bottom_delete)));
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, String actionId) {
				switch (actionId) {
					case "1":
						List<String> list = new ArrayList<String>();
						// Deletes this message by id within its chat, and only while a network is
						// connected.
						list.add(mMessageUiVo.getMessageId());
						if (NetWorkUtil.isNetworkConnected(mContext)) {
							MessageServiceUtil.deleteMessage(mMessageUiVo.getChatId(), list);
						} else {
							Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
						}
						break;
					case "3":
						collected(type);
						break;
				}
			}
		});
		quickAction.show(anchor);
	}

	/**
	 * Maps the type string to a collection type, then sends the message content for text-like
	 * types and the attachment id for voice, image, video and file types; an unmatched type keeps
	 * -1 and sends empty content. The progress dialog opened here is closed by success or fail.
	 */
	private void collected(String type) {
		if (NetWorkUtil.isNetworkConnected(mContext)) {
			DialogUtil.getInstance().showProgressDialog(mContext);
			int collectionType = -1;
			switch (type) {
				case "text":
					collectionType = 0;
					break;
				case "expand":
					collectionType = 1;
					break;
				case "voice":
					collectionType = 2;
					break;
				case "image":
					collectionType = 3;
					break;
				case "vedio":
					collectionType = 4;
					break;
				case "file":
					collectionType = 5;
					break;
			}
			String content = "";
			switch (collectionType) {
				// Falls through to case 1 so text and expand both send the message content.
				case 0:
					// 文本
				case 1:
					content = mMessageUiVo.getContent();
					break;
				// Cases 5, 2 and 3 fall through to 4 and all send the attachment id.
				case 5:
					// 文件
				case 2:
					// 音频
				case 3:
					// 图片
				case 4:
					// 视频
					content = mMessageUiVo.getAttachId();
					break;
			}
			AddCollectionRequest request = new AddCollectionRequest(type, mContext.getString(R.string.message_label_message), content, mMessageUiVo.getSenderId(), mMessageUiVo.getSenderName(), mContext.getPackageName() + ".message", "公众号");
			// This object receives the result through success or fail.
			NetWork.getInstance().sendRequest(request , this);
		} else {
			Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void success(final String responseString, Response response, Object... params) {
		// The callback may arrive off the UI thread, so the toast and dialog work is posted via
		// runOnUiThread, which needs an Activity context.
		if(mContext != null) {
			//成功
			Activity activity = (Activity) mContext;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						// A missing "message" key throws and leads to the failure toast, while an
						// empty value falls back to the default success text.
						String message = jsonObject.getString("message");
						if (TextUtils.isEmpty(message)) {
							message = mContext.getString(R.string.base_toast_collected_success);
						}
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
					}
					// Runs after either toast, so the dialog closes on both parse outcomes.
					DialogUtil.getInstance().cancelProgressDialog();
				}
			});
		}
	}

	@Override
	public void fail(int errorNo, String strMsg, Object... params) {
		if(mContext != null) {
			Activity activity = (Activity) mContext;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
					DialogUtil.getInstance().cancelProgressDialog();
				}
			});
		}
	}
}
