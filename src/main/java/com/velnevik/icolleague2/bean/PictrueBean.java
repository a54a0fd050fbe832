package com.velnevik.icolleague2.bean;

/**
 * 节日启动图接口的返回（Gson 解析）
 */
public class PictrueBean {
    private String code;
    private String message;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** 为 true 时不显示节日图 */
        private boolean hidden;
        private String festivalUrl;
        private String redirectUrl;
        /** 显示时长（秒） */
        private int expireTime;

        public boolean isHidden() {
            return hidden;
        }

        public String getFestivalUrl() {
            return festivalUrl;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public int getExpireTime() {
            return expireTime;
        }
    }
}
