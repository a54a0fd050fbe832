/*
 * Handles install and uninstall requests raised by the virtual environment. An install request
 * installs the APK through VirtualCore with options from makeOptions(false); on success it points
 * the package's virtual storage at VP_STORAGE_ROOT_PATH and enables it, then shows a toast with
 * the outcome. Uninstall requests are only logged.
 */
package com.lanretia.emmvirtual.delegate;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanretia.base.util.VirtualAppContants;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.ipc.VirtualStorageManager;
import com.elrozo.virtual.remote.InstallOptions;
import com.elrozo.virtual.remote.InstallResult;

public class MyAppRequestListener implements VirtualCore.AppRequestListener {

	private final Context context;

	public MyAppRequestListener(Context context) {
		this.context = context;
	}

	@Override
	public void onRequestInstall(final String apkPath) {
		Log.i("emmplugin", "onRequestInstall: " + apkPath);
		InstallOptions opts = InstallOptions.makeOptions(false);
		VirtualCore.get().installPackage(apkPath, opts, new VirtualCore.InstallCallback() {
			@Override
			public void onFinish(InstallResult result) {
				String msg;
				// Storage is configured for both new installs and updates; on failure it is left
				// untouched and the toast carries result.error.
				if (result.isSuccess) {
					// 初始化虚拟存储
					VirtualStorageManager.get().setVirtualStorage(result.packageName, 0,
							VirtualAppContants.VP_STORAGE_ROOT_PATH);
					VirtualStorageManager.get().setVirtualStorageState(result.packageName, 0, true);
					if (result.isUpdate) {
						msg = "Update " + result.packageName + " success!";
					} else {
						msg = "Install " + result.packageName + " success!";
					}
				} else {
					msg = "Install " + result.packageName + " failed, reason: " + result.error;
				}
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onRequestUninstall(String pkg) {
		Log.i("emmplugin", "onRequestUninstall: " + pkg);
	}
}
