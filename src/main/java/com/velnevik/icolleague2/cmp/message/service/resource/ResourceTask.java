/*
 * Holds what one upload or download needs and produces, such as the url, the chat and message ids,
 * the attachment ids, the local file path and a result object. ICResourceClient orders tasks by
 * the added time that ResourceTaskSet stamps, and it copies the ids, method, cont, retry flag and
 * result into ResourceMessages for observers.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import android.text.TextUtils;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.util.Date;

/**
 * 资源上传下载类
 * 
 */
public class ResourceTask {
   

	private String url; // 请求地址
    /**
     * The added time is set by ResourceTaskSet.addTask, not by the caller, so it is null until the
     * task is queued; peekNextTask compares its milliseconds to find the oldest head.
     */
    private Date added;
    private String chatId;
    private String messageId;
    private String cont;
    /**
     * tempAttachId is the key ResourceMessageSubject uses to find observers, so it must be set for
     * any update to reach listeners.
     */
    private String attachId, tempAttachId;
    private String sourceFilePath;
    private String audioLenght;
    private int bufferSize;
    private IcolleagueProtocol.AttachmmentType mimeType;
    private ResourceTaskMethod method;
    private boolean isUploadCancel;
    /**
     * A fresh ResourceTaskResult exists from construction, so taskFinishedListen can call isResult
     * unless setResult(null) has been used.
     */
    private ResourceTaskResult result = new ResourceTaskResult();
    private Boolean isRetry = false;

    public Date getAdded() {
        return added;
    }

    public String getChatId() {
        return this.chatId;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public ResourceTaskMethod getMethod() {
        return this.method;
    }

    public ResourceTaskResult getResult() {
        return result;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    public String getUrl() {
        return url;
    }

    public void setAdded(Date added) {
        this.added = added;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }


    public void setMethod(ResourceTaskMethod method) {
        this.method = method;
    }

    public void setResult(ResourceTaskResult result) {
        this.result = result;
    }

    public void setSourceFilePath(String sourceFilePath) {
        this.sourceFilePath = sourceFilePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the text after the last '/', or the whole path when there is no slash, because
     * lastIndexOf returns -1 and substring(0) follows. For example, "dir/sub/b.jpg" gives "b.jpg",
     * and an empty or null path gives null.
     */
    public String getSourceFileName(){
        String sourceFileName = null;
        if (!TextUtils.isEmpty(sourceFilePath)) {
            int index = sourceFilePath.lastIndexOf("/");
            sourceFileName = sourceFilePath.substring(index + 1);
        }
        return sourceFileName;
    }

	public ResourceTask(){

	}

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getMime() {
        // The MIME type is derived from the source file through FileUtil, and new File throws
        // NullPointerException when the path is null.
        return FileUtil.getMIMEType(new File(getSourceFilePath()));
    }

	public String getTempAttachId() {
		return tempAttachId;
	}

	public void setTempAttachId(String tempAttachId) {
		this.tempAttachId = tempAttachId;
	}

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public String getAudioLenght() {
        return audioLenght;
    }

	public IcolleagueProtocol.AttachmmentType getMimeType() {
		return mimeType;
	}

	public void setMimeType(IcolleagueProtocol.AttachmmentType mimeType) {
		this.mimeType = mimeType;
	}

	public void setAudioLenght(String audioLenght) {
        this.audioLenght = audioLenght;
    }

    public Boolean getIsRetry() {
        return isRetry;
    }

    public void setIsRetry(Boolean isRetry) {
        this.isRetry = isRetry;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }

    public String getCont() {
        return cont;
    }

	public boolean isUploadCancel() {
		return isUploadCancel;
	}

	public void setIsUploadCancel(boolean isUploadCancel) {
		this.isUploadCancel = isUploadCancel;
	}
	
	@Override
	public void finalize() throws Throwable {
		
	}


}
