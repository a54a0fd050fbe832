/*
 * Lays out per-user storage under the app's files directory in "leagview", where each user name
 * owns a "crypt" tree and a "policy" tree, next to a "common" pair. Paths are built from
 * AESUtils.getContext() and the current user name in ClientShareXMLUtils.strusername, and an empty
 * string comes back when either is missing. Other helpers delete crypt trees recursively through
 * deleteFile and run external chmod processes on the leagview and shared_prefs directories.
 */
package com.seldarex.common;

import android.content.Context;

import com.seldarex.common.log.LogUtils;
import com.seldarex.crypto.AESUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class LeagFileControl {

    public static final String BASEPATH = "leagview";
    /**
     * Index 0 is the crypt tree and index 1 the policy tree. getUserFilePath indexes this array
     * with its code argument, so any other code throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] files = {"crypt", "policy"};

    /**
    * @return leagview路径
    */
    private static String getLeagviewDir() {
	Context context = AESUtils.getContext();
	if (context == null) {
	    return "";
	}
	return context.getFilesDir() + "/" + BASEPATH + "/";
    }

    /**
     * 获取明文路径、策略路径
     *
     * @param strPath 原始相对路径/sdcard/start/1.txt.te
     * @param code 0：获取明文路径；1：获取策略路径
     * @return 真实明文路径/data/data/packagename/files/leagview/api/crypt/sdcard/start/1.txt.te
     */
    protected static String getUserFilePath(String strPath, int code) {
	if (StringUtils.isBlank(strPath)) {
	    return "";
	}
	// Backslashes become slashes and one leading slash is dropped so the path nests under the user
	// directory, e.g. "\sdcard\a.txt" becomes "sdcard/a.txt".
	strPath = strPath.replace("\\", "/");
	if (strPath.startsWith("/") && strPath.length() > 1) {
	    strPath = strPath.substring(1, strPath.length());
	}
	String realPath = "";
	Context context = AESUtils.getContext();
	String strusername = ClientShareXMLUtils.strusername;
	if (context == null || StringUtils.isBlank(strusername)) {
	    return realPath;
	}
	// For user "u" and code 0, "sdcard/a.txt" resolves to
	// <filesDir>/leagview/u/crypt/sdcard/a.txt.
	realPath = context.getFilesDir() + "/" + BASEPATH + "/" + strusername + "/" + files[code] + "/" + strPath;
	return realPath;
    }

    /**
    *  grant the crypt file permission
    * @param path file path
    * @return grant permission isOK
    */
    protected static boolean grantPermission(String path) {
	boolean flag = false;
	// path is only checked for blankness. The directories changed are the leagview tree,
	// shared_prefs and clientshare.xml.
	if (StringUtils.isBlank(path)) {
	    return flag;
	}
	try {
	    //授权leagview目录
	    grantPermissionRecursive(getLeagviewDir());
	    Runtime runtime = Runtime.getRuntime();
	    //授权shared_prefs目录
	    runtime.exec(new String[]{"chmod", "777", getSharedPrefsDir()});
	    runtime.exec(new String[]{"chmod", "777", getSharedPrefsDir() + "clientshare.xml"});
	    // Runtime.exec does not wait for chmod to finish, so true means the processes were
	    // started, not that the modes changed.
	    return true;
	} catch (IOException e) {
	    LogUtils.writeLogStr("LeagFileControl","gantFilePermission :" + e.getMessage());
	}
	return flag;
    }


    /**
     * 清除磁盘中所有用户明文
     * @param packageName 包名称
     * @param context 上下文
     * @return 是否清除成功
     */
    protected static boolean deleteLoginUserCryptFiles(String packageName, Context context) {
	//leagview/（用户名/crypt/）
	String filePath = "/data/data/" + packageName + "/files/" + BASEPATH + "/";
	// Every stored login user loses only its crypt subtree, and policy trees stay. The base path
	// comes from packageName, not from the context.
	for (String userName:ClientShareXMLUtils.getLoginUsers(context).keySet()) {
	    String userPath = filePath + userName + "/" + files[0] + "/";
	    File file = new File(userPath);
	    deleteFile(file);
	}
	return true;
    }


    /**
     * 获取shared_prefs文件目录
     * @return shared_prefs文件目录
     */
    private static String getSharedPrefsDir() {
	Context context = AESUtils.getContext();
	if (context == null) {
	    return "";
	}
	String packageName = context.getPackageName();
	return "/data/data/" + packageName + "/shared_prefs/";
    }
    /**
     * 创建阅读目录
     *
     * @param userName 用户名称
     */
    protected static void createUserDirs(String userName) throws IOException {
	// Creates the common and per-user crypt and policy directories through createFile.
	String commonCrypt = getLeagviewDir() + "common/" + files[0];
	String commonPolicy = getLeagviewDir() + "common/" + files[1];
	String userCrypt = getLeagviewDir() + userName + '/' + files[0];
	String userPolicy = getLeagviewDir() + userName + '/' + files[1];
	createFile(commonCrypt);
	createFile(commonPolicy);
	createFile(userCrypt);
	createFile(userPolicy);
    }

    private static boolean grantPermissionRecursive(String fileName) {
	try {
	    // Each directory is chmodded before it is listed. Recursion follows subdirectories only,
	    // so plain files get no chmod of their own.
	    Runtime.getRuntime().exec(new String[]{"chmod", "777", fileName});
	    File[] files = new File(fileName).listFiles();
	    boolean flag = false;
	    if (files == null) {
		return flag;
	    }
	    for (File file:files) {
		if (file.isDirectory()) {
		    flag =grantPermissionRecursive(file.getAbsolutePath());
		}
	    }
	    return flag;
	} catch (IOException e) {
	    LogUtils.writeLogStr("AccessControl","gantLeagFilePermission e:" + e.getMessage());
	}
	return false;
    }

    public static void createFile(String path) throws IOException {
	File file = new File(path);
	if (!file.exists()) {
	    if (file.isFile()) {
		file.createNewFile();
	    } else {
		file.mkdirs();
	    }
	}
    }

    /**
     * 删除阅读目录文件
     * @param packageName 包名称
     * @param isAll 是否删除全部用户的明文，为false的时候删除的是当前登录用户下的明文
     * @return 是否删除成功
     */
    public static boolean deleteCurrentUserFile(String packageName, boolean isAll) {
	//leagview/（用户名/crypt/）
	String path = "/data/data/" + packageName + "/files/" + BASEPATH + "/";
	// With isAll true the whole leagview directory goes, including policy and common. With false
	// only the current user's crypt tree goes, and false is returned when no user is set.
	if (!isAll) {
	    if (StringUtils.isBlank(ClientShareXMLUtils.strusername)) {
		return false;
	    }
	    path += ClientShareXMLUtils.strusername + "/" + files[0] + "/";
	}
	File file = new File(path);
	deleteFile(file);
	return true;
    }


    public static void deleteFile(File file) {
	// Children are deleted depth-first before their directory, because File.delete fails on a
	// directory that is not empty. A path that does not exist matches neither branch and is left
	// alone.
	if (file.isFile()) {
	    file.delete();
	    return;
	}
	if (file.isDirectory()) {
	    File[] childFile = file.listFiles();
	    if (childFile == null || childFile.length == 0) {
		file.delete();
		return;
	    }
	    for (File f:childFile) {
		deleteFile(f);
	    }
	    file.delete();
	}
    }


    /**
     * 获取明文真实路径
     * @param path 服务器路径
     * @return 明文真实路径
     */
    public static String getUserCryptRealPath(String path) {
	return getUserFilePath(path, 0);
    }


    /**
     * 获取策略真实路径
     * @param path 服务器路径
     * @return 策略真实路径
     */
    public static String getUserPolicyRealPath(String path) {
	return getUserFilePath(path, 1);
    }

}
