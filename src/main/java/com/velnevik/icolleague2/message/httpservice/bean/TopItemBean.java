package com.velnevik.icolleague2.message.httpservice.bean;

import java.util.List;

/**
 * 顶部应用条的返回：result 为 "success" 时 dataList 有效
 */
public class TopItemBean {
    private String result;
    private List<DataListBean> dataList;

    public String getResult() {
        return result;
    }

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public static class DataListBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
