/*
 * Parses a pass-through message from JSON text into a serializable bean that keeps its type and an
 * optional data string.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ThirdPartyMessageBean implements Serializable {

    public static final String TYPE_APP_MESSAGE = "APP_MESSAGE";
    public static final String TYPE_WC_MESSAGE = "wc";
    public String type;
    public String messageId;
    public String data;

    /**
     * Returns null when the text is not valid JSON. The bean is created before type is read, so a
     * missing "type" key still returns a bean with type left null. data is copied only when the
     * key exists. messageId is never set here and stays null.
     */
    public static ThirdPartyMessageBean analysisJsonContent(String jsonContent){
        ThirdPartyMessageBean entity = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            entity = new ThirdPartyMessageBean();
            entity.type =  jsonObject.getString("type");
            if(jsonObject.has("data")) entity.data = jsonObject.getString("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

}
