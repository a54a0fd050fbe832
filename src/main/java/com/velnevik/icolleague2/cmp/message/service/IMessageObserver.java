package com.velnevik.icolleague2.cmp.message.service;

public interface IMessageObserver {
}
