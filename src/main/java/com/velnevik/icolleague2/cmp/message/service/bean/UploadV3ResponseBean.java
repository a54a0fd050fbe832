/*
 * Holds an upload reply: a success flag, code, message and an array of data strings.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

public class UploadV3ResponseBean {
    public boolean success;
    public String code;
    public String message;
    public String[] data;
}
