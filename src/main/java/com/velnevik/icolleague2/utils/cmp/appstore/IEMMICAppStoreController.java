package com.velnevik.icolleague2.utils.cmp.appstore;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velnevik.icolleague2.utils.initdata.WebGatewayBean;

import java.util.List;
import java.util.Map;

/**
 * 应用商店EMM接口
 */
public interface IEMMICAppStoreController {

    /**
     * 功能描述：<p>打开应用 根据应用id</p>
     *@param context
     *@param appCode 应用的code id
     * @param  params 打开应用的参数
     * @param openAppName
     * @param openAppUrl
     *@return void
     */
    void openApp(Context context, String appCode, String openAppName, String openAppUrl, String params);

    /**
     * 打开应用
     * @param context
     * @param appCode
     * @param params
     */
    void openApp(Context context, String appCode, Map<String , String> params);

    /**
     * 功能描述：打开应用
     * @param context
     * @param appCode
     * @param params
     * @param url
     */
    void openAppAndRedirectUrl(Context context, String appCode, String url, Map<String , String> params);

    /**
     * 处理推送过来的消息
     * @param nofificationshow 消息内容
     */
    boolean openPushMessage(Context context, String nofificationshow);

    /**
     * 功能描述：处理app应用的消息
     *@return boolean
     */
    boolean processMessage(boolean isPush, String messageId, String title, long sendtime);

    /**
     * 提供应用代理获取未读消息的接口
     * @param context
     */
    void getUnreadMsgNum(Context context);

    /**
     * 设置所有消息为已读
     * @param context
     */
    void setAllMsgRead(Context context);

    /**
     * 刷新应用商店应用列表
     */
    void refreshAppStoreList();

    /**
     * 应用商店是本地数据是否为空
     * @param context
     */
    boolean isAppstoreListLocalDataEmpty(Context context);

    /**
     * 功能描述：更新数据库
     *@return void
     */
    void updateICDB(Context context);

    /**
     * 功能描述：获取缓存
     *@param context
     *@return long
     */
    long getCacheSize(Context context);
    /**
     * 功能描述：清除缓存
     *@param context
     *@return void
     */
    void clearCache(Context context); 

    /**
     * 功能描述：获取增加的sql语句
     *@param type
     *@return List<String>
     */
    List<String> getSQLiteList(int type);

    /**
     * The second overload also takes a View along with the activity.
     */
    public void createWatermark(Activity activity);

    public void createWatermark(Activity activity, View relativeLayout);

    /**
     * 功能描述：<p>打开EMM管理的浏览器</p>
     *@param context
     *@param title
     *@param url
     *@param emm_token
     *@return void
     */
    void openEMMBrowserActivity(Context context, String title, String url,String emm_token);

    /**
     * appId is added after the token. All five arguments are Strings, so the order title, url,
     * token, appId must be kept.
     */
    void openEMMBrowserActivity(Context context, String title, String url, String EMM_token, String appId);

    /**
     * This takes an Activity rather than a Context because it starts for a result, and requestCode
     * identifies that result in onActivityResult.
     */
    void openEMMBrowserActivityForResult(Activity activity,String title, String url,String EMM_token, int requestCode);

    /**
     * appId comes before the gateway list here, unlike openEMMBrowserActivity, where it is last.
     */
    void openICAppBrowserActivity(Context activity,String title,String url, String appId, List<WebGatewayBean> webGatewayBeans);

    /**
     * This is the for-result form of openICAppBrowserActivity, with requestCode last.
     */
    void openICAppBrowserActivityForResult(Activity activity,String title,String url, String appId,List<WebGatewayBean> webGatewayBeans,int requestCode);
    void requestAppstoreList(Context context);
   
}
