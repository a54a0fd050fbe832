/*
 * Holds a device id and a list of action records, and turns them into the JSON text that is both
 * stored locally and uploaded.
 */
package com.velnevik.icolleague2.actionlog.bean;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ICActionLogBean {



    public String deviceId;

    /**
     * 功能点集合
     */
    public List<ICActionBean> data;

    /**
     * 转换为JSON字符串
     * @return
     */
    @Override
    public String toString(){
        JSONObject jsonObject = new JSONObject();
        try {
            // Empty fields are omitted rather than written as "", so deviceId, data or any record
            // key may be absent from the output.
            if(!TextUtils.isEmpty(deviceId)){
                jsonObject.put("deviceId",deviceId);
            }
            if(data != null && data.size() > 0){
                JSONArray array = new JSONArray();
                for(int i=0;i<data.size();i++){
                    JSONObject objSub = new JSONObject();
                    if(!TextUtils.isEmpty(data.get(i).appCode)){
                        objSub.put("appCode",data.get(i).appCode);
                    }
                    if(!TextUtils.isEmpty(data.get(i).funCode)){
                        objSub.put("funCode",data.get(i).funCode);
                    }
                    if(!TextUtils.isEmpty(data.get(i).fromFunCode)){
                        objSub.put("fromFunCode",data.get(i).fromFunCode);
                    }
                    if(!TextUtils.isEmpty(data.get(i).useTime)){
                        objSub.put("useTime",data.get(i).useTime);
                    }
                    // Each record becomes an object in the same order as the list.
                    array.put(objSub);
                }
                jsonObject.put("data",array);
            }
            return jsonObject.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only if building the JSON throws; the result is then Object's default text, not
        // JSON.
        return super.toString();
    }

}
