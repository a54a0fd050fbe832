package com.velnevik.base.ui.listen;

import android.content.Context;

import com.velnevik.sdktools.entity.Person;
import com.velnevik.sdktools.listen.JQRequestCallback;

import java.util.ArrayList;

/**
 * 类名：底座通信离线模块接口
 * 描述：底座通信离线模块接口
 */
public interface IDominoControl {

    /**
     * 设置当前用户信息
     * @param userId
     * @param account
     * @param userName
     */
    void setUserInfo(String userId, String account,String userName);

    /**
     * 用户登录
     * @param context
     * @param jdcId
     * @param userName
     * @param userType
     * @param callback
     */
    void login(Context context, final String jdcId, String userName, String userType, JQRequestCallback callback);

    /**
     * 用户注销
     * @param context
     * @param callback
     */
    void logout(Context context, JQRequestCallback callback);

    /**
     * 用户根据mailId，dbPath，unid打开邮件
     * @param context
     * @param mailId
     * @param mailDbPath
     * @param unid
     * @param sender
     */
    void openMailDetail(Context context, String mailId, String mailDbPath, String unid, String sender);

    /**
     * 编辑邮件
     * @param context
     * @param action
     * @param unid
     * @param sender
     * @param personArrayList
     */
    void editMail(Context context, String action, String unid, String sender, ArrayList<Person> personArrayList);

    /**
     * 获取底座缓存的接口
     *
     * @param context
     * @return
     */
    long getDominoCache(Context context);

    /**
     * 清除底座缓存的接口
     * @param context
     */
    boolean clearDominoCache(Context context);


    /**
     * 获取机密目录下的logs目录
     * @return
     */
    public String getLogPath();

    /**
     * 获取沙盒根路径
     * @param context
     */
    public void getSandboxRootPath(Context context);

}
