package com.velnevik.icolleague2.cmp.message.service.resource;

/**
 * 附件上传/下载进度观察者，注册到 ResourceMessageSubject
 */
public interface IResourceObserver {
    void notifyMessage(ResourceMessage message);
}
