package com.lanretia.browser.entity;

/**
 * 第三方应用沙箱中的文件（由其内容提供者返回的 json 描述）
 */
public class ThirdPartAttachment {
    private String fileName;
    private String filePath;
    private String fileSize;
    private String fileModificationDate;

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileModificationDate() {
        return fileModificationDate;
    }
}
