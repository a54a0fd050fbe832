package com.velnevik.icolleague2.message.httpservice.bean;

public class MessagePublicAccountConent {
}
