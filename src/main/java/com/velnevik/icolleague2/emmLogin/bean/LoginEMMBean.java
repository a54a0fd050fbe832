/*
 * Plain data holder for a login response: status, message and raw payload, a token, a license list
 * with a customer string, and nested update-info and PIN holders whose fields start as empty
 * strings.
 */
package com.velnevik.icolleague2.emmLogin.bean;

import java.util.List;

public class LoginEMMBean {

    public String status;
    public String msg;
    public String rawData;
    public EmmInfo emmInfo;
    public Pin pin;

    public String tokenid;
    public List<License> license;
    public String strLicenseCustomer;
    /**
     * Pin, License and EmmInfo are non-static inner classes, so each instance belongs to an
     * enclosing LoginEMMBean.
     */
    public class Pin{
        public String level="";
    }

    public class License{
        public String customer="";
        public String displayname="";
        public String scope="";
    }

    public class EmmInfo{
        public String version="";
        public String downloadURL="";
        public String description="";
        public String forceUpdate="";
    }
}
