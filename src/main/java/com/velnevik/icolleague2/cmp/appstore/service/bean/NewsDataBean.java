/*
 * Gson shape of a news response: status fields, then named groups, each with a more-link, a
 * watermark flag and its NewsBean items.
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

import java.util.List;

public class NewsDataBean {

    public String status;
    public String token;
    public String code;

    public List<DatasEntity> data;

    public static class DatasEntity {
        public boolean showWater;
        public String name;
        public String moreUrl;

        public List<NewsBean> value;
    }
}
