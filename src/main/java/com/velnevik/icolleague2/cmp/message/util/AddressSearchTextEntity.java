package com.velnevik.icolleague2.cmp.message.util;

import com.amap.api.services.core.LatLonPoint;

/**
 * 位置搜索结果项：主地址、详细地址、是否选中及坐标
 */
public class AddressSearchTextEntity {
    public String mainAddress;
    public String snippet;
    public boolean isChoose;
    public LatLonPoint latLonPoint;

    public AddressSearchTextEntity(String mainAddress, String snippet, boolean isChoose, LatLonPoint latLonPoint) {
        this.mainAddress = mainAddress;
        this.snippet = snippet;
        this.isChoose = isChoose;
        this.latLonPoint = latLonPoint;
    }
}
