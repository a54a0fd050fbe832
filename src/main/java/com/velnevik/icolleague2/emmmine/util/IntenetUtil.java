/*
 * Decides whether a network warning dialog must be shown before network use, shows it if so, and
 * returns true when a dialog was raised. Both overloads follow the same steps and differ only in
 * passing isBackgroundBlack on to EMMDialog.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;
import android.view.View;

import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.base.util.EMMNetWorkUtil;
import com.lanretia.base.util.TimeUtil;
import com.velnevik.icolleague2.emmmine.R;

public class IntenetUtil {
    /**
     * 检查网络连接情况及流量提示
     *
     * @return true ： 已弹出提示
     */
    public static boolean isNeedNetworkTip(Context context, View.OnClickListener onClickListener) {
        int result = EMMNetWorkUtil.getNetworkState(context);
        // 0：无网络；1：不需要流量提示的网络；其余：需要流量提示
        if (result == 0) {
            EMMDialog.showDialog(context, context.getResources().getString(R.string.emm_config_current_network_not_available));
            return true;
        }
        // Any state other than 0 or 1 is treated as needing the flow tip. The tip is shown at once
        // if the login settings require it. Otherwise it is shown only when
        // TimeUtil.isMoreThanTenMin accepts the stored flow tip time against the current time.
        if (result != 1) {
            //检查流量提示是否开启
            if (EMMLoginDataUtil.getInstance(context).isNeedFlowTip()) {
                EMMDialog.showFlowTipDialog(context, onClickListener);
                return true;
            }

            //检查流量提示是否超时
            boolean isMoreThanTenMin = TimeUtil.isMoreThanTenMin(EMMLoginDataUtil.getInstance(context).getFlowTipTime(), System.currentTimeMillis());
            if (isMoreThanTenMin) {
                EMMDialog.showFlowTipDialog(context, onClickListener);
                return true;
            }
        }
        // False means no dialog was shown and the caller can go ahead. With state 1 this is
        // reached without any settings check.
        return false;
    }

    /**
     * 检查网络连接情况及流量提示
     * @param context
     * @param onClickListener
     * @param isBackgroundBlack
     * @return true ： 已弹出提示
     */
    public static boolean isNeedNetworkTip(Context context, View.OnClickListener onClickListener,boolean isBackgroundBlack) {
        // Same decision as the two-argument version. isBackgroundBlack is only passed through to
        // the dialogs.
        int result = EMMNetWorkUtil.getNetworkState(context);
        // 0：无网络；1：不需要流量提示的网络；其余：需要流量提示
        if (result == 0) {
            EMMDialog.showDialog(context, context.getResources().getString(R.string.emm_config_current_network_not_available),isBackgroundBlack);
            return true;
        }
        if (result != 1) {
            //检查流量提示是否开启
            if (EMMLoginDataUtil.getInstance(context).isNeedFlowTip()) {
                EMMDialog.showFlowTipDialog(context, onClickListener,isBackgroundBlack);
                return true;
            }

            //检查流量提示是否超时
            boolean isMoreThanTenMin = TimeUtil.isMoreThanTenMin(EMMLoginDataUtil.getInstance(context).getFlowTipTime(), System.currentTimeMillis());
            if (isMoreThanTenMin) {
                EMMDialog.showFlowTipDialog(context, onClickListener,isBackgroundBlack);
                return true;
            }
        }
        return false;
    }
}
