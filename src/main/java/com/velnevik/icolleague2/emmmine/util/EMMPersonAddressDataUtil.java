/*
 * Keeps the personal address-book data for the EMM user in three places: scalar values and a JSON
 * history list in the user-isolated shared-file container named by PRIVATE_DATA, a process-wide
 * map cache, and a raw byte file in the app's files directory. A single instance is created lazily
 * from the application context and reused. isNeedRequest combines the stored last-request time
 * with the auto-update type to decide whether a fresh address book should be fetched. addHistory
 * reads the history through the JSON getter, trims it, appends, and writes it back through the
 * JSON setter.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.base.entity.EMMPersonAddress;
import com.lanretia.base.util.TimeUtil;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.SharedPreFile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnevik.icolleague2.emmmine.bean.EMMCallTipUpdateHistory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * emm 个人通讯录信息工具类
 */

public class EMMPersonAddressDataUtil {
    /**
     * Holds the application context rather than the caller's, so the singleton does not keep a
     * passed activity alive.
     */
    private Context mContext;

    public static final String PERSON_ADDRESS_REQUEST_TIME = "person_address_request_timestamp";
    public static final String PERSON_ADDRESS_LIST = "person_address_list";
    public static final String PERSON_ADDRESS_ENCRYPT_KEY = "person_address_encrypt_key";
    public static final String PERSON_ADDRESS_UPDATE_HISTORY_LIST = "person_address_update_history_list";
    public static final String PERSON_ADDRESS_AUTO_UPDATE_TYPE = "person_address_auto_update_type";
    private static final String PERSON_ADDRESS_FILE_NAME = "PersonAddress.txt";

    /**
     * Lazily created singleton; volatile so the double-checked lock in getInstance hands other
     * threads a fully built instance.
     */
    private static volatile EMMPersonAddressDataUtil mDataUtil;
    private SharedPreFile sp;
    public static final String PRIVATE_DATA = "emm_person_address_data";//EMM下用户隔离数据文件

    /**
     * Static, so every instance and caller shares one cache; this class only adds or overwrites
     * entries and never removes any.
     */
    private static Map<String, EMMPersonAddress> cacheMap = new HashMap<>();

    /**
     * Both the container and the stored context come from getApplicationContext(), so only the
     * application behind the passed context is retained.
     */
    public EMMPersonAddressDataUtil(Context context) {
        sp = EMMInternalUtil.getShareFileContainer(context.getApplicationContext(), PRIVATE_DATA);
        mContext = context.getApplicationContext();
    }

    private EMMPersonAddressDataUtil() {
    }

    /**
     * The first caller's context decides the instance and later arguments are ignored. The second
     * null check inside the lock stops two threads that both saw null from building two instances.
     */
    public static EMMPersonAddressDataUtil getInstance(Context context) {
        if (mDataUtil == null) {
            synchronized (EMMPersonAddressDataUtil.class) {
                if (mDataUtil == null) {
                    mDataUtil = new EMMPersonAddressDataUtil(context);
                }
            }
        }
        return mDataUtil;
    }

    /**
     * 设置最新通讯录请求时间
     *
     * @param requestTime
     */
    public void setPersonAddressRequestTime(long requestTime) {
        // getPersonAddressRequestTime returns 0 until a value is stored here, and isNeedRequest
        // treats 0 as never requested.
        sp.edit().putLong(PERSON_ADDRESS_REQUEST_TIME, requestTime);
    }

    /**
     * 获取上一次请求最新通讯录时间
     */
    public long getPersonAddressRequestTime() {
        return sp.getLong(PERSON_ADDRESS_REQUEST_TIME, 0);
    }

    /**
     * 设置通讯录展示数据内容
     *
     * @param list
     */
    public void setPersonAddressList(String list) {
        sp.edit().putString(PERSON_ADDRESS_LIST, list);
    }

    /**
     * 获取通讯录内容
     *
     * @return
     */
    public String getPersonAddressList() {
        // Returns an empty string, not null, when nothing has been stored.
        return sp.getString(PERSON_ADDRESS_LIST, "");
    }

    /**
     * 设置EMM通讯录加解密密钥
     *
     * @param encryptKey
     */
    public void setPersonAddressEncryptKey(String encryptKey) {
        sp.edit().putString(PERSON_ADDRESS_ENCRYPT_KEY, encryptKey);
    }

    /**
     * 获取EMM通讯录加解密密钥
     *
     * @return
     */
    public String getPersonAddressEncryptKey() {
        return sp.getString(PERSON_ADDRESS_ENCRYPT_KEY, "");
    }

    /**
     * Merges into the shared cache: present keys are overwritten and others kept. A null or empty
     * map changes nothing, so this call can never clear the cache.
     */
    public void setPersonAddressMap(Map<String, EMMPersonAddress> map) {
        if (map == null || map.isEmpty()) {
            return;
        } else {
            cacheMap.putAll(map);
        }
    }

    /**
     * Returns the live static map, so a caller's changes are seen by every other user of this
     * class.
     */
    public Map<String, EMMPersonAddress> getCacheMap() {
        return cacheMap;
    }

    /**
     * 保存通讯录json文件
     *
     * @param context
     * @param buffer
     */
    public static void writeFile(Context context, byte[] buffer) {
        // The old file is deleted and parent directories created before the whole buffer is
        // written in one call. Any exception is printed and swallowed, so the caller gets no
        // signal that the write failed.
        try {
            File file = new File(context.getFilesDir(), PERSON_ADDRESS_FILE_NAME);
            if (file.exists()) {
                file.delete();//先删除原文件
            }
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream os = new FileOutputStream(file);
            os.write(buffer);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取通讯录json文件
     *
     * @return
     */
    public static byte[] readFile(final Context context) {
        byte[] bytes = null;
        try {
            File path = new File(context.getFilesDir(), PERSON_ADDRESS_FILE_NAME);
            // Returns null both when the file is missing and when reading throws, so callers
            // cannot tell the two apart; an existing empty file yields a zero-length array.
            if (path.exists()) {
                FileInputStream is = new FileInputStream(path);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read() returns -1 at end of file, so a file of
                // any size is read whole.
                while ((len = is.read(buffer)) != -1) {
                    stream.write(buffer, 0, len);
                }
                bytes = stream.toByteArray();
                stream.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 删除通讯录json文件
     *
     * @param context
     */
    public static void deleteFile(Context context) {
        File path = new File(context.getFilesDir(), PERSON_ADDRESS_FILE_NAME);
        // A missing file is not treated as an error, and the result of delete() is not checked.
        if (path.exists()) {
            path.delete();
        }
    }


    /* 批量通讯录相关 */

    /**
     * 同步到sp
     *
     * @param list
     */
    public void setPersonAddressHistoryList(List<EMMCallTipUpdateHistory> list) {
        String json = "";
        try {
            // The whole list is serialized and stored under one key, so every change rewrites the
            // full history.
            json = new Gson().toJson(list);
            sp.edit().putString(PERSON_ADDRESS_UPDATE_HISTORY_LIST, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从sp获取
     *
     * @return
     */
    public List<EMMCallTipUpdateHistory> getPersonAddressHistoryList() {
        String json = "";
        try {
            // Returns null, not an empty list, when nothing is stored or the JSON fails to parse;
            // addHistory relies on that null to start a new list.
            json = sp.getString(PERSON_ADDRESS_UPDATE_HISTORY_LIST, "");
            if (!TextUtils.isEmpty(json)) {
                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // EMMCallTipUpdateHistory objects rather than generic maps.
                Type type = new TypeToken<List<EMMCallTipUpdateHistory>>() {
                }.getType();
                return new Gson().fromJson(json, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 本地保存自动更新类型
     */
    public void setPersonAddressAutoUpdateType(int persionAddressAutoUpdateType) {
        sp.edit().putInt(PERSON_ADDRESS_AUTO_UPDATE_TYPE, persionAddressAutoUpdateType);
    }

    /**
     * 获取自动更新类型
     *
     * @return
     */
    public int getPersonAddressAutoUpdateType() {
        // 默认7天更新一次
        return sp.getInt(PERSON_ADDRESS_AUTO_UPDATE_TYPE, 1);
    }

    /**
     * 是否需要请求最新通讯录
     */
    public boolean isNeedRequest() {
        //上次请求时间
        long requestTime = getPersonAddressRequestTime();
        //自动更新类型
        int autoUpdateType = getPersonAddressAutoUpdateType();
        // Starts as true so that a stored time of 0, meaning no request recorded yet, always asks
        // for a fetch.
        boolean requestTag = true;
        if (requestTime != 0) {
            // Type 0 formats both times with TimeUtil.getYearTime and skips the fetch only when
            // isSameDate reports them equal.
            if (autoUpdateType == 0) {
                //每天更新
                String currentTime = TimeUtil.getYearTime(System.currentTimeMillis());
                String requestTimeStr = TimeUtil.getYearTime(requestTime);
                if (TimeUtil.isSameDate(requestTimeStr, currentTime)) {
                    requestTag = false;
                } else {
                    requestTag = true;
                }
            } else if (autoUpdateType == 1) {
                // 7天更新 先获取相隔多少天，相差大于7天就请求 反之就不请求
                Date requestTimeDate = new Date(requestTime);
                Date currentTimeDate = new Date();
                // Type 1 counts whole calendar days: a gap of 7 means no fetch and 8 means a
                // fetch. A request made on the 1st is next due on the 9th, whatever the hour.
                int dayGap = getGapCount(requestTimeDate, currentTimeDate);
                if (dayGap > 7) {
                    requestTag = true;
                } else {
                    requestTag = false;
                }
            } else {
                // Any other type value turns automatic fetching off once a request time exists.
                requestTag = false;
            }
        }
        return requestTag;
    }

    //返回两个日期相隔的天数：startDate在endDate之前为正数，之后为负数
    private int getGapCount(Date startDate, Date endDate) {
        // Both dates are cut back to local midnight before subtracting, so the hour of day never
        // changes the count. The millisecond difference is divided by 86,400,000 and truncated.
        // Across a daylight-saving change a span can be an hour short of whole days, and it then
        // counts one day fewer.
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime()
                .getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * 添加一条记录
     */
    public void addHistory(EMMCallTipUpdateHistory updateHistory) {
        // Read-modify-write of the whole stored list. A null from the getter, for nothing stored
        // or a parse failure, starts a fresh list, which replaces the stored one.
        List<EMMCallTipUpdateHistory> list = getPersonAddressHistoryList();
        if (list == null) {
            list = new ArrayList<>();
        } else if (!list.isEmpty()){
            //达到30条就删除首条并新增尾条
            if (list.size() >= 30) {
                // New entries go at the end, so index 0 is the oldest. A list of 30 drops to 29
                // and returns to 30 after the append; a longer stored list loses only one entry
                // per call.
                list.remove(0);
            }
        }

        list.add(updateHistory);
        setPersonAddressHistoryList(list);
    }
}
