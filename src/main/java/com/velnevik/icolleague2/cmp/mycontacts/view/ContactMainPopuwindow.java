/*
 * Builds and shows the "more" drop-down menu of the contacts screen. The menu items are read from
 * an XML menu definition and listed through BaseMenuAdapter. A tap on an item is matched by the
 * item's id to a screen: the QR scanner, or an implicit intent whose action is the app package
 * name plus a fixed suffix. The popup is built once in the constructor and can then be shown any
 * number of times anchored below a view. It closes after every tap.
 */
package com.velnevik.icolleague2.cmp.mycontacts.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.velnevik.icolleague2.adapter.BaseMenuAdapter;
import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.view.CustomListView;

import java.util.List;

public class ContactMainPopuwindow
{
    private PopupWindow mPopupWindow ;
    private LayoutInflater mInflater ;
    /**
     * Used both for inflating and sizing and as the context that starts the target screens.
     */
    public Activity mContext ;
    private CustomListView mListview ;


    public ContactMainPopuwindow(Activity context){
        mContext = context ;
        mInflater = LayoutInflater.from(mContext) ;
        initPopuwindow();
    }

    /**
     * 初始化popwindow
     */
    public void initPopuwindow(){
        final ParseXmlFile parseUtil = new ParseXmlFile();
        View base_menu_view = mInflater.inflate(R.layout.base_menu_layout,null);
        // The same list backs the adapter and the click handler, so a tap's position maps straight
        // to its item id.
        final List<MoreMenuItemBean> list = parseUtil.parseContactMoreMenuXml(mContext);
        mListview = (CustomListView) base_menu_view.findViewById(R.id.listview);
        BaseMenuAdapter adapter = new BaseMenuAdapter(mContext , list);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
                try
                {
                    // Ids missing from the switch fall to default and only close the menu.
                    String viewId = list.get(position).id;
                    switch (viewId){
                        //扫一，跳转到扫描页面
                        case "create_scanner":
                            BaseQRCodeZxingActivity.launch(mContext);
                            break;
                        //添加商务，跳转到商务查询
                        case "add_business":
                            // Actions are built from the running package name, so the target
                            // activities must declare matching intent filters in the same app.
                            Intent intent = new Intent();
                            intent.setAction(mContext.getPackageName()+".action.BUSINESS_LIST_ACTION");
                            mContext.startActivity(intent);
                            break;
                        //商务搜索，跳转到商务查询
                        case "search_business":
                            Intent intent1 = new Intent();
                            intent1.setAction(mContext.getPackageName()+".action.BUSINESS_SEARCH_ACTION");
                            mContext.startActivity(intent1);
                                break ;
                        //搜索群聊， 跳转到群聊查询
                        case "join_group":
                            Intent intent2 = new Intent();
                            intent2.setAction(mContext.getPackageName()+".action.SEARCH_CHAT_ACTION");
                            mContext.startActivity(intent2);
                            break ;
                        //创建群组
                        case "create_group":
                            Intent intent3 = new Intent();
                            intent3.setAction(mContext.getPackageName()+".action.CREATE_GROUP_ACTION");
                            // IS_CREATE tells the group screen to open in create mode, not edit
                            // mode.
                            intent3.putExtra("IS_CREATE", true);
                            mContext.startActivity(intent3);
                            break ;
                            //创建聊天
                        case "create_chat":
                            Intent intent4 = new Intent();
                            intent4.setAction(mContext.getPackageName()+".action.CREATE_DISCUSS_ACTION");
                            mContext.startActivity(intent4);
                            break ;
                        default:
                            break;

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Dismissed after every tap, including unknown ids and failed launches.
                mPopupWindow.dismiss();
            }
        });
        // Width is fixed at 128 as converted by dip2px; height follows the item count.
        mPopupWindow = new PopupWindow(base_menu_view, DisplayUtil.dip2px(mContext, 128), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background, outside-touchable and focusable settings let a tap outside
        // the menu or the back key close it.
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_down_style);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    /**
     * 显示popwindow
     */
    public void show(View parent, int xOff, int yOff ){
        // Guards against showing before the popup exists or after the context is gone.
        if((mPopupWindow!=null) && (mContext!=null)) {
            mPopupWindow.showAsDropDown(parent,xOff,yOff);
        }
    }

    public void show(View parent){
      // The offsets of 92 and 8 go through the same dip2px helper as the 128-unit width. That puts
      // the popup's left edge 92 units left of the anchor's left edge, so its right edge ends 36
      // units past it, 8 units below the anchor.
      this.show(parent, -DisplayUtil.dip2px(mContext, 92), DisplayUtil.dip2px(mContext, 8));
    }

}
