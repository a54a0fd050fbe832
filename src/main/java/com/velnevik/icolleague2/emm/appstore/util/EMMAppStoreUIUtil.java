/*
 * Connects the EMM app store data to the app store home page. App entries are converted to AppBean
 * records and written to the local app store database on a background thread. refreshThirdParams
 * fetches a third-party ticket and stores it as a query string in ServerConfig.thirtSession, which
 * openStudyOnlineApp and dealUrl later append to links. When the server rejects the ticket, it
 * shows one blocking dialog, guarded by the shared isDialogShowing flag. refreshAppStoreMainData
 * keeps the sections of a root LinearLayout in step with a JSON layout description and reuses
 * existing views by their tag.
 */
package com.velnevik.icolleague2.emm.appstore.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.lanretia.base.entity.App;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sdktools.util.EMMApplicationHelper;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.cmp.appstore.service.request.GetThirdParamRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.appstore.view.CustomBannerView;
import com.velnevik.icolleague2.cmp.appstore.view.CustomBulletinView;
import com.velnevik.icolleague2.cmp.appstore.view.CustomHorizontalWeightView;
import com.velnevik.icolleague2.cmp.appstore.view.CustomNewsView;
import com.velnevik.icolleague2.cmp.appstore.view.CustomTodoEmailView;
import com.velnevik.icolleague2.cmp.appstore.view.CustomWorkDynamicView;
import com.velnevik.icolleague2.emm.appstore.R;
import com.velnevik.icolleague2.emm.appstore.view.CustomDragAppGridView;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;

import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EMMAppStoreUIUtil {

    /**
     * Shared by every refreshThirdParams call so that at most one session-expired dialog is
     * pending. It is set before the dialog is posted and is cleared only by that dialog's positive
     * button.
     */
    private static boolean isDialogShowing;

    /**
     * Copies an App into a new AppBean. The app name fills both name and appTypeName, the version
     * fills both version and clientAppVersion, and isReceiveMsg starts as true. publishtype goes
     * through Integer.valueOf, so a null or non-numeric value such as "abc" throws
     * NumberFormatException to the caller.
     */
    public static AppBean  formatICApp(App app) {
        AppBean appBean = new AppBean();
        appBean.appTypeName = app.getAppname();
        appBean.appCode = app.getAppcode();
        appBean.appType = Integer.valueOf(app.getPublishtype());
        appBean.icoUrl = app.getIcourl();
        appBean.installUrl = app.getDownloadurl();
        appBean.name = app.getAppname();
        appBean.clientAppVersion = app.getVersion();
        appBean.version = app.getVersion();
        appBean.publishTime = app.getPublishtime();
        appBean.isReceiveMsg = true;
        return appBean;
    }

    /**
     * A null or empty list starts no thread. Otherwise each App is converted and added in list
     * order on a new thread, so the caller returns before the writes finish. An exception from one
     * entry ends the thread, and the later entries are not added.
     */
    public static void saveAppInfoToICDB(final List<App> list) {
        if (list != null && list.size() > 0) {
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    for (App app : list) {
                        ICAppStoreDbUtil.getInstance().addAppInfo(formatICApp(app));
                    }

                }
            }.start();
        }
    }

    /**
     * If the response code is "1000", the ticket string is stored and paramCallback.onFinish is
     * called. A network failure calls onError. An empty body, a parse error or any other code
     * calls neither method; for another code the session-expired dialog is shown instead, but only
     * while activity is non-null and not finishing.
     */
    public static void refreshThirdParams(final Activity activity, final ThirdParamCallback paramCallback) {
        try {
            NetWork netWork = NetWork.getInstance();
            netWork.sendRequest(new GetThirdParamRequest(), new NetWorkCallback() {
                @Override
                public void success(String obj, Response response, Object... objects) {

                    if (!TextUtils.isEmpty(obj)) {

                        try {

                            JSONObject jsonObject = new JSONObject(obj);

                            String code = jsonObject.getString("code");

                            if (TextUtils.equals(code, "1000")) {

                                String remoteIp = "";

                                // Both fields are optional inside "data" and default to an empty
                                // string, but "data" itself must exist or getJSONObject throws
                                // into the catch below.
                                if (jsonObject.getJSONObject("data").has("remoteIp")) {
                                    remoteIp = jsonObject.getJSONObject("data").getString("remoteIp");
                                }

                                String tokenId = "";

                                if (jsonObject.getJSONObject("data").has("tokenId")) {
                                    tokenId = jsonObject.getJSONObject("data").getString("tokenId");
                                }

                                String data_session = "";

                                try {
                                    // The token is percent-encoded twice, so an escaped character
                                    // has its percent sign escaped as well: "+" becomes "%2B"
                                    // after the first pass and "%252B" after the second.
                                    String encode = Uri.encode(tokenId, "UTF-8");
                                    encode = Uri.encode(encode, "UTF-8");

                                    // An empty tokenId still yields "tokenId=" with nothing after
                                    // it. The remoteIp part is added only when it is non-empty,
                                    // giving for example "tokenId=abc&remoteIp=r1".
                                    data_session = "tokenId=" + encode;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                if (!TextUtils.isEmpty(remoteIp)) {
                                    data_session = data_session + "&" + "remoteIp=" + remoteIp;
                                }

                                // Static state read by openStudyOnlineApp and dealUrl. It is
                                // written before onFinish runs, so the callback sees the new
                                // value.
                                ServerConfig.thirtSession = data_session;
                                if (paramCallback != null) {
                                    paramCallback.onFinish();
                                }

                            } else {

                                // The dialog needs a live activity window, so it is skipped when
                                // one is already pending or the activity is null or finishing.
                                if (!isDialogShowing && activity != null && !activity.isFinishing()){

                                    // 提醒用户
                                    DebugLogger.log(1, getClass().getSimpleName(),
                                            String.format("第三方业务票据失效, msg=%s", jsonObject.optString("message")));
                                    // The callback runs on a network thread, so the dialog is built
                                    // and shown on the UI thread. The guard is set first so that a
                                    // second failure arriving meanwhile sees the dialog as showing.
                                    isDialogShowing = true;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final CustomDialog.Builder builder = new CustomDialog.Builder(
                                                    activity);

                                            builder.setTitle(R.string.base_dialog_warnning)
                                                    .setMessage(R.string.appstore_label_session_timeout)
                                                    .setPositiveButton(
                                                            R.string.base_label_sure,
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {



                                                                    // The session is cleared only when a message
                                                                    // controller is registered. The app then quits and
                                                                    // the login state is set to false before the guard
                                                                    // is reset.
                                                                    if (ICContext.getInstance().getMessageController() != null) {
                                                                        ICContext.getInstance().getMessageController().clearSession(activity);
                                                                    }
                                                                    EMMApplicationHelper.getInstance().quit(false);
                                                                    EMMLoginDataUtil.getInstance(activity).setLoginState(false);
                                                                    isDialogShowing = false;

                                                                }

                                                            });

                                            // Neither back nor a touch outside closes the dialog,
                                            // so the positive button is the only path that resets
                                            // isDialogShowing.
                                            builder.setCanceled(false);
                                            builder.setCanceledOnTounchOutside(false);
                                            Dialog dialog = builder.create();
                                            dialog.show();
                                        }
                                    });

                                }

                            }

                        } catch (Exception e) {
                            // Exceptions raised in this block, including any from
                            // paramCallback.onFinish, are only printed, and no further callback
                            // runs.
                            e.printStackTrace();
                        }

                    }

                }

                @Override
                public void fail(int i, String s, Object... objects) {
                    if (paramCallback != null) {
                        paramCallback.onError();
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Syncs llRootView with the layout JSON in two passes. The first pass removes tagged children
     * whose tag is not in the "sortKeys" array, together with the view that follows each of them.
     * The second pass handles each key that also has an object in jsonObject: an existing child
     * with that tag is refreshed in place, and otherwise a new view is appended and refreshed.
     * Existing views keep their position, so only newly added sections follow the sortKeys order.
     * A null jsonObject, or one without sortKeys, changes nothing.
     */
    public static void refreshAppStoreMainData(Context context, LinearLayout llRootView, JSONObject jsonObject, int margin, Map<String, Integer> unReadNumMap) {

        try {


            if (jsonObject!=null && jsonObject.has("sortKeys")) {

                JSONArray sortKeys = jsonObject.getJSONArray("sortKeys");


                // Walks from the last child down so that removals do not shift the indexes still
                // to be visited. Untagged children, such as the spacers, are skipped here.
                for (int i = llRootView.getChildCount() - 1; i > -1; i--) {


                    Object tag = llRootView.getChildAt(i).getTag();
                    if (tag != null) {

                        boolean isConstant = false;

                        for (int k = 0; k < sortKeys.length(); k++) {

                            // Tags are cast to String. A tag of another type throws
                            // ClassCastException, which ends the whole refresh in the outer catch.
                            if (TextUtils.equals(sortKeys.getString(k), (String) tag)) {
                                isConstant = true;
                                break;
                            }
                        }

                        if (!isConstant) {
                            // After this removal, the view that followed the section sits at index
                            // i. It is removed too when at least two children remain and i is
                            // still in range. For example, with children [Grid, spacer, Banner]
                            // and sortKeys ["BannerView"], at i=0 Grid goes, leaving [spacer,
                            // Banner]; since 2 > 1 and 0 < 2, the spacer goes as well, leaving
                            // [Banner].
                            llRootView.removeViewAt(i);

                            if (llRootView.getChildCount() > 1 && i < llRootView.getChildCount()) {

                                llRootView.removeViewAt(i);
                            }
                        }
                    }


                }

                for (int i = 0; i < sortKeys.length(); i++) {

                    String key = sortKeys.getString(i);

                    Log.i("EMMAppStoreUIUtil", "refreshAppStoreMainData: "+key);

                        // Keys without a matching object are skipped. A key that matches no case
                        // below adds nothing, so isChange stays false and no spacer is added.
                        if (jsonObject.has(key)) {
                            Log.i("EMMAppStoreUIUtil", "refreshAppStoreMainData: 2");
                           // Set only when a new section view is appended in this pass; it decides
                           // whether a spacer follows that section.
                           boolean isChange = false;
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            switch (key) {

                                case "AppGridView":

                                    Log.i("EMMAppStoreUIUtil", "refreshAppStoreMainData: gridview");
                                    CustomDragAppGridView appGridView;
                                    // The first child with this tag is reused. A newly created
                                    // grid also loads its app list and its unread counts right
                                    // after it is added.
                                    if (llRootView.findViewWithTag(key) == null) {
                                        appGridView = new CustomDragAppGridView(context);
                                        appGridView.setTag(key);
                                        isChange = true;
                                        llRootView.addView(appGridView, layoutParams);
                                        appGridView.requestAppList();
                                        Log.i("EMMAppStoreUIUtil", "refreshAppStoreMainData: gridview2");
                                        appGridView.refreshUnReadCount();

                                    } else {
                                        appGridView = (CustomDragAppGridView) llRootView.findViewWithTag(key);
                                    }

                                    appGridView.refreshData(jsonObject.getJSONObject(key));
                                    break;
                                case "TodoEmailView":

                                    CustomTodoEmailView todoEmailView;
                                    if (llRootView.findViewWithTag(key) == null) {
                                        todoEmailView = new CustomTodoEmailView(context);
                                        todoEmailView.setTag(key);
                                        isChange = true;
                                        llRootView.addView(todoEmailView,layoutParams);
                                    } else {
                                        todoEmailView = (CustomTodoEmailView) llRootView.findViewWithTag(key);
                                    }

                                    todoEmailView.refreshData(jsonObject.getJSONObject(key));
                                    // The to-do section is the only one given unReadNumMap, and it
                                    // receives the map on every refresh.
                                    todoEmailView.refreshUnReadNum(unReadNumMap);
                                    break;

                                case "BulletinView":

                                    CustomBulletinView bulletinView;
                                    if (llRootView.findViewWithTag(key) == null) {
                                        bulletinView = new CustomBulletinView(context);
                                        bulletinView.setTag(key);
                                        isChange = true;
                                        llRootView.addView(bulletinView,layoutParams);
                                    } else {
                                        bulletinView = (CustomBulletinView) llRootView.findViewWithTag(key);
                                    }

                                    bulletinView.refreshData(jsonObject.getJSONObject(key));
                                    break;

                                case "NewsPagerView":

                                    CustomNewsView newsView;
                                    if (llRootView.findViewWithTag(key) == null) {
                                        newsView = new CustomNewsView(context);
                                        newsView.setTag(key);
                                        isChange = true;
                                        llRootView.addView(newsView,layoutParams);
                                    } else {
                                        newsView = (CustomNewsView) llRootView.findViewWithTag(key);
                                    }

                                    newsView.refreshData(jsonObject.getJSONObject(key));
                                    break;

                                case "BannerView":

                                    CustomBannerView bannerView;
                                    if (llRootView.findViewWithTag(key) == null) {
                                        bannerView = new CustomBannerView(context);
                                        bannerView.setTag(key);
                                        isChange = true;
                                        llRootView.addView(bannerView,layoutParams);
                                    } else {
                                        bannerView = (CustomBannerView) llRootView.findViewWithTag(key);
                                    }

                                    bannerView.refreshData(jsonObject.getJSONObject(key), DisplayUtil.dip2px(context,24));
                                    break;

                                case "HorizontalWeightView":

                                    CustomHorizontalWeightView horizontalWeightView;
                                    if (llRootView.findViewWithTag(key) == null) {
                                        horizontalWeightView = new CustomHorizontalWeightView(context);
                                        horizontalWeightView.setTag(key);
                                        isChange = true;
                                        llRootView.addView(horizontalWeightView,layoutParams);
                                    } else {
                                        horizontalWeightView = (CustomHorizontalWeightView) llRootView.findViewWithTag(key);
                                    }

                                    horizontalWeightView.refreshData(jsonObject.getJSONObject(key),DisplayUtil.dip2px(context,12));
                                    break;

                                case "WorkDynamicView":


                                    CustomWorkDynamicView customWorkDynamicView;
                                    if (llRootView.findViewWithTag(key) == null) {
                                        customWorkDynamicView = new CustomWorkDynamicView(context);
                                        customWorkDynamicView.setTag(key);
                                        isChange = true;
                                        llRootView.addView(customWorkDynamicView,layoutParams);
                                    } else {
                                        customWorkDynamicView = (CustomWorkDynamicView) llRootView.findViewWithTag(key);
                                    }

                                    customWorkDynamicView.refreshData(jsonObject.getJSONObject(key));
                                    break;
                            }

                            // A blank View of height margin goes after each newly added section
                            // except the one for the last key, and the removal pass relies on it
                            // following its section. With three keys, new sections at i=0 and i=1
                            // get spacers, but the one at i=2 does not.
                            if (isChange && i<sortKeys.length()-1){
                                if (i<sortKeys.length()-1){
                                    llRootView.addView(new View(context),
                                            new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT, margin));

                                }
                            }
                        }

                }

            }
        }catch (Exception e){
            // Any JSON or cast error stops the refresh here, and views already changed stay as
            // they are.
            Log.i("EMMAppStoreUIUtil", "refreshAppStoreMainData: e"+e);
            e.printStackTrace();
        }

    }

    /**
     * Opens appUrl in an ACTION_VIEW intent. If a session is stored, it is appended right away.
     * Otherwise the session is fetched first, and on a network failure the bare appUrl is opened.
     * In that branch context must be an Activity, or the cast throws ClassCastException; a
     * rejected ticket opens no link.
     */
    public static void openStudyOnlineApp(final Context context, final String appUrl){

        if (!TextUtils.isEmpty(ServerConfig.thirtSession)){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(dealUrl(appUrl)));
            context.startActivity(intent);

        }else {

            EMMAppStoreUIUtil.refreshThirdParams((Activity) context, new ThirdParamCallback() {
                @Override
                public void onFinish() {
                    // Runs after refreshThirdParams has stored the new session, so dealUrl appends
                    // it here.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(dealUrl(appUrl)));
                    context.startActivity(intent);
                }

                @Override
                public void onError() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appUrl));
                    context.startActivity(intent);
                }
            });

        }

    }

    /**
     * Appends the stored session as a query string, using "&" when the url already contains "?".
     * For example, "/p" becomes "/p?tokenId=abc" and "/p?x=1" becomes "/p?x=1&tokenId=abc". url
     * must be non-null.
     */
    private static String dealUrl(String url){

        if (url.contains("?")){
            url = String.format("%s&%s",url,ServerConfig.thirtSession);

        }else {
            url = String.format("%s?%s",url,ServerConfig.thirtSession);
        }
        return url;
    }


    /**
     * Completion signal for refreshThirdParams: onFinish after the session is stored, and onError
     * on a network failure.
     */
    public interface ThirdParamCallback{
        void onFinish();
        void onError();
    }

}
