package com.velnevik.sdktools.listen;

/**
 * 埋点统计接口
 *
 */
public interface IJQDominoEventLogAction {
}
