/*
 * Keeps a virus base list, a list of virus codes and the last day and month scan times in one
 * sandbox data container named virus_container, as Gson JSON strings and longs under fixed keys.
 * The container and the decoded base list are cached in static fields, and getDataContainer
 * rebuilds the container and drops the list once the container no longer exists. Insert and update
 * edit the cached list in place, then saveVirusBaseInfoList writes the whole list back. The stored
 * scan times feed isPassLimitDay and isPassLimitMonth, which count whole calendar days through
 * getGapCount.
 */
package com.lanretia.secure.policy.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.container.DataContainer;
import com.lanretia.secure.policy.entity.VirusBaseInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 病毒数据存储
 */
public class VirusDataUtil {

    /**
     * Created lazily by getDataContainer and shared by every method; reset to null when the
     * container reports it no longer exists.
     */
    private static DataContainer dataContainer;
    /**
     * Decoded copy of all_software_list; the readers treat null and an empty list alike as not
     * loaded.
     */
    private static List<VirusBaseInfo> virusBaseInfoList;

    // 容器已被删除时重新获取，并清空缓存列表
    private static DataContainer getDataContainer(Context context) {
        // If EMMSandboxUtil returns null, the field stays null and callers fall back to false, 0
        // or an empty list.
        if (dataContainer == null) {
            dataContainer = EMMSandboxUtil.getDataContainer(context.getApplicationContext(), "virus_container");
        } else if (!dataContainer.isExists()) {
            // The stale container and the list decoded from it are dropped together before one
            // retry, so cached data never outlives its container.
            dataContainer = null;
            virusBaseInfoList = null;
            return getDataContainer(context);
        }

        return dataContainer;
    }

    /**
     * 数据转对象
     */
    public synchronized static List<VirusBaseInfo> getVirusBaseInfoList(Context context) {
        // A non-empty cache is returned before getDataContainer runs, so a deleted container is
        // only noticed when the cache is empty or another method touches it. Callers get the
        // cached instance itself, which insert and update modify in place.
        if (virusBaseInfoList != null && !virusBaseInfoList.isEmpty())
            return virusBaseInfoList;

        DataContainer dataContainer = getDataContainer(context);
        if (dataContainer != null) {
            String strJson = dataContainer.getString("all_software_list", "");
            if (!TextUtils.isEmpty(strJson)) {
                Gson gson = new Gson();
                virusBaseInfoList = gson.fromJson(strJson,
                        new TypeToken<ArrayList<VirusBaseInfo>>() {}.getType());
            }
        }

        // With no container or no stored JSON, an empty list is cached and returned instead of
        // null; since it is empty, the next call reads storage again.
        if (virusBaseInfoList == null)
            virusBaseInfoList = new ArrayList<VirusBaseInfo>();

        return virusBaseInfoList;
    }

    /**
     * Returns at most one entry: the first cached item whose package and feature code both equal
     * the arguments, else an empty list. Both arguments must be non-null, as equals is called on
     * them.
     */
    public synchronized static List<VirusBaseInfo> selectVirusBaseInfoList(
            Context context, String strFeatureCode, String strAppPackage) {
        List<VirusBaseInfo> virusBaseInfos = new ArrayList<>();
        if (virusBaseInfoList == null || virusBaseInfoList.isEmpty()) {
            DataContainer dataContainer = getDataContainer(context);
            if (dataContainer != null) {
                String strJson = dataContainer.getString("all_software_list", "");
                if (!TextUtils.isEmpty(strJson)) {
                    Gson gson = new Gson();
                    virusBaseInfoList = gson.fromJson(strJson,
                            new TypeToken<ArrayList<VirusBaseInfo>>() {}.getType());
                }
            }
        }

        if (virusBaseInfoList == null)
            return virusBaseInfos;

        for (VirusBaseInfo baseInfo : virusBaseInfoList) {
            if (strAppPackage.equals(baseInfo.getStrAppPackage()) &&
                    strFeatureCode.equals(baseInfo.getStrFeatureCode())) {
                virusBaseInfos.add(baseInfo);
                break;
            }
        }

        return virusBaseInfos;
    }

    /**
     * 对象转数据
     */
    public synchronized static boolean saveVirusBaseInfoList(
            Context context, List<VirusBaseInfo> virusBaseInfoList) {
        // The caller's list becomes the cache by reference and is written as one JSON string; a
        // null list changes nothing and returns false.
        if (virusBaseInfoList != null) {
            VirusDataUtil.virusBaseInfoList = virusBaseInfoList;
            DataContainer dataContainer = getDataContainer(context);
            if (dataContainer != null) {
                Gson gson = new Gson();
                return dataContainer.put("all_software_list", gson.toJson(virusBaseInfoList));
            }
        }

        return false;
    }

    /**
     * Virus codes are never cached; each call writes the full list under virus_code_list and
     * returns the container's put result.
     */
    public synchronized static boolean saveVirusCodeList(Context context, List<String> virusCodeList) {
        DataContainer dataContainer = getDataContainer(context);
        if (dataContainer != null) {
            Gson gson = new Gson();
            return dataContainer.put("virus_code_list", gson.toJson(virusCodeList));
        }
        return false;
    }


    /**
     * Decoded from storage on every call; a missing container or empty JSON yields a new empty
     * list.
     */
    public synchronized static List<String> getVirusCodeList(Context context) {
        List<String> virusCodeList = null;
        DataContainer dataContainer = getDataContainer(context);
        if (dataContainer != null) {
            String strJson = dataContainer.getString("virus_code_list", "");
            if (!TextUtils.isEmpty(strJson)) {
                Gson gson = new Gson();
                virusCodeList = gson.fromJson(strJson,
                        new TypeToken<ArrayList<String>>() {}.getType());
            }
        }

        if (virusCodeList == null)
            virusCodeList = new ArrayList<String>();
        return virusCodeList;
    }

    /**
     * 添加一条病毒库数据并保存
     */
    public synchronized static boolean insertVirusBaseInfoList(
            Context context, VirusBaseInfo baseInfo) {
        // Appends without looking for an entry with the same package or feature code, so
        // duplicates are stored as given.
        if (baseInfo != null) {
            virusBaseInfoList = getVirusBaseInfoList(context);
            virusBaseInfoList.add(baseInfo);
            return saveVirusBaseInfoList(context, virusBaseInfoList);
        }

        return false;
    }

    /**
     * 按特征码修改病毒类型并保存
     */
    public synchronized static boolean updateVirusBaseInfoList(
            Context context, VirusBaseInfo baseInfo) {
        // Only the first entry with the same feature code changes, and only its virus type; the
        // list is saved even when nothing matched. Every stored entry needs a non-null feature
        // code.
        if (baseInfo != null) {
            virusBaseInfoList = getVirusBaseInfoList(context);
            for (int i = 0; i < virusBaseInfoList.size(); i++) {
                VirusBaseInfo virusBaseInfo = virusBaseInfoList.get(i);
                if (virusBaseInfo.getStrFeatureCode().equals(
                        baseInfo.getStrFeatureCode())) {
                    virusBaseInfo.setiVirusType(baseInfo.getiVirusType());
                    virusBaseInfoList.set(i, virusBaseInfo);
                    break;
                }
            }

            return saveVirusBaseInfoList(context, virusBaseInfoList);
        }

        return false;
    }

    public synchronized static boolean saveScanDayTime(Context context, long lastScanDayTime) {
        DataContainer dataContainer = getDataContainer(context);
        if (dataContainer != null)
            return dataContainer.put("scan_day_time", lastScanDayTime);

        return false;
    }

    public synchronized static Long getScanDayTime(Context context) {
        Long lastScanDayTime = 0L;
        DataContainer dataContainer = getDataContainer(context);
        if (dataContainer != null) {
            // With nothing stored this is 0, the epoch, so both isPassLimitDay and
            // isPassLimitMonth return true.
            lastScanDayTime = dataContainer.getLong("scan_day_time", 0L);
            return lastScanDayTime;
        }

        return lastScanDayTime;
    }

    public synchronized static boolean saveScanMonthTime(Context context, long lastScanMonthTime) {
        DataContainer dataContainer = getDataContainer(context);
        if (dataContainer != null)
            return dataContainer.put("scan_month_time", lastScanMonthTime);

        return false;
    }

    public synchronized static Long getScanMonthTime(Context context) {
        Long lastScanMonthTime = 0L;
        DataContainer dataContainer = getDataContainer(context);
        if (dataContainer != null) {
            lastScanMonthTime = dataContainer.getLong("scan_month_time", 0L);
            return lastScanMonthTime;
        }

        return lastScanMonthTime;
    }

    public synchronized static boolean isPassLimitDay(Context context) {
        Long scanDayTime = getScanDayTime(context);
        // For example, a stored time of 23:50 checked at 00:10 the next day gives a gap of 1, so
        // the limit is passed.
        if (getGapCount(new Date(scanDayTime), new Date()) >= 1)
            return true;

        return false;
    }

    public synchronized static boolean isPassLimitMonth(Context context) {
        Long scanMonthTime = getScanMonthTime(context);
        if (getGapCount(new Date(scanMonthTime), new Date()) >= 30)
            return true;
        return false;
    }

    /**
     * Both times are cut to local midnight before subtracting, so the result counts day boundaries
     * crossed rather than elapsed 24-hour spans, and is negative when endDate is earlier.
     */
    public static int getGapCount(Date startDate, Date endDate) {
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

        return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24));
    }

    public static void clearAll(Context context) {
        // Wipes every key in the container, not only the base list; if no container is obtained,
        // neither storage nor the cache is cleared.
        DataContainer dataContainer = getDataContainer(context);
        if (dataContainer != null) {
            dataContainer.clear();
            virusBaseInfoList = null;
        }
    }
}
