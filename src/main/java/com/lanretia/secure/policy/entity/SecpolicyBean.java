package com.lanretia.secure.policy.entity;

import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.tools.entity.DeviceInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 设备安全策略（/emm-api/secpolicy/getSecpolicyContentByDevice.json 的返回）。
 * 每条策略 SecpolicylistEntity 的类型见 secpolicyinfo[0].isecpolicytype（PolicyType 的值）。
 * 服务端的取值均为字符串，"1" 表示开启。
 */
public class SecpolicyBean extends EMMBaseResponse implements Serializable {

    public List<SecpolicylistEntity> secpolicylist;

    /**
     * 策略页把策略条目传给详情页（EMMPolicyDetailActivity.launch），详情页按本类型读取。
     */
    public static class SecpolicylistEntity extends DeviceInfo implements Serializable {
        /** 策略基本信息 */
        public List<SecpolicyinfoEntity> secpolicyinfo;
        /** 安全检测项 */
        public List<MobilesecuritycheckitemEntity> mobilesecuritycheckitem;
        /** 允许的系统版本范围 */
        public List<MobileSecurityOSScopeEntity> mobileSecurityOSScope;
        /** wifi 黑白名单 */
        public List<MobileWifiEntity> mobileCheckWiFiList;
        /** 应用黑白名单 */
        public List<MobilecheckapplistEntity> mobilecheckapplist;
        /** 安全控制项 */
        public List<MobileSecurityControlItemEntity> tblmobilesecuritycontrolitem;
        /** 水印 */
        public List<WatermarkEntity> watermark;
        /** 围栏 */
        public List<AreaFencingCheckEntity> areaFencingCheckItem;
        /** 围栏内桌面应用 */
        public List<CustomizeDesktopAppEntity> customizeDesktopApp;
        /** 围栏内联系人白名单 */
        public List<ContactWhiteListEntity> contactWhiteList;
        /** 接入检测应用 */
        public List<MobileaccessappcontrolEntity> mobileaccessappcontrol;

        public static class SecpolicyinfoEntity implements Serializable {
            public String uidsecpolicyid;
            public String strsecpolicyname;
            public String isecpolicytype;
            public String dtlastedittime;
        }

        /**
         * 检测项开关与参数
         */
        public static class MobilesecuritycheckitemEntity implements Serializable {
            public String ichkroot;
            public String isimcardchanged;
            public String isimcontrol;
            public String strsimpopmsg;
            public String strpopmsg;
            public String ichklockscrpwd;
            public String ipwdminlen;
            public String ipwdmaxvalid;
            public String ipwdinerrmaxnum;
            public String ipwdnorulenologin;
            public String ipwdnorulewarn;
            public String ierrmaxnumerase;
            public String iautolockscr;
            public String ilocktype;
            public String inumlock;
            public String ipiclockminnum;
            public String icomplexlockminnum;
            public String icomplexlockincludealpha;
            public String icomplexlockincludenum;
            public String icomplexlockincludespecial;
            public String ineedletternum;
            public String inewoldpwdsame;
            public String ienablelocktime;
            public String ilockcode;
            public String ilockcodemaxvalid;
            public String icodemaxvalidwarn;
            public String icodemaxvalidnologin;
            public String iblackcontrol;
            public String iwhilecontrol;
            public String iwifiblackcontrol;
            public String iwifiwhitecontrol;
            public String icontrol;
            public String icheckcycle;
            public String ixaxis;
            public String iyaxis;
            public String ihalf;
            public String ilocationfailcontrol;
            public String imobileusescope;
        }

        /**
         * 允许的系统版本范围（idevicetype 为设备类型掩码）
         */
        public static class MobileSecurityOSScopeEntity implements Serializable {
            public String idevicetype;
            public String strminversion;
            public String strmaxversion;
        }

        /**
         * wifi 名单项：iType 1 黑名单、2 白名单；iSafe 加密方式
         */
        public static class MobileWifiEntity implements Serializable {
            public String strSSID;
            public String strwifimac;
            public String iSafe;
            public String iType;
        }

        /**
         * 应用名单项：itype 3 黑名单、4 白名单
         */
        public static class MobilecheckapplistEntity implements Serializable {
            public String strappname;
            public String strpackagename;
            public String itype;
            public String idevicetype;
        }

        /**
         * 安全控制项：stritemname 为控制项名称，iitemvalue "0" 禁止、"1" 允许
         */
        public static class MobileSecurityControlItemEntity implements Serializable {
            public String stritemname;
            public String iitemvalue;
        }

        public static class WatermarkEntity implements Serializable {
            public String uidsecpolicyid;
            public String strcontentpattern;
            public String strcolor;
            public String ifontsize;
            public String ifontstyle;
            public String iwatermarktransparent;
            public String ilinespacing;
            public String icolumnspacing;
            public String iwidth;
            public String iheight;
            public String ixstart;
            public String iystart;
            public String ishowmode;
        }
    }

    /**
     * 围栏：中心经纬度、半径(km)、检测周期及围栏内的控制项
     */
    public static class AreaFencingCheckEntity implements Serializable {
        public String ixaxis;
        public String iyaxis;
        public String ihalf;
        public String icheckrate;
        public String ictrcamera;
        public String ictrcellulardata;
        public String ictrwifi;
        public String ictrbluetooth;
        public String ictrdevquiet;
        public String ictrscreenshots;
        public String ipointwifi;
        public String strssid;
        public String strwifipwd;
        public String isafe;
        public String ienabledesk;
        public String idisplaymsg;
    }

    public static class ContactWhiteListEntity implements Serializable {
        public String uidrecordid;
        public String strusername;
        public String struserdes;
        public String phonenumber;
    }

    public static class CustomizeDesktopAppEntity implements Serializable {
        public String strpackagename;
    }

    /**
     * 接入检测的修复应用
     */
    public static class MobileAccessRepairEntity implements Serializable {
        public String strappname;
        public String strpackagename;
        public String strdownloadurl;
    }

    /**
     * 接入检测应用：itype 检测类型，imatchmodel 匹配方式，istatus 2 为定时生效
     */
    public static class MobileaccessappcontrolEntity implements Serializable {
        public String strappname;
        public String strpackagename;
        public String itype;
        public String idevicetype;
        public String imatchmodel;
        public String istatus;
        public String dteffecttime;
        public String stralarmpopmsg;
        public String strrepairguide;
        public String iconUrl;
        public List<MobileAccessRepairEntity> mobileaccessrepair;
    }
}
