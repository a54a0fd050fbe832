/*
 * Ties a persisted call-control flag to the service lifetime. onCreate sets it true, and onDestroy
 * unregisters the listener with LISTEN_NONE and sets it false. The UI action hook is looked up
 * again on each use and may be null, in which case the notice steps are skipped while the rest
 * still runs. onCreate also asks that hook to check the person address data behind the notice.
 */
package com.velnevik.icolleague2.emmmain.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanretia.base.action.IEMMUIAction;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMLoginDataUtil;

/**
 * Watches call state through a listener that is registered only in onCreate. While it runs the
 * caller notice (来电提醒) is on: a ringing number is shown with the cached contact, and the
 * notice is closed when the call is answered or ends.
 */
public class ListenService extends Service {


    /**
     * The listener is kept in a field because unregistering needs the same instance that was
     * passed to listen.
     */
    private PhoneStateListener pl;

    public ListenService() {
    }

    @Override
    public void onCreate() {
        System.out.println("开始监听电话服务状态");

        //获取全系统的电话服务
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        pl=new MyPhoneListener();
        tm.listen(pl, PhoneStateListener.LISTEN_CALL_STATE);

        EMMLoginDataUtil.getInstance(this).setCallControl(true);
        IEMMUIAction uiAction = EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction();
        if (uiAction != null) {
            uiAction.checkPersonAddress(this);
        }

    }

    @Override
    public void onDestroy() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null && pl != null) {
            tm.listen(pl, PhoneStateListener.LISTEN_NONE);
        }
        EMMLoginDataUtil.getInstance(this).setCallControl(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class MyPhoneListener extends PhoneStateListener{
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            IEMMUIAction uiAction = EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction();
            if (uiAction != null) {
                // Any state other than ringing, including off-hook and idle, closes the notice.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    uiAction.showCallNotice(ListenService.this, incomingNumber);
                } else {
                    uiAction.closeCallNotice();
                }
            }
            switch (state){
                case TelephonyManager.CALL_STATE_IDLE://待机状态，无电话
                    // Setting the recorder to null after release keeps a later idle callback from
                    // stopping it a second time.
                    if(mRecorder!=null)
                    {
                        mRecorder.stop();
                        mRecorder.release();
                        mRecorder=null;
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://通话中
                    break;
                case TelephonyManager.CALL_STATE_RINGING://来电响铃
                    num=incomingNumber;
                    break;
                default:
                    break;
            }
        }

        private MediaRecorder mRecorder;
        private String num;

    }



}
