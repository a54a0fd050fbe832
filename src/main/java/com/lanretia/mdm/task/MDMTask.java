package com.lanretia.mdm.task;

/**
 * A task that TaskScheduler runs on its pool (TaskThread calls execute()).
 */
public interface MDMTask {
    void execute();
}
