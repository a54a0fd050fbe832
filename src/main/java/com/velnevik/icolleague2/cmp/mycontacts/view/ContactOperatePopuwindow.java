/*
 * Shows a row of contact actions (favourite toggle, card QR code, chat, email, call and SMS) in a
 * popup laid over an anchor view, with one button built for each entry read from the contact menu
 * XML. The constructor inflates the popup and shows it over the anchor at once. Each button's
 * click handler then opens a dialog, a system intent or the chat screen, and most of them dismiss
 * the popup and null the field. The favourite toggle sends an add or cancel request with this
 * object as the callback. success then parses the JSON reply on the UI thread, flips contactStatus
 * on the shared ContactBean and broadcasts the bean locally. Several paths cast the context to
 * Activity, so it must be one.
 */
package com.velnevik.icolleague2.cmp.mycontacts.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.AddContactRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.CancelContactRequst;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ContactsItem;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.BaseQrcodeDialog;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactOperatePopuwindow implements NetWorkCallback {
    /**
     * Null until initPopuwindow gets a non-null anchor. Most click handlers reset it to null after
     * dismissing, so later null checks turn repeat dismissals into no-ops.
     */
    private PopupWindow mPopupWindow;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The contact being acted on. Its contactStatus (1 means favourited here) decides the
     * favourite icon and whether a click adds or cancels, and the network callbacks update it in
     * place.
     */
    private ContactBean mContatBean;

    public ContactOperatePopuwindow(Context context, ContactBean contatBean, View view, int prefix) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mContatBean = contatBean;
        initPopuwindow(view);
    }

    /**
     * 初始化-联系人操作按钮
     */
    private void initContatsOperateLayout(LinearLayout operateLayout) {
        // Items come from the contact menu XML. If parsing gives null, the layout keeps whatever
        // views it already had and no buttons are added.
        ParseXmlFile fileParse = new ParseXmlFile();
        List<ContactsItem> items = fileParse.parseContactMenuItemXml(mContext);
        if (items == null) {
            return;
        }

        //清空旧视图
        operateLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            ContactsItem contactsItem = items.get(i);
            // Each item gets its own inflated view, and its normal and selected icon names are
            // combined into a state drawable, so the icon changes when pressed or selected.
            View view = LayoutInflater.from(mContext).inflate(R.layout.contacts_detail_operate_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.mine_item_icon_iv);
            TextView textView = (TextView) view.findViewById(R.id.mine_item_text_tv);

            StateListDrawable drawable = BitmapUtil.getStateListDrawable(mContext, contactsItem.norIconName, contactsItem.selIconName);
            imageView.setImageDrawable(drawable);
            if (!TextUtils.isEmpty(contactsItem.title)) {
                textView.setText(contactsItem.title);
            }
            //组装点击事件
            int clickAction = -1;
            // Ids are mapped to action numbers 0 to 5. An id not listed leaves -1, so that item
            // shows its icon and title but gets no tag and no click handler.
            switch (contactsItem.id) {
                case "collect":
                    clickAction = 0;
                    break;
                case "qrcode":
                    clickAction = 1;
                    break;
                case "message":
                    clickAction = 2;
                    break;
                case "email":
                    clickAction = 3;
                    break;
                case "callphone":
                    clickAction = 4;
                    break;
                case "sms":
                    clickAction = 5;
                    break;
            }

            switch (clickAction) {
                case 0: //收藏联系人
                    StateListDrawable drawableFavorite;
                    // When the contact is already a favourite (status 1), the icon names are
                    // swapped so the resting state shows the selected icon. With status 0 the
                    // order matches the default drawable set above.
                    if(mContatBean.contactStatus == 1){
                        drawableFavorite = BitmapUtil.getStateListDrawable(mContext, contactsItem.selIconName, contactsItem.norIconName);
                    }else {
                        drawableFavorite = BitmapUtil.getStateListDrawable(mContext, contactsItem.norIconName, contactsItem.selIconName);
                    }
                    imageView.setImageDrawable(drawableFavorite);
                    view.setTag("clickaction_colleactContactAction");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Status is read at click time, so after a successful add the next
                            // click on the same button cancels. The popup stays open here and is
                            // closed from success once the server answers.
                            if(mContatBean.contactStatus == 1){
                                cancel(mContatBean.userId);
                            }else {
                                add(mContatBean.userId);
                            }
                        }
                    });
                    break;
                case 1: //名片二维码
                    view.setTag("clickaction_cardQrcodeAction");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showQrcodeDialog();
                        }
                    });
                    break;
                case 2: //消息聊天
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mContatBean != null) {
                                try {
                                    //会话联系人信息对象
                                    ContactVo contactVo = new ContactVo();
                                    // The chat target is built from the bean's id, code and name,
                                    // with conversation type "1" passed as a fixed string. The
                                    // chat screen opens only when a message controller is
                                    // registered; otherwise only the popup closes.
                                    contactVo.contactId = mContatBean.userId;
                                    contactVo.contactCode = mContatBean.userCode;
                                    contactVo.contactName = mContatBean.userName;
                                    //会话类型
                                    String conversationType = "1";
                                    if (ICContext.getInstance().getMessageController() != null) {
                                        ICContext.getInstance().getMessageController().
                                                toChatActivity(contactVo, conversationType, (Activity) mContext);
                                    }
                                } catch (Exception e) {
                                    // Any failure here, including a context that is not an
                                    // Activity, is printed, and the popup is still dismissed
                                    // below.
                                    e.printStackTrace();
                                }
                            } else {
                                DialogUtil.showToast(mContext, mContext.getString(R.string.contacts_toast_person_not_exist));
                            }
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                                mPopupWindow = null;
                            }
                        }
                    });
                    view.setTag("clickaction_contactChatAction");
                    break;
                case 3: //发送邮件
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Nothing is sent when the contact has no email, but the popup is
                                // closed either way.
                                if (mContatBean != null && !TextUtils.isEmpty(mContatBean.email)) {
                                    try {
                                        //优先调用应用内邮件模块，失败时交给系统选择邮件应用
                                        Intent intent = new Intent();
                                        // The in-app action name is the package name plus a fixed
                                        // suffix. The address goes into EXTRA_EMAIL as a single
                                        // String here, while the fallback passes a String array.
                                        intent.setAction(mContext.getPackageName() + ".action.EXCHANGE_EMAIL_INIT_ACTION");
                                        intent.putExtra("type", "send");
                                        intent.putExtra("name", mContatBean.userName);
                                        intent.putExtra(Intent.EXTRA_EMAIL, mContatBean.email);
                                        mContext.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // If starting the in-app action throws, for example
                                        // because no activity handles it, a generic send intent
                                        // with the rfc822 type lets the user pick a mail app
                                        // through a chooser.
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("message/rfc822");
                                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mContatBean.email});
                                        mContext.startActivity(Intent.createChooser(intent, "Send Email"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                                mPopupWindow = null;
                            }
                        }
                    });
                    view.setTag("clickaction_emailAction");
                    break;
                case 4: //打电话
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Calls and SMS share showChoiceNumCall, with type 1 for dialing and 0
                            // for SMS. That method dismisses the popup itself.
                            showChoiceNumCall(mContatBean.cellphone, 1);
                        }
                    });
                    view.setTag("clickaction_callAction");
                    break;
                case 5: //发短信
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showChoiceNumCall(mContatBean.cellphone, 0);
                        }
                    });
                    view.setTag("clickaction_smsAction");
                    break;
            }
            //按权重平分宽度
            LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // With WRAP_CONTENT width and weight 1, each item gets its own width plus an equal
            // share of the leftover space, so together the items fill the row.
            view.setLayoutParams(layoutParams0);
            operateLayout.addView(view);
        }
    }

    public void initPopuwindow(View view) {
        // The content is inflated and filled with buttons before the PopupWindow is created. With
        // a null anchor no window is made and mPopupWindow stays null.
        View contentView = mInflater.inflate(R.layout.contact_operate_layout, null);
        initContatsOperateLayout((LinearLayout) contentView.findViewById(R.id.operateLayout));
        int width = 0;
        int height = 0;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int menuHeight = DisplayUtil.dip2px(mContext, 40);
            height = view.getHeight();
            width = view.getWidth();
            // The popup takes the anchor's exact width and height. The y offset of minus the
            // anchor height in showAsDropDown lifts it from just below the anchor onto it, so for
            // a 120 px tall row the popup covers the row itself.
            mPopupWindow = new PopupWindow(contentView, width, height);
            // The background drawable together with the outside-touchable and focusable settings
            // lets a tap outside the popup close it.
            mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            mPopupWindow.setAnimationStyle(R.style.popwin_anim_fade_style);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.showAsDropDown(view, 0, -view.getHeight());

        }
    }

    /**
     * Unlike the click handlers, this leaves the field set, so show(View, int, int) can display
     * the same window again.
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }

    }

    /**
     * Shows the existing window with caller-supplied x and y offsets relative to the anchor. Does
     * nothing once the field has been nulled.
     */
    public void show(View view, int hash, int height) {
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(view, hash, height);
        }

    }

    /**
     * Places the window at absolute screen coordinates: x is the screen width minus the anchor's
     * left edge, and y is the anchor's top minus half its height. For a 1080 px wide screen with a
     * 100 px tall anchor at (200, 500), that gives x 880 and y 450. Needs an Activity context and
     * a created window.
     */
    public void show(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int width = DisplayUtil.getWidthPixel((Activity) mContext);
        int hash = width - location[0];
        int height = location[1] - view.getHeight() / 2;
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, hash, height);


    }

    private void showQrcodeDialog() {
        if (mContatBean != null) {
            // The card dialog is built from the bean's id, name, cellphone and department.
            BaseQrcodeDialog myDialog = new BaseQrcodeDialog.Builder(mContext, mContatBean.userId, mContatBean.name, mContatBean.cellphone,
                    mContatBean.deptName).create();
            myDialog.show();
            // The width is set to 280 dp after show, once the dialog window exists. The popup is
            // closed whether or not a bean was present.
            WindowManager.LayoutParams l = myDialog.getWindow().getAttributes();
            l.width = DisplayUtil.dip2px(mContext, 280f);
            myDialog.getWindow().setAttributes(l);
        }
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    private void add(String personId) {
        // Both requests report back to this object, whose success method tells them apart by the
        // request tag.
        NetWork.getInstance().sendRequest(new AddContactRequst(personId), this);
    }

    private void cancel(String personId) {
        NetWork.getInstance().sendRequest(new CancelContactRequst(personId), this);
    }

    @Override
    public void success(final String responseString, Response response, Object... paramVarArgs) {
        try {
            final Request request = response.request();
            // The progress dialog is cancelled before any check, so it closes even when the reply
            // is empty or the tag is unknown.
            DialogUtil.getInstance().cancelProgressDialog();
            if (!TextUtils.isEmpty(responseString) && request != null && request.tag() != null) {
                // The tag's string form is compared with the two request names. Any other tag
                // leaves action at -1, and the reply is ignored.
                String tag = request.tag().toString();
                int action = -1;
                switch (tag) {
                    case "AddContactRequst":  //收藏联系人
                        action = 0;
                        break;
                    case "CancelContactRequst":  //取消收藏
                        action = 1;
                        break;
                }
                switch (action) {
                    // UI work is posted with runOnUiThread on the Activity context. A non-Activity
                    // context throws a ClassCastException, which the outer catch prints.
                    case 0:
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                    try {
                                        // A reply that is not JSON or has no "code" field raises
                                        // JSONException, which is printed and leaves the popup
                                        // open.
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        // On code "1000" the bean is marked as a favourite and
                                        // sent in a local broadcast under "data" on the contacts
                                        // status action. With any other code nothing is shown, but
                                        // the popup is still dismissed below.
                                        if (TextUtils.equals(jsonObject.getString("code"), "1000")) { //1000表示成功
                                            DialogUtil.showToast(mContext, mContext.getString(R.string.contacts_toast_person_has_collect));
                                            if(mContatBean != null){
                                                mContatBean.contactStatus = 1;
                                                Intent intent = new Intent();
                                                intent.setAction(Constants.getContactsStatusUpdateAction(mContext));
                                                intent.putExtra("data", mContatBean);
                                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                            }
                                        }
                                        if (mPopupWindow != null){
                                            mPopupWindow.dismiss();
                                            mPopupWindow = null;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                            }
                        });

                        break;
                    case 1:
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        // Unlike the add branch, the popup is dismissed only
                                        // inside this success check, so a rejected cancel keeps it
                                        // open.
                                        if (TextUtils.equals(jsonObject.getString("code"), "1000")) { //1000表示成功
                                            DialogUtil.showToast(mContext, mContext.getString(R.string.contacts_toast_person_cancel_collect));
                                            if(mContatBean != null){
                                                mContatBean.contactStatus = 0;
                                                Intent intent = new Intent();
                                                intent.setAction(Constants.getContactsStatusUpdateAction(mContext));
                                                intent.putExtra("data", mContatBean);
                                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                            }
                                            if (mPopupWindow != null){
                                                mPopupWindow.dismiss();
                                                mPopupWindow = null;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                            }
                        });
                        break;

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(int paramInt, String paramString, Object... paramVarArgs) {
        try {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed request only closes the progress dialog on the UI thread. No toast
                    // is shown, and the favourite state stays unchanged.
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param nums
     * @param type 0:短信 1:电话
     */
    private void showChoiceNumCall(String nums, final int type) {
        // The popup is closed first, so it is gone even when the number string is empty and
        // nothing else happens.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        if (!TextUtils.isEmpty(nums)) {
            // The cellphone field may hold several numbers. getNumArrFromString splits it, and a
            // null or empty result ends the method.
            String[] phoneNumbers = DataUtil.getNumArrFromString(nums);
            if (phoneNumbers != null && phoneNumbers.length > 0) {
                // Both callers here pass 0 or 1, so this check passes for every call shown.
                if (type != 3) {
                    if (phoneNumbers.length == 1) {// 1个号码，则直接处理
                        try {
                            // A single entry is cleaned with getNumFromString. If nothing remains,
                            // no intent is sent.
                            final String phone = DataUtil.getNumFromString(phoneNumbers[0]);
                            if (TextUtils.isEmpty(phone)) {
                                return;
                            }
                            if (type == 0) {// 发短信
                                // SMS opens the messaging app through an smsto URI with an empty
                                // body. Calls use ACTION_DIAL, which fills in the dialer but does
                                // not place the call.
                                Uri smsUri = Uri.parse("smsto:" + phone);
                                Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                                intent.putExtra("sms_body", "");
                                mContext.startActivity(intent);
                            } else {// 打电话
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {// 多个号码
                        // Two or more numbers are offered in an action sheet instead.
                        showMutiNumCall(phoneNumbers, type);
                    }
                }
            }
        }
    }

    /**
     * 多个号码的情况下显示弹出框
     *
     * @param phones
     * @param type   0:短信 1:电话
     */
    private void showMutiNumCall(String[] phones, final int type) {
        if (phones != null) {
            ActionSheet ac = new ActionSheet(mContext);
            for (int i = 0; i < phones.length; i++) {
                // Each entry is cleaned the same way as on the single-number path. Entries that
                // clean to empty get no menu item, but the sheet is shown even if all of them are
                // skipped.
                final String text = DataUtil.getNumFromString(phones[i]);
                if (!TextUtils.isEmpty(text)) {
                    ac.addMenuItem(text, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each item captures its own cleaned number and the type, so choosing
                            // one starts the same SMS or dial intent as the single-number path.
                            if (type == 0) {// 发短信
                                Uri smsUri = Uri.parse("smsto:" + text);
                                Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                                intent.putExtra("sms_body", "");
                                mContext.startActivity(intent);
                            } else {// 打电话
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + text));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            }
                        }
                    });
                }
            }
            ac.show();
        }
    }
}
