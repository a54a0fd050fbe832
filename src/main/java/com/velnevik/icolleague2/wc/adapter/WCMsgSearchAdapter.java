/*
 * Shows message search results: each row has an avatar, the creator, a date and a text built from
 * the message. The text has the keyword highlighted, emoji converted and an optional clickable
 * group-name prefix. getView picks the text by message type, adds the "[group]  " prefix, strips
 * HTML, highlights the keyword and adds spans. One WCSpanClick created in the constructor handles
 * taps on spans, while a tap elsewhere on the row opens the message detail. setmKeyWord only
 * changes the field, so the highlight changes on the next bind.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.velnevik.icolleague2.WCSpanClick;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseReadHtmlTextActivity;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.HtmlUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.activity.WCMsgDetailActivity;
import com.velnevik.icolleague2.wc.activity.WCSettingInfoActivity;
import com.velnevik.icolleague2.wc.controller.impl.WCSpanableStringOnClick;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.util.MsgType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WCMsgSearchAdapter extends BaseAdapter {

	private Context mContext;
	
	private List<WCMsgBean> items;

	private LayoutInflater inflater;

	private DisplayImageOptions options;
	
	/**
	 * Keyword passed to the highlighter; it stays null until setmKeyWord is called.
	 */
	private String mKeyWord ;
    private WCSpanClick spanClick;
    /**
     * Colour resolved once in the constructor and used for the group-name prefix.
     */
    private int spannableStringColor;
   
    /**
     * Builds the one click handler shared by all spans, branching on the span's string. An empty
     * string opens the contact detail for the UserBean in data, the "more" label opens the full
     * content text, "wc" opens group settings, and anything else is treated as a web address. Any
     * exception is printed and the tap is dropped.
     */
    public void initSpanClick() {
    	
    	spanClick = new WCSpanClick() {
            @Override
            public void spannableStringClick(String str, Object data) {
                try {
                    if (TextUtils.isEmpty(str)) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(mContext.getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
                            // The empty-string concatenation sends auserId as text.
                            intent.putExtra("userid", "" + ((UserBean) data).auserId);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                        	
                            e.printStackTrace();
                        }
                        return;
                    }
                    if (TextUtils.equals(mContext.getString(R.string.base_label_more), str)) {
                    	ICActionLogUtil.getInstance().addActionLogBykey("wcSearchPageAction", "wcMsgTextAllAction");
                        BaseReadHtmlTextActivity.launch(mContext,mContext.getString(R.string.base_title_all_content), (String) data, false);
                        return;
                    } if (TextUtils.equals("wc", str)) {

                    	WCMsgBean bean = (WCMsgBean)data;
                    	// Group settings open only for a positive group id; otherwise the tap does
                    	// nothing.
                    	if(bean.wcId > 0){
                    		
                    		Intent intent = new Intent(mContext,WCSettingInfoActivity.class);
							intent.putExtra("wcId", bean.wcId);
							intent.putExtra("wcName", bean.wcName);
							((Activity)mContext).startActivityForResult(intent, 506);
                    	}
                     } else {
                        String url = null;
                        if (!str.startsWith("http")) {
                            url = "http://" + str;
                        } else {
                            url = str;
                        }
                        // Without an app store controller, a link tap does nothing.
                        if(ICContext.getInstance().getAppStoreController() != null){
                        	String webView = (String) data;
                        	Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(mContext, url, "", webView,"4", "");
                        	mContext.startActivity(intent);
                        }
                     }
                } catch(Exception e){
                	
                	e.printStackTrace();
                }
            }

			
        };

    }
	
	public WCMsgSearchAdapter(Context context, List<WCMsgBean> items) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		if (items == null) {
			this.items = new ArrayList<WCMsgBean>();
		} else {
			this.items = items;
		}
		// Read before initSpanClick; the handler reads mContext only when tapped.
		spannableStringColor = context.getResources().getColor(R.color.text_high_color);
         initSpanClick();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_default_header_img).showImageForEmptyUri(R.drawable.base_default_header_img)
		.showImageOnFail(R.drawable.base_default_header_img).cacheInMemory(true).cacheOnDisk(true).build();
	}
	

	public void setmKeyWord(String keyWord){
		this.mKeyWord = keyWord;
		
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : this.items.size();
	}

	@Override
	public WCMsgBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows reuse a ViewHolder stored in the tag, so the view lookups run once per inflated
		// view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_wc_search_item, null);

			holder = new ViewHolder();
			holder.mContentTv = (TextView) convertView.findViewById(R.id.wc_text_content_tv);
			holder.mCreateTimeTv = (TextView) convertView.findViewById(R.id.wc_create_time_tv);
			holder.mUserNameTv = (TextView) convertView.findViewById(R.id.wc_username_tv);
			holder.mUserHeadIv = (ImageView) convertView.findViewById(R.id.wc_user_header_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

	
		WCMsgBean mWCMsgBean = getItem(position);
		
		// Starts as the title, so if reading a nested vote or share field throws below, the row
		// still shows the title.
		String content = mWCMsgBean.title ;
		try {
			if (TextUtils.equals(MsgType.Task.getValue(), items.get(position).type)) {

				content = mWCMsgBean.title ;
			} else if (TextUtils.equals(MsgType.Active.getValue(), items.get(position).type)) {

				content = mWCMsgBean.title ;
			} else if (TextUtils.equals(MsgType.Vote.getValue(), items.get(position).type)) {

				content = mWCMsgBean.content.vote.title ;
			} else if (TextUtils.equals(MsgType.ShareWeb.getValue(), items.get(position).type)) {

				content = mWCMsgBean.content.shareWeb.content;
			} else if (TextUtils.equals(MsgType.Share.getValue(), items.get(position).type)) {

				content = mWCMsgBean.content.share.content;
			}else{
				
				content = mWCMsgBean.title ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.mUserNameTv.setText(mWCMsgBean.creator);
		holder.mCreateTimeTv.setText(DateUtil.getStringToDayFormatResult(mWCMsgBean.creatTime));
		
		
		String headUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(mWCMsgBean.createBy + "");
		ImageLoader.getInstance().displayImage(headUrl, holder.mUserHeadIv, options);

		// A null type-specific text becomes empty, so the prefix and HTML steps get a string.
		if(content == null){
			content = "" ;
		}
		if(!TextUtils.isEmpty(mWCMsgBean.wcName)){
			
			// The prefix is '[', the name, ']' and two spaces, so it is the name length + 4
			// characters long. For a 3-character name, the spans below cover indices 0 to 7.
			content = "[" + mWCMsgBean.wcName + "]" + "  " + content;
		}
		String html = HtmlUtil.getTextFromHtml(content);
		html = BaseUtil.getFormatUserToName(html);
		// Highlights mKeyWord in the text after HTML is stripped and user tags are turned into
		// names.
		SpannableString spannableString = EmotionUtil.getInstance().getTextStringHightLight(html, mKeyWord);
		if(!TextUtils.isEmpty(mWCMsgBean.wcName)){
			
			// 群组名前缀 "[名称]  " 可点击并高亮
			spannableString.setSpan(new WCSpanableStringOnClick("wc", mWCMsgBean, spanClick), 0, mWCMsgBean.wcName.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(spannableStringColor), 0, mWCMsgBean.wcName.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		
		// Emotion parsing runs only when the text holds both brackets, and the group prefix
		// supplies both whenever a name is present.
		if(html.contains("[") && html.contains("]")){
			
			spannableString = EmotionUtil.getInstance().convertSpannableStringToEmotion(mContext, spannableString, null);
		}
		
		holder.mContentTv.setText(spannableString);
		
		


		// Set on each bind so the listener refers to this row's message, not the one a reused view
		// showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ICActionLogUtil.getInstance().addActionLogBykey("wcSearchPageAction", "wcMsgDetailAction");
				Intent intent = new Intent(mContext,WCMsgDetailActivity.class);
				intent.putExtra("msgId", mWCMsgBean.msgId);
				mContext.startActivity(intent);
				
			}
		});
		
		return convertView;
	}


	/**
	 * Child views of one search row.
	 */
	class ViewHolder {
		
		public TextView mUserNameTv;
		public ImageView mUserHeadIv;
		public TextView mContentTv;
		public TextView mCreateTimeTv;
	}
}
