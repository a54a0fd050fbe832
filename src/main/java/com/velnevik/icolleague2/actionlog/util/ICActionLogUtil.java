/*
 * Records user actions as function codes, buffers them per user in shared preferences, and hands
 * batches to a host observer for upload. Callers first call init to supply the context, user,
 * device and optional observer; the static userId, deviceId and observer are shared process-wide.
 * Every record passes through addActionLog(ICActionBean), which checks the manifest switch,
 * appends to the stored list, and either saves it or, at UPLOADNUM entries, moves it to a
 * temporary store and sends it. Records that were sent but not confirmed stay in the temporary
 * store and are put in front of the next batch. The key-based helpers turn symbolic names into
 * codes through codeMap.
 */
package com.velnevik.icolleague2.actionlog.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.velnevik.icolleague2.actionlog.ICActionObserver;
import com.velnevik.icolleague2.actionlog.ICActionUploadCallback;
import com.velnevik.icolleague2.actionlog.bean.ICActionBean;
import com.velnevik.icolleague2.actionlog.bean.ICActionLogBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ICActionLogUtil {

    private ICActionLogUtil(){
    }
    /**
     * Lazily created by the synchronized getInstance, so only one instance exists.
     */
    private static ICActionLogUtil instance;
    /**
     * Null until init runs; any logging call before that ends up inside a caught exception, so
     * nothing is recorded.
     */
    protected Context context;

    public synchronized static ICActionLogUtil getInstance(){
        if (instance == null) {
            instance = new ICActionLogUtil();
        }
        return instance;
    }

    /**
     * 设置当前userId
     * @param userId
     */
    public void setUserId(String userId) {
        // The user id selects the preference entries, whose keys are an MD5 hash of "user_log_" or
        // "user_log_temp_" plus the id. Changing it switches which buffered lists are read and
        // written; entries stored under the old id stay where they are.
        ICActionLogUtil.userId = userId;
    }

    public void init(Context context, String user, String device){
        init(context,user,device,null);

    }

    /**
     * Writes the static fields through the instance. A null observer means batches are still moved
     * to the temporary store but never sent.
     */
    public void init(Context context, String user, String device, ICActionObserver iCActionObserver){
        this.context = context;
        userId = user;
        deviceId = device;
        icActionObserver = iCActionObserver;
    }

    /**
     * 记录上传功能点行为
     * @param fromFunCode   来源Code(父级)
     * @param funCode		本级Code
     * @param appCode		app对应iC2.0 AppCode
     */
    public void addActionLog(String fromFunCode, String funCode, String appCode){
        try{
            // A record without a funCode is dropped silently, and any exception in this path is
            // swallowed.
            if(TextUtils.isEmpty(funCode)){
                return;
            }
            addActionLog(new ICActionBean(funCode,fromFunCode,appCode,System.currentTimeMillis()+""));
        }catch (Exception e){}
    }

    /**
     * 记录上传功能点行为
     * @param bean
     */
    public void addActionLog(ICActionBean bean){
        //判断应用配置是否开启
        Boolean isOpen = false;
        // The switch is the boolean manifest meta-data IC_ACTION_LOG_OPEN, read on every call. If
        // the meta-data bundle is missing or the context is null, the exception is caught and
        // isOpen stays false, so nothing is recorded.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            isOpen = metaData.getBoolean("IC_ACTION_LOG_OPEN");
        }catch (Exception e){
            e.printStackTrace();
        }
        if(!isOpen)
            return;
        if(bean == null)
            return;

        // Each call reads the whole stored list, appends one record and writes the whole list back
        // as JSON.
        List<ICActionBean> list = getICActionList();
        if(list == null)
            list = new ArrayList<ICActionBean>();
        list.add(bean);

        ICActionLogBean logBean = new ICActionLogBean();
        logBean.data = list;
        logBean.deviceId = deviceId;

        // Example: with 9 stored records, the new one makes 10, which meets UPLOADNUM, so the
        // batch is uploaded instead of saved. With 8 stored, the 9 records are saved.
        if(list.size() >= UPLOADNUM){
            uploadActionLog(logBean);
        }else{
            saveICActionLog(logBean.toString());
        }

    }

    /**
     * 获取记录的功能点集合
     * @return
     */
    public List<ICActionBean> getICActionList(){
        // Returns null when nothing is stored, when parsing fails, or when the stored JSON has no
        // data array. Callers treat null as empty.
        List<ICActionBean> list = null;
        try{
            String actionLogJson = SharedPreferencesUtils.getActionLogList(context, userId);
            ICActionLogBean logBean = null;
            try {
                if (TextUtils.isEmpty(actionLogJson)) {
                } else {
                    logBean = parseActionLogBean(actionLogJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(logBean != null){
                list = logBean.data;
            }
        }catch (Exception e){}
        return list;
    }

    /**
     * 获取之前上传失败的数据功能点集合
     * @return
     */
    public List<ICActionBean> getICTempActionList(){
        // Same as getICActionList but reads the batch that was sent and not yet confirmed.
        List<ICActionBean> list = null;
        try{
            String actionLogJson = SharedPreferencesUtils.getTempActionLogList(context, userId);
            ICActionLogBean logBean = null;
            try {
                if (TextUtils.isEmpty(actionLogJson)) {
                } else {
                    logBean = parseActionLogBean(actionLogJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(logBean != null){
                list = logBean.data;
            }
        }catch (Exception e){}
        return list;
    }
    /**
     * 解析actionLog
     * @param info
     * @return
     */
    private ICActionLogBean parseActionLogBean (String info) {
        // Returns null only for empty input. Malformed JSON is caught after the bean is created,
        // so a bean with null fields may come back.
        ICActionLogBean actionLogBean = null;
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                actionLogBean = new ICActionLogBean();

                // The data array is read only inside this branch, that is, when a deviceId key is
                // present.
                if(jsonObject.has("deviceId")){

                    actionLogBean.deviceId = jsonObject.getString("deviceId");
                    if(jsonObject.has("data")){

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        if(jsonArray != null && jsonArray.length() > 0){
                            List<ICActionBean> list = new ArrayList<>();
                            for(int i=0;i<jsonArray.length();i++){
                                // Records that fail to parse come back null and are skipped, so
                                // the list may be shorter than the array.
                                ICActionBean action = parseICActionBean(jsonArray.getJSONObject(i));
                                if(action != null){
                                    list.add(action);
                                }
                            }
                            actionLogBean.data = list;
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return actionLogBean;
    }

    /**
     * Missing keys become "". The four-argument constructor keeps the stored useTime instead of
     * stamping the current time.
     */
    private ICActionBean parseICActionBean (JSONObject jsonObject) {
        ICActionBean actionBean = null;
        if (jsonObject != null) {
            try {
                String appCode = "";
                String funCode = "";
                String fromFunCode = "";
                String useTime = "";
                if(jsonObject.has("appCode")){
                    appCode = jsonObject.getString("appCode");
                }
                if(jsonObject.has("funCode")){
                    funCode = jsonObject.getString("funCode");
                }
                if(jsonObject.has("fromFunCode")){
                    fromFunCode = jsonObject.getString("fromFunCode");
                }
                if(jsonObject.has("useTime")){
                    useTime = jsonObject.getString("useTime");
                }
                actionBean = new ICActionBean(funCode,fromFunCode,appCode,useTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return actionBean;
    }

    /**
     * 存储功能点集合
     * @param info
     */
    public void saveICActionLog(String info){
        // Overwrites the user's whole stored list; passing "" clears it.
        SharedPreferencesUtils.saveActionLogList(context,userId, info);
    }

    /**
     * 存储未上传功能点集合
     * @param info
     */
    public void saveICTempActionLog(String info){
        SharedPreferencesUtils.saveTempActionLogList(context,userId, info);
    }

    /**
     * 上传功能点行为
     */
    public void uploadActionLog(ICActionLogBean actionLogBean){
        // Moves the pending records out of the main list and into the temporary store, then asks
        // the observer to send them. All exceptions are swallowed.
        try {
            // The main list is cleared first, so from here the batch exists only in actionLogBean
            // and then in the temporary store.
            saveICActionLog("");

            List<ICActionBean> tempList = getICTempActionList();
            if (tempList != null && tempList.size() > 0) {
                // Unconfirmed records go first, so older entries come first. Example: 3 left from
                // a failed upload plus 10 new gives 13, with the 3 at the front.
                actionLogBean.data.addAll(0,tempList);
            }

            final String actionLogInfo = actionLogBean.toString();

            // The merged batch replaces the temporary store rather than being appended to it, so
            // retried records appear once. It is saved before sending, so a failed or never-sent
            // upload keeps them.
            saveICTempActionLog(actionLogInfo);
            //执行上传
            if(icActionObserver != null){
                //执行回调上传
                icActionObserver.uploadActionLog(actionLogInfo, new ICActionUploadCallback() {
                    // Confirmation clears the temporary store, which ends the retry cycle for
                    // those records.
                    @Override
                    public void success() {
                        //清除上传数据
                        saveICTempActionLog("");
                    }

                    // The temporary store is left as it is; the next upload puts those records in
                    // front again.
                    @Override
                    public void fail() {
                        //不作处理
                    }
                });

            }


        }catch (Exception e){
        }
    }
    /**
     * 获取待上传的功能点行为数据
     * @return
     */
    public String uploadActionLog(){
        //判断应用配置是否开启
        try{
            Boolean isOpen = false;
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = appInfo.metaData;
                isOpen = metaData.getBoolean("IC_ACTION_LOG_OPEN");
            }catch (Exception e){
                e.printStackTrace();
            }
            if(!isOpen)
                return "";
            List<ICActionBean> list = getICActionList();
            if(list == null)
                list = new ArrayList<ICActionBean>();

            List<ICActionBean> tempList = getICTempActionList();
            if (tempList != null && tempList.size() > 0) {
                // As in the upload path, unconfirmed records are placed before the newer ones.
                list.addAll(0,tempList);
            }

            if(list.size() == 0)
                return "";
            ICActionLogBean logBean = new ICActionLogBean();
            logBean.data = list;
            logBean.deviceId = deviceId;
            return logBean.toString();
        }catch (Exception e){
        }
        return "";
    }

    public void onResume(Activity activity) {

    }
    public void onPause(Activity activity) {

    }
    public void onCreate(Activity activity) {

    }
    public void onDestroy(Activity activity) {

    }

    /**
     * The batch size that triggers an upload: a list reaching 10 entries is sent.
     */
    public static final int UPLOADNUM = 10;

    /**
     * Static, so it is shared by the singleton and every caller; it is set by both init and
     * setUserId.
     */
    public static String userId = "";

    public static String deviceId = "";

    public static ICActionObserver icActionObserver ;

    /**
     * Filled by the static block below; lookups are exact matches on the key strings as written.
     */
    public static Map<String,String> codeMap = new HashMap<>();

    /**
     * Unknown keys give "" rather than null.
     */
    public String getActionCodeByKey(String key){

        if(codeMap.containsKey(key)){
            return codeMap.get(key);
        }
        return "";
    }
    /**
     * Resolves keyFun to its code, and does nothing when the key is empty or unknown. The parent
     * code comes from keyParent's entry; when keyParent is empty or unknown (get returns null),
     * the parent is derived from the code instead.
     */
    public void addActionLogBykey(String keyParent, String keyFun){

        if(TextUtils.isEmpty(keyFun))
            return;

        String funCode = codeMap.get(keyFun);
        if(TextUtils.isEmpty(funCode))
            return;

        String appCode = "";
        String fromFunCode = "";

        if(!TextUtils.isEmpty(keyParent))
            fromFunCode = codeMap.get(keyParent);

        try{
            // Derivation keeps the first six characters and appends "00", so "10010101" becomes
            // "10010100". A code shorter than six characters throws, the exception is caught, and
            // the record is still logged with an empty or null parent.
            if(TextUtils.isEmpty(fromFunCode))
            fromFunCode = funCode.substring(0,6)+"00";
        }catch (Exception e){}

        addActionLog(fromFunCode,funCode,appCode);
    }
    /**
     * Identical to the two-argument variant except that the caller's appcode is passed through to
     * the record.
     */
    public void addActionLogBykey(String keyParent, String keyFun, String appcode){

        if(TextUtils.isEmpty(keyFun))
            return;

        String funCode = codeMap.get(keyFun);
        if(TextUtils.isEmpty(funCode))
            return;

        String appCode = appcode;
        String fromFunCode = "";

        if(!TextUtils.isEmpty(keyParent))
            fromFunCode = codeMap.get(keyParent);
        try{
            if(TextUtils.isEmpty(fromFunCode))
                fromFunCode = funCode.substring(0,6)+"00";
        }catch (Exception e){}

        addActionLog(fromFunCode,funCode,appCode);
    }

    /**
     * Here keyParent is used directly as the parent code without a lookup. When it is empty, the
     * parent becomes keyFun's own code, which is non-empty at that point, so the parent equals
     * funCode.
     */
    public void addActionLogBykey2(String keyParent, String keyFun, String appcode){

        if(TextUtils.isEmpty(keyFun))
            return;

        String funCode = codeMap.get(keyFun);
        if(TextUtils.isEmpty(funCode))
            return;

        String appCode = appcode;
        String fromFunCode = keyParent;

        if(TextUtils.isEmpty(fromFunCode))
            fromFunCode = codeMap.get(keyFun);

        try{
            if(TextUtils.isEmpty(fromFunCode))
                fromFunCode = funCode.substring(0,6)+"00";
        }catch (Exception e){}

        addActionLog(fromFunCode,funCode,appCode);
    }

    /**
     * Always derives the parent from funCode. The derivation and the logging share one try, so a
     * code shorter than six characters logs nothing, unlike the variants above.
     */
    public void addActionLogBykey(String keyFun){

        if(TextUtils.isEmpty(keyFun))
            return;

        String funCode = codeMap.get(keyFun);
        if(TextUtils.isEmpty(funCode))
            return;

        String appCode = "";
        String fromFunCode = "";
        try{
            fromFunCode = funCode.substring(0,6)+"00";
            addActionLog(fromFunCode,funCode,appCode);
        }catch (Exception e){}
    }

    static{
        // Derivation turns this code's neighbour "10010101" into "10010100", which is the value
        // stored here.
        codeMap.put("launchPageAction","10010100");
        codeMap.put("launchAction","10010101");
        codeMap.put("launchPINAction","10010102");
        codeMap.put("enterBackgroundAction","10010103");
        codeMap.put("noticePageAction","10010200");
        codeMap.put("noticeLaunchAction","10010201");
        codeMap.put("loginPageAction","10020100");
        codeMap.put("loginAction","10020101");
        codeMap.put("scannerPageAction","10030100");
        codeMap.put("scannerAction","10030101");
        codeMap.put("scannerPcLoginAction","10030102");
        codeMap.put("chatMainPageAction","10060100");
        codeMap.put("chatSearchAction","10060101");
        codeMap.put("chatPageActiong","10060200");
        codeMap.put("businessH5DetailAction","10060201");
        codeMap.put("messageReadStateAction","10060202");
        codeMap.put("chatDeatailPageAction","10060300");
        codeMap.put("transferGroupAction","10060301");
        codeMap.put("dismissGroupAction","10060302");
        codeMap.put("quitGroupAction","10060303");
        codeMap.put("createGroupAction","10060304");
        codeMap.put("chatCreateGroupPage","10060400");
        codeMap.put("chatSearchPageAction","10060500");
        codeMap.put("sendLoactionPageAction","10060600");
        codeMap.put("sendLocationAction","10060601");
        codeMap.put("editLocationAction","10060602");
        codeMap.put("chatLoactionPageAction","10060700");
        codeMap.put("chatNavigationAction","10060701");
        codeMap.put("sharePageAction","10060800");
        codeMap.put("shareSaveToAppAction","10060801");
        codeMap.put("shareToChatAction","10060802");
        codeMap.put("businessNumPageAction","10060900");
        codeMap.put("addBusinessNumAction","10060901");
        codeMap.put("cancelBusinessNumAction","10060902");
        codeMap.put("chatSearchGroupPageAction","10061000");
        codeMap.put("applyGroupAction","10061001");
        codeMap.put("chatSysMessageDetailAction","10061100");
        codeMap.put("agreeInChatGroupAction","10061101");
        codeMap.put("refuseInChatGroupAction","10061102");
        codeMap.put("ignoreInChatGroupAction","10061103");
        codeMap.put("contactsMainPageAction","10070100");
        codeMap.put("contactsSearchAction","10070101");
        codeMap.put("contactsSearchPageAction","10070200");
        codeMap.put("contactsDetailPageAction","10070300");
        codeMap.put("callAction","10070301");
        codeMap.put("emailAction","10070302");
        codeMap.put("smsAction","10070303");
        codeMap.put("contactChatAction","10070304");
        codeMap.put("colleactContactAction","10070305");
        codeMap.put("contactsChoicePageAction","10070400");
        codeMap.put("contactsChoiceSearchAction","10070401");
        codeMap.put("contactsTransferPageAction","10070500");
        codeMap.put("contactsTransferSearchAction","10070501");
        codeMap.put("minePageAction","10080100");
        codeMap.put("settingAction","10080101");
        codeMap.put("checkUpdateAction","10080102");
        codeMap.put("feedbackAction","10080103");
        codeMap.put("aboutAction","10080104");
        codeMap.put("clearCacheAction","10080105");
        codeMap.put("nameCardAction","10080106");
        codeMap.put("collecttionAction","10080107");
        codeMap.put("myDevicesAction","10080108");
        codeMap.put("cardQrcodeAction","10080109");
        codeMap.put("logoutAction","10080110");
        codeMap.put("personDetailAction","10080111");
        codeMap.put("appstoreMainAction","10080112");
        codeMap.put("chatMainAction","10080113");
        codeMap.put("wcMainAction","10080114");
        codeMap.put("contactsMainAction","10080115");
        codeMap.put("mineSettingPageAction","10080200");
        codeMap.put("pinCodeAction","10080201");
        codeMap.put("pushSettingAction","10080202");
        codeMap.put("noticeSettingAction","10080203");
        codeMap.put("resetPwdAction","10080204");
        codeMap.put("mineFeedbackPageAction","10080300");
        codeMap.put("feedbackSubmitAction","10080301");
        codeMap.put("mineCollectionPageAction","10080400");
        codeMap.put("collectionSearchAction","10080401");
        codeMap.put("appstoreMainPageAction","10090100");
        codeMap.put("appstoreAction","10090101");
        codeMap.put("appstoreBannerAction","10090102");
        codeMap.put("appstorePageAction","10090200");
        codeMap.put("appstoreH5PageAction","10090300");
        codeMap.put("wcMainPageAction","10100100");
        codeMap.put("wcBannerAction","10100101");
        codeMap.put("wcSearchAction","10100102");
        codeMap.put("wcMainMenuAction","10100103");
        codeMap.put("wcAllCommentAction","10100104");
        codeMap.put("wcRestoreAction","10100105");
        codeMap.put("wcCollectAction","10100106");
        codeMap.put("wcShareToChatAction","10100107");
        codeMap.put("wcAddTopicLabelAction","10100108");
        codeMap.put("wcDeleteTopicLabelAction","10100109");
        codeMap.put("wcEditTaskMsgAction","10100110");
        codeMap.put("wcDeleteMsgAction","10100111");
        codeMap.put("wcAllListAction","10100112");
        codeMap.put("wcActiveDetailAction","10100113");
        codeMap.put("wcVoteDetailAction","10100114");
        codeMap.put("wcTaskDetailAction","10100115");
        codeMap.put("wcMsgTextAllAction","10100116");
        codeMap.put("wcSendMsgPageAction","10100200");
        codeMap.put("wcSendTextMsgAction","10100201");
        codeMap.put("wcSendTaskMsgAction","10100202");
        codeMap.put("wcSendActiveMsgAction","10100203");
        codeMap.put("wcSendVoteMsgAction","10100204");
        codeMap.put("wcShareToWCAction","10100205");
        codeMap.put("wcShareFileToWCAction","10100206");
        codeMap.put("wcCreatePageAction","10100300");
        codeMap.put("wcCreateAction","10100301");
        codeMap.put("wcListPageAction","10100400");
        codeMap.put("wcDetailAction","10100401");
        codeMap.put("wcApplyJoinInAction","10100402");
        codeMap.put("wcDetailPageAction","10100500");
        codeMap.put("wcDeleteAction","10100501");
        codeMap.put("wcQuitAction","10100502");
        codeMap.put("wcModifyNameAction","10100503");
        codeMap.put("wcNoticeListPageAction","10100600");
        codeMap.put("wcMainAction","10100601");
        codeMap.put("wcJqBrowserAction","10100602");
        codeMap.put("wcAddWcMemberAction","10100603");
        codeMap.put("wcMsgDetailAction","10100604");
        codeMap.put("wcRefuseInAction","10100605");
        codeMap.put("wcActiveMsgPageAction","10100700");
        codeMap.put("wcActiveMsgAction","10100701");
        codeMap.put("wcPersonMsgAction","10100702");
        codeMap.put("exchangeEmailLaunchActionPage","10110100");
        codeMap.put("exchangeEmailGetEmailAction","10110101");
        codeMap.put("exchangeEmailLoginAction","10110102");
        codeMap.put("exchangeEmailLaunchAction","10110103");
        codeMap.put("exchangeEmailMainActionPage","10110200");
        codeMap.put("exchangeEmailInboxSearchAction","10110201");
        codeMap.put("exchangeEmailOutboxSearchAction","10110202");
        codeMap.put("exchangeEmailDraftSearchAction","10110203");
        codeMap.put("exchangeEmailWasteSearchAction","10110204");
        codeMap.put("exchangeEmailInboxToWasteAction","10110205");
        codeMap.put("exchangeEmailInboxDeleteAction","10110206");
        codeMap.put("exchangeEmailOutboxToWasteAction","10110207");
        codeMap.put("exchangeEmailOutboxDeleteAction","10110208");
        codeMap.put("exchangeEmailDraftDeleteAction","10110209");
        // This value has nine characters; derivation still uses its first six, giving "10110200".
        codeMap.put("exchangeEmailWasteDeleteAction","101102010");
        codeMap.put("exchangeEmailDetailActionPage","10110300");
        codeMap.put("exchangeEmailReplyAction","10110301");
        codeMap.put("exchangeEmailReplyAllAction","10110302");
        codeMap.put("exchangeEmailForwordAction","10110303");
        codeMap.put("exchangeEmailDeleteToWasteAction","10110304");
        codeMap.put("exchangeEmailDelteAction","10110305");
        codeMap.put("exchangeEmailNewAction","10110306");
        codeMap.put("exchangeEmailReadAction","10110307");
        codeMap.put("exchangeEmailEditActionPage","10110400");
        codeMap.put("exchangeEmailSendAction","10110401");
        codeMap.put("exchangeEmailSaveAction","10110402");
        codeMap.put("exchangeEmailRecentPersonActionPage","10110500");
        codeMap.put("exchangeEmailRecentPersonAction","10110501");
        codeMap.put("exchangeEmailRecentPersonSearchAction","10110502");
        codeMap.put("exchangeEmailServerPersonActionPage","10110600");
        codeMap.put("exchangeEmailServerPersonAction","10110601");
        codeMap.put("exchangeEmailLocalPersonAction","10110602");
        // Keys and values are put in order, so a repeated key would keep its last value.
        codeMap.put("exchangeEmailICPersonAction","10110603");
     }
}
