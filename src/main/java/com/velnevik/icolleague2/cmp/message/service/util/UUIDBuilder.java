package com.velnevik.icolleague2.cmp.message.service.util;

public class UUIDBuilder {
}
