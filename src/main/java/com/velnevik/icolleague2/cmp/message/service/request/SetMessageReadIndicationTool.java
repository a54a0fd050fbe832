package com.velnevik.icolleague2.cmp.message.service.request;

public class SetMessageReadIndicationTool {
}
