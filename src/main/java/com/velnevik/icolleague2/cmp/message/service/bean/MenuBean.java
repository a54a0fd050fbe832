/*
 * Holds a versioned menu payload: a display flag plus public account menu entries.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.List;

public class MenuBean {
    public String version;
    public int isDisp;
    public List<PublicAccountMenuBean> menus;
}
