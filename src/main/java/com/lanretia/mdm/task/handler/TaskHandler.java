/*
 * Handler subclass with no overrides; tasks post completion messages to it.
 */
package com.lanretia.mdm.task.handler;

import android.os.Handler;

public class TaskHandler extends Handler {
}
