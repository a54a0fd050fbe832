/*
 * Serializable record of one logged action, with all four fields kept as strings so they can go
 * straight into JSON.
 */
package com.velnevik.icolleague2.actionlog.bean;

import java.io.Serializable;

/**
 * Description:行为
 */

public class ICActionBean implements Serializable {

    public String appCode = "";

    public String funCode = "";

    public String useTime = "";

    public String fromFunCode = "";

    public ICActionBean(String funCode, String fromfunCode){
        this.funCode = funCode;
        this.fromFunCode = fromfunCode;
        // The timestamp is the current epoch milliseconds as a decimal string, and appCode stays
        // "".
        this.useTime = System.currentTimeMillis() + "";
    }

    public ICActionBean(String funCode,String fromfunCode, String appCode, String useTime){
        this.funCode = funCode;
        this.fromFunCode = fromfunCode;
        this.appCode = appCode;
        // Appending "" turns a null useTime into the text "null".
        this.useTime = useTime+"";
    }

}
