package com.velnevik.icolleague2.utils.cmp.appstore;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;

/**
 * 应用商店接口
 */
public interface IAppStoreController {

    /**
     * 功能描述：<p>应用商店OA界面初始化方法</p>
     *@return void
     */
    void initAppStoreDisplay();

    /**
     * 功能描述：<p>打开应用</p>
     *@param context
     *@param iAppInfoVO
     * @param params(field:value) 打开应用的参数
     *@return void
     */
    void openApp(Context context, AppInfoVo iAppInfoVO, Map<String , String> params);

    /**
     * 功能描述：<p>打开应用 根据应用id</p>
     *@param context
     *@param appCode 应用的code id
     *@return void
     */
    void openApp(Context context, String appCode);

    /**
     * 功能描述：通过appCode查询模块信息
     *@param appCode 应用的code id
     * @return 模块的信息vo
     */
    ModuleVo queryAppModuleByAppCode(String appCode);

    /**
     * 功能描述：通过appCode查询应用信息
     *@param appCode 应用的code id
     */
    AppInfoVo queryAppInfoByCode(String appCode);

    /**
     * 功能描述：<p>获取关注的app</p>
     *@return iAppInfoVOs
     */
    List<AppInfoVo> getAllAttentionApps();

    /**
     * 需要刷新关注app列表，用于刷新缓存
     */
    void requestAttentionAppList();

    /**
     * 功能描述：更新应用红点状态
     *@param appCode
     *@param canDataCount
     *@return void
     */
     void updateAppRedDotStatus(String appCode,boolean canDataCount);

    /**
     * 功能描述：<p>处理消息数量</p>
     *@param iAppMsgVO
     */
    int processAppMsg(AppMsgVo iAppMsgVO);

    /**
     * 功能描述：<p>显示应用消息</p>
     *@param context
     * @param msgVo msgVo
     */
    boolean openPushMessage(Context context, AppMsgVo msgVo);

    /**
     *功能描述：获取所有应用消息数量
     */
    int getUnReadCountMsg();

    /**
     *功能描述：<p>设置所有消息为已读</p>
     */
    void setAllAppMsgRead();

    /**
     * 功能描述：更新应用消息为已读或者未读状态
     * @param messageId messageId
     * @param isRead isRead
     */
    void updateAppMsgReadStatus(String messageId, boolean isRead);
    /**
     *功能描述：查找app应用所有的消息
     */
    List<AppMsgVo> queryAllAppMsg();
    /**
     *功能描述：根据appCode查找app应用所有的消息
     */
    List<AppMsgVo> queryAppMsgByAppCode(String appCode);

    /**
     *功能描述：根据messageId获取消息
     */
    AppMsgVo getAppMsgByMessageId(String messageId);

    /**
     *功能描述：获取最新推送消息
     */
    AppMsgVo queryLastMsg();

    /**
     * 功能描述：清除所有的消息
     */
    void clearAppMsg();

    /**
     * 功能描述：删除消息
     */
    void deleteAppMsg(String messageId);

    /**
     * @return 返回有通知信息给桌面的角标显示
     */
    List<AppInfoVo> queryAppInfoByPushEnableAndHasMsgApps();

    /**
     * 跳转到WebView插件
     * @param activity 上下文
     * @param appCode 应用id
     * @param title 标题
     * @param url 目标链接
     * @param url2
     * @param extendsInfo 扩展字段
     */
    void openWebViewPluginActivity(Context activity, String appCode, String title, String url,
                                   String url2, String extendsInfo);


    /**
     *
     * @param context 上下文
     * @param appCode 应用id
     * @param type 应用类型
     * @param url  跳转路径
     * @param url2
     * @param title 标题
     * @param extendsInfo 扩展字段
     */
    Intent getWebViewPluginIntent(Context context, String appCode, String type, String url,
                                  String url2, String title, String extendsInfo);

    /**
     * Here title comes before url. In the overloads that take type, title comes after url2. All
     * are Strings, so swapped arguments still compile.
     */
    Intent getWebViewPluginIntent(Context context, String appCode, String title, String url,
                                  String url2, String extendsInfo);

    /**
     * This is the six-String form with addBridge added. The String order is the same as
     * openWebViewPluginActivity without the flag.
     */
    void openWebViewPluginActivity(Context activity, String appCode, String title, String url,
                                   String url2, String extendsInfo, boolean addBridge);

    /**
     * type sits between appCode and url, and title follows url2, the same order as the documented
     * overload that takes type.
     */
    Intent getWebViewPluginIntent(Context context, String appCode, String type, String url,
                                  String url2, String title, String extendsInfo, boolean addBridge);

    /**
     * This is the addBridge form of the overload without type. title still comes before url.
     */
    Intent getWebViewPluginIntent(Context context, String appCode, String title, String url,
                                  String url2, String extendsInfo, boolean addBridge);

    /**
     * executeJs is a seventh String after extendsInfo. Mixing up these two compiles without error.
     */
    void openWebViewPluginActivity(Context activity, String appCode, String title, String url,
                                   String url2, String extendsInfo, String executeJs);

    /**
     * This takes both executeJs and addBridge, in that order, after the same six Strings.
     */
    void openWebViewPluginActivity(Context activity, String appCode, String title, String url,
                                   String url2, String extendsInfo, String executeJs, boolean addBridge);

    /** 获取增加的sql语句 */
    List<String> getSQLStrList(int type);

}
