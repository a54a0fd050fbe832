package com.lanretia.secure.policy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanretia.base.action.IEMMUIAction;
import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.RootDetectorTool;
import com.lanretia.secure.policy.callback.PolicyCheckCallback;
import com.lanretia.secure.policy.entity.PolicyCheckResult;
import com.lanretia.secure.policy.entity.PolicyLog;
import com.lanretia.secure.policy.entity.PolicyLogType;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.lanretia.secure.policy.util.EMMPolicyTools;
import com.lanretia.watermark.EMMWatermarkUtil;
import com.lanretia.watermark.entity.Watermark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 安全策略对外接口：获取并检测策略、查询策略、水印、分享控制、策略日志
 */
public class EMMPolicyUtil {

    private static EMMPolicyUtil instance;

    private final Context mContext;

    private EMMPolicyUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized EMMPolicyUtil getInstance(Context context) {
        if (instance == null) {
            instance = new EMMPolicyUtil(context);
        }
        return instance;
    }

    /**
     * 获取设备策略并检测，违规由界面动作（IEMMUIAction.handleDialog）提示和处理
     */
    public void requestPolicy() {
        EMMPolicyRequest.getSecpolicyContentByDevice(mContext, createUICallback(true));
    }

    /**
     * 用已保存的策略重新检测（不请求服务端）
     *
     * @param isShowTip 违规时是否提示
     */
    public void checkLocalPolicy(boolean isShowTip) {
        SecpolicyBean bean = EMMPolicyDataUtil.getSecpolicy(mContext);
        if (bean != null) {
            EMMPolicyTaskManager.getInstance(mContext).startCheck(bean, createUICallback(isShowTip));
        }
    }

    private PolicyCheckCallback createUICallback(final boolean isShowTip) {
        return new PolicyCheckCallback() {
            @Override
            public void action(PolicyCheckType checkType, PolicyActionType actionType, String message) {
                if (!isShowTip || EMMPolicyDataUtil.isRefreshCallBack(mContext)) {
                    return;
                }
                IEMMUIAction uiAction = EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction();
                if (uiAction != null) {
                    uiAction.handleDialog(mContext, checkType, actionType, message, null, "", "",
                            actionType != PolicyActionType.TIP);
                }
            }

            @Override
            public void actionAllTip(PolicyCheckType checkType, PolicyActionType actionType,
                                     List<HashMap<String, String>> tipList) {
                if (!isShowTip || EMMPolicyDataUtil.isRefreshCallBack(mContext)) {
                    return;
                }
                IEMMUIAction uiAction = EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction();
                if (uiAction != null && tipList != null && !tipList.isEmpty()) {
                    uiAction.handleDialog(mContext, checkType, actionType, tipList.get(0).get("msg"), tipList, "", "", false);
                }
            }

            @Override
            public void checkSuccess() {
            }
        };
    }

    /**
     * 某类型的第一条策略
     *
     * @param type PolicyType 的值
     */
    public SecpolicyBean.SecpolicylistEntity getPolicy(String type) {
        return EMMPolicyDataUtil.getPolicy(mContext, type);
    }

    /**
     * 某类型的全部策略
     */
    public List<SecpolicyBean.SecpolicylistEntity> getPolicyList(String type) {
        return EMMPolicyDataUtil.getPolicyList(mContext, type);
    }

    /**
     * 删除已保存的策略
     */
    public void deleteAllPolicy() {
        EMMPolicyDataUtil.clearPolicy(mContext);
    }

    /**
     * 作用于该应用的水印（策略没有应用名单时作用于全部应用），没有时为 null
     */
    public Watermark getWatermark(String appCode, String type) {
        for (SecpolicyBean.SecpolicylistEntity policy : EMMPolicyDataUtil.getPolicyList(mContext, type)) {
            if (policy.watermark == null || policy.watermark.isEmpty() || !isApplyTo(policy, appCode)) {
                continue;
            }
            return toWatermark(policy.watermark.get(0));
        }
        return null;
    }

    /**
     * 该应用是否需要水印
     */
    public boolean isNeedWaterMark(String appCode, String type) {
        return getWatermark(appCode, type) != null;
    }

    /**
     * 在页面上显示水印
     */
    public void createWatermark(Activity activity, View touch) {
        EMMWatermarkUtil.getInstance().createWatermark(activity, touch);
    }

    /**
     * 检测结果要求禁用时不能打开应用
     *
     * @return 可以打开时为 true
     */
    public boolean notOpenWithSecpolicy(String appCode, String appName) {
        PolicyCheckResult block = EMMPolicyTaskManager.getInstance(mContext).getBlockResult();
        return block == null || block.getActionType() == PolicyActionType.TIP
                || block.getActionType() == PolicyActionType.ONLY_LOG;
    }

    /**
     * 策略详情：每组一个 Map，"title" 为组名，其余为 字段 → 值
     */
    public List<Map<String, Object>> getPolicyDeatail(SecpolicyBean.SecpolicylistEntity entity) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        if (entity == null) {
            return result;
        }
        JsonObject json = new Gson().toJsonTree(entity).getAsJsonObject();
        for (Map.Entry<String, JsonElement> group : json.entrySet()) {
            if ("secpolicyinfo".equals(group.getKey()) || !group.getValue().isJsonArray()) {
                continue;
            }
            for (JsonElement item : group.getValue().getAsJsonArray()) {
                if (!item.isJsonObject()) {
                    continue;
                }
                Map<String, Object> rows = new LinkedHashMap<String, Object>();
                rows.put("title", group.getKey());
                for (Map.Entry<String, JsonElement> field : item.getAsJsonObject().entrySet()) {
                    if (field.getValue().isJsonPrimitive() && !TextUtils.isEmpty(field.getValue().getAsString())) {
                        rows.put(field.getKey(), field.getValue().getAsString());
                    }
                }
                if (rows.size() > 1) {
                    result.add(rows);
                }
            }
        }
        return result;
    }

    /**
     * 分享控制（PolicyType.CONTROL_SHARE）。type：1 沙箱文件分享，2 图片分享，3 沙箱文件加密，
     * 4 图片水印，5 分享文件加密并加水印，8 文本审计。作用于该应用的策略中名称为 type 的控制项为 "1" 时为 true；
     * 没有作用于该应用的策略时，分享（1、2）允许，其余不开启。
     *
     * @param sharePolicies 要判断的分享策略，为 null 时使用已保存的策略
     */
    public static boolean isCanShare(String appCode, int type, Context context,
                                     List<SecpolicyBean.SecpolicylistEntity> sharePolicies) {
        List<SecpolicyBean.SecpolicylistEntity> policies = sharePolicies != null ? sharePolicies
                : EMMPolicyDataUtil.getPolicyList(context, PolicyType.CONTROL_SHARE.getValue());
        for (SecpolicyBean.SecpolicylistEntity policy : policies) {
            if (policy == null || !isApplyTo(policy, appCode)) {
                continue;
            }
            if (policy.tblmobilesecuritycontrolitem != null) {
                for (SecpolicyBean.SecpolicylistEntity.MobileSecurityControlItemEntity item : policy.tblmobilesecuritycontrolitem) {
                    if (item != null && String.valueOf(type).equals(item.stritemname)) {
                        return "1".equals(item.iitemvalue);
                    }
                }
            }
            return false;
        }
        return type == 1 || type == 2;
    }

    /**
     * 记录策略违规日志
     */
    public static void setPolicyErrLog(Context context, PolicyLogType type, String msg, String action) {
        setPolicyErrLog(context, type, msg, action, null);
    }

    static void setPolicyErrLog(Context context, PolicyLogType type, String msg, String action, String appName) {
        PolicyLog log = new PolicyLog();
        log.type = type;
        log.msg = msg;
        log.action = action;
        log.appName = appName;
        log.time = System.currentTimeMillis();
        EMMPolicyDataUtil.addPolicyErrLog(context, log);
    }

    public static boolean isRoot() {
        return RootDetectorTool.isRooted();
    }

    public static boolean isNotSecureVersion(List<SecpolicyBean.SecpolicylistEntity.MobileSecurityOSScopeEntity> scopes) {
        return EMMPolicyTools.isNotSecureVersion(scopes);
    }

    private static boolean isApplyTo(SecpolicyBean.SecpolicylistEntity policy, String appCode) {
        if (policy.mobilecheckapplist == null || policy.mobilecheckapplist.isEmpty()) {
            return true;
        }
        for (SecpolicyBean.SecpolicylistEntity.MobilecheckapplistEntity app : policy.mobilecheckapplist) {
            if (app != null && !TextUtils.isEmpty(appCode) && appCode.equals(app.strpackagename)) {
                return true;
            }
        }
        return false;
    }

    private static Watermark toWatermark(SecpolicyBean.SecpolicylistEntity.WatermarkEntity item) {
        Watermark watermark = new Watermark();
        watermark.setiLineSpacing(toInt(item.ilinespacing));
        watermark.setiColumnSpacing(toInt(item.icolumnspacing));
        watermark.setiWatermarkTransparent(toInt(item.iwatermarktransparent));
        watermark.setiFontSize(toInt(item.ifontsize));
        watermark.setStrContentPattern(item.strcontentpattern == null ? "" : item.strcontentpattern);
        watermark.setiFontStyle(toInt(item.ifontstyle));
        watermark.setiHeight(toInt(item.iheight));
        watermark.setiWidth(toInt(item.iwidth));
        watermark.setiShowMode(toInt(item.ishowmode));
        watermark.setiXStart(toInt(item.ixstart));
        watermark.setiYStart(toInt(item.iystart));
        watermark.setStrColor(item.strcolor == null ? "" : item.strcolor);
        watermark.setUidsecpolicyid(item.uidsecpolicyid == null ? "" : item.uidsecpolicyid);
        return watermark;
    }

    private static int toInt(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
