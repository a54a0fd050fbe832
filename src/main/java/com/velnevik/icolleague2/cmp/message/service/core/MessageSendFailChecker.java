package com.velnevik.icolleague2.cmp.message.service.core;

public class MessageSendFailChecker {
}
