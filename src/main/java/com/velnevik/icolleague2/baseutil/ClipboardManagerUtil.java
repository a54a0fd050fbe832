/*
 * Copies trimmed text to the system clipboard, picking the framework ClipboardManager class by SDK
 * level, and reads the clipboard back as trimmed text.
 */
package com.velnevik.icolleague2.baseutil;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;

import com.velnevik.icolleague2.base.R;

@SuppressWarnings("deprecation")
public class ClipboardManagerUtil {
    
    public static void copy(String content, Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ClipboardManager cb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cb.setText(content.trim());
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
            cmb.setText(content.trim());
        }
        // Every copy is confirmed with a centered toast whose text comes from the base string
        // resources.
        DialogUtil.showCustomToast(context, context.getString(R.string.base_toast_copyto_clipboard), Gravity.CENTER);
    }
    
    @SuppressLint("NewApi")
    public static String paste(Context context) {
        // Stays null unless the SDK is above GINGERBREAD_MR1 and the clipboard holds text, so
        // callers must handle null.
        String content = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // The cast works on newer SDKs because the content ClipboardManager extends this
            // text-only one.
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // 剪贴板为空时 getText() 返回 null
            CharSequence text = cmb.getText();
            if (text != null) {
                content = text.toString().trim();
            }
        }
        return content;
    }
}
