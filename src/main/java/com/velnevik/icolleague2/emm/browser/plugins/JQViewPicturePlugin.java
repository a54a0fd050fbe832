/*
 * Opens a picture viewer for the page's jqViewPicture call. The param is a JSON array whose first
 * element holds a start position and a pictures list. Each entry becomes a BasePhotoBean, and
 * LookPicActivity.luanch shows them starting at that position.
 */
package com.velnevik.icolleague2.emm.browser.plugins;

import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.browser.plugin.EMMJSPlugin;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.base.LookPicActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预览图片
 */
public class JQViewPicturePlugin extends EMMJSPlugin {

    @Override
    public boolean execute(EMMJSMethod emmjsMethod) {
        String param = emmjsMethod.getParam();
        ArrayList<BasePhotoBean> imgsList = new ArrayList<BasePhotoBean>();
        try {
            switch (emmjsMethod.getApiname()) {
                case "jqViewPicture":
                    JSONArray jsonArr = new JSONArray(param);
                    JSONObject imgsJson = (JSONObject) jsonArr.get(0);
                    int position = imgsJson.getInt("position");
                    JSONArray pictures = imgsJson.getJSONArray("pictures");
                    for (int n = 0; n < pictures.length(); n++) {
                        BasePhotoBean bean = new BasePhotoBean();
                        bean.url = ((JSONObject) pictures.get(n)).getString("url");
                        bean.thumUrl = ((JSONObject) pictures.get(n)).getString("thumUrl");
                        // An explicit isNetResource wins; otherwise a url starting with "http",
                        // which also covers "https", counts as a network image.
                        if (((JSONObject) pictures.get(n)).has("isNetResource")) {
                            bean.isNetResource = ((JSONObject) pictures.get(n)).getBoolean("isNetResource");
                        } else {//默认情况下web传的图片都是以http开头的为网络图片
                            bean.isNetResource = bean.url.startsWith("http");
                        }
                        imgsList.add(bean);
                    }
                    LookPicActivity.luanch(mContext,imgsList,position,true);
                    break;
            }
            return true;
        } catch (Exception e) {
            // Any parse error, such as a missing url or thumUrl, ends here with true and no
            // viewer.
            return true;
        }
    }


}
