package com.velnevik.icolleague2.cmp.message.service.vo;

/**
 * 本地文件分组（所在文件夹）
 */
public class FileListGroupUiVo {
    private String groupName;
    private String groupPath;

    public FileListGroupUiVo(String groupName, String groupPath) {
        this.groupName = groupName;
        this.groupPath = groupPath;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupPath() {
        return groupPath;
    }
}
