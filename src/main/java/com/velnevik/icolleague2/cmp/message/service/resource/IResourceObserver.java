package com.velnevik.icolleague2.cmp.message.service.resource;

public interface IResourceObserver {
}
