package com.lanretia.mdm.task;

/**
 * Marker interface with no methods, so TaskScheduler can take any task type.
 */
public interface MDMTask {
}
