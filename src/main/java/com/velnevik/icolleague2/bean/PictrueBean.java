package com.velnevik.icolleague2.bean;

public class PictrueBean {
}
