/*
 * Checks whether any network is connected and holds numeric result constants. CHECK_SUCCESS and
 * CHECK_FALSE have the same values, 0 and 1, that AccessCheckManager passes to onCompleted for
 * pass and fail.
 */
package com.velnevik.icolleague2.emmmine.nac;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanretia.log.DebugLogger;

public class AccessCheckUtil {

    public static final int CHECK_FALSE = 1;
    public static final int CHECK_SUCCESS = 0;

    public static final int ACCESS_CHECK_SUCCESS = 12;

    public static Boolean isNetOk(Context context){
        boolean nettype = false;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            // Returns true on the first network in CONNECTED state. It returns false when none is
            // connected or the service is unavailable, and that case is logged.
            NetworkInfo[] infoArray = conn.getAllNetworkInfo();
            for (int i = 0; i < infoArray.length; i++) {
                NetworkInfo.State state = infoArray[i].getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    nettype = true;
                    break;
                }
            }
        }
        if(!nettype) {
            DebugLogger.log(3, AccessCheckUtil.class.getSimpleName(), "网络错误!");
        }
        return nettype;
    }

}
