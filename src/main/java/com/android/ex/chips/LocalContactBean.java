/*
 * Holds one recent-recipient record, mostly mirroring a table row; id, label, sortKey and
 * showIndex are not written or read by the table code.
 */
package com.android.ex.chips;

import java.io.Serializable;

public class LocalContactBean implements Serializable{

    public long id;// id

    public long contactid;//通讯录数据id

    public long photoid;//头像id

    public String sender;//发件人

    public String receiveMail;//收件人邮件

    public String receiveName;//收件人姓名

    public String pinyin;//收件人姓名拼音

    public String photoPath;//收件人头像

    public String label;

    public String sortKey;

    public boolean showIndex;

    public long createTime;

    public int type;

    public long dataId;
    public long nameSouce;

}
