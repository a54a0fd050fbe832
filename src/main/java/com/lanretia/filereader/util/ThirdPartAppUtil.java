package com.lanretia.filereader.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lanretia.base.util.EMMFileUtil;
import com.lanretia.globalization.R;
import com.lanretia.log.DebugLogger;

import java.io.File;

public class ThirdPartAppUtil {

	/**
	 * 调用第三方应用打开文件
	 */
	public static void openFile(final Context context, File file) {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context such as an
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("formEMM", true);
		// Declared before the try so both catch blocks can log it; it stays empty if the type
		// lookup throws.
		String type = "";
		try {
			type = ThirdPartAppUtil.getMIMEType(file);
			intent.setDataAndType(Uri.fromFile(file), type);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "打开文件失败，没有安装可打开该文件的相关应用", Toast.LENGTH_SHORT).show();
			DebugLogger.log(3, ThirdPartAppUtil.class.getSimpleName(), "打开文件失败,没有安装相关应用,filename:" + file.getName()
					+ ",type:" + type);
		} catch (Exception e) {
			DebugLogger.log(3, "打开文件失败,filename:" + file.getName() + ",type:" + type, e);
		}
	}

	public static void openFileByUri(final Context context, Uri path, File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("formEMM", true);
		try {
			intent.setData(path);
			// Grants the launched app access to the content Uri, which it could not open
			// otherwise.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			context.startActivity(intent);
			Util.getFileName(context, path);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context,
					context.getResources().getString(R.string.emm_filereader_open_file_failed),
					Toast.LENGTH_SHORT).show();
			DebugLogger.log(3, ThirdPartAppUtil.class.getSimpleName(), "打开文件失败,没有安装相关应用,error_message:"
					+ e.getMessage() + ",uri:" + path.toString());
		} catch (Exception e) {
			DebugLogger.log(3, ThirdPartAppUtil.class.getSimpleName(), "打开文件失败,error_message:"
					+ e.getMessage() + ",uri:" + path.toString());
		}
	}

	public static String getMIMEType(File file) {
		return EMMFileUtil.getMIMEType(file);
	}

	public static String getMIMEType(String path){
		return EMMFileUtil.getMIMEType(path);
	}
}
