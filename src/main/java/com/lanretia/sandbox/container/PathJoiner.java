/*
 * Joins a base path and a relative file path using forward slashes, or returns "" for a blank file
 * path, e.g. ("/u", "a\\b") gives "/u/a/b".
 */
package com.lanretia.sandbox.container;

import com.lanretia.sandbox.util.StringUtil;

public class PathJoiner {

    public static String join(String userpath, String filepath) {
        String ret = "";
        if (StringUtil.isNotBlank(filepath)) {
            filepath = filepath.replace("\\", "/");
            ret = userpath + (filepath.startsWith("/") ? filepath : ("/" + filepath));
        }

        return ret;
    }

}
