package com.velnevik.icolleague2.cmp.message.service.bean;

public class TemplateTextBean{

    /**-- 消息类型
     * System_order                     群聊系统消息
     * userText                         文本类型
     * transfer_message                 ??? 不知道类型
     * bigCard                          图文消息   轮播类型
     * serviceSmallCard                 服务通知消息
     * publicSmallCard                  公众号消息
     * cardSmallCard                    ??? 不知道类型  绑定类型
     * password                         日期类型消息
     * SysImage                         系统图片消息
     * openUrlBigCard                   系统图文混排消息
     * openUrlSmallCard                 公众平台多图文、单图文
     * todo         待做事宜
     * Invite       邀请
     * Transfer     转让
     * Apply        申请
     * Change       更新
     * Agree        同意
     * Refue        拒绝
     * Shield       忽略
     */

    public String type;

    /**
     * Title, url, send time and item rows; null until assigned.
     */
    public TemplateTextContentBean data;
}
