/*
 * Serializable data holder for one person or department entry in the contact lists, with all state
 * in public mutable fields and no behaviour of its own. SortByContactBean orders these entries by
 * sortKey, and an entry with an empty sortKey sorts after entries that have one.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.bean;

import java.io.Serializable;

public class ContactBean implements Serializable {

    public String fdOrder;

    public boolean showIndex;

    public String sortKey;

    public String userName;

    public String userCode;

    public String fdId;

    public int userStatus;

    public String deptId;

    public String deptName;

    public String userId;

    public String email;

    public String fax;
    public String fixNo;
    public int searchType;
    public String qq;
    public String sex;
    public String companyName;

    public int status;

    public String familyAddress;

    public boolean isDept;

    public String cellphone;

    public String position;

    public String innerNo;

    public int memberSize;

    public String companyId;

    public int staffMembers;

    public long lastAction;

    public String fmilyPhone;

    public String name;

    public int hasChildren;

    public int contactStatus;

    public int friendStatus;

    public int activeStatus;

    /**
     * 父ID
     */
    public String parentId;

    public String pinYin;
}
