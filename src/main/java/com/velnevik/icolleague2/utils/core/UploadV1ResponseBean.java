package com.velnevik.icolleague2.utils.core;

public class UploadV1ResponseBean {
}
