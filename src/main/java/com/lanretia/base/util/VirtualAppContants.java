package com.lanretia.base.util;

/**
 * 私密空间（虚拟应用引擎）相关常量：写给虚拟应用的参数键（writePram/readPram），
 * 以及虚拟 sdcard 中的目录。虚拟 sdcard 位于宿主应用私有目录 files/va_sdcard 下。
 */
public class VirtualAppContants {

    /**
     * 虚拟 sdcard 目录名（相对宿主 files 目录）
     */
    public static final String VP_STORAGE_ROOT_NAME = "va_sdcard";

    private static final String HOST_FILES_PATH = "/data/data/com.velnevik.icolleague2/files/";

    /**
     * 虚拟 sdcard 根目录
     */
    public static final String VP_STORAGE_ROOT_PATH = HOST_FILES_PATH + VP_STORAGE_ROOT_NAME;

    /**
     * 文件系统加密模式下的加密文件存储目录
     */
    public static final String VP_STORAGE_FILESYSTEM_PATH = HOST_FILES_PATH + "va_fs";

    /**
     * 浏览器附件
     */
    public static final String VP_STORAGE_ATTACHMENT_PATH = VP_STORAGE_ROOT_PATH + "/emm/attachment";

    /**
     * 文档下发（上传文件管理）
     */
    public static final String VP_STORAGE_UPLOAD_FILE_PATH = VP_STORAGE_ROOT_PATH + "/emm/upload";

    /**
     * 邮件附件
     */
    public static final String VP_EMAIL_ATTACHMENT_PATH = VP_STORAGE_ROOT_PATH + "/emm/email";

    public static final String KEY_APP_DISSABLE_BANSCREEN = "emm_app_dissable_banscreen";
    public static final String KEY_APP_DISSABLE_BLUETOOTH_TRANSMISSION = "emm_app_dissable_bluetooth_transmission";
    public static final String KEY_APP_DISSABLE_CAMERA = "emm_app_dissable_camera";
    public static final String KEY_APP_DISSABLE_CONTROL_WIFI = "emm_app_dissable_control_wifi";
    public static final String KEY_APP_DISSABLE_DEL_SMS = "emm_app_dissable_del_sms";
    public static final String KEY_APP_DISSABLE_GPS = "emm_app_dissable_gps";
    public static final String KEY_APP_DISSABLE_MOBILE_NETWORK = "emm_app_dissable_mobile_network";
    public static final String KEY_APP_DISSABLE_MODIFY_CONTACT = "emm_app_dissable_modify_contact";
    public static final String KEY_APP_DISSABLE_READ_CALL_LOG = "emm_app_dissable_read_call_log";
    public static final String KEY_APP_DISSABLE_READ_CONTACT = "emm_app_dissable_read_contact";
    public static final String KEY_APP_DISSABLE_READ_PHONE_NUM = "emm_app_dissable_read_phone_num";
    public static final String KEY_APP_DISSABLE_RECORD = "emm_app_dissable_record";
    public static final String KEY_APP_DISSABLE_SEND_SMS = "emm_app_dissable_send_sms";
    public static final String KEY_AUDIT = "emm_audit";
    public static final String KEY_BANSCREEN = "emm_banscreen";
    public static final String KEY_COOKIE = "emm_cookie";
    public static final String KEY_DEPARTMENT = "emm_department";
    public static final String KEY_DEVICEID = "emm_deviceid";
    public static final String KEY_DISABLE_NETWORK = "emm_disable_network";
    public static final String KEY_DISABLE_SHARE = "emm_disable_share";
    public static final String KEY_DOMAIN = "emm_domain";
    public static final String KEY_ENTRYTION_TYPE = "emm_entrytion_type";
    public static final String KEY_FORBIDDEN_PASTE = "emm_forbidden_paste";
    public static final String KEY_MOBILE = "emm_mobile";
    public static final String KEY_NEED_WATERMARK = "emm_need_watermark";
    public static final String KEY_OF_APP_GROUP = "emm_of_app_group";
    public static final String KEY_PHOTO_SHARE = "emm_photo_share";
    public static final String KEY_PHOTO_WATERMARK = "emm_photo_watermark";
    public static final String KEY_PWD_FILLIN = "emm_pwd_fillin";
    public static final String KEY_READ_TOOL_TYPE = "emm_read_tool_type";
    public static final String KEY_REALNAME = "emm_realname";
    public static final String KEY_SANDBOXKEY = "emm_sandboxkey";
    public static final String KEY_SANDBOX_FILE_ENCRYPT = "emm_sandbox_file_encrypt";
    public static final String KEY_SANDBOX_FILE_SHARE = "emm_sandbox_file_share";
    public static final String KEY_SHARE_FILE_AUDIO = "emm_share_file_audio";
    public static final String KEY_TEXT_AUDIT = "emm_text_audit";
    public static final String KEY_TEXT_SHARE = "emm_text_share";
    public static final String KEY_TOKEN = "emm_token";
    public static final String KEY_TUNNEL_IP = "emm_tunnel_ip";
    public static final String KEY_TUNNEL_PORT = "emm_tunnel_port";
    public static final String KEY_USERNAME = "emm_username";
    public static final String KEY_VPN_OPEN = "emm_vpn_open";
    public static final String KEY_WATERMARK = "emm_watermark";
}
