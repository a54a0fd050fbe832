/*
 * Renders one chat item whose content is a JSON template. The content string is parsed with Gson
 * into a TemplateTextBean; its title and optional send time are shown as HTML, and each entry in
 * its data list becomes an inflated label/value row with its own horizontal alignment. The caller
 * stores the message and the previous message's send time with setmMessageUiVo, then calls
 * refresh. Tapping the detail view opens the template URL in one of two browser controllers. The
 * QuickAction menu from showChildQuickActionBar can delete the message or send an
 * AddCollectionRequest, whose reply comes back through the NetWorkCallback methods of this same
 * object.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.service.bean.TemplateTextBean;
import com.velnevik.icolleague2.cmp.message.service.bean.TemplateTextItemBean;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionItem;
import com.velnevik.icolleague2.view.QuickAction;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Serves as its own network callback, so the collect reply reaches the Context and the bound
 * message held in these fields.
 */
public class ChatTemplateTextHolderView implements NetWorkCallback {

    private TextView dateTv;
    private TextView titleTv;
    private TextView timeTv;
    private TextView detailTv;
    private LinearLayout contentLayout;
    protected Context mContext;
    /**
     * Send time of the message before this one; refresh subtracts it from this message's send time
     * to decide whether the date header is shown.
     */
    protected long mPreMessageTime;
    /**
     * The currently bound message. refresh does nothing while it is null, and the delete and
     * collect actions read their ids from it.
     */
    private MessageUiVo mMessageUiVo;

    /**
     * Looks up the child views once, so each later refresh can reuse them when the holder is bound
     * to another message.
     */
    public ChatTemplateTextHolderView(Context context, View itemView) {
        mContext = context;
        dateTv = (TextView) itemView.findViewById(R.id.datetime);
        titleTv = (TextView) itemView.findViewById(R.id.title_tv);
        timeTv = (TextView) itemView.findViewById(R.id.time_tv);
        detailTv = (TextView) itemView.findViewById(R.id.detail_tv);
        contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
    }

    /**
     * Only stores state and redraws nothing; refresh must be called afterwards for the views to
     * change.
     */
    public void setmMessageUiVo(MessageUiVo mMessageUiVo, long preTime, String chatId) {
        this.mMessageUiVo = mMessageUiVo;
        mPreMessageTime = preTime;
    }

    public void refresh() {
        if (this.mMessageUiVo != null) {
            dateTv.setText(TimeUtil.getChatTime(mMessageUiVo.getSendTime()));
            // Gap in milliseconds, compared with 5 × 60 × 1000 = 300000. For example, a message
            // sent 6 minutes after the previous one gives 360000, so the date shows; at exactly 5
            // minutes it stays hidden.
            long dvalue = mMessageUiVo.getSendTime() - mPreMessageTime;
            boolean showDate = false;
            if (dvalue > 60 * 5 * 1000) {
                showDate = true;
            }

            dateTv.setVisibility(showDate ? View.VISIBLE
                    : View.GONE);
            // A parse error or a missing data field drops into the catch below, which only logs
            // it, so views not yet updated keep what they showed before.
            try {
                Gson gson = new Gson();
                final TemplateTextBean bean = gson.fromJson(mMessageUiVo.getContent(), TemplateTextBean.class);
                titleTv.setText(Html.fromHtml(bean.data.title));

                // A new listener replaces the old one on every refresh, so a tap always uses the
                // bean parsed in this call.
                detailTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!TextUtils.isEmpty(bean.data.url)) {
                                // A boolean manifest meta-data flag chooses between the app-store
                                // web view and the EMM browser. If the chosen controller is absent
                                // the tap does nothing, and any error is swallowed.
                                boolean isEMM = AppManagerUtil.getBooleanMetaDataByKey(mContext, "EMM_OPEN");
                                if (!isEMM) {
                                    if (ICContext.getInstance().getAppStoreController() != null) {
                                        ICContext.getInstance().getAppStoreController().openWebViewPluginActivity(mContext, bean.data.url, "", bean.data.title, "4", "");
                                    }
                                } else {
                                    if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                                        ICContext.getInstance().getEMMICAppStoreController().openEMMBrowserActivity(mContext, bean.data.url, "", bean.data.title);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                    }
                });


                // Visibility is set in both branches because the view is reused across messages; a
                // null or empty sendTime hides the row.
                if (TextUtils.isEmpty(bean.data.sendTime)) {
                    timeTv.setVisibility(View.GONE);
                } else {
                    timeTv.setText(Html.fromHtml(bean.data.sendTime));
                    timeTv.setVisibility(View.VISIBLE);
                }

                List<TemplateTextItemBean> contentList = bean.data.data;
                // Clears the previous binding's rows first, so rebinding the holder does not stack
                // rows.
                contentLayout.removeAllViews();
                if (contentList != null && contentList.size() > 0) {
                    for (int i = 0; i < contentList.size(); i++) {
                        View v = getItemView(contentList.get(i));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // 1, 2 and 3 map to left, centre and right; any other value keeps the
                        // default gravity of the layout params.
                        int align = contentList.get(i).align;
                        switch (align) {
                            case 1:
                                params.gravity = Gravity.LEFT;
                                break;
                            case 2:
                                params.gravity = Gravity.CENTER_HORIZONTAL;
                                break;
                            case 3:
                                params.gravity = Gravity.RIGHT;
                                break;
                        }
                        contentLayout.addView(v, params);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates one row with no parent, so its layout params come from the caller's addView. The
     * label shows fn and the value shows fv, and each is hidden when empty. The colour in fc is
     * applied only when fv is shown, and a string that Color.parseColor rejects is ignored. A null
     * item returns the row as inflated.
     */
    private View getItemView(TemplateTextItemBean item) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.message_chat_template_text_content_item, null);
        TextView lableTv = (TextView) itemView.findViewById(R.id.lable_tv);
        TextView valueTv = (TextView) itemView.findViewById(R.id.value_tv);

        if (item != null) {
            if (!TextUtils.isEmpty(item.fn)) {
                lableTv.setText(Html.fromHtml(item.fn));
                lableTv.setVisibility(View.VISIBLE);
            } else {
                lableTv.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.fv)) {
                valueTv.setText(Html.fromHtml(item.fv));
                valueTv.setVisibility(View.VISIBLE);

                try {
                    if (!TextUtils.isEmpty(item.fc)) {
                        valueTv.setTextColor(Color.parseColor(item.fc));
                    }
                } catch (Exception e) {
                }

            } else {
                valueTv.setVisibility(View.GONE);
            }
        }

        return itemView;
    }

    /**
     * Shows a QuickAction anchored on view that holds a delete entry with id "1". The listener
     * dispatches on the action id: "1" deletes and "3" collects with the given type.
     */
    public void showChildQuickActionBar(View view, final String type) {
        final QuickAction quickAction = new QuickAction(mContext, 0);

        quickAction.addActionItem(new ActionItem(
                "1", mContext.getString(R.string.base_menu_bottom_delete)));

        quickAction
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                    @Override
                    public void onItemClick(QuickAction source, int pos,
                                            String actionId) {

                        switch (actionId) {
                            case "1":// 删除
                                // Sends a one-id list for the bound message to MessageServiceUtil,
                                // but only while the network is connected; otherwise a toast asks
                                // the user to check it.
                                List<String> deleteIdList = new ArrayList<String>();
                                deleteIdList.add(mMessageUiVo.getMessageId());
                                if (NetWorkUtil.isNetworkConnected(mContext)) {
                                    MessageServiceUtil.deleteMessage(mMessageUiVo.getChatId(), deleteIdList);
                                } else {
                                    Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case "3":// 收藏
                                collected(type);
                                break;
                            default:
                                break;
                        }
                    }

                });
        quickAction.show(view);
    }

    /**
     * 收藏消息
     */
    private void collected(String type) {
        // The progress dialog shown here is cancelled only by the success or fail callback below.
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            DialogUtil.getInstance().showProgressDialog(mContext);
            String attachOrContent = "";
            int msgType = -1;
            // Maps the type string to a kind: text 0, expand 1, voice 2, image 3, vedio 4, file 5.
            // Any other string leaves -1.
            switch (type) {
                case "text":
                    msgType = 0;
                    break;
                case "voice":
                    msgType = 2;
                    break;
                case "image":
                    msgType = 3;
                    break;
                case "expand":
                    msgType = 1;
                    break;
                case "vedio":
                    msgType = 4;
                    break;
                case "file":
                    msgType = 5;
                    break;
                default:
                    break;
            }

            // 文本类消息收藏内容，附件类消息收藏附件ID
            switch (msgType) {
                // A kind of -1 matches no case, so attachOrContent keeps its initial value.
                case 0:
                case 1:
                    attachOrContent = mMessageUiVo.getContent();
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    attachOrContent = mMessageUiVo.getAttachId();
                    break;
            }

            // The request carries the type string rather than msgType, along with the sender
            // details from the bound message and a source name made from the package name plus
            // ".message".
            AddCollectionRequest request = new AddCollectionRequest(type, mContext.getString(R.string.message_label_message), attachOrContent, mMessageUiVo.getSenderId(), mMessageUiVo.getSenderName(), mContext.getPackageName() + ".message", "公众号");
            // Passes this object as the callback, so the reply arrives at success or fail.
            NetWork.getInstance().sendRequest(request, this);
        } else {
            Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void success(final String responseString, Response response, Object... tag) {
        // Moves to the UI thread before showing toasts or touching the dialog; the cast requires
        // mContext to be an Activity.
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // A non-empty server "message" is shown as it is, and an empty one falls
                        // back to the success text. Unparseable JSON or a missing key shows the
                        // failure text instead; the dialog is cancelled in both cases.
                        JSONObject json = new JSONObject(responseString);
                        String message = json.getString("message");
                        if (TextUtils.isEmpty(message)) {
                            message = mContext.getString(R.string.base_toast_collected_success);
                        }
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                    }
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });

        }

    }

    @Override
    public void fail(int connectionStatus, String failReason, Object... tag) {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                    DialogUtil.getInstance().cancelProgressDialog();

                }
            });

        }

    }
}
