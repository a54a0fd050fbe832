/*
 * Prefixes each task label with "[userName] " using the virtual user's name, keeping the icon and
 * primary color; a label already carrying the prefix is returned as the same object.
 */
package com.lanretia.emmvirtual.delegate;

import android.app.ActivityManager;

import com.elrozo.virtual.client.hook.delegate.TaskDescriptionDelegate;
import com.elrozo.virtual.os.VUserManager;

public class MyTaskDescriptionDelegate implements TaskDescriptionDelegate {

	@Override
	public ActivityManager.TaskDescription getTaskDescription(ActivityManager.TaskDescription oldDescription) {
		if (oldDescription == null) {
			return null;
		}
		String userName = VUserManager.get().getUserName();
		String prefix = "[" + userName + "] ";
		// A null label counts as empty for the prefix check. Example: user "Work" and label "Mail"
		// become "[Work] Mail"; a second pass sees the prefix and returns it unchanged, so
		// prefixes do not stack.
		String label = oldDescription.getLabel() != null ? oldDescription.getLabel() : "";
		if (!label.startsWith(prefix)) {
			return new ActivityManager.TaskDescription(prefix + oldDescription.getLabel(),
					oldDescription.getIcon(),
					oldDescription.getPrimaryColor());
		}
		return oldDescription;
	}
}
