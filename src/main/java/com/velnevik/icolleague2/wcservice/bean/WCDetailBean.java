/*
 * Describes one group by id, name, creator and permission type, together with its member list.
 */
package com.velnevik.icolleague2.wcservice.bean;

import java.util.List;

public class WCDetailBean {

    /**
     * createBy : 100343
     * wcName : 我去测试啊
     */

    public int createBy;
    public String wcName;
    public int wcId;
    public int permissionType;
    public List<WCMemberBean> memberList;
}
