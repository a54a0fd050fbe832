package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

/**
 * App store 数据库表及字段配置
 */
public class ICAppStoreTableConfig {

	/*============================================================================================
	 * appinfo表
	 *============================================================================================*/
	/**
	 * 应用信息表，存储应用信息 含我的应用、应用中心、服务市场
	 */
	public static final String APP_INFO_TABLE_NAME = "appinfotbl";
	//字段：应用id
	public static final String COLUMN_APP_INFO_CODE = "app_code";

	//字段：应用/服务名
	public static final String COLUMN_APP_INFO_NAME = "app_name";
	
	//字段：应用类型名（默认有四类，应用中心/服务市场中展示的归纳名称）
	public static final String COLUMN_APP_INFO_TYPE_NAME = "app_type_name";

	//字段：应用版本码
	public static final String COLUMN_APP_INFO_VERSION_CODE = "version_code";

	//字段：应用版本名
	public static final String COLUMN_APP_INFO_VERSION_NAME = "version_name";

	//字段：应用安装包（链接）
	public static final String COLUMN_APP_INFO_INSTALL_URL = "install_url";

	//字段：应用icon地址
	public static final String COLUMN_APP_INFO_ICON_URL = "icon_url";

	//字段：应用所属模块id
	public static final String COLUMN_APP_INFO_MODULE_ID = "module_ID";

	//字段：应用所属模块code
	public static final String COLUMN_APP_INFO_MODULE_CODE = "module_code";

	//字段：应用所属模块name
	public static final String COLUMN_APP_INFO_MODULE_NAME = "module_NAME";

	//字段：应用所属模块icon
	public static final String COLUMN_APP_INFO_MODULE_ICON = "module_icon";

	//字段：应用安装包大小
	public static final String COLUMN_APP_INFO_SIZE = "size";

	//字段：应用发布时间
	public static final String COLUMN_APP_INFO_PUBLISH_TIME = "publish_time";

	//字段：应用类型
	public static final String COLUMN_APP_INFO_TYPE = "type";

	//字段：该应用是否支持推送
	public static final String COLUMN_APP_INFO_IS_PUSH_ENABLE = "is_push";

	//字段：该应用是否有红点显示
	public static final String COLUMN_APP_INFO_HAS_RED_DOT= "has_red_dot";

	//字段：该应用最新消息
	public static final String COLUMN_APP_INFO_LATEST_MSG = "latest_msg";

	//字段：该应用是否已关注（0未 1已关注）
	public static final String COLUMN_APP_INFO_IS_CONCERNED = "is_concerned";
	
	//字段：该应用关键字
	public static final String COLUMN_APP_INFO_KEYWORDS = "gatewayKeywords";

	//字段：该应用备注
	public static final String COLUMN_APP_INFO_REMARK = "remark";

	//字段：is_cont
	public static final String COLUMN_APP_INFO_CONT = "is_cont";

	//字段：是否置顶
	public static final String COLUMN_APP_INFO_STICK = "is_stick";

	/**
	 * 创建应用信息表
	 */
	public static final String SQL_CREATE_APP_INFO_TABLE = "create table if not exists " + APP_INFO_TABLE_NAME
			+ "(" + COLUMN_APP_INFO_CODE + " text,"
			+ COLUMN_APP_INFO_NAME + " text,"
			+ COLUMN_APP_INFO_TYPE_NAME + " text,"
			+ COLUMN_APP_INFO_VERSION_CODE + " int,"
			+ COLUMN_APP_INFO_VERSION_NAME + " text,"
			+ COLUMN_APP_INFO_INSTALL_URL + " text,"
			+ COLUMN_APP_INFO_ICON_URL + " text,"
			+ COLUMN_APP_INFO_MODULE_ID + " text,"
			+ COLUMN_APP_INFO_MODULE_CODE + " text,"
			+ COLUMN_APP_INFO_MODULE_NAME + " text,"
			+ COLUMN_APP_INFO_MODULE_ICON + " text,"
			+ COLUMN_APP_INFO_SIZE + " long,"
			+ COLUMN_APP_INFO_PUBLISH_TIME + " text,"
			+ COLUMN_APP_INFO_TYPE + " int,"
			+ COLUMN_APP_INFO_IS_PUSH_ENABLE + " int,"
			+ COLUMN_APP_INFO_HAS_RED_DOT + " int,"
			+ COLUMN_APP_INFO_LATEST_MSG + " text,"
			+ COLUMN_APP_INFO_IS_CONCERNED + " int,"
			+ COLUMN_APP_INFO_KEYWORDS + " text,"
			+ COLUMN_APP_INFO_REMARK + " text,"
			+ COLUMN_APP_INFO_CONT + " int,"
			+ COLUMN_APP_INFO_STICK + " int,"
			+ "PRIMARY KEY(" + COLUMN_APP_INFO_CODE + "," + COLUMN_APP_INFO_TYPE + ")"
			+ ")";

	//删除应用信息表
	public static final String SQL_DROP_APP_INFO_TABLE = "DROP TABLE IF EXISTS " + APP_INFO_TABLE_NAME;

	/*============================================================================================
	 * apptype表
	 *============================================================================================*/
	/**
	 * 应用首页应用类型表
	 */
	public static final String APP_TYPE_TABLE_NAME = "apptype";
	//应用名称（主键）
	public static final String COLUMN_TYPE_APP_NAME = "name";
	//icon
	public static final String COLUMN_TYPE_ICON_URL = "icon_url";
	//备注
	public static final String COLUMN_TYPE_REMARK = "remark";

	/**
	 * 创建应用类型表
	 */
	public static final String SQL_CREATE_APP_TYPE_TABLE = "create table if not exists " + APP_TYPE_TABLE_NAME + "(" + COLUMN_TYPE_APP_NAME + " text primary key,"
			+ COLUMN_TYPE_ICON_URL + " text,"
			+ COLUMN_TYPE_REMARK + " text"
			+ ")"; 

	//删除应用类型表
	public static final String SQL_DROP_APP_TYPE_TABLE = "DROP TABLE IF EXISTS " + APP_TYPE_TABLE_NAME;

	/*============================================================================================
	 * module表
	 *============================================================================================*/
	/**
	 * 功能模块表，从服务端返回的module节点数据，含各个module下app信息
	 */
	public static final String MODULE_TABLE_NAME = "moduletbl";
	//主键
	public static final String COLUMN_MODULE_ID = "module_ID";
	//module_code
	public static final String COLUMN_MODULE_CODE = "module_code";
	//功能模块名称，区别于应用名称。
	public static final String COLUMN_MODULE_NAME = "module_NAME";
	//功能icon
	public static final String COLUMN_MODULE_ICON = "module_icon";
	//功能状态，0，1
	public static final String COLUMN_MODULE_STATUS = "module_status";
	//是否接收应用消息
	public static final String COLUMN_MODULE_ISRECEIVEMSG = "isReceiveMsg";

	//应用id
	public static final String COLUMN_MODULE_APP_CODE = "app_code";
	//应用安装路径
	public static final String COLUMN_MODULE_APP_INSTALLURL = "app_installUrl";
	//是否默认关注
	public static final String COLUMN_MODULE_DEFULTATTION = "app_DefaultAttion";
	//应用类型
	public static final String COLUMN_MODULE_APP_TYPE = "app_type";
	//应用版本
	public static final String COLUMN_MODULE_APP_VERSION = "app_version";
	//应用关键词
	public static final String COLUMN_MODULE_APP_KEYWORDS = "app_gatewayKeywords";
	//应用所属分类
	public static final String COLUMN_MODULE_APP_APP_TYPENAME = "app_appTypeName";
	//应用描述
	public static final String COLUMN_MODULE_APP_REMARK = "app_remark";
	//应用关注人数
	public static final String COLUMN_MODULE_APP_CONT = "app_count";
	//是否置顶
	public static final String COLUMN_MODULE_APP_STICK = "app_stick";

	/**
	 * 创建功能模块表
	 */
	public static final String SQL_CREATE_MODULE_TABLE = " create table if not exists "+ MODULE_TABLE_NAME +" ("
			+" "+ COLUMN_MODULE_ID +" text primary key,"
			+ COLUMN_MODULE_CODE +" text ,"
			+ COLUMN_MODULE_NAME +" text ,"
			+ COLUMN_MODULE_ICON +" text ,"
			+ COLUMN_MODULE_STATUS +" text ,"
			+ COLUMN_MODULE_ISRECEIVEMSG +" text ,"
			+ COLUMN_MODULE_APP_CODE +" text ,"
			+ COLUMN_MODULE_APP_INSTALLURL +" text ,"
			+ COLUMN_MODULE_DEFULTATTION +" text ,"
			+ COLUMN_MODULE_APP_TYPE +" text ,"
			+ COLUMN_MODULE_APP_VERSION +" text ,"
			+ COLUMN_MODULE_APP_KEYWORDS +" text ,"
			+ COLUMN_MODULE_APP_APP_TYPENAME +" text ,"
			+ COLUMN_MODULE_APP_REMARK +" text ,"
			+ COLUMN_MODULE_APP_CONT +" text ,"
			+ COLUMN_MODULE_APP_STICK +" text "
			+" ) ";

	//删除功能模块表
	public static final String SQL_DROP_APP_MODULE_TABLE = "DROP TABLE IF EXISTS " + MODULE_TABLE_NAME;

	/*============================================================================================
	 * message表
	 *============================================================================================*/
	/**
	 * 应用消息列表
	 */
	public static final String APP_MESSAGE_TABLE_NAME = "messagetbl";
	//消息id【主键】
	public static final String COLUMN_MESSAGE_ID = "message_id";
	//消息标题
	public static final String COLUMN_MESSAGE_TITLE = "message_title";
	//消息内容
	public static final String COLUMN_MESSAGE_CONTENT = "message_content";
	//消息所属应用code
	public static final String COLUMN_MESSAGE_APP_CODE = "app_code";
	//消息所属应用名称
	public static final String COLUMN_MESSAGE_APP_NAME = "app_name";
	//消息所属模块code{可用于关联appinfo表}
	public static final String COLUMN_MESSAGE_MODULE_CODE = "module_code";
	//消息所属模块名称{可用于关联appinfo表}
	public static final String COLUMN_MESSAGE_MODULE_NAME = "module_name";
	//消息数量
	public static final String COLUMN_MESSAGE_NOTICE_COUNT = "notice_count";
	//消息是否可见
	public static final String COLUMN_MESSAGE_IS_VISIBLE = "is_visible";
	//是否已读
	public static final String COLUMN_MESSAGE_IS_READ = "is_read";
	//消息发送时间
	public static final String COLUMN_MESSAGE_SEND_TIME = "send_time";
	//消息详情id
	public static final String COLUMN_MESSAGE_DETAIL_ID = "detail_id";
	//消息是否隐藏（删除）
	public static final String COLUMN_MESSAGE_HIDDEN = "hidden";

	//创建应用消息列表
	public static final String SQL_CREATE_APP_MESSAGE_TABLE = "create table if not exists " + APP_MESSAGE_TABLE_NAME + "("
			+ COLUMN_MESSAGE_ID + " text primary key," 
			+ COLUMN_MESSAGE_TITLE + " text,"
			+ COLUMN_MESSAGE_CONTENT + " text,"
			+ COLUMN_MESSAGE_APP_CODE + " text,"
			+ COLUMN_MESSAGE_APP_NAME + " text,"
			+ COLUMN_MESSAGE_MODULE_CODE + " text,"
			+ COLUMN_MESSAGE_MODULE_NAME + " text,"
			+ COLUMN_MESSAGE_NOTICE_COUNT + " int,"
			+ COLUMN_MESSAGE_IS_VISIBLE + " int,"
			+ COLUMN_MESSAGE_IS_READ + " int,"
			+ COLUMN_MESSAGE_SEND_TIME + " long,"
			+ COLUMN_MESSAGE_DETAIL_ID + " text,"
			+ COLUMN_MESSAGE_HIDDEN + " text"
			+ ")";

	//删除应用消息列表
	public static final String SQL_DROP_APP_MESSAGE_TABLE = "DROP TABLE IF EXISTS " + APP_MESSAGE_TABLE_NAME;

}
