package com.velnevik.icolleague2.cmp.message.service.vo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地文件按文件夹分组的结果：groupList 的第 i 组对应 listHashMap 的键 i
 */
public class FileManagerListVo {
    private final ArrayList<FileListGroupUiVo> groupList = new ArrayList<FileListGroupUiVo>();
    private final HashMap<Integer, ArrayList<FileListItemUiVo>> listHashMap = new HashMap<Integer, ArrayList<FileListItemUiVo>>();

    public ArrayList<FileListGroupUiVo> getGroupList() {
        return groupList;
    }

    public HashMap<Integer, ArrayList<FileListItemUiVo>> getListHashMap() {
        return listHashMap;
    }
}
