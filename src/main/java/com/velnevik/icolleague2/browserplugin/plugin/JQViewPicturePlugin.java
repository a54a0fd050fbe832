/*
 * Opens the picture viewer for a list of images sent by the page, under the names jqViewPicture
 * and viewPicture, each with its own parameter layout. Both paths build a list of BasePhotoBean
 * entries and launch LookPicActivity at the requested start position.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.base.LookPicActivity;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JQViewPicturePlugin extends EMMJSPlugin {

    @Override
    public boolean execute(EMMJSMethod emmjsMethod) {
        String param = emmjsMethod.getParam();
        ArrayList<BasePhotoBean> photoList = new ArrayList<>();

        try {
            String apiName = emmjsMethod.getApiname();
            byte apiIndex = -1;
            // The case labels are compared with the name's hashCode and then confirmed by equals;
            // any other name leaves apiIndex at -1, so nothing opens.
            switch(apiName.hashCode()) {
                case -587307367:
                    if(apiName.equals("viewPicture")) {
                        apiIndex = 1;
                    }
                    break;
                case 1746058962:
                    if(apiName.equals("jqViewPicture")) {
                        apiIndex = 0;
                    }
            }

            String[] pictureUrls;
            BasePhotoBean photoBean;
            switch(apiIndex) {
                case 0:
                    // This layout wraps the arguments in an array and reads only its first
                    // element: an object with position and a pictures array of objects.
                    JSONArray paramArray = new JSONArray(param);
                    JSONObject paramObject = (JSONObject)paramArray.get(0);
                    int position = paramObject.getInt("position");
                    JSONArray pictures = paramObject.getJSONArray("pictures");

                    for(int index = 0; index < pictures.length(); ++index) {
                        photoBean = new BasePhotoBean();
                        photoBean.url = ((JSONObject)pictures.get(index)).getString("url");
                        photoBean.thumUrl = ((JSONObject)pictures.get(index)).getString("thumUrl");
                        if(((JSONObject)pictures.get(index)).has("isNetResource")) {
                            photoBean.isNetResource = ((JSONObject)pictures.get(index)).getBoolean("isNetResource");
                        } else {
                            photoBean.isNetResource = photoBean.url.startsWith("http");
                        }
                        photoList.add(photoBean);
                    }

                    LookPicActivity.luanch(this.mContext, photoList, position, true);
                    break;
                case 1:
                    // Here param is a plain object whose pictures are bare url strings, so no
                    // thumbnail is set.
                    JSONObject viewObject = new JSONObject(param);
                    JSONArray pictureArray = viewObject.getJSONArray("pictures");
                    pictureUrls = new String[pictureArray.length()];

                    for(int i = 0; i < pictureUrls.length; ++i) {
                        pictureUrls[i] = pictureArray.getString(i);
                        photoBean = new BasePhotoBean();
                        photoBean.url = pictureArray.getString(i);
                        photoBean.isNetResource = photoBean.url.startsWith("http");
                        photoList.add(photoBean);
                    }

                    // Read after the loop, so a missing position throws only once the list is
                    // built, and the viewer does not open.
                    int viewPosition = viewObject.getInt("position");
                    LookPicActivity.luanch(this.mContext, photoList, viewPosition, true);
            }
        } catch (Exception ignored) {
        }

        // Always true, because parse failures are swallowed and the page receives no success or
        // error callback.
        return true;
    }

}
