package com.velnevik.icolleague2.cmp.message.view;

public class ChatLeftTextHolderView {
}
