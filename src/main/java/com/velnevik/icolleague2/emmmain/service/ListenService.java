package com.velnevik.icolleague2.emmmain.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Watches call state through a listener that is registered only in onCreate.
 */
public class ListenService extends Service {


    public ListenService() {
    }

    @Override
    public void onCreate() {
        System.out.println("开始监听电话服务状态");

        //获取全系统的电话服务
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        PhoneStateListener pl=new MyPhoneListener();
        // Call-state events arrive in MyPhoneListener for as long as the listener stays
        // registered.
        tm.listen(pl, PhoneStateListener.LISTEN_CALL_STATE);


    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class MyPhoneListener extends PhoneStateListener{
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state){
                // The recorder is set to null after release, so a second idle event does not stop
                // it twice.
                case TelephonyManager.CALL_STATE_IDLE://待机状态，无电话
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
