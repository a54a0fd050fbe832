package com.velnevik.icolleague2.emmmine;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * 修改密码对话框（原密码、新密码、确认新密码）的按钮回调，是否关闭对话框由实现决定
 */
public interface SXBankClickListener {

    /** 确定 */
    void OnClick(DialogInterface dialog, EditText et1, EditText et2, EditText et3);

    /** 取消 */
    void cancelClick(DialogInterface dialog, EditText et);
}
