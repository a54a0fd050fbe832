/*
 * Serializable record of one attachment download: its link, file name and path, checksum, sizes,
 * status and times, plus owner and type fields.
 */
package com.velnevik.sdktools.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class JQAttachment implements Serializable {
	public String folderId; //文件夹id
	public String id;//文件id(没有可为空)

	public String url;// 下载链接

	public String fileName;// 文件名称

	public String filePath;// 文件路径

	public String md5;//文件MD5

	public String name;//邮件主键ID，或者消息ID

	public long timestamp;// 最后修改时间

	public long sendtime;// 发送邮件时间

	public long size;// 文件大小

	public int status;// 下载状态

	public long curSize;// 用于显示当前下载下标

	public boolean isFile;// 文件是否可以打开

	public int type;//邮件附件类型，属于else邮件附件、cloud云盘、secret私密（阅）

	public String appCode;

	/**
	 * Two attachments match when their ids are equal, and TextUtils.equals also counts two null
	 * ids as equal; otherwise it falls back to identity.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			if (o instanceof JQAttachment) {
				JQAttachment attachment = (JQAttachment) o;
				if (TextUtils.equals(id, attachment.id)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}

	@Override
	public String toString() {
		// Leaves out id, md5, name, type and appCode.
		return "Attachment [url=" + url + ", fileName=" + fileName + ", filePath=" + filePath + ", timestamp="
				+ timestamp + ", size=" + size + ", curSize=" + curSize + ", status=" + status
				+ ", isFile" + isFile + "]";
	}

}
