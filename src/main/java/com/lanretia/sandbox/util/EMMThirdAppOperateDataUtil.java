package com.lanretia.sandbox.util;

import org.json.JSONObject;

import java.io.File;

/**
 * 拼接沙箱文件操作审计的 JSON 条目（文件名、大小、操作类型），
 * 调用方负责外层的 "[" 与 "]"。needComma 为 true 时条目后追加 ","。
 */
public class EMMThirdAppOperateDataUtil {

    public static void attachment2JsonStr(StringBuffer buffer, String fileName, String fileSize, String type,
                                          boolean needComma) {
        if (buffer == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("strfilename", fileName == null ? "" : fileName);
            object.put("strfilesize", fileSize == null ? "" : fileSize);
            object.put("strtype", type == null ? "" : type);
            buffer.append(object.toString());
            if (needComma) {
                buffer.append(",");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void file2JsonStr(StringBuffer buffer, File file, String type, boolean needComma) {
        if (file == null) {
            return;
        }
        attachment2JsonStr(buffer, file.getName(), String.valueOf(file.length()), type, needComma);
    }
}
