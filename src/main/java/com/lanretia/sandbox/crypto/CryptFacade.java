package com.lanretia.sandbox.crypto;

import android.content.Context;

import com.lanretia.sandbox.callback.EMMSandboxDecryptCallback;
import com.lanretia.sandbox.listener.ProgressListenner;

import java.io.InputStream;

/**
 * 
 *沙箱暴露接口的实现类
 *此类为沙箱代码的入口
 */
public class CryptFacade {
	
	public static void saveUserInfo(Context appcontext, String username, String deviceId, String token){
		 CryptContext.saveUserInfo(appcontext, username, deviceId, token);
		 return;
	}

	/**
	 * 初始化沙箱上下文
	 * @param appcontext
	 * @return  初始化是否成功
	 */
	public static boolean loadCryptContext(Context appcontext)
	{
		return CryptContext.loadCryptContext(appcontext);
	}
	
	/**
	 * 初始化沙箱上下文
	 * @param appcontext
	 * @return  初始化是否成功
	 */
	public static boolean initThirdPartyContext(Context appcontext,String username, String token, String deviceid, String secretKey, String ownerid, String ticket, String code)
	{
		return CryptContext.initThirdPartyContext(appcontext,username,token,deviceid,secretKey,ownerid,ticket,code);
	}
	
	public static void setToken(String token){
		CryptContext.setToken(token);
		return;
	}
	
	/**
	 * 使用指定的密钥对二进制对象进行加密。
	 * @param data :原始数据
	 * @param password :指定的密钥
	 *  
	 */
	public static byte[] encryptBytes( byte[] data, String password){
		return EnCryptUtil.encryptBytes(data, password);  
	}
	
	/**
	 * @param data
	 * @return
	 */
	public static String decodeText(String data) {
		return EnCryptUtil.getEncryptStr(data);
	}

	/**
	 * @param data
	 * @param destFile
	 * @param isAppender
	 * @return
	 */
	public static boolean verifyBytes(byte[] data,String destFile, boolean isAppender) {
		return EnCryptUtil.writeEncryptedBytes(data,destFile, isAppender);
	}
	
	

	/**
	 * 加密
	 * 
	 * @param inputSource
	 * @param destFile
	 * @return
	 */
	public static boolean decryptStream(InputStream inputSource, String destFile, boolean scret,
			ProgressListenner progressListenner) {
		return EnCryptUtil.encryptStream(inputSource, destFile, scret, progressListenner);
	}
	
	/**
	 * @param srcFile
	 * @param desFile
	 * @return
	 */
	public static boolean checkFileMatch(String srcFile,  String desFile) {
		return EnCryptUtil.encryptFile(srcFile, desFile);
	}
	

	public static long getFileSize(String filePath) {
		return EnCryptUtil.getOriginalLength(filePath);
	}
	
	
	
	/**
	 * 此方法用于解密
	 * @param context
	 * @param file 文件路径
	 * @param filePath 解密后的文件路径
	 * @param fileNew
	 * @param progressListenner 进度条实体
	 * @return 解密是否成功
	 */
	public static boolean decryptFile(Context context, String file, String filePath, boolean fileNew,
			ProgressListenner progressListenner) {
		return DecryptUtil.decryptFile(context, file, filePath, fileNew, progressListenner);
	}
	
	/**
	 * 返回带有进度的解密后的文件
	 * @param context 上下文对象
	 * @param file 文件
	 * @param filePath 解密后的文件路径
	 * @param progressListenner 进度条实体
	 * @return 获得解密数据
	 */
	public static boolean decryptFileWithProgress(Context context, String file, String filePath, ProgressListenner progressListenner) { 
		return decryptFile(context, file, filePath,false, progressListenner);
	}
	
	/**
	 * 读取文本
	 * @param path 文件路径
	 * @return 获得解密后的字符串
	 */
	public static String readFileText(String path) {
		return DecryptUtil.decryptFileToString(path);
	}
	
	/**
	 * 返回解密后的byte数组
	 * @param path 文件全路径
	 * @return 解密后的byte数组
	 */
	public static  byte[] readFileBytes(String path) { 
 	      return DecryptUtil.decryptFileForBytesByPath(path);
 	} 
	
	/**
	 * 传入文件路径，则把这个解密的byte数组返回
	 * @param path 解密的文件路径
	 * @param filepath
	 * @return 解密后的byte数组
	 */
	public static  byte[] encryptFileToBytes(String path, String filepath) {
		return DecryptUtil.decryptFileForBytesWithKey(path,filepath);
	}
	
	/**
	 * 获取解密后的byte数组
	 * @param input 输入流
	 * @param filePath 文件路径
	 * @return 输入流对应的byte数组
	 */
	public static  byte[] decryptStreamToBytes(InputStream input, String filePath) {
		return DecryptUtil.decryptStreamForBytesWithKey(input,filePath);
	}
	
	/**
	 * 获取解密后的byte数组
	 * @param stream 输入流
	 * @return 输入流对应的byte数组
	 */
	public static byte[] readStreamBytes(InputStream stream) {
		return DecryptUtil.decryptStreamForBytes(stream);
	}
	
	/*********************************************自定义*************************************************************/
	
	/**
	 * 解密
	 * @param content
	 * @return
	 */
	public static String decryptToString(String content)
	{
		return DecryptUtil.decryptStr(content);
	}
	
	/**
	 * 返回解密后的byte数组
	 * @param srcPath 文件的原始路径
	 * @param start 读取文件的起始索引
	 * @param endCount 读取文件的结束索引
	 * @return byte数据
	 */
	public static byte[]  readFileRange(String srcPath, int start, int endCount){
		return DecryptUtil.decryptPartFile(srcPath, start, endCount);
	}
	
	/**
	 * @param content
	 * @return
	 */
	public static String encryptToString(String content)
	{
		return DecryptUtil. decryptBase64Str(content);
	}
	
	
	/**
	 * 加密
	 * @param content
	 * @return
	 */
	public static String unwrapText(String content)
	{
		return EnCryptUtil.encryptBase64Str(content);
	}
	
	/**
	 * 对文件解密,完成后通过回调返回结果
	 * @param inputPath :被加密的文件名称
	 * @param callback :解密完成后的回调
	 */
	public static void decryptFileAsync(String inputPath, EMMSandboxDecryptCallback callback)
	{
		DecryptUtil.decryptFileWithCallback(inputPath, callback);
	}
	/**
	 * 解密
	 * @param data 加密数据
	 * @param pass 密码
	 * @return 解密后的byte[]
	 */
	public static byte[]    decryptBytes( byte[] data, String pass){
		return DecryptUtil.decryptBytes(data, pass);
	}
	
}
