package com.lanretia.base.modulecontrol;

import android.content.Context;

/**
 * 应用访问控制（准入检查）接口。
 */
public interface IEMMSecureControl {

    void accessCheck(Context context);
}
