// Stand-in for the virtual-app engine's recent-task label hook interface (host code, not rebuilt).
package com.elrozo.virtual.client.hook.delegate;

import android.app.ActivityManager;

public interface TaskDescriptionDelegate {
    ActivityManager.TaskDescription getTaskDescription(ActivityManager.TaskDescription oldDescription);
}
