package com.velnevik.icolleague2.cmp.message.service.resource;

/**
 * Resource task kind; getAttr is the HTTP method it uses.
 */
public enum ResourceTaskMethod {
    UPLOAD("POST"),
    DOWNLOAD("GET");

    private String value;

    ResourceTaskMethod(String value) {
        this.value = value;
    }

    public String getAttr() {
        return value;
    }
}
