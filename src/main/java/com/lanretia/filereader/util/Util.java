/*
 * Static helpers that sort files by extension and read package and content-provider metadata. The
 * extension checks take input in different forms. isWPSFile matches by suffix, so it accepts a
 * full name or a bare extension. isPicFile and isCompresFile need an exact extension without a
 * dot. isPDFFile and isExcelFile expect a dotted suffix. checkPackage reports whether a package
 * name resolves on the device, and getFileName reads a display name from a content Uri.
 */
package com.lanretia.filereader.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.lanretia.log.DebugLogger;

import java.io.File;

public class Util {
	public static boolean checkPackage(Context context, String pkgName) {
		// A null or empty name returns false without querying the package manager.
		if (pkgName != null && !"".equals(pkgName)) {
			try {
				context.getPackageManager().getApplicationInfo(pkgName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		return false;
	}

	public static boolean isWPSFile(File file) {
		// Takes the text after the last dot; with no dot lastIndexOf gives -1, so +1 is 0 and
		// "Makefile" is tested as "makefile".
		return isWPSFile((file.getName().substring(
				file.getName().lastIndexOf(".") + 1, file.getName().length()))
				.toLowerCase());
	}

	public static boolean isWPSFile(String ext) {
		// Because endsWith is used, any string ending in a listed suffix passes, e.g. "sheet"
		// matches through "et".
		return ext.endsWith("doc") || ext.endsWith("dot")
				|| ext.endsWith("wps") || ext.endsWith("wpt")
				|| ext.endsWith("docx") || ext.endsWith("dotx")
				|| ext.endsWith("docm") || ext.endsWith("dotm")
				|| ext.endsWith("rtf") || ext.endsWith("xls")
				|| ext.endsWith("xlt") || ext.endsWith("et")
				|| ext.endsWith("ett") || ext.endsWith("xlsx")
				|| ext.endsWith("xltx") || ext.endsWith("csv")
				|| ext.endsWith("xlsb") || ext.endsWith("xlsm")
				|| ext.endsWith("xml") || ext.endsWith("html")
				|| ext.endsWith("htm") || ext.endsWith("ppt")
				|| ext.endsWith("pptx") || ext.endsWith("dps")
				|| ext.endsWith("pot") || ext.endsWith("pps")
				|| ext.endsWith("dpt") || ext.endsWith("potx")
				|| ext.endsWith("ppsx") || ext.endsWith("pptm")
				|| ext.endsWith("txt") || ext.endsWith("pdf")
				|| ext.endsWith("potm") || ext.endsWith("ppsm")
				|| ext.endsWith("mht");
	}
	
	public static boolean isPicFile(String type) {
		String lowerType = type.toLowerCase();
		return TextUtils.equals("jpg", lowerType)
				|| TextUtils.equals("jpeg", lowerType)
				|| TextUtils.equals("png", lowerType)
				|| TextUtils.equals("bmp", lowerType);
	}
	
	public static boolean isCompresFile(String type) {
		String lowerType = type.toLowerCase();
		return TextUtils.equals("zip", lowerType)
				|| TextUtils.equals("rar", lowerType);
	}

	public static boolean isPDFFile(String ext) {
		return ext.toLowerCase().endsWith(".pdf");
	}
	
	public static boolean isPptFile(String ext) {
		String lowerExt = ext.toLowerCase();
		return lowerExt.endsWith(".ppt") || lowerExt.endsWith("pptx");
	}
	
	public static boolean isExcelFile(String ext) {
		String lowerExt = ext.toLowerCase();
		return lowerExt.endsWith(".xls") || lowerExt.endsWith(".xlsx")
				|| lowerExt.endsWith(".et");
	}
	
	public static String getFileName(Context context, Uri uri) {
		Cursor cursor = null;
		String displayName = null;
		try {
			String[] projection = { MediaStore.MediaColumns.SIZE,
					MediaStore.Files.FileColumns.DISPLAY_NAME };
			cursor = context.getContentResolver().query(uri, projection, null,
					null, null);
			// Only the first row is read; an empty result or a null cursor leaves the name null.
			if (cursor != null && cursor.moveToFirst()) {
				int nameIndex = cursor
						.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
				displayName = cursor.getString(nameIndex);
			}
		} catch (Exception e) {
			// Query failures are logged and give null, while the finally block still closes the
			// cursor.
			DebugLogger.log(3, "openFile", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return displayName;
	}

}
