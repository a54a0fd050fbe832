/*
 * Routes a file to a viewer screen based on its extension. Every public entry funnels into the
 * overload that takes a JQSerializableMap. The boolean overloads fill that map with share-to-chat
 * options for the viewer; a null map means no such options are sent. Images and video screens
 * receive no map. Any exception while routing is printed and swallowed, so the caller gets no
 * signal that nothing opened.
 */
package com.velnevik.base.ui.util;

import android.content.Context;
import android.text.TextUtils;

import com.velnevik.base.ui.JQBaseIjkPlayerActivity;
import com.velnevik.base.ui.JQBasePhotoActivity;
import com.velnevik.base.ui.JQBaseTxtReaderActivity;
import com.velnevik.base.ui.JQBaseUncompresResultActivity;
import com.velnevik.base.ui.TBSOpenFileActivity;
import com.velnevik.sdktools.entity.JQAttachment;
import com.velnevik.sdktools.entity.JQSerializableMap;

public class JQBaseOpenFileUtil {
    /**
     * 使用内置文档阅读器打开文件
     * @param context
     * @param attachment
     */
    public static void openFileByJQReader(Context context, JQAttachment attachment) {
        // A null attachment is ignored; fileName is preferred, and name is used when fileName is
        // empty.
        if(attachment!=null){
            String name = attachment.fileName;
            if(TextUtils.isEmpty(name)){
                name = attachment.name;
            }
            openFileByJQReader(context, attachment.filePath, name);
        }
    }

    /**
     * 使用内置文档阅读器打开文件
     * @param context
     * @param filePath
     * @param fileName
     */
    public static void openFileByJQReader(Context context, String filePath, String fileName){
        // The null literal can only bind to the map overload, since a boolean cannot be null.
        openFileByJQReader(context, filePath, fileName, null);
    }

    /**
     * 使用内置文档阅读器打开文件
     * @param context
     * @param filePath
     * @param fileName
     * @param isShowShare 是否显示分享到聊天的分享按钮
     */
    public static void openFileByJQReader(Context context, String filePath, String fileName,
                                          boolean isShowShare){

        JQSerializableMap jqSerializableMap = null;
        // With the flag off, the map stays null rather than empty.
        if(isShowShare){
            jqSerializableMap = new JQSerializableMap();
            jqSerializableMap.getMap().put("jq_share_to_chat", true);
            jqSerializableMap.getMap().put("jq_share_message_type", "jq_share_message_type_file");
        }
        openFileByJQReader(context, filePath, fileName, jqSerializableMap);
    }

    /**
     * 使用内置文档阅读器打开文件
     * @param context
     * @param filePath
     * @param fileName
     * @param isShowShare 是否显示分享到聊天的分享按钮
     * @param expandType 拓展类型--用于转义
     * @param jsonContent 封装为文件之前的实体内容
     */
    public static void openFileByJQReader(Context context, String filePath, String fileName,
                                          boolean isShowShare, String expandType, String jsonContent){

        JQSerializableMap jqSerializableMap = null;
        // Adds the expand type and the raw content alongside the custom message type, so the
        // viewer can share the original entity rather than the file.
        if(isShowShare){
            jqSerializableMap = new JQSerializableMap();
            jqSerializableMap.getMap().put("jq_share_to_chat", true);
            jqSerializableMap.getMap().put("jq_share_message_type", "jq_share_message_type_custom");
            jqSerializableMap.getMap().put("jq_share_message_expandtext_type", expandType);
            jqSerializableMap.getMap().put("jq_share_message_content", jsonContent);
        }
        openFileByJQReader(context, filePath, fileName, jqSerializableMap);
    }

    public static void openFileByJQReader(Context context, String filePath, String fileName,
                                          JQSerializableMap jqSerializableMap) {
        try {
            // With no dot, lastIndexOf gives -1 and the whole lowercased path is treated as the
            // type, so it usually reaches the fallback viewer.
            int index = filePath.lastIndexOf(".");
            String fileType = filePath.substring(index + 1, filePath.length()).toLowerCase();
            if (fileType.equals("jpg") ||
                    fileType.equals("jpeg") ||
                    fileType.equals("png") ||
                    fileType.equals("bmp") ||
                    fileType.equals("gif")) {
                //图片类型
                JQBasePhotoActivity.launch(context, filePath, fileName);
            }else if(fileType.equals("html")){
                //HTML
                JQBaseTxtReaderActivity.launch(context, filePath, fileName, jqSerializableMap);
            }else if (fileType.equals("mp4")
                    || fileType.equals("avi")) {
                //视频等流媒体播放
                JQBaseIjkPlayerActivity.launch(context, filePath, fileName);
            }else if(fileType.equals("zip") || fileType.equals("rar")){
               // 压缩文件
                JQBaseUncompresResultActivity.launcher(context,filePath,jqSerializableMap);
            }else {
                // Every extension not matched above, including documents and unknown types, opens
                // in this screen with the share map.
                TBSOpenFileActivity.launch(context, filePath, fileName, jqSerializableMap);
            }

        } catch (Exception e) {
            // A null filePath throws here and is only printed; nothing is launched.
            e.printStackTrace();
        }
    }

    /**
     * Passes an explicit target directory instead of a share map to the uncompress screen.
     */
    public static void openFileByJQUncompress(Context context, String filePath, String to_unzip_path){
        JQBaseUncompresResultActivity.launcher(context,filePath,to_unzip_path);
    }
}
