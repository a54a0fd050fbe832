/*
 * Serializable group entry with join and selection flags and a permission type; two entries are
 * equal when their wcId matches.
 */
package com.velnevik.icolleague2.wcservice.bean;

import java.io.Serializable;

public class WCSelectBean implements Serializable{

    /**
     * isJoin : 1
     * wcId : 10
     * wcName : 你猜啊
     * isSelected;//是否已经选择
     * permissionType=5
     */

    public String createBy;
    public int isJoin;
    public int wcId;
    public String wcName;
    public boolean isSelected;
    public int permissionType;
    @Override
    public boolean equals(Object o) {
        try{
            WCSelectBean tmp= (WCSelectBean) o;
            // Only wcId is compared, so entries with the same id but different names or isSelected
            // values count as equal in list lookups.
            return this.wcId==tmp.wcId;
        }catch (ClassCastException e){
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
