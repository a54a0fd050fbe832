package com.velnevik.bean;

import java.util.List;

/**
 * Response of the collection list: code "1000" means success.
 */
public class CollectionResponse {
    public String code;
    public String message;
    public List<CollectionBean> data;
}
