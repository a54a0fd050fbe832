/*
 * Holds one public static, non-final string key.
 */
package com.velnevik.base.ui.util;

public class JQBaseConstant {
    public static String CLOUDDISK_SHARE_FILE_TO_IM = "clouddisk_share_file_to_im";
}
