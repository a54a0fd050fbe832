/*
 * Describes a group member by ids, admin flag and name, plus pinyin, sortKey and showIndex fields,
 * and makes two members equal when their memberId strings match ignoring case.
 */
package com.velnevik.icolleague2.wcservice.bean;

public class WCMemberBean {

    /**
     * memberId : 100060
     * userId : 101
     * isAdmin : 1
     */

    public String memberId;
    public int userId;
    public int isAdmin;

    public String memberName;
    public String pinyin;
    public String sortKey;
    public boolean showIndex;

    @Override
    public boolean equals(Object o) {
        try{
            // Only memberId takes part in equality, so "A1" and "a1" count as the same member
            // whatever the other fields hold.
            WCMemberBean tmp= (WCMemberBean) o;
            return this.memberId.equalsIgnoreCase(tmp.memberId);
        }catch (ClassCastException e){
            e.printStackTrace();
        }
        return super.equals(o);
    }

}
