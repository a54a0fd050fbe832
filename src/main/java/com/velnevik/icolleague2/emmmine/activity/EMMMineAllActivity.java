/*
 * Builds the full "我的" menu from the asset emm_mine_menu.xml. onCreate parses the file into
 * mMenuItems and, if any item was read, inflates one 48dp row per item into mContentLayout, in
 * file order. Each row's click goes to EMMICUtil.onEmmClick with the item's id and title;
 * separately, a switch on the id gives most rows a "clickaction_" tag string and adjusts the
 * update-check rows. A parse or read error is printed and stops parsing, but items read before it
 * are kept and still shown.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.util.EMMICUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.initdata.MenuItem;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 显示全部“我的”菜单项的Activity
 */
public class EMMMineAllActivity extends BaseActivity {
    private LinearLayout mContentLayout;//存放子项的布局
    /**
     * Set only when an "icolleague-checkupdate" row is built; otherwise it stays null.
     */
    private TextView mNewVersionTv;//新版本提示view
    private List<MenuItem> mMenuItems = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_mine_all);
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
        setTitle("我的");
        showBackButton();
        //获取xml数据
        getXmlData();
        // An empty list, for example when the asset cannot be opened, leaves the content layout
        // empty.
        if(!mMenuItems.isEmpty()) {
            //创建子项View
            createItemView();
        }
    }

    /**
     * 创建子项View
     */
    private void createItemView() {
        // Rows are appended in list order, so the XML order is the on-screen order.
        for (final MenuItem menuItem : mMenuItems) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.mine_setting_item, null);
            RoundedImageView iconImageView = (RoundedImageView)itemView.findViewById(R.id.mine_item_icon_iv);
            TextView titleTextView = (TextView)itemView.findViewById(R.id.mine_item_title_tv);
            TextView redNumTextView = (TextView)itemView.findViewById(R.id.top_num_tv);
            ImageView redImageView = (ImageView)itemView.findViewById(R.id.top_red_doc_iv);
            TextView contentTextView = (TextView)itemView.findViewById(R.id.mine_item_text_tv);
            View splitline = itemView.findViewById(R.id.line_split);
            View nextView = itemView.findViewById(R.id.mine_item_next_iv);
            // Badge views get tags unique to each menu id; for example, id "emm-pin" gives
            // "emm-pintopNumTv" and "emm-pintopNumIv", so they can be looked up by tag.
            redNumTextView.setTag(menuItem.id+"topNumTv");
            redImageView.setTag(menuItem.id+"topNumIv");
            String icon = menuItem.icon;
            // The icon attribute names a drawable in this package; getIdentifier returns 0 when
            // none matches, and the layout's own image is kept.
            int resId = getResources().getIdentifier(getPackageName() + ":drawable/" + icon, null,
                    null);
            if(resId != 0){
                iconImageView.setImageResource(resId);
            }
            // The click handler depends only on id and title, not on the tag set by the switch
            // below.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EMMICUtil.onEmmClick(EMMMineAllActivity.this,menuItem.id,menuItem.title);
                }
            });
            // A switch on a String throws NullPointerException when the String is null, so every
            // menu element needs an id attribute.
            switch (menuItem.id){
                case "emm-pin":
                    itemView.setTag("clickaction_pinCodeAction");
                    break;
                // Both PIN ids end up with the same tag.
                case "icolleague-pincode":
                    itemView.setTag("clickaction_pinCodeAction");
                    break;
                // Update-check rows hide the next arrow.
                case "emm-checkupdate":
                    nextView.setVisibility(View.GONE);
                    itemView.setTag("clickaction_checkUpdateAction");
                    break;
                // Unlike "emm-checkupdate", this row also shows its text view and keeps it in
                // mNewVersionTv.
                case "icolleague-checkupdate":
                    nextView.setVisibility(View.GONE);
                    contentTextView.setVisibility(View.VISIBLE);
                    mNewVersionTv = contentTextView;
                    itemView.setTag("clickaction_checkUpdateAction");
                    break;
                case "emm-messagesettings":
                    itemView.setTag("clickaction_pushSettingAction");
                    break;
                case "emm-mydevices":
                    itemView.setTag("clickaction_myDevicesAction");
                    break;
                // Paired emm- and icolleague- ids fall through to one shared tag.
                case "emm-settings":
                case "icolleague-settings":
                    itemView.setTag("clickaction_settingAction");
                    break;
                case "emm-feedback":
                case "icolleague-feedback":
                    itemView.setTag("clickaction_feedbackAction");
                    break;
                case "emm-about":
                case "icolleague-about":
                    itemView.setTag("clickaction_aboutAction");
                    break;
                case "icolleague-noticesettings":
                    itemView.setTag("clickaction_noticeSettingAction");
                    break;
                case "icolleague-messagesettings":
                    itemView.setTag("clickaction_pushSettingAction");
                    break;
                case "icolleague-mycard":
                    itemView.setTag("clickaction_nameCardAction");
                    break;
                case "icolleague-resetpwd":
                    itemView.setTag("clickaction_resetPwdAction");
                    break;
                case "icolleague-scanner":
                    itemView.setTag("clickaction_scannerAction");
                    break;
                case "icolleague-collection":
                    itemView.setTag("clickaction_collecttionAction");
                    break;
                case "chat_icolleague2":
                    itemView.setTag("clickaction_chatMainAction");
                    break;
                case "workingcircle_icolleague2":
                    itemView.setTag("clickaction_wcMainAction");
                    break;
                case "email_icolleague2":
                    itemView.setTag("clickaction_exchangeEmailMainAction");
                    break;
                case "clouddisk_icolleague2":
                    itemView.setTag("clickaction_clouddiskMainAction");
                    break;
                case "contact_icolleague2":
                    itemView.setTag("clickaction_contactsMainAction");
                    break;
                // Browser ids get no tag, and neither do ids that are not listed in this switch.
                case "ic-browser":
                case "emm-browser":

                    break;
            }
            titleTextView.setText(menuItem.title);
            // The row whose item is last in the list hides its split line.
            if(mMenuItems.indexOf(menuItem) == mMenuItems.size()-1){
                splitline.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dp2Px(getResources(), 48));
            mContentLayout.addView(itemView,params);
        }

    }

    /**
     * 解析xml文件
     */
    private void getXmlData(){
        try {
            XmlPullParser parser = Xml.newPullParser();
            //获取一个pull解析器类实例
            InputStream assetsInputStream = getResources().getAssets().open("emm_mine_menu.xml");
            parser.setInput             //设置解析字节流源
                    (assetsInputStream,"UTF-8");      //第一个参数是字节流源，第二个参数是编码
            int eventType = parser.getEventType();                   //获取最初的pull解析事件
            // Events other than START_TAG need no handling; the loop only advances past them until
            // END_DOCUMENT.
            while(eventType != XmlPullParser.END_DOCUMENT){      //如果当前事件不是文档的结束就继续
                switch(eventType){                               //开始判断事件
                    case XmlPullParser.START_DOCUMENT:           //如果为文档的开始
                        break;
                    case XmlPullParser.START_TAG:                //如果为开始标签
                        // Only <menu> start tags make items, at any depth; attributes are read
                        // without a namespace, and a missing attribute gives null.
                        if("menu".equals(parser.getName())){
                            MenuItem menu = new MenuItem();
                            menu.id=parser.getAttributeValue(null,"id");
                            menu.title = parser.getAttributeValue(null,"title");
                            menu.icon = parser.getAttributeValue(null,"icon");
                            menu.appCode = parser.getAttributeValue(null,"appCode");
                            mMenuItems.add(menu);
                        }
                        break;
                    case XmlPullParser.END_TAG:                  //如果为结束标签
                        break;
                }
                // A parse or read error jumps out of the loop to the catch blocks, and items
                // already added are kept.
                eventType = parser.next();                 //继续下一个标签
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
