package com.velnevik.icolleague2.cmp.message.service.entity;

public class AttachEntity {
}
