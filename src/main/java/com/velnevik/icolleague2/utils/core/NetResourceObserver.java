package com.velnevik.icolleague2.utils.core;

/**
 * 资源任务进度与结果的观察者，回调在主线程
 */
public interface NetResourceObserver {

    /**
     * @param percent 0 - 100
     */
    void notifyProgress(ResourceTask resourceTask, float percent);

    void notifyFinished(ResourceTask resourceTask);
}
