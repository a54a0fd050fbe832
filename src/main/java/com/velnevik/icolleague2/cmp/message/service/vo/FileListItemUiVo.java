package com.velnevik.icolleague2.cmp.message.service.vo;

/**
 * 本地文件项：路径及修改时间
 */
public class FileListItemUiVo {
    private String filePath;
    private long editTime;

    public FileListItemUiVo(String filePath, long editTime) {
        this.filePath = filePath;
        this.editTime = editTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getEditTime() {
        return editTime;
    }
}
