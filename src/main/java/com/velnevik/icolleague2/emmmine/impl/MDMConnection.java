/*
 * Turns the three MDM completion callbacks into empty Handler messages, so whoever owns the
 * Handler gets the results on that Handler's thread. Each callback sends one of two what codes,
 * and isSuccess alone chooses which one. isTimeOut and failureCode do not change the code that is
 * sent.
 */
package com.velnevik.icolleague2.emmmine.impl;

import android.os.Handler;

import com.lanretia.mdm.callback.IMDMStateCallback;

public class MDMConnection implements IMDMStateCallback {


    public static final int MDMConnectionSuccess = 1;

    public static final int MDMConnectionFailed = 2;

    public static final int MDMConnectionTimeout  = 3;

    public static final int MDMUploadDeviceInfoSuccess  = 4;

    public static final int MDMUploadDeviceInfoFailed = 5;

    public static final int MDMUploadDeviceInfoTimeout = 6;

    public static final int MDMAuthUserSuccess = 7;

    public static final int MDMAuthUserFailed = 8;

    /**
     * May be null, in which case every callback and removeAllMessage do nothing.
     */
    private Handler mHandler;

    public MDMConnection(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onConnectionCompleted(boolean isSuccess, boolean isTimeOut, int failureCode) {
        if(mHandler != null) {
            if(isSuccess) {
                // Example: onConnectionCompleted(false, true, 0) sends MDMConnectionFailed (2),
                // not MDMConnectionTimeout.
                mHandler.sendEmptyMessage(MDMConnectionSuccess);
            }else{
                mHandler.sendEmptyMessage(MDMConnectionFailed);
            }
        }
    }

    @Override
    public void onUploadDeviceInfoCompleted(boolean isSuccess, boolean isTimeOut, int failureCode) {
        if(mHandler != null) {
            if(isSuccess) {
                mHandler.sendEmptyMessage(MDMUploadDeviceInfoSuccess);
            }else{
                mHandler.sendEmptyMessage(MDMUploadDeviceInfoFailed);
            }
        }
    }

    @Override
    public void onAuthenticateUserCompleted(boolean isSuccess, boolean isTimeOut, int failureCode) {
        if(mHandler != null) {
            if(isSuccess) {
                mHandler.sendEmptyMessage(MDMAuthUserSuccess);
            }else{
                mHandler.sendEmptyMessage(MDMAuthUserFailed);
            }
        }
    }

    public void removeAllMessage() {
        if(mHandler != null) {
            // A null token removes every pending message and posted Runnable on this Handler,
            // including ones this class did not send.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
