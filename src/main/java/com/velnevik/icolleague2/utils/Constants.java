/*
 * Holds the app's shared string keys and integer codes, and builds package-scoped versions of the
 * action names. Most string constants are plain names. Each getX(Context) method joins the
 * context's package name and one of those names with a dot, or returns the bare name when the
 * context is null. Some getters spell their suffix as a literal that repeats a constant's value
 * rather than reading the constant. The int constants form separate code groups that callers
 * compare only by value.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;

public class Constants {
	public static final String SET_CURRENT_FRAGMENT_ACTION = "SET_CURRENT_FRAGMENT_ACTION";
	public static final String CLEAR_MESSAGE_ACTION = "CLEAR_MESSAGE_ACTION";
	/**
	 * The value is INIT_ACTION, not the field's name, so code that matches on it must use this
	 * constant and not a literal built from the field name.
	 */
	public static final String INIT_CONTROLLER_ACTION = "INIT_ACTION";
	public static final String MESSAGE_UN_READ_ACTION = "MESSAGE_UN_READ_ACTION";//消息未读个数刷新界面
	public static final String SEND_EXPAND_MESSAGE_ACTION = "SEND_EXPAND_MESSAGE_ACTION";
	public static final String CHAT_MEMBER_CHANGE_ACTION = "CHAT_MEMBER_CHANGE_ACTION";//聊天会话中成员信息发生变化
	
	public static final String UPDATE_UNREAD_NUM_ACTION = "UPDATE_UNREAD_NUM_ACTION";//更新未读数，清除列表消息
	
	/**
	 * Unlike the other action names, this one is already fully qualified and no getter here adds a
	 * package prefix to it.
	 */
	public static final String UPDATE_UNREAD_RECEIVER_ACTION = "com.velnevik.icolleague.emm.UPDATE_UNREAD_RECEIVER_ACTION";
	
	public static final String START_PLAY_VOICE_RECEIVER_ACTION = "START_PLAY_VOICE_ACTION";
	public static final String NOTICE_SERVICE_ACTION = "NOTICE_SERVICE";
	public static final String WC_INTENT_ACTION = "WC_INTENT_ACTION";
	public static final String WC_INTENT_REQUEST_CODE = "WC_INTENT_REQUEST_CODE";
	
	public static final String CLOSE_CHAT_RECEIVER_ACTION = "CLOSE_CHAT_RECEIVER_ACTION";	
	
	public static final String UPDATE_CHATLIST_RECEIVER_ACTION = "UPDATE_CHATLIST_RECEIVER_ACTION";
	
	//文件上传下载xmas过期,需要重新登录
	public static final String XMAS_SESSION_REFRESH_ACTION = "XMAS_SESSION_REFRESH_ACTION";

	/**
	 * 会话超时
	 */
	public static final String SESSION_TIME_OUT_RECEIVER_ACTION = "SESSION_TIME_OUT_RECEIVER_ACTION";
	public static final String ICOLLEAGUE2_TAG = "icolleague2.TAG";//用于全局搜索各个日志记录，并不定义任何的动作与广播

	/**
	 * 检查未读
	 */
	public static final String WC_UPDATE_ACTION = "WC_UPDATE_ACTION";
	/**
	 * WC_UPDATE_ACTION and WC_UPDATE_ACTION2 are separate names, and each has its own getter
	 * further down.
	 */
	public static final String WC_UPDATE_ACTION2 = "WC_UPDATE_ACTION2";
	//////////////通讯录相关
	//浏览成员模式
	public static final int BROWSE_MEMBER = 0;
	//删除成员模式
	public static final int DELETE_MEMBER = 1;
	//设置管理员模式
	public static final int SET_MANAGER = 2;
	//移交群主模式
	public static final int TRANSFER_OWNER = 3;
	
	/**
	 * The FLAG_ values are distinct from each other but do not form a contiguous range (5 to 8,
	 * then 20 and 22), so a switch over them has to list each value.
	 */
	public static final int FLAG_CHOOSE_MEMBER = 20;
	public static final int FLAG_TRANSMIT = 22;
	public static final int FLAG_CHOOSE_IMG = 5;  //选择图片
	public static final int FLAG_CHOOSE_PHONE = 6; //选择电话
	public static final int FLAG_CHOOSE_FILE = 8;//选择文件发送
	public static final int FLAG_MODIFY_FINISH = 7; //编辑完成


	
	/**
	 * These mode codes run from 35 to 39, and FINISHACTIVITY sits apart at 30.
	 */
	public static final int CHOSEMEMBERMODE = 35;
	public static final int CHOSETRANSMIT = 36; //全转发
	public static final int THIRTPARTTRANSMIT = 37; //第三方转发
	public static final int THIRTPARTSHARE	= 38; //第三方分享
	public static final int THIRTPARTXIAOYU	= 39; //第三方小宇信使分享
	public static final int FINISHACTIVITY	= 30; 
	//通用的文件上传相关Key
	public static final int REQUEST_TAKE_PHOTO = 51;  //拍照
	/**
	 * The request codes lie in the 50 to 61 range and 58 is not used by any name here.
	 */
	public static final int REQUEST_CHOOSE_IMAGE = 50; //选择图片 50	
	public static final int REQUEST_CHOOSE_FILE = 52;	//选择文件发送 52
	public static final int REQUEST_RECORD_AUDIO = 52; //录音 52、
	public static final int REQUEST_RECORD_VIDEO = 53; //录像 53、
	public static final int REQUEST_RECORD_NAME = 54; //名片 54、
	public static final int REQUEST_RECORD_CARD = 55; //名片 55、
	public static final int REQUEST_RECORD_APPSTORE = 56;//小应用分享
	public static final int REQUEST_RECORD_LOCATION = 57;//分享位置
	public static final int REQUEST_RECORD_RED_PACKET_SINGLE = 59;//单聊发送红包
	public static final int REQUEST_RECORD_RED_PACKET_GROUP = 60;//群聊内发送红包
	public static final int REQUEST_RECORD_CHOICE_VIDEO = 61; //选择视频 61、
	
	/**
	 * This is an extra key holding the shared content for an app-store share, not a request code.
	 */
	public static final String REQUEST_EXTRA_RECORD_APPSTORE_CONTENT = "content"; //小应用分享 取值 content、

	public static final String UPDATE_UNREAD_WC_NUM_ACTION = "UPDATE_UNREAD_WC_NUM_ACTION";//微场景更新未读数
	/**
	 * The values of these share keys differ from their field names (SHARE_TO_COLLEAGUE holds
	 * share_to_chat, SHARE_TO_COLLECTION holds share_to_collected), so compare against the
	 * constants rather than against text derived from the names.
	 */
	public static final String COPY_TO_CLIPBOARD = "share_to_clipboard";//分享到剪切板
	public static final String SHARE_TO_COLLEAGUE = "share_to_chat";//分享到同事
	public static final String SHARE_TO_WC = "share_to_wc";//分享到微场景
	public static final String SHARE_TO_COLLECTION = "share_to_collected";//分享到收藏

	public static final String APPSTORE_REFRESH_ACTION = "APPSTORE_REFRESH_ACTION";

	//通讯录同步
	public static final String CONTACTS_STATUS_UPDATE_ACTION = "CONTACTS_STATUS_UPDATE_ACTION";

	//*******Constants of MPC and Push
	public static final String MPC2_HOST = "mpc2-host";
	/**
	 * The host and port keys are plain hyphenated strings with no package-prefixed getter.
	 */
	public static final String MPC2_PORT = "mpc2-port";
	
	
	/**
	 * 加载EMM会话信息
	 */
	public static final String EMM_SESSION_REFRESH = "EMM_SESSION_REFRESH";
	
	/**
	 * PUSH EMM的消息
	 */
	public static final String EMM_MESSAGE_ACTION = "action.EMM_MESSAGE_ACTION";
	
	
	/**
	 * The value already begins with "action.", so getICMainRefreshAction with package p.q yields
	 * p.q.action.IC_MAIN_REFRESH_ACTION.
	 */
	public static final String IC_MAIN_REFRESH_ACTION = "action.IC_MAIN_REFRESH_ACTION";
	
	public static final String CLEAR_MEMORY_IMAGE_CACHE_ACTION = "action.CLEAR_MEMORY_IMAGE_CACHE_ACTION";
	
	/**
	 * app更新
	 */
	public static final String IC_UPDATE_ACTION = ".action.IC_UPDATE_ACTION";
	/**
	 * IC_UPDATE_ACTION already starts with a dot, so the package name is appended to it directly.
	 * For package p.q this gives p.q.action.IC_UPDATE_ACTION, and a null context returns the
	 * constant with its leading dot still in place.
	 */
	public static String getICUpdateAction(Context context){
		if(context != null){
			return context.getPackageName()+IC_UPDATE_ACTION;
		}else{
			return IC_UPDATE_ACTION;
		}
		
	}

	/**
	 * Two callers get equal strings only if both pass a non-null context for the same package, or
	 * both pass null. A prefixed result never equals the bare fallback.
	 */
	public static String getSessionTimeOutReceiverAction(Context context) {
		// The suffix here is a literal that matches SESSION_TIME_OUT_RECEIVER_ACTION, so renaming
		// the constant's value does not change this result.
		if (context != null)
			return context.getPackageName() + ".SESSION_TIME_OUT_RECEIVER_ACTION";
		else
			return "SESSION_TIME_OUT_RECEIVER_ACTION";
	}

	public static String getXmasSessionRefreshAction(Context context) {
		if (context != null)
			return context.getPackageName() + ".XMAS_SESSION_REFRESH_ACTION";
		else
			return "XMAS_SESSION_REFRESH_ACTION";
	}

	
	/**
	 * The literal suffix repeats MESSAGE_UN_READ_ACTION, and the two must be kept in step by hand.
	 */
	public static String getMessageUnReadNumAction(Context context) {
		if (context != null)
			return context.getPackageName() + ".MESSAGE_UN_READ_ACTION";
		else
			return "MESSAGE_UN_READ_ACTION";
	}	
	
	
	public static String getClearMessageAction(Context context) {
		if (context != null)
			return context.getPackageName() + ".CLEAR_MESSAGE_ACTION";
		else
			return "CLEAR_MESSAGE_ACTION";
	}	
	
	/**
	 * The same pattern as above, for WC_INTENT_ACTION's value.
	 */
	public static String getWcIntentAction(Context context) {
		if (context != null)
			return context.getPackageName() + ".WC_INTENT_ACTION";
		else
			return "WC_INTENT_ACTION";
	}
	
	public static String getUpdateChatlistReceiverAction(Context context){
		if (context != null)
			return context.getPackageName() + ".UPDATE_CHATLIST_RECEIVER_ACTION";
		else
			return "UPDATE_CHATLIST_RECEIVER_ACTION";		
	}
	
	public static String getCloseChatReceiverAction(Context context){
		if (context != null)
			return context.getPackageName() + ".CLOSE_CHAT_RECEIVER_ACTION";
		else
			return "CLOSE_CHAT_RECEIVER_ACTION";		
	}
	
	/**
	 * 
	 * 描述: 获得未读数动态的广播.
	 * @param context
	 * @return
	 */
	public static String getNoticeServiceAction(Context context){
		// The null fallback equals NOTICE_SERVICE_ACTION, while the non-null result is that value
		// with the package name and a dot in front.
		if (context != null)
			return context.getPackageName() + ".NOTICE_SERVICE";
		else
			return "NOTICE_SERVICE";		
	}
	
	/**
	 * The suffix is START_PLAY_VOICE_ACTION, the value of START_PLAY_VOICE_RECEIVER_ACTION and not
	 * that field's name.
	 */
	public static String getStartPlayVoiceReceiverAction(Context context){
		if (context != null)
			return context.getPackageName() + ".START_PLAY_VOICE_ACTION";
		else
			return "START_PLAY_VOICE_ACTION";		
	}	
	
	//更新会话区对应的未读人数.
	public static String getUpdateUnreadNumAction(Context context){
		if (context != null)
			return context.getPackageName() + ".UPDATE_UNREAD_NUM_ACTION";
		else
			return "UPDATE_UNREAD_NUM_ACTION";			
	}
	
	public static String getUpdateWCUnreadNumAction(Context context){
		if (context != null)
			return context.getPackageName() + ".UPDATE_UNREAD_WC_NUM_ACTION";
		else
			return "UPDATE_UNREAD_WC_NUM_ACTION";		
	}
	/**
	 * 切换账号后.初始化数据.
	 * @param context
	 * @return
	 */
	public static String getInitAfterLoginAction(Context context){
		// No constant in this class holds INIT_AFTER_LOGIN_ACTION, so this method is the only
		// place the name is spelled.
		if (context != null)
			return context.getPackageName() + ".INIT_AFTER_LOGIN_ACTION";
		else
			return "INIT_AFTER_LOGIN_ACTION";		
	}
	
	public static String getSendExpandMessageAction(Context context){
		if (context != null)
			return context.getPackageName() + ".SEND_EXPAND_MESSAGE_ACTION";
		else
			return "SEND_EXPAND_MESSAGE_ACTION";
	}	
	

	/**
	 * The suffix repeats the value of CHAT_MEMBER_CHANGE_ACTION.
	 */
	public static String getMemberChangeAction(Context context){
		if(null != context){
			return context.getPackageName() + ".CHAT_MEMBER_CHANGE_ACTION";
		}else{
			return "CHAT_MEMBER_CHANGE_ACTION";
		}
	}
	
	public static String getSetCurrentFragmentAction(Context context){
		if(null != context){
			return context.getPackageName() + ".SET_CURRENT_FRAGMENT_ACTION";
		}else{
			return "SET_CURRENT_FRAGMENT_ACTION";
		}
	}	
	
	public static String getWcUpdateAction(Context context){
		if(null != context){
			return context.getPackageName() + ".WC_UPDATE_ACTION";
		}else{
			return "WC_UPDATE_ACTION";
		}
	}

	/**
	 * The same pattern as getWcUpdateAction, with the separate WC_UPDATE_ACTION2 suffix.
	 */
	public static String getWcUpdateAction2(Context context){
		if(null != context){
			return context.getPackageName() + ".WC_UPDATE_ACTION2";
		}else{
			return "WC_UPDATE_ACTION2";
		}
	}

	/**
	 * APPSTORE_WEB_ACTIVITY_ACTION is declared lower in the class. A method body may read a static
	 * field regardless of declaration order, so this works.
	 */
	public static String getAppstoreWebActivityAction(Context context) {
		if(null != context){
			return context.getPackageName() + "." + APPSTORE_WEB_ACTIVITY_ACTION;
		}else{
			return APPSTORE_WEB_ACTIVITY_ACTION;
		}
	}

	public static String getAppstoreWebFragmentAction(Context context) {
		if(null != context){
			return context.getPackageName() + "." + APPSTORE_WEB_FRAGMENT_ACTION;
		}else{
			return APPSTORE_WEB_FRAGMENT_ACTION;
		}
	}

	/**
	 * This reads APPSTORE_ZOOM_ACTIVITY_ACTION, so with package p.q it gives
	 * p.q.SET_ZOOM_CONTROLS.
	 */
	public static String getZoomWebActivityAction(Context context) {
		if(null != context){
			return context.getPackageName() + "." + APPSTORE_ZOOM_ACTIVITY_ACTION;
		}else{
			return APPSTORE_ZOOM_ACTIVITY_ACTION;
		}
	}

	public static String getZoomWebFragmentAction(Context context) {
		if(null != context){
			return context.getPackageName() + "." + APPSTORE_ZOOM_FRAGMENT_ACTION;
		}else{
			return APPSTORE_ZOOM_FRAGMENT_ACTION;
		}
	}

	/**
	 * The ternary form follows the same contract as the if/else getters above: prefixed with a
	 * context, bare without one.
	 */
	public static String getAppStoreRefreshAction(Context context) {
		return context != null ? context.getPackageName() + "." + APPSTORE_REFRESH_ACTION : APPSTORE_REFRESH_ACTION;
	}

	public static String getContactsStatusUpdateAction(Context context) {
		return context != null ? context.getPackageName() + "." + CONTACTS_STATUS_UPDATE_ACTION : CONTACTS_STATUS_UPDATE_ACTION;
	}

	public static String getEMMSessionRefreshAction(Context context) {
		return context != null  ? context.getPackageName() + "." + EMM_SESSION_REFRESH : EMM_SESSION_REFRESH;
	}

	/**
	 * EMM_MESSAGE_ACTION already holds "action.", so the result is p.q.action.EMM_MESSAGE_ACTION
	 * for package p.q.
	 */
	public static String getEMMMsgAction(Context context) {
		return context != null  ? context.getPackageName() + "." + EMM_MESSAGE_ACTION : EMM_MESSAGE_ACTION;
	}

	public static String getICMainRefreshAction(Context context) {
		return context != null ? context.getPackageName() + "." + IC_MAIN_REFRESH_ACTION : IC_MAIN_REFRESH_ACTION;
	}

	public static String getClearMemoryImageCacheAction(Context context) {
		return context != null ? context.getPackageName() + "." + CLEAR_MEMORY_IMAGE_CACHE_ACTION : CLEAR_MEMORY_IMAGE_CACHE_ACTION;
	}

	/**
	 * 是否消息免打扰.提示音.
	 */
	public static final int ALL_INVISIBLE = 0;//消息免打扰和显示在上面都关闭
	/**
	 * Three notification-visibility levels, 0 to 2, that callers compare by value.
	 */
	public static final int OUTERUSER_INVISIBLE = 1;//消息免打扰打开
	public static final int ALL_VISIBLE = 2;//消息免打扰和显示在上面都打开
	
	/**
	 * It shares the value 0 with ALL_INVISIBLE and BROWSE_MEMBER, so which group a 0 belongs to
	 * depends on where it is read.
	 */
	public static final int NORMAL_NOTIFY_SEQUENCE = 0;
	
	/**
	 * These four app-store names carry no package prefix of their own, and the getters above add
	 * it.
	 */
	public static final String APPSTORE_WEB_ACTIVITY_ACTION = "SET_APPBAR_SHOW";
	public static final String APPSTORE_WEB_FRAGMENT_ACTION = "SET_FRAGMENT_APPBAR_SHOW";

	public static final String APPSTORE_ZOOM_ACTIVITY_ACTION = "SET_ZOOM_CONTROLS";
	public static final String APPSTORE_ZOOM_FRAGMENT_ACTION = "SET_FRAGMENT_ZOOM_CONTROLS";
}
