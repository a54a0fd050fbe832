/*
 * Shows a bottom sheet dialog holding a paged, draggable grid of app tiles from AppStoreAdapter,
 * with a page indicator styled from cached app settings. onCreate builds the views and setListener
 * wires the grid. Tapping a tile goes through openApp, which either opens the app list, hands the
 * module to a business controller, or launches it by its type string and records a visit count.
 * Long-pressing a tile enters an edit mode, shared through isEditState with cancelEdit and
 * dismiss, where tiles can be reordered or deleted. Deleting a non-native app sends a cancel
 * request and, on a 2000 result, updates the local database, the visit counts and the grid.
 */
package com.velnevik.icolleague2.cmp.appstore.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.activity.AllAppActivity;
import com.velnevik.icolleague2.cmp.appstore.adapter.AppStoreAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.CancelAttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.appstore.util.OnItemOperate;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.TopItem;
import com.velnevik.icolleague2.utils.initdata.WebGatewayBean;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.DraggableGridViewPager;
import com.velnevik.icolleague2.view.indicator.CirclePageIndicator2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 底部弹出窗口
 */
public class AppListSheetV2 extends Dialog {
    /**
     * Used to inflate views, start activities and show toasts; chageStatus casts it to Activity,
     * so the sheet must be built with an Activity context for delete results to be handled.
     */
    private Context context;
    private AppStoreAdapter mAdapter;
    /**
     * Entries are only ever removed, inside the delete-success path of chageStatus.
     */
    private List<ModuleVo> mAllAppList = new ArrayList<ModuleVo>();
	private DraggableGridViewPager gridView;
	private CirclePageIndicator2 mCirclePageIndicator2;
    /**
     * Starts at 2 and is replaced in onCreate by the cached "appstore-line-num" value when it
     * parses; cancelEdit and rearranging show the page indicator only when the item count exceeds
     * lineCount*4, so the default shows it above 8 items.
     */
    private int lineCount = 2;
    
    /**
     * True while the grid is in edit mode; it decides whether the trailing tile is removed on
     * entry and a fresh "add" tile is appended on exit, so those two steps stay paired.
     */
    private boolean isEditState = false;
    private ImageView closeIv;
    
    public AppListSheetV2(Context context) {
        super(context, R.style.ActionSheetDialog);
        this.context = context;
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Anchors the sheet to the bottom of the screen; the content width set at the end of
        // onCreate makes it span the full display width.
        window.setGravity(Gravity.BOTTOM);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        int screenWidth = dm.widthPixels;
        View view = LayoutInflater.from(this.context).inflate(R.layout.sheet_app_list1, null);
        gridView = view.findViewById(R.id.draggable_grid_view_pager);
        closeIv = view.findViewById(R.id.close_iv);
        mCirclePageIndicator2 = view.findViewById(R.id.more_indicator);
        try {
        // Only the selected color is checked for emptiness; a missing or malformed color in either
        // key makes Color.parseColor throw, which the catch absorbs and leaves the indicator's
        // default colors.
        if(!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("circle-indicator-sel-color"))){
        	mCirclePageIndicator2.setFillColor(Color.parseColor(CacheUtil.getInstance().getAppData("circle-indicator-sel-color")));
        	mCirclePageIndicator2.setPageColor(Color.parseColor(CacheUtil.getInstance().getAppData("circle-indicator-nor-color")));
        }
        }catch (Exception e){
			e.printStackTrace();
		}
        try {
            String lineCountStr = CacheUtil.getInstance().getAppData("appstore-line-num");
            // A missing or non-numeric value throws, and the empty catch keeps the default of 2.
            lineCount = Integer.parseInt(lineCountStr);
        } catch (Exception e){}
        mCirclePageIndicator2.setStrokeWidth(0);
        mCirclePageIndicator2.setmGap(DisplayUtil.dip2px(this.context,5));
        mCirclePageIndicator2.setRadius(DisplayUtil.dip2px(context,3));
        // Only the exact style value "line" switches the indicator to line segments, 12 by 3 dp;
        // any other value keeps round dots of 3 dp radius spaced 5 dp apart.
        if(TextUtils.equals(CacheUtil.getInstance().getAppData("appstore-line-lineStyle"),"line")){
        	mCirclePageIndicator2.setLineDis(DisplayUtil.dip2px(this.context,12),DisplayUtil.dip2px(context, 3));
        }

        mAdapter = new AppStoreAdapter(this.context);
        mAdapter.setOnItemOperate(onItemOperate);
        gridView.setAdapter(mAdapter);
        // The indicator is bound to the grid before loadData so it can track the pages the first
        // load produces.
        mCirclePageIndicator2.setDraggableGridViewPager(gridView,0);
        mAdapter.loadData();
        // The first visibility check uses a fixed threshold of more than 10 items, while later
        // checks use lineCount*4.
        if (mAdapter.getCount()>10){
            mCirclePageIndicator2.setVisibility(View.VISIBLE);
        } else {
            mCirclePageIndicator2.setVisibility(View.GONE);
        }
        setListener();
        // Width is the screen width in pixels and height wraps the grid.
        setContentView(view, new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    /**
     * Registers the grid's item, touch, drag and page listeners and the close button; it must run
     * after onCreate has found the views, since it dereferences gridView and closeIv.
     */
    public void setListener(){
    	gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ModuleVo app = mAdapter.getItem(position);
				// The tile whose name matches the add-app label never starts edit mode; any other
				// tile does, and the long press is always consumed.
				if (!TextUtils.equals(context.getString(R.string.appstore_label_add_app),app.getName())){
						if (!isEditState){
							// Removes the last tile only on the first long press of an edit
							// session; later long presses while editing leave the list alone.
							mAdapter.remove(mAdapter.getCount()-1);
						}
						mAdapter.setIsEditState(true);
						gridView.setIsEdit(true);
						isEditState = true;
                }
				return true;
			}
		});

        gridView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelEdit();
			}
		});

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ModuleVo module = mAdapter.getItem(position);
				openApp(module);
			}
		});

		// Touching empty grid space leaves edit mode, the same as a plain click on the grid.
		gridView.setOnTouchInvalidPositionListener(new DraggableGridViewPager.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				cancelEdit();
				return true;
			}
		});

		gridView.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// Moves the item by removing it and inserting at the new index: with items
				// [A,B,C], dragging from 0 to 2 removes A and inserts it at 2, giving [B,C,A].
				ModuleVo moduleVo = mAdapter.getItem(oldIndex);
				mAdapter.remove(moduleVo);
				mAdapter.add(newIndex,moduleVo);
				mAdapter.notifyDataSetChanged();
				//判断显示或隐藏点
                if (mAdapter.getCount()>lineCount*4){
                    mCirclePageIndicator2.setVisibility(View.VISIBLE);
                } else {
                    mCirclePageIndicator2.setVisibility(View.GONE);
                }
			}
		});

		gridView.setOnPageChangeListener(new DraggableGridViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The indicator has no listener of its own, so page scroll and selection events
				// are forwarded to keep its position in step with the grid.
				mCirclePageIndicator2.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				mCirclePageIndicator2.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		closeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    }

    /**
     * Chooses how to open a tile and always dismisses the sheet afterwards, whichever path ran.
     * The "add" tile opens AllAppActivity; if the cached "ic_appstore_appOpenByThird" flag is "1",
     * the module goes to the business controller when one exists; otherwise the visit is counted
     * and the module's type decides the launch.
     */
    private void openApp(ModuleVo module) {
        if (TextUtils.equals(module.getId(),"add")){
            Intent intent = new Intent(context, AllAppActivity.class);
            context.startActivity(intent);
        }else if(TextUtils.equals(CacheUtil.getInstance().getAppData("ic_appstore_appOpenByThird"),"1")){
            if(ICContext.getInstance().getIcBizMessageController() != null) {
                ICContext.getInstance().getIcBizMessageController().processBiz(module);
            }
        }else {
            saveVisitCount(module.getAppCode());
            // Maps the type string to a branch: "1" to 0 native, "5" to 1, "4" to 2 light app, "2"
            // to 3 web app; any other type stays -1 and reaches the default toast.
            int moduleTypeNum = -1;
            switch (module.getType()) {
                case "1":
                    moduleTypeNum = 0;
                    break;
                case "5":
                    moduleTypeNum = 1;
                    break;
                case "4":
                    moduleTypeNum = 2;
                    break;
                case "2":
                    moduleTypeNum = 3;
                    break;
                default:
                    break;
            }
            switch (moduleTypeNum) {
                // 原生应用
                case 0:
                    try {
                        // A module flagged for update gets the warning dialog, whose cancel button
                        // still launches the installed version.
                        if (module.isUpdate()) {
                            showUpdateWarningDialog(module);
                        } else {
                             {
                                try {
                                    // Any exception while resolving or starting the package's
                                    // launch intent falls to the catch and shows the
                                    // download-first toast.
                                    Intent i = context.getPackageManager().getLaunchIntentForPackage(module.getAppCode());
                                    context.startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, R.string.appstore_toast_download_app_first, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    InnerAppUtil.openInnerAppByKeyword(context, module.getInstallUrl(), module.getGatewayKeywords(), null);
                    break;
                // 轻应用
                case 2:
                    // Both tunnel host and port must be non-empty for the gateway route; with them
                    // set but no controller registered, nothing is opened, though the sheet still
                    // closes.
                    if (!TextUtils.isEmpty(InitConfig.getInstance().appTunnelHost) && !TextUtils.isEmpty((InitConfig.getInstance().appTunnelPort))) {
                        if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                            List<WebGatewayBean> webGatewayBeanList = new ArrayList<WebGatewayBean>();
                            if (!TextUtils.isEmpty(module.getGatewayKeywords())) {
                                // Semicolon-separated keywords become one http gateway entry each:
                                // "a;b" gives two entries whose identity keys are "a" and "b".
                                String[] gatewayKeywords = module.getGatewayKeywords().split(";");
                                for (String gatewayKeyword : gatewayKeywords) {
                                    WebGatewayBean webGatewayBean = new WebGatewayBean();
                                    webGatewayBean.iprotocoltype = "http";
                                    webGatewayBean.stridentitykey = gatewayKeyword;
                                    webGatewayBeanList.add(webGatewayBean);
                                }
                            }
                            ICContext.getInstance().getEMMICAppStoreController().openICAppBrowserActivity(context, module.getAppCode(), module.getName(), module.getInstallUrl(), webGatewayBeanList);
                        }
                    } else {
                        EMMBrowserUtil.openOnlineLightApp(context, module.getAppCode(), module.getName(), module.getInstallUrl(),InnerAppUtil.getTopStyle("listStyle", module.getRemark()));
                    }

                    break;
                // web application
                case 3:
                    // Web apps open only with a network connection; otherwise a toast asks the
                    // user to check the network.
                    if (NetWorkUtil.isNetworkConnected(context)){
                        Intent i = new Intent(context, WebActivity.class);
                        i.putExtra("OA_NAME", module.getName());
                        i.putExtra("OA_APPID", module.getId());
                        i.putExtra("OA_APPCODE", module.getAppCode());
                        i.putExtra("OA_URL", module.getInstallUrl());
                        i.putExtra("OA_INSTALL_URL", module.getInstallUrl());
                        i.putExtra("topStyle",InnerAppUtil.getTopStyle("listStyle",module.getRemark()));
                        context.startActivity(i);
                    }else {
                        Toast.makeText(context, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();

                    }
                    break;
                default:
                    Toast.makeText(context, R.string.appstore_toast_unknow_app_type, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        dismiss();
	}

    /**
     * 保存访问记录
     * @param appCode
     */
    private void saveVisitCount(String appCode) {
        if (InitConfig.getInstance().appStoreTopList != null && InitConfig.getInstance().appStoreTopList.size() > 0){
            for (TopItem module : InitConfig.getInstance().appStoreTopList){
                if (TextUtils.equals(module.appcode, appCode)){
                    return;
                }
            }
        }
        //消息审批不存进按访问排序
        if (TextUtils.equals("com.cnfantasia.newsNotice", appCode)) {
            return;
        }
        try {
            ModuleVo module = new ModuleVo();
            module.setAppCode(appCode);
            Gson gson = new Gson();
            // With nothing stored yet, the array is started with this app at a count of 1.
            if (TextUtils.isEmpty(CacheUtil.getInstance().getAppData("ic_app_visit_count"))){
                //无访问数的初始化
                module.setVisitCount(1);
                String values = gson.toJson(module);
                CacheUtil.getInstance().saveAppData("ic_app_visit_count","["+values+"]");
            }else {
                //更新访问数并重新排序
                List<ModuleVo> list = gson.fromJson(CacheUtil.getInstance().getAppData("ic_app_visit_count"), new TypeToken<List<ModuleVo>>(){}.getType());
                boolean flag = true;
                for (int i = 0; i < list.size(); i++){
                    ModuleVo vo = list.get(i);
                    if (TextUtils.equals(list.get(i).getAppCode(), module.getAppCode())){
                        // Raises the count, then shifts the entry toward the front while it beats
                        // its left neighbour: with counts [A:5, B:3, C:3], a visit to C makes it
                        // 4, passes B and stops at A, giving [A:5, C:4, B:3].
                        vo.setVisitCount(vo.getVisitCount()+1);
                        for (int j = i-1;j>=0;j--){
                            if (vo.getVisitCount() > list.get(j).getVisitCount()){
                                list.remove(vo);
                                list.add(j,vo);
                            }else {
                                break;
                            }
                        }
                        flag = false;
                    }
                }
                // An app code not found in the stored list is appended at the end with a count of
                // 1.
                if (flag){
                    module.setVisitCount(1);
                    list.add(module);
                }
                String values = gson.toJson(list);
                CacheUtil.getInstance().saveAppData("ic_app_visit_count",values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除访问记录
     * @param appCode
     */
    private void clearVisitCount(String appCode) {
        if (TextUtils.isEmpty(CacheUtil.getInstance().getAppData("ic_app_visit_count")))return;
        try {
            Gson gson = new Gson();
            List<ModuleVo> list = gson.fromJson(CacheUtil.getInstance().getAppData("ic_app_visit_count"), new TypeToken<List<ModuleVo>>() {
            }.getType());
            for (ModuleVo module : list){
                if (TextUtils.equals(module.getAppCode(),appCode)){
                    list.remove(module);
                    // Leaving the loop right after removal keeps the for-each from stepping past
                    // the changed list.
                    break;
                }
            }
            String values = gson.toJson(list);
            CacheUtil.getInstance().saveAppData("ic_app_visit_count",values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to update: the negative button launches the installed version as-is, or toasts
     * if that fails, and the positive button opens AllAppActivity.
     */
    private void showUpdateWarningDialog(final ModuleVo module) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        CustomDialog dialog = builder.setTitle(context.getString(R.string.appstore_dialog_has_new_version,module.getName()))
                .setMessage(context.getString(R.string.appstore_dialog_update_from_appstore,module.getName()))
                .setNegativeButton(R.string.appstore_label_cancel_update,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(module.getAppCode());
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, R.string.appstore_toast_download_app_first, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.base_label_sure,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, AllAppActivity.class);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }
    /**
     * Confirms deletion of a non-native module and, on confirmation, hands it to chageStatus to
     * cancel it on the server.
     */
    private void showDialog(final ModuleVo module) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        CustomDialog dialog = builder.setTitle(R.string.base_dialog_warnning)
                .setMessage(context.getString(R.string.appstore_dialog_delete_or_not,module.getName()))
                .setNegativeButton(R.string.base_label_cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.base_menu_bottom_delete,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chageStatus(module);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Sends a cancel request built from the cached user name and the module id. The success body
     * is handled on the UI thread: a "result" of 2000 marks the module inactive in the local
     * database, drops it from mAllAppList, clears its visit count and reloads the grid. Any other
     * result toasts a failure, and a JSON error is only printed.
     */
    public void chageStatus(final ModuleVo appInfoVo) {
        CancelAttentionAppRequest appRequest=new CancelAttentionAppRequest(CacheUtil.getInstance().getUserName(),appInfoVo.getId()+"");
        AppStoreNetWork.getInstance().sendRequest(appRequest, new NetWorkCallback() {

            @Override
            public void success(final String response, Response rawResponse, Object... params) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.get("result")!=null&&jsonObject.getInt("result")==2000){
                                ICAppStoreDbUtil.getInstance().updateModuleStauts(appInfoVo.getId() + "", false);
                                for (ModuleVo module:mAllAppList){
                                    if (TextUtils.equals(appInfoVo.getAppCode(),module.getAppCode())){
                                        mAllAppList.remove(module);
                                    }
                                }
                                clearVisitCount(appInfoVo.getAppCode());
                                mAdapter.loadData();
                            }else{
                                DialogUtil.showToast(context,context.getString(R.string.base_toast_request_fail));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void fail(int reason, String errorMsg, Object... params) {
                // Network failures show the same request-failed toast as a non-2000 result.
                DialogUtil.showToast(context,context.getString(R.string.base_toast_request_fail));
            }
        });
    }

    /**
     * Leaves edit mode: when editing was active, appends a fresh tile with id "add" and the
     * add-app label at the end, then turns off edit mode in the grid and adapter and updates the
     * indicator. When not editing, it only resets those flags, so repeated calls add no extra
     * tiles.
     */
    private void cancelEdit(){
        if (isEditState){
            ModuleVo module = new ModuleVo();
            module.setName(context.getString(R.string.appstore_label_add_app));
            module.setId("add");
            mAdapter.add(mAdapter.getCount(), module);
        }
        isEditState = false;
        gridView.setIsEdit(false);
        mAdapter.setIsEditState(isEditState);
        if (mAdapter.getCount()> lineCount*4){
            mCirclePageIndicator2.setVisibility(View.VISIBLE);
        } else {
            mCirclePageIndicator2.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void show() {
        // On the first show the views do not exist yet, because onCreate runs inside super.show(),
        // so the check skips this and onCreate does the initial load; later shows re-register the
        // grid's observer and reload the data.
        if (mAdapter != null && gridView != null){
            gridView.registerDateObserver();
            mAdapter.loadData();
        }
        super.show();
    }

    @Override
    public void dismiss() {
    	// Leaving edit mode before hiding restores the "add" tile, so the next show does not start
    	// with it missing.
    	if(isEditState){
        	cancelEdit();
        }
        super.dismiss();
    }
    /**
     * Gets tile callbacks from the adapter; opening does nothing here, since taps are handled by
     * the grid's item-click listener.
     */
    private OnItemOperate onItemOperate = new OnItemOperate() {
        @Override
        public void onOpen(ModuleVo moduleVo) {

        }

        @Override
        public void onDelete(ModuleVo module) {
            // Native apps, type "1", are passed to the package uninstaller; other types ask for
            // confirmation unless their default-attention value is the string "true", and those
            // are not deleted at all.
            switch (module.getType()){
                case "1":
                    PackageUtils.uninstall(context, module.getAppCode());
                    break;
                default:
                    if (!module.getIsDefaultAttion().equals("true")) {
                        showDialog(module);
                    }
                    break;
            }
        }
    };
}
