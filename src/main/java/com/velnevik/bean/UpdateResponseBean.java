/*
 * Serializable update-check reply; Data is a non-static inner class holding the update flags,
 * download address, notes and version.
 */
package com.velnevik.bean;

import java.io.Serializable;

public class UpdateResponseBean implements Serializable {
    public String code;
    public String message;
    public String result;
    public Data data;

    public class Data implements Serializable
    {
        public boolean updatable;
        public boolean forceUpdate;
        public String url;
        public String updateInfo;
        public String appVersion;
    }


}
