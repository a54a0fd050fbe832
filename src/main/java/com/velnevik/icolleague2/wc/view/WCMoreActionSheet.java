/*
 * Shows a bottom-anchored dialog with a grid of extra actions for one WCMsgBean and carries out
 * the tapped action. The constructor builds the visible item list once, from the list ParseXmlFile
 * returns, filtered by whether the cached user created the message. onCreate lays that list out at
 * full screen width and routes each tap by item id: it either hands an Intent and request code to
 * the WCAdapterItemOperate callback, or calls shareToChat, shareToWc or collected. Each of those
 * helpers picks a text snippet from the bean according to its type. The dialog dismisses itself
 * after every tap.
 */
package com.velnevik.icolleague2.wc.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.adapter.BaseGridMenuAdapter;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.HtmlUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.BaseWarnPopuwindow;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.activity.WCCreateShareToWcActivity;
import com.velnevik.icolleague2.wc.activity.WCCreateTaskActivity;
import com.velnevik.icolleague2.wc.activity.WCCreateTopicActivity;
import com.velnevik.icolleague2.wc.activity.WCDeleteTopicActivity;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.util.MsgType;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

public class WCMoreActionSheet extends Dialog {
    /**
     * Used for inflating, for strings and for starting activities; collected() also casts it to
     * Activity, so that path needs an Activity context.
     */
    private Context mContext;
    /**
     * Filtered items; the adapter receives this same list, so a grid position indexes straight
     * into it in onItemClick.
     */
    private List<MoreMenuItemBean> list;
    private WCMsgBean mWCMsgBean;
    /**
     * May be null; every case that uses it checks first, and with null the tap only logs and
     * dismisses.
     */
    protected WCAdapterItemOperate wcAdapterItemOperate;

    public WCMoreActionSheet(Context context, WCMsgBean wcMsgBean,
            WCAdapterItemOperate wcAdapterItemOperate) {
        super(context, R.style.ActionSheetDialog);
        this.mContext = context;
        this.mWCMsgBean = wcMsgBean;
        this.wcAdapterItemOperate = wcAdapterItemOperate;
        // A null or empty result leaves list empty, so the grid shows no items.
        List<MoreMenuItemBean> originalList = new ParseXmlFile()
                .getWCMoreOperateItmeBean(mContext);
        list = new ArrayList<MoreMenuItemBean>();
        if (originalList != null && originalList.size() > 0) {
            for (int i = 0; i < originalList.size(); i++) {
                // The owner test depends only on the bean, so every item of one message takes the
                // same branch; createBy is compared in string form with the cached user id.
                if (TextUtils.equals(wcMsgBean.createBy + "",
                        CacheUtil.getInstance().getUserId())) {
                    // An owner sees the edit item only on task messages; every other message type
                    // drops it.
                    if (TextUtils.equals(originalList.get(i).id, "wc_more_menu_edit")) {
                        // 编辑-只有任务才能编辑
                        if (TextUtils.equals(wcMsgBean.type, MsgType.Task.getValue())) {
                            list.add(originalList.get(i));
                        }
                    } else if (TextUtils.equals(originalList.get(i).id, "wc_more_menu_delete_topic")) {
                        // 删除话题-只有当话题存在的时候才可以删除话题
                        try {
                            // A null content or topicList throws here; the empty catch then just
                            // leaves the delete-topic item out.
                            if (wcMsgBean.content.topicList.size() > 0) {
                                list.add(originalList.get(i));
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        list.add(originalList.get(i));
                    }
                } else {
                    // Non-owners lose exactly four ids: delete, edit, delete topic and add topic.
                    // For example, share to chat and collect stay visible to them.
                    if (!TextUtils.equals(originalList.get(i).id, "wc_more_menu_delete") && !TextUtils.equals(originalList.get(i).id, "wc_more_menu_edit")
                            && !TextUtils.equals(originalList.get(i).id, "wc_more_menu_delete_topic")
                            && !TextUtils.equals(originalList.get(i).id, "wc_more_menu_add_topic")) {
                        list.add(originalList.get(i));
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with the width set in setContentView, this makes the sheet span the screen
        // along the bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the screen width in pixels so the content view can be given that exact width.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 获取屏幕分辨率宽度
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View contentView = mLayoutInflater.inflate(R.layout.popuwindow_base_more_gridmenu_layout,
                null);
        final GridView mMoreWindowList = (GridView) contentView.findViewById(R.id.listview);
        final BaseGridMenuAdapter adapter = new BaseGridMenuAdapter(mContext, list);
        mMoreWindowList.setAdapter(adapter);
        mMoreWindowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // A String switch throws on a null id, so every menu item must carry a non-null
                // id.
                switch (list.get(position).id) {
                    case "wc_more_menu_edit":
                        ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcEditTaskMsgAction");
                        Intent intent = new Intent(mContext, WCCreateTaskActivity.class);
                        // position is the index of the tapped grid item, not of the message in any
                        // outer list.
                        intent.putExtra("position", position);
                        intent.putExtra("msgId", mWCMsgBean.msgId);
                        intent.putExtra("title", mWCMsgBean.title);
                        intent.putExtra("wcId", mWCMsgBean.wcId);
                        intent.putExtra("attachList", mWCMsgBean.content.attachList);
                        // content and content.task are dereferenced directly; the edit item is
                        // only offered on task messages, and the constructor checks nothing else
                        // about them.
                        intent.putExtra("taskItemList", mWCMsgBean.content.task.taskResultList);
                        if (null != wcAdapterItemOperate) {
                            // Edit, add-topic and delete-topic all call the five-argument operate
                            // with 19 and differ only in the intent and in the code they pass
                            // (503, 504, 505).
                            wcAdapterItemOperate.operate(position, 19, mWCMsgBean, intent, 503);
                        }
                        break;
                    case "wc_more_menu_delete":
                        ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcDeleteMsgAction");
                        if (null != wcAdapterItemOperate) {
                            // Delete and custom collect use the three-argument operate form and
                            // build no intent.
                            wcAdapterItemOperate.operate(position, 11, mWCMsgBean);
                        }
                        break;
                    case "wc_more_menu_share_tochat":
                        ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcShareToChatAction");
                        shareToChat();
                        break;
                    case "wc_more_menu_share_towc":
                        ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcShareToWCAction");
                        shareToWc();
                        break;
                    case "wc_more_menu_add_topic":
                        ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcAddTopicLabelAction");
                        intent = new Intent(mContext, WCCreateTopicActivity.class);
                        intent.putExtra("msgId", mWCMsgBean.msgId);
                        intent.putExtra("topicList", mWCMsgBean.content.topicList);
                        if (null != wcAdapterItemOperate) {
                            wcAdapterItemOperate.operate(position, 19, mWCMsgBean, intent, 504);
                        }
                        break;
                    case "wc_more_menu_delete_topic":
                        ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcDeleteTopicLabelAction");
                        intent = new Intent(mContext, WCDeleteTopicActivity.class);
                        intent.putExtra("msgId", mWCMsgBean.msgId);
                        intent.putExtra("topicList", mWCMsgBean.content.topicList);

                        if (null != wcAdapterItemOperate) {
                            wcAdapterItemOperate.operate(position, 19, mWCMsgBean, intent, 505);
                        }
                        break;
                    case "wc_more_menu_collect":
                        // collected logs its action itself, and only when the network is up, so
                        // this case logs nothing before the call.
                        collected();
                        break;
                    case "wc_more_menu_collect_custom":
                        ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcCollectAction");
                        if (null != wcAdapterItemOperate) {
                            wcAdapterItemOperate.operate(position, 14, mWCMsgBean);
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every case, including default and the helpers that have already
                // started an activity.
                WCMoreActionSheet.this.dismiss();
            }
        });
        // Width is the measured screen width and height wraps the grid's rows.
        setContentView(contentView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void shareToChat() {
        // Without a connection only a toast is shown; no intent is built.
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            try {
                Intent intent = new Intent();
                // Implicit action, so the receiver is whichever component registers this
                // package-prefixed action name.
                intent.setAction(mContext.getPackageName() + ".action.CONTACT_TRANSMIT_ACTION");
                intent.putExtra("Mode", 37);
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonObject1 = null;
                String content = "";
                // Default label; the task, active and vote branches below replace it, while text,
                // share and share-web keep it.
                String label = mContext.getString(R.string.wc_label_message);

                if (TextUtils.equals(mWCMsgBean.type, MsgType.Text.getValue())) {
                    content = mWCMsgBean.title;
                }
                if (TextUtils.equals(mWCMsgBean.type, MsgType.Task.getValue())) {
                    content = mWCMsgBean.title;
                    label = mContext.getString(R.string.wc_label_task);
                }
                if (TextUtils.equals(mWCMsgBean.type, MsgType.Active.getValue())) {
                    content = mWCMsgBean.title;
                    label = mContext.getString(R.string.wc_label_active);
                }
                if (TextUtils.equals(mWCMsgBean.type, MsgType.Vote.getValue())) {
                    // Fields read outside the inner try; a null vote, share or shareWeb jumps to
                    // the outer catch, so nothing is started.
                    content = mWCMsgBean.content.vote.title;
                    label = mContext.getString(R.string.wc_label_vote);
                }
                if (TextUtils.equals(mWCMsgBean.type, MsgType.Share.getValue())) {
                    content = mWCMsgBean.content.share.content;
                }
                if (TextUtils.equals(mWCMsgBean.type, MsgType.ShareWeb.getValue())) {
                    content = mWCMsgBean.content.shareWeb.content;
                }

                // The title is the share prefix string joined with the label chosen above.
                String title = mContext
                        .getString(R.string.wc_label_share_wc_content) + label;
                try {
                    content = HtmlUtil.getTextFromHtml(content);
                    content = BaseUtil.getFormatUserToName(content);
                    // Strings over 22 characters are cut to 20 plus "...": a 23-character text
                    // becomes 20 characters plus "..." (23 in all), while a 22-character text is
                    // kept whole.
                    if (null != content && content.length() > 22) {
                        content = content.substring(0, 20) + "...";
                    }
                    jsonObject1 = new JSONObject();
                    jsonObject1.put("msgId", mWCMsgBean.msgId);
                    jsonObject1.put("title", title);
                    jsonObject1.put("type", mWCMsgBean.type);
                    jsonObject1.put("content", content);
                    jsonObject.put("type", "wcShare");
                    jsonObject.put("data", jsonObject1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The payload has the form {"type":"wcShare","data":{msgId,title,type,content}},
                // passed as a JSON string.
                intent.putExtra("content", jsonObject.toString());
                // Both texts travel with the intent so the receiving screen can report success or
                // failure itself.
                intent.putExtra("warnText", mContext.getString(R.string.base_toast_share_success));
                intent.putExtra("warnErrorText", mContext.getString(R.string.base_toast_share_fail));
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.base_toast_check_network),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike shareToChat and collected, there is no network check here, and the type label is not
     * used.
     */
    private void shareToWc() {
        try {
            Intent intent = new Intent(mContext, WCCreateShareToWcActivity.class);
            String content = "";
            if (TextUtils.equals(mWCMsgBean.type, MsgType.Text.getValue())) {
                content = mWCMsgBean.title;
            }
            if (TextUtils.equals(mWCMsgBean.type, MsgType.Task.getValue())) {
                content = mWCMsgBean.title;
            }
            if (TextUtils.equals(mWCMsgBean.type, MsgType.Active.getValue())) {
                content = mWCMsgBean.title;
            }
            if (TextUtils.equals(mWCMsgBean.type, MsgType.Vote.getValue())) {
                content = mWCMsgBean.content.vote.title;
            }
            if (TextUtils.equals(mWCMsgBean.type, MsgType.Share.getValue())) {
                content = mWCMsgBean.content.share.content;
            }
            if (TextUtils.equals(mWCMsgBean.type, MsgType.ShareWeb.getValue())) {
                content = mWCMsgBean.content.shareWeb.content;
            }
            // An empty snippet, for example a message type none of the branches match, becomes "["
            // + creator + the send-message string + "]".
            intent.putExtra("content", TextUtils.isEmpty(content) ? "["
                    + mWCMsgBean.creator
                    + mContext.getString(R.string.wc_label_send_message)
                    + "]" : content);
            intent.putExtra("msgId", mWCMsgBean.msgId);
            // "from" carries the original message type, while "type" is always "wcShare".
            intent.putExtra("from", mWCMsgBean.type);
            intent.putExtra("type", "wcShare");
            intent.putExtra("auserList", mWCMsgBean.content.auserList);
            intent.putExtra("WC_INTENT_ACTION", true);
            // The request code goes out only as an extra; the activity is started with plain
            // startActivity.
            intent.putExtra("WC_INTENT_REQUEST_CODE", 501);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void collected() {
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcCollectAction");

            // The progress dialog opens before the request is built and is closed in both the
            // success and the fail callback.
            DialogUtil.getInstance().showProgressDialog(mContext);
            String fromCode = "wcShare";
            String content = "";
            JSONObject jsonObject = new JSONObject();
            if (TextUtils.equals(mWCMsgBean.type, MsgType.Text.getValue())) {
                content = mWCMsgBean.title;
            }
            if (TextUtils.equals(mWCMsgBean.type, MsgType.Task.getValue())) {
                content = mWCMsgBean.title;
            }
            if (TextUtils.equals(mWCMsgBean.type, MsgType.Active.getValue())) {
                content = mWCMsgBean.title;
            }
            if (TextUtils.equals(mWCMsgBean.type, MsgType.Vote.getValue())) {
                content = mWCMsgBean.content.vote.title;
            }
            if (TextUtils.equals(mWCMsgBean.type, MsgType.Share.getValue())) {
                content = mWCMsgBean.content.share.content;
            }
            // Stays empty except for share-web messages, which supply their originator id.
            String originatorId = "";
            if (TextUtils.equals(mWCMsgBean.type, MsgType.ShareWeb.getValue())) {
                content = mWCMsgBean.content.shareWeb.content;
                originatorId = mWCMsgBean.content.shareWeb.originatorId;
            }
            try {
                content = HtmlUtil.getTextFromHtml(content);
                content = BaseUtil.getFormatUserToName(content);
                // Over 25 characters the text is cut to 25 plus "...". If that cut leaves an
                // unclosed "[", it is trimmed back to the last "]". For example,
                // "aa[Bo]bbbbbbbbbbbb[Charli" (25 characters) has its last "[" at 18 and its last
                // "]" at 5, so it becomes "aa[Bo]...".
                if (null != content && content.length() > 25) {
                    content = content.substring(0, 25) + "...";
                    // A "]" at index 0, or no "]" at all (-1), fails the second test, and then the
                    // plain 25-character cut is kept.
                    if (content.lastIndexOf("[") > content.lastIndexOf("]") && content.lastIndexOf("]") > 0) {
                        content = content.substring(0, content.lastIndexOf("]") + 1) + "...";
                    }
                }
                String id = mWCMsgBean.createBy + "";
                String userName = mWCMsgBean.creator;
                // Trimming before the emptiness test means a whitespace-only snippet also gets the
                // "[creator ...]" fallback.
                if (null != content) {
                    content = content.trim();
                }
                if (TextUtils.isEmpty(content)) {
                    content = "["
                            + userName
                            + mContext.getString(R.string.wc_label_send_message) + "]";
                }
                jsonObject.put("type", fromCode);
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("msgId", mWCMsgBean.msgId);
                // title and content carry the same snippet, and data.type is always "share",
                // whatever the message type.
                jsonObject1.put("title", content);
                jsonObject1.put("type", "share");
                jsonObject1.put("originatorId", originatorId);
                jsonObject1.put("content", content);
                jsonObject.put("data", jsonObject1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String data = jsonObject.toString();
            String from = mContext.getString(R.string.wc_title_wc);
            // Sends the snippet, the JSON payload, the creator id and name, the package name plus
            // ".wc", and the wc title string as the source label.
            ICWCNetWork.getInstance().sendRequest(
                    new AddCollectionRequest(fromCode, content, data, mWCMsgBean.createBy + "",
                            mWCMsgBean.creator, mContext.getPackageName() + ".wc", from),
                    new NetWorkCallback() {
                        @Override
                        public void success(final String responseString, Response response,
                                Object... objects) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        // getString throws when "message" or "code" is missing,
                                        // which lands in the catch and shows the generic
                                        // collect-failed toast.
                                        String message = jsonObject.getString("message");
                                        if (TextUtils.isEmpty(message)) {
                                            message = mContext.getString(R.string.base_toast_collected_fail);
                                        }
                                        String code = jsonObject.getString("code");
                                        // Only code "1000" shows the BaseWarnPopuwindow; any other
                                        // code toasts the server message, or the collect-failed
                                        // string when that message is empty.
                                        if (TextUtils.equals(code, "1000")) {
                                            BaseWarnPopuwindow contentView = new BaseWarnPopuwindow(
                                                    mContext);
                                            contentView.show();
                                        } else {
                                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(mContext, mContext.getString(R.string.base_toast_collected_fail),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void fail(int code, String message, Object... objects) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed request only closes the progress dialog; the user
                                    // gets no toast on this path.
                                    DialogUtil.getInstance().cancelProgressDialog();
                                }
                            });
                        }
                    });
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.base_toast_check_network),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
