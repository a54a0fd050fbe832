/*
 * Builds the paged "more" panel of the chat screen and dispatches its items. init finds the pager,
 * reads item definitions from an XML file, splits them into pages of eight shown as four-column
 * grids, and sets up a circle indicator; the panel stays hidden until showMoreViewPager reveals
 * it. A tap closes the panel through the chat activity, then starts an activity for a result under
 * a request code, asks for a missing runtime permission, or drives a meeting controller. The
 * context must be a ChatActivity, since the handlers cast to it, and as a Handler built with the
 * default constructor the class posts to its creating thread's looper.
 */
package com.velnevik.icolleague2.cmp.message.actions;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICUpdateUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.MessageChoseFileActivity;
import com.velnevik.icolleague2.cmp.message.activity.SendLocationActivity;
import com.velnevik.icolleague2.cmp.message.activity.VideoActivity;
import com.velnevik.icolleague2.cmp.message.adapter.MoreAdapter;
import com.velnevik.icolleague2.cmp.message.adapter.MorePageAdeapter;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ChatMoreItem;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.view.JazzyViewPager;
import com.velnevik.icolleague2.view.indicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class MoreViewPagerManager extends Handler {
    private JazzyViewPager moreViewPager;
    private LinearLayout moreLinearLayout;
    /**
     * Index of the page last selected, updated by the indicator's page listener.
     */
    private int CURRENT_MORE_PAGE = 0;
    /**
     * Shared by the click handler and replaced on each tap; some branches declare a local Intent
     * of the same name instead.
     */
    private Intent intent;
    private Context context;
    /**
     * Photo file name of the capture in progress, also saved through CacheUtil.savePicName.
     */
    private String picName;
    public static final String TAG = "MoreViewPagerManager";
    public MoreViewPagerManager(Context context, LinearLayout moreLinearLayout){
        this.context = context;
        this.moreLinearLayout = moreLinearLayout;
    }

    /**
     * initView must come first because initMorePage sets the adapter on the pager it finds.
     */
    public void init() {
        initView((Activity) context);
        initMorePage();
    }

    private void initView(Activity activity) {
        moreViewPager = (JazzyViewPager) activity.findViewById(R.id.more_pager);
    }

    private void initMorePage() {
        List<View> moreViews = new ArrayList<View>();
        // 解析item的配置文件
        List<ChatMoreItem> moreItems = new ParseXmlFile().parseChatMoreItemXml(context);
        // A null item list leaves the panel unbuilt: no pages and no indicator setup, and the
        // layout keeps its current visibility.
        if (moreItems != null) {
            // 共多少页
            int totalCount;
            // Ceiling division by eight items per page: 10 items give 10/8+1 = 2 pages, 16 items
            // give exactly 2, and an empty list gives 0.
            if (moreItems.size() % 8 == 0) {
                totalCount = moreItems.size() / 8;
            } else {
                totalCount = moreItems.size() / 8 + 1;
            }
            for (int i = 0; i < totalCount; i++) {
                // The last page takes the remainder: with 10 items page 0 is subList(0,8) and page
                // 1 is subList(8,10); subList returns views of moreItems, not copies.
                if (i == totalCount - 1) {
                    moreViews.add(getMoreGridView(i, moreItems.subList(i * 8, moreItems.size())));
                } else {
                    moreViews.add(getMoreGridView(i, moreItems.subList(i * 8, (i + 1) * 8)));
                }
            }
            MorePageAdeapter moreAdapter = new MorePageAdeapter(moreViews, moreViewPager);
            moreViewPager.setAdapter(moreAdapter);
            moreViewPager.setCurrentItem(CURRENT_MORE_PAGE);

            CirclePageIndicator indicator = (CirclePageIndicator) ((Activity)context).findViewById(R.id.more_indicator);
            try {
                // Theme colors come from app data and are applied only when the selected color is
                // set; Color.parseColor throws on a malformed string, which is caught and printed,
                // leaving whatever colors were already applied.
                if(!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("circle-indicator-sel-color"))){
                    indicator.setFillColor(Color.parseColor(CacheUtil.getInstance().getAppData("circle-indicator-sel-color")));
                    indicator.setPageColor(Color.parseColor(CacheUtil.getInstance().getAppData("circle-indicator-nor-color")));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // No ring around the dots; the gap and the radius are both 3 dp converted to pixels
            // for this screen.
            indicator.setStrokeWidth(0f);
            indicator.setmGap(DisplayUtil.dip2px(context,3));
            indicator.setRadius(DisplayUtil.dip2px(context, 3));
            indicator.setViewPager(moreViewPager);
            // A single page hides the indicator; with zero pages it stays visible.
            if (totalCount == 1) {
                // 隐藏indicator
                indicator.setVisibility(View.GONE);
            }
            moreAdapter.notifyDataSetChanged();
            // 先隐藏，显示时再更改
            moreLinearLayout.setVisibility(View.GONE);
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    CURRENT_MORE_PAGE = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Grid for one page: with four columns a full page of eight items fills two rows, and postion
     * is passed to MoreAdapter along with the page's items.
     */
    private GridView getMoreGridView(int postion, List<ChatMoreItem> items) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setBackgroundColor(Color.TRANSPARENT);
        // Zero is a fully transparent cache hint, matching the transparent background.
        gridView.setCacheColorHint(0);
        gridView.setHorizontalSpacing(1);
        gridView.setVerticalSpacing(1);
        gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        gridView.setGravity(Gravity.CENTER);
        final MoreAdapter adapter = new MoreAdapter(context, postion, items);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // position is local to this page's adapter, so the item comes from this page's
                // sublist.
                final ChatMoreItem item = adapter.getItem(position);
                ((ChatActivity)context).hideAllMoreLayout();
                // By this point the panel has closed for every item, including ids with no action,
                // and the shared intent is reset for this tap.
                intent = new Intent();
                // Dispatches on the string id from the XML configuration; unknown ids only close
                // the panel.
                switch (item.id) {
                    // 选择图片
                    case "chat_image":
                        // Opens the image selector with a camera entry and at most 9 selections;
                        // the result returns to the activity under request code 50.
                        intent = new Intent(context, MultiImageSelectorActivity.class);
                        intent.putExtra("show_camera", true);
                        intent.putExtra("max_select_count", 9);
                        intent.putExtra("select_count_mode", 1);
                        ((Activity)context).startActivityForResult(intent, 50);

                        break;
                    // 照相机
                    case "chat_take_photo":
                        // Without camera permission this tap only requests it under code 1001; no
                        // capture starts.
                        if (!PermissionUtil.hasPermission(context, PermissionUtil.CAMERA)) {
                            PermissionUtil.requestPermission((Activity)context, PermissionUtil.CAMERA, 1001);
                        } else {
                            // The current time in milliseconds plus ".jpg" names the file, which
                            // is written under the image temp path passed as EXTRA_OUTPUT.
                            picName = System.currentTimeMillis() + ".jpg";
                            CacheUtil.getInstance().savePicName(picName);
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            // resolveActivity returns null when no installed app handles image
                            // capture, and a toast is shown instead.
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePathUtil.getInstance().getImageTempPath(), picName)));
                                ((Activity)context).
                                        startActivityForResult(intent, 51);
                                // 拍照返回时跳过PIN校验
                                ConfigUtil.getInst().isUncheckPin = true;
                            } else {
                                DialogUtil.showCustomToast(context, context.getString(R.string.base_toast_camara_forbidden), Gravity.CENTER);
                            }
                        }
                        break;
                    // 添加视频
                    case "chat_vedio":
                        // Same pattern as the camera: a missing permission is requested under code
                        // 1007, otherwise VideoActivity starts under code 53.
                        if (!PermissionUtil.hasPermission(context,PermissionUtil.RECORD_VEDIO)) {
                            PermissionUtil.requestPermission((Activity)context,PermissionUtil.RECORD_VEDIO,1007);
                        }else{
                            Intent intent = new Intent(context, VideoActivity.class);
                            ((Activity)context).startActivityForResult(intent, 53);
                        }
                        break;
                    // 添加文件
                    case "chat_file":
                        // The file chooser's result comes back under request code 52.
                        intent = new Intent(context, MessageChoseFileActivity.class);
                        ((Activity)context).startActivityForResult(intent, 52);
                        break;
                    // 红包
                    case "chat_red_packate":
                        // The red-packet id, like the collect id below, has no action beyond
                        // closing the panel.
                        break;
                    // 添加位置
                    case "chat_location":
                        if (!PermissionUtil.hasPermission(context, PermissionUtil.LOCATION)) {
                            PermissionUtil.requestPermission((Activity)context, PermissionUtil.LOCATION, 1003);
                        } else {
                            // Even with the runtime location permission granted, both the coarse
                            // and the fine app-ops checks must pass; either failure returns before
                            // SendLocationActivity starts under code 57.
                            if (!((ChatActivity)context).checkAppOps(context,AppOpsManager.OPSTR_COARSE_LOCATION,
                                    context.getString(R.string.base_dialog_no_localtion_permission),false)) {
                                return;
                            }
                            if (!((ChatActivity)context).checkAppOps(context,AppOpsManager.OPSTR_FINE_LOCATION,
                                    context.getString(R.string.base_dialog_no_localtion_permission),false)) {
                                return;
                            }
                            intent = new Intent(context, SendLocationActivity.class);
                            ((Activity)context).startActivityForResult(intent, 57);
                        }
                        break;
                    // 添加名片
                    case "chat_card":
                        intent = new Intent();
                        // Implicit intent whose action is the app's package name plus a fixed
                        // suffix, with MAX_NUM set to 5 and the result under code 55.
                        intent.setAction(context.getPackageName() + ".action.CONTACTS_LOCAL_LIST_ACTION");
                        intent.putExtra("MAX_NUM", 5);
                        ((Activity)context).startActivityForResult(intent, 55);
                        break;
                    // 收藏
                    case "chat_collect":
                        break;
                    case "open_app":
                    case "open_browser":
                        // 打开网页和打开APP的处理
                        CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatPageActiong"));
                        // The action code for this chat page is stored in CacheUtil first; the
                        // EMM_OPEN metadata flag then picks the controller, both paths start the
                        // target under code 56, and a missing controller is only logged.
                        boolean isEmm = AppManagerUtil.getBooleanMetaDataByKey(context,"EMM_OPEN");
                        if (isEmm) {
                            //走emm逻辑
                            if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                                ICContext.getInstance().getEMMICAppStoreController().openEMMBrowserActivityForResult((Activity)context,
                                        item.optionalPara, item.appCode, item.title, 56);
                            } else {
                                LogUtil.getInstance().infoLog("聊天室底的菜打操作  emm 的 EmmAppStoreController 为空");
                            }
                        } else {
                            //走原ic逻辑
                            if (ICContext.getInstance().isAppStoreControllerEmpty()) {
                                LogUtil.getInstance().infoLog("聊天室底的菜打操作  ic 的 appStoreController 为空");
                                return;
                            }
                            Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent((Activity)context,
                                    item.optionalPara, item.appCode, item.title, item.optionalType,"");
                            ((Activity)context).startActivityForResult(intent, 56);
                        }
                        break;
                    case "chat_meetting":
                        // Without a meeting controller this item does nothing; below API 16 a
                        // toast reports that the system version is too low.
                        if(ICContext.getInstance().getICXiaoYuController() != null){
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                try {
                                    // Offline, a toast is shown and the branch returns before the
                                    // database lookup of this chat's expand-text message matching
                                    // the keyword, whose content is what an existing meeting is
                                    // reused with.
                                    if(!NetWorkUtil.isNetworkConnected(context)){
                                        Toast.makeText(context, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // 查询该聊天中的小鱼会议消息
                                    MessageUiVo vo = MessageDBUtil.getInstance().queryExpandMessageUiVoByChatIdAndKeyword(
                                            ((ChatActivity) context).getChatId(),
                                            MimeEntityType.EXPANDTEXT.getValue(), "xiaoyu");
                                    // A new meeting is created when AppManagerUtil.needUpdate
                                    // returns true for the app version against the fixed version
                                    // string, no matching message exists, its content is empty, or
                                    // it was sent 60480000 ms or more ago; otherwise the stored
                                    // content is reused below.
                                    if(AppManagerUtil.needUpdate(PackageUtils.getVersionName(context), "2.3.1709131")
                                            ||vo==null||TextUtils.isEmpty(vo.getContent())||
                                            System.currentTimeMillis()-vo.getSendTime() >= 60480000L){
                                        // 创建新会议
                                        String title = ((ChatActivity)context).getChatTitle();
                                        // In a private chat the current user's name is appended to
                                        // the chat title, so "Ann" becomes "Ann,Bob"; with no
                                        // Chinese name the user name is used and getUserInfo(null)
                                        // is called.
                                        if(((ChatActivity)context).getChatType() == ChatType.PRIVATE.getVlaue()){
                                            if (TextUtils.isEmpty(CacheUtil.getInstance().getChineseName())) {
                                                title = title + "," + CacheUtil.getInstance().getUserName();
                                                ICUpdateUtil.getUserInfo(null);
                                            }else {
                                                title = title + "," + CacheUtil.getInstance().getChineseName();
                                            }
                                        }
                                        // The last argument is true only when the item's open
                                        // attribute is exactly "true".
                                        ICContext.getInstance().getICXiaoYuController().onCreateMeeting(context, ((ChatActivity)context).getChatId(),
                                                title, false,
                                                TextUtils.equals(item.open, "true"));
                                        return;
                                    }

                                    // Reusing the stored content: with open set to "true" it goes
                                    // to the controller's onCallMeetingByNoLogin, otherwise an
                                    // implicit action starts a screen given the chat id and the
                                    // content.
                                    if(TextUtils.equals(item.open, "true")){
                                        //开会
                                        if(ICContext.getInstance().getICXiaoYuController() != null){
                                            ICContext.getInstance().getICXiaoYuController().onCallMeetingByNoLogin(
                                                    context,
                                                    vo.getContent(),
                                                    false);
                                        }

                                    }else{
                                        Intent meeting;
                                        meeting = new Intent();
                                        meeting.setAction(context.getPackageName()+ ".action.XIAOYU_MAIN_ACTION");
                                        meeting.putExtra("chatId", ((ChatActivity)context).getChatId());
                                        meeting.putExtra("content", vo.getContent());
                                        context.startActivity(meeting);
                                    }
                                } catch (Exception e) {
                                    // Any failure in this branch is only printed; the panel has
                                    // already closed.
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(context, R.string.message_toast_sys_version_lowwer, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return gridView;
    }

    /**
     * Reveals the panel 100 ms later on this handler's looper; each call posts its own runnable,
     * and every one of them only sets the layout visible.
     */
    public void showMoreViewPager() {
        // 显示更多功能layout
        postDelayed(new Runnable() {
            @Override
            public void run() {
                moreLinearLayout.setVisibility(View.VISIBLE);
            }
        }, 100);
    }
}
