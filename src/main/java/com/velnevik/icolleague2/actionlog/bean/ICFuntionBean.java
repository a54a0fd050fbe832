/*
 * Captures a function code and two long timestamps, stored as decimal strings.
 */
package com.velnevik.icolleague2.actionlog.bean;

import java.io.Serializable;

/**
 * Description:行为
 */

public class ICFuntionBean implements Serializable {

    public String funcCode = "";

    public String reqDate = "";

    public String respDate = "";

    public ICFuntionBean(String funcCode, long reqDate, long respDate){
        this.funcCode = funcCode;
        this.reqDate = reqDate + "";
        this.respDate = respDate + "";
    }


}
