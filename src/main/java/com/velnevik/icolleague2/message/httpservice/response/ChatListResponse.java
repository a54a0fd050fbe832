package com.velnevik.icolleague2.message.httpservice.response;

public class ChatListResponse {
}
