package com.velnevik.bean;

import java.util.List;

/**
 * Banner (carousel) response: the slides under "data".
 */
public class BannerResponse {
    public List<BannerBean> data;
}
