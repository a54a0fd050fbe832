/*
 * Shows an overlay card naming the caller for an incoming phone number, and keeps the encrypted,
 * locally stored number-to-person map behind it up to date. checkPersonAddress either fetches the
 * list from the server, encrypts it with a key derived from the date, device and user, and stores
 * the file, key and in-memory map, or reloads the stored file into memory. showCallNotice finds
 * the number through getPersonAddress, which decrypts the file when the in-memory map is empty,
 * then builds the card with initView and adds it to the window manager. The one shared instance
 * tracks a single visible card, so closeCallNotice must run before another card can appear.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanretia.base.entity.EMMPersonAddress;
import com.lanretia.base.rom.RomUtils;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.https.callback.EMMResponseCallback;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.util.MD5FileUtil;
import com.lanretia.tools.EMMRequest;
import com.lanretia.tools.response.PersonAddressResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.bean.EMMCallTipUpdateHistory;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EMMCallNoticeUtil
{
    private static final String TAG = "EMMCallNoticeUtil";
    /**
     * Card currently attached to the window manager; initView replaces it and closeCallNotice
     * clears it.
     */
    private View                mView;
    /**
     * Obtained on the first card shown and reused for every later add and remove.
     */
    private WindowManager       mWM;
    private static volatile EMMCallNoticeUtil emmCallNoticeUtil     = null;
    /**
     * True from addView until closeCallNotice; while true, showCallNotice returns without adding a
     * second card.
     */
    private                 boolean           isShow                = false;

    private EMMCallNoticeUtil()
    {

    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock after the first null check.
     */
    public static EMMCallNoticeUtil getInstance()
    {
        if (emmCallNoticeUtil == null)
        {
            synchronized (EMMCallNoticeUtil.class)
            {
                if (emmCallNoticeUtil == null)
                {
                    emmCallNoticeUtil = new EMMCallNoticeUtil();
                }
            }
        }
        return emmCallNoticeUtil;
    }

    public void showCallNotice(Context context, String phoneNumber)
    {
        Log.i(TAG,"showCallNotice");
        DebugLogger.log(Log.DEBUG, TAG, "showCallNotice");
        // An empty number ends the call before any lookup or window work.
        if (TextUtils.isEmpty(phoneNumber))
        {
            Log.i(TAG,"showCallNotice phoneNumber 号码为空");
            DebugLogger.log(Log.DEBUG, TAG, "showCallNotice phoneNumber 号码为空：" + (TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber));
            return;
        }
        EMMPersonAddress personAddress = getPersonAddress(context, phoneNumber);
        if (personAddress == null)
        {
            Log.i(TAG,"showCallNotice EMMPersonAddress 为空，号码为："+(TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber));
            DebugLogger.log(Log.DEBUG, TAG, "initView 获取 EMMPersonAddress 为空，号码为：" + (TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber));
            return;
        }
        // This guard comes after the lookup, so a call while a card is visible still looks the
        // number up, and may decrypt the file, before it returns.
        if(isShow){
            DebugLogger.log(Log.DEBUG, TAG, "showCallNotice phoneNumber 已经显示：" + (TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber));
            return;
        }
        if (mWM == null)
        {
            mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        int width = DisplayUtil.getWidthPixel(context);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The card is the screen width less a 60 dp margin, e.g. a 1080 px screen with a 180 px
        // margin gives 900 px.
        params.width = width - DisplayUtil.dip2px(context,60);
        params.format = PixelFormat.TRANSLUCENT;
        // When the RomUtils check passes, the card is centred horizontally and pushed 60 dp down;
        // otherwise it is centred vertically.
        if(RomUtils.checkIsHuaweiRom()) {
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.y = DisplayUtil.dip2px(context, 60);
        } else {
            params.gravity = Gravity.CENTER_VERTICAL;
        }
        // Android O and later accept TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions get the phone-priority type instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else
        {
            params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }
        params.setTitle("Toast");
        // These flags let the card show over the lock screen and keep the screen on, while
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL pass key input and outside touches to the windows
        // below.
        params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // A non-empty msg from the entry replaces the number as display text (split into name and
        // department by initView); otherwise a leading 86 is dropped, so 86123 shows as 123.
        if(!TextUtils.isEmpty(personAddress.msg)) {
            phoneNumber = personAddress.msg;
        } else if(phoneNumber.startsWith("86")) {
            phoneNumber = phoneNumber.substring(2);
        }
        // initView has to run first, because it creates the mView that addView attaches.
        initView(context,phoneNumber);
        mWM.addView(mView, params);
        isShow = true;
    }

    /**
     * Inflates a new card into mView and fills it by splitting phoneInfo on hyphens: Name-Dept
     * shows Name and Dept, and A-B-C shows A and B. Text without a hyphen makes infos[1] throw, so
     * the catch shows the whole text as the name. Always returns true.
     */
    private boolean initView(Context context, String phoneInfo)
    {
        mView = LayoutInflater.from(context).inflate(R.layout.emm_phone_call_notice, null);
        // Drawable alpha runs 0 to 255, so 51 leaves the background at 20% opacity.
        mView.getBackground().setAlpha(51);
        TextView tvNotice = (TextView) mView.findViewById(R.id.emm_phone_call_notice_tv);
        TextView tvName = (TextView) mView.findViewById(R.id.emm_phone_call_name_tv);
        TextView tvDept = (TextView) mView.findViewById(R.id.emm_phone_call_dept_tv);
        tvNotice.setText(context.getResources().getString(R.string.emm_app_name) + context.getResources().getString(R.string.emm_phone_from));
        try {
            String[] infos = phoneInfo.split("-");
            String name = infos[0];
            String dept = infos[1];
            tvName.setText(name);
            tvDept.setText(dept);
        } catch (Exception e) {
            tvName.setText(phoneInfo);
            DebugLogger.log(Log.DEBUG, TAG, e);
        }
        return true;
    }

    /**
     * 获取 EMMPersonAddress
     */
    private EMMPersonAddress getPersonAddress(Context context,String phoneNumber)
    {
        EMMPersonAddress personAddress = null;
        Map<String, EMMPersonAddress> personAddressMap = EMMPersonAddressDataUtil.getInstance(context).getCacheMap();
        // Lookup keys always carry an 86 prefix: a leading 0 is removed first, so 0123 and 123
        // both look up 86123, while 86123 is used as it is.
        if(phoneNumber.startsWith("0")){
            phoneNumber = phoneNumber.substring(1);
        }
        // A missing or empty in-memory map makes this call decrypt the stored file with the stored
        // key and save the parsed map as the cache, so later calls skip that work. With no file
        // the result is null and no card is shown.
        if (personAddressMap == null || personAddressMap.isEmpty())
        {
            byte[] encryptBytes = EMMPersonAddressDataUtil.readFile(context.getApplicationContext());
            if (encryptBytes != null)
            {
                byte[] addressBytes = EMMSandboxUtil.decryptBytes(encryptBytes, EMMPersonAddressDataUtil.getInstance(context.getApplicationContext()).getPersonAddressEncryptKey());
                String addressVos = new String(addressBytes);
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, EMMPersonAddress>>() {}.getType();
                personAddressMap = (Map<String, EMMPersonAddress>)gson.fromJson(addressVos, type);
                if (personAddressMap != null)
                {
                    personAddress = personAddressMap.get(phoneNumber.startsWith("86") ? phoneNumber : "86"+phoneNumber);
                }
                EMMPersonAddressDataUtil.getInstance(context.getApplicationContext()).setPersonAddressMap(personAddressMap);
            }
        }
        else
        {
            personAddress = personAddressMap.get(phoneNumber.startsWith("86") ? phoneNumber : "86"+phoneNumber);
        }
        return personAddress;
    }

    /**
     * Removes the card only when one was added, but always resets isShow; with nothing shown it
     * only clears the flag.
     */
    public  void  closeCallNotice(){
        if (mWM != null && mView != null)
        {
            mWM.removeView(mView);
            mView = null;
        }
        isShow = false;
    }

    /**
     * Does nothing when call notices are off or the automatic update type is -1. When
     * isNeedRequest is true it downloads the list asynchronously; otherwise it decrypts the stored
     * file into the in-memory map.
     */
    public void checkPersonAddress(final Context context)
    {
        if(!EMMLoginDataUtil.getInstance(context).getCallControl()){
            DebugLogger.log(Log.DEBUG,"checkPersonAddress","来电提醒已关闭");
            return;
        }
        if(EMMPersonAddressDataUtil.getInstance(context).getPersonAddressAutoUpdateType() == -1){
            DebugLogger.log(Log.DEBUG,"checkPersonAddress","来电提醒自动更新已关闭");
            return;
        }

        if(EMMPersonAddressDataUtil.getInstance(context).isNeedRequest()){
            //请求通讯录接口
            final String personName = EMMInternalUtil.getUsername(context.getApplicationContext());
            final String deviceID = EMMInternalUtil.getDeviceID(context.getApplicationContext());
            String token = EMMInternalUtil.getToken(context.getApplicationContext());


            EMMRequest.getPersonAddressList(context.getApplicationContext(), token,personName,deviceID, new EMMResponseCallback<PersonAddressResponse>()
            {

                @Override
                public void onSuccess(PersonAddressResponse personAddressResponse) {
                    // An empty or missing list leaves the file, key, time and history unchanged,
                    // so no update is recorded.
                    if (personAddressResponse != null && personAddressResponse.vos != null && !personAddressResponse.vos.isEmpty()) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                            String dateStr = sdf.format(new Date());
                            Map<String, EMMPersonAddress> personAddressMap = new HashMap<>();
                            // Entries are keyed by their number field, so a repeated number keeps
                            // the last entry; getPersonAddress looks up keys carrying an 86
                            // prefix.
                            for (EMMPersonAddress personAddress : personAddressResponse.vos){
                                personAddressMap.put(personAddress.number, personAddress);
                            }
                            Gson gson1 = new Gson();
                            String addressVos1 = gson1.toJson(personAddressMap);
                            // The key is the MD5 of the day (yyyyMMdd), device ID and user name,
                            // cut to its last 16 characters, so a 32-character digest keeps
                            // characters 16 to 31.
                            String key = dateStr+deviceID+personName;
                            key = MD5FileUtil.getMD5String(key);
                            if(key.length() > 16){
                                key = key.substring(key.length() - 16);
                            }
                            // The key is saved straight after the file is written, and readers
                            // decrypt with the saved key, so the file and key must change
                            // together.
                            byte[] encryptBytes1 = EMMSandboxUtil.encryptBytes(addressVos1.getBytes(), key);
                            EMMPersonAddressDataUtil.writeFile(context.getApplicationContext(), encryptBytes1);
                            EMMPersonAddressDataUtil.getInstance(context.getApplicationContext()).setPersonAddressEncryptKey(key);
                            // The request time, the new map and a success history entry are saved
                            // only after the file and key are stored.
                            long requestTimeNow = System.currentTimeMillis();
                            EMMPersonAddressDataUtil.getInstance(context.getApplicationContext()).setPersonAddressRequestTime(requestTimeNow);
                            EMMPersonAddressDataUtil.getInstance(context.getApplicationContext()).setPersonAddressMap(personAddressMap);
                            EMMCallTipUpdateHistory emmCallTipUpdateHistory = new EMMCallTipUpdateHistory(requestTimeNow, true, 0);
                            EMMPersonAddressDataUtil.getInstance(context.getApplicationContext()).addHistory(emmCallTipUpdateHistory);
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugLogger.log(Log.DEBUG, TAG, "checkPersonAddres getPersonAddressList Exception:" + e.getMessage());
                        }
                    }

                }

                @Override
                public void onFailure(int errorNo, String errorMsg) {
                    // A failure here and an error below both add an unsuccessful history entry
                    // with the current time, leaving the file and map as they were.
                    DebugLogger.log(Log.DEBUG, TAG, "checkPersonAddres getPersonAddressList onFailure errorMsg:" + errorMsg);
                    EMMCallTipUpdateHistory emmCallTipUpdateHistory = new EMMCallTipUpdateHistory(System.currentTimeMillis(), false, 0);
                    EMMPersonAddressDataUtil.getInstance(context.getApplicationContext()).addHistory(emmCallTipUpdateHistory);
                }

                @Override
                public void onError(int errorNo, String errorMsg) {
                    DebugLogger.log(Log.DEBUG, TAG, "checkPersonAddres getPersonAddressList onError errorMsg:" + errorMsg);
                    EMMCallTipUpdateHistory emmCallTipUpdateHistory = new EMMCallTipUpdateHistory(System.currentTimeMillis(), false, 0);
                    EMMPersonAddressDataUtil.getInstance(context.getApplicationContext()).addHistory(emmCallTipUpdateHistory);

                }

                @Override
                public void onStart() {

                }

            });
        }else{
            // A failed decrypt or parse is caught and logged, leaving the in-memory map as it was.
            try {
                byte[] encryptBytes = EMMPersonAddressDataUtil.readFile(context.getApplicationContext());
                if (encryptBytes != null) {
                    byte[] addressBytes = EMMSandboxUtil.decryptBytes(encryptBytes, EMMPersonAddressDataUtil.getInstance(context.getApplicationContext()).getPersonAddressEncryptKey());
                    String addressVos = new String(addressBytes);
                    Gson gson = new Gson();
                    Type type = new TypeToken<Map<String, EMMPersonAddress>>() {
                    }.getType();
                    Map<String, EMMPersonAddress> personAddressMap  = (Map<String, EMMPersonAddress>)gson.fromJson(addressVos, type);
                    EMMPersonAddressDataUtil.getInstance(context.getApplicationContext()).setPersonAddressMap(personAddressMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLogger.log(Log.DEBUG, TAG, "checkPersonAddres 解密数据 Exception:" + e.getMessage());
            }
        }
    }
}
