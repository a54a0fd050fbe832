package com.velnevik.ui.pattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;

/**
 * Keeps all lock-screen settings in one private SharedPreferences file. It holds the encrypted
 * password per type, the lock type per user or globally, per-user flags, the idle timeout and the
 * time the app went to the background. isPassLimitTime combines the background time with the
 * timeout to decide whether verification is due. savePassword sets the background time to -1, so
 * that check reports false until a new time is written. Some keys are stored as MD5 hex of their
 * names and others in plain text, so readers and writers must build them the same way.
 */
public class LockCache {
    /**
     * The single preferences file used by every method; clearData wipes all of it.
     */
    private static final String LOCK_CACHE_JQ = "jq_lock_cache.jq";



    /**
     * 是否已超过免验证时间
     *
     * @return
     */
    public static boolean isPassLimitTime(Context context) {
        // Background timestamp in milliseconds: -1 after savePassword, and 0 if it was never saved
        // or after clearOnBackgroundTime.
        long now = LockCache.getOnBackgroundTime(context);
        // -1 means a password was just saved, so no verification is required yet.
        if (now == -1) {
            Log.i("info", "ActivityLifecycleCallbacks LockCache close = -1");
            return false;
        }
        // With the default timeout of 2 minutes, leaving at T and returning at T + 150000 ms gives
        // 150000 > 120000, so the result is true. A stored 0 makes the elapsed time the whole
        // epoch time.
        long verifyTime = System.currentTimeMillis() - now;
        long not = LockCache.getOpenPatternTime(context);
        // The stored timeout is in minutes, so it is converted to milliseconds to compare with
        // currentTimeMillis.
        long notVerifyTime = not * 60 * 1000;
        Log.i("info", "ActivityLifecycleCallbacks LockCache passTime = " + verifyTime + "  ;  not = " + not + " ;  notVerifyTime = " + notVerifyTime);
        if (verifyTime > notVerifyTime) {
            return true;
        }
        return false;
    }


    /**
     * 获取密码
     *
     * @param pwdType
     * @return
     */
    public static String getPassword(Context context, String pwdType) {
        // Passwords are stored encrypted with JQEncrypt under the pwdType key. A missing entry is
        // read as an empty string before decrypting, and any exception is logged and yields "".
        if (!TextUtils.isEmpty(pwdType)) {
            SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
            try {
                return JQEncrypt.decrypt(sp.getString(pwdType, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * 重置密码并清除手势记录
     *
     * @param pwdType
     */
    public static void resetPassWord(Context context, String pwdType) {
        // The empty password is stored encrypted rather than removed, and then the pattern records
        // in the database are cleared.
        savePassword(context, pwdType, "");
        //清除DB记录
        LockDBHelper.clearPattern(context);
    }

    /**
     * 保存密码
     *
     * @param pwdType
     * @param pwd
     */
    public static void savePassword(Context context, String pwdType, String pwd) {
        // Writing -1 first makes isPassLimitTime return false right after a save, even when
        // pwdType is empty and nothing is stored.
        saveOnBackgroundTime(context, -1);
        if (!TextUtils.isEmpty(pwdType)) {
            SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
            try {
                sp.edit().putString(pwdType, JQEncrypt.encrypt(pwd)).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 设置每个用户对应的密码类型
     */
    public static void setLockPwdType(Context context, String type, String userId) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // The key is "mine_pwd_type_" plus the user id, the same key that getLockPwdType(Context,
        // String) reads.
        sp.edit().putString("mine_pwd_type_" + userId, type).commit();
    }

    /**
     * 获取用户设置的手势密码类型
     */
    public static String getLockPwdType(Context context, String userId) {

        // Falls back to the gesture code "0" when context or userId is null.
        String pwdType = LockConstant.LOCK_CACHE_JQ_GESTURES;

        if (null == context || null == userId) {
            return pwdType;
        }

        try {
            SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
            String lockType = sp.getString("mine_pwd_type_" + userId, "");
            // Legacy names are mapped to the codes in LockConstant. Any other value is returned as
            // stored, including "" when nothing is stored.
            switch (lockType) {
                case "mine_pwd_type_gestures":
                    pwdType = LockConstant.LOCK_CACHE_JQ_GESTURES;
                    break;
                case "mine_pwd_type_pin":
                    pwdType = LockConstant.LOCK_CACHE_JQ_NUM;
                    break;
                default:
                    pwdType = lockType;

            }
        } catch (ClassCastException exception) {// 旧数据以int保存时的兼容处理
            // Older data stored the type as an int, so getString throws ClassCastException. The
            // int is read (0 if absent), turned into a string such as "1" and written back as a
            // string under the same key, so later reads succeed.
            SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
            pwdType = sp.getInt("mine_pwd_type_" + userId, 0) + "";
            sp.edit().remove("mine_pwd_type_" + userId);
            setLockPwdType(context, pwdType, userId);

        }

        return pwdType;
    }

    /**
     * 设置密码类型
     */
    public static void setLockPwdType(Context context, String type) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().putString("mine_pwd_type", type).commit();
    }

    /**
     * 获取设置的手势密码类型
     */
    public static String getLockPwdType(Context context) {

        // Same scheme as the per-user version, but under the single key "mine_pwd_type"; a null
        // context keeps "0".
        String pwdType = LockConstant.LOCK_CACHE_JQ_GESTURES;

        try {
            if (null != context) {
                SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
                String lockType = sp.getString("mine_pwd_type", "");
                switch (lockType) {
                    case "mine_pwd_type_gestures":
                        pwdType = LockConstant.LOCK_CACHE_JQ_GESTURES;
                        break;
                    case "mine_pwd_type_pin":
                        pwdType = LockConstant.LOCK_CACHE_JQ_NUM;
                        break;
                    default:
                        pwdType = lockType;

                }
            }
        } catch (ClassCastException exception) {// 旧数据以int保存时的兼容处理
            if (null != context) {
                SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
                pwdType = sp.getInt("mine_pwd_type", 0) + "";
                sp.edit().remove("mine_pwd_type");
                setLockPwdType(context, pwdType);
            }
        }

        // Unlike the per-user version, a missing or empty type becomes the gesture code "0".
        if (TextUtils.isEmpty(pwdType)) {
            pwdType = "0";
        }
        return pwdType;
    }

    /**
     * 获取 当前锁对应的userId
     *
     * @param context
     * @return
     */
    public static String getLockUserId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // The key name is stored only as its MD5 hex, built by MD5 below.
        return sp.getString(MD5("lock_userId"), "");
    }

    /**
     * 保存 当前锁对应的userId
     *
     * @param userId
     * @param context
     */
    public static void saveLockUserId(String userId, Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().putString(MD5("lock_userId"), userId).commit();
    }

    //是否开启了手势密码功能
    public static void saveOpenPattern(Context context, String userId, boolean bIsOpen) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // The user id is joined to a suffix before hashing, so each user gets a separate flag.
        sp.edit().putBoolean(MD5(userId + "_open_pattern"), bIsOpen).commit();
    }

    //是否开启了手势密码功能
    public static boolean getOpenPattern(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // Defaults to true, so the lock counts as enabled until it is turned off for that user.
        return sp.getBoolean(MD5(userId + "_open_pattern"), true);
    }

    //保存没操作的时候手势密码超时时间
    public static void saveOpenPatternTime(Context context, long passTime) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().putLong(MD5("lock__open_pattern_time"), passTime).commit();
    }

    //获取没操作的时候手势密码超时时间
    public static long getOpenPatternTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // Idle timeout in minutes, which isPassLimitTime multiplies by 60000; it defaults to 2.
        return sp.getLong(MD5("lock__open_pattern_time"), 2);
    }

    /**
     * 操作时，保存 当前失去焦点时间到后台 到应用后台时的时间
     *
     * @param context
     */
    public static void saveOnBackgroundTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // isPassLimitTime measures the elapsed time from this stored moment.
        sp.edit().putLong(MD5("lock_backgroundTime"), System.currentTimeMillis()).commit();
    }

    public static void saveOnBackgroundTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().putLong(MD5("lock_backgroundTime"), time).commit();
    }

    public static void clearOnBackgroundTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // Storing 0 makes isPassLimitTime treat the whole current epoch time as elapsed, so the
        // next check requires verification.
        sp.edit().putLong(MD5("lock_backgroundTime"), 0).commit();
    }

    public static long getOnBackgroundTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // Returns 0 when nothing is stored, which has the same effect as clearOnBackgroundTime.
        return sp.getLong(MD5("lock_backgroundTime"), 0);
    }


    /**
     * 设置手势登陆的次数
     *
     * @param context
     * @param count
     * @param userName
     */
    public static void saveLockCount(Context context, int count, String userName) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().putInt("lock_count_" + userName, count).commit();
    }

    /**
     * 获取手势密码登陆次数
     *
     * @param context
     * @param userName
     * @return
     */
    public static int getLockCount(Context context, String userName) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // Defaults to 3 when no count is stored for this user name.
        return sp.getInt("lock_count_" + userName, 3);
    }

    /**
     * 保存是否是系统登陆的
     *
     * @param context
     * @param userName
     * @param isSysApp
     */
    public static void setIsSysApp(Context context, String userName, boolean isSysApp) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().putBoolean(userName + "_isSysApp", isSysApp).commit();
    }

    /**
     * 获取是否是系统登陆的
     *
     * @param context
     * @param userName
     */
    public static boolean getIsSysApp(Context context, String userName) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        return sp.getBoolean(userName + "_isSysApp", false);
    }


    /**
     * 离开当前登陆的用户后清除离开前保存的用户信息（包含文件中）
     *
     * @param context
     */
    public static void clearData(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // Removes every entry in the file, including passwords, lock types, per-user flags and the
        // stored user id.
        sp.edit().clear().commit();
    }


    /**
     * 是否设定了锁应用的定时器
     *
     * @param context
     * @param openTimer
     */
    public static void saveOpenTimer(Context context, boolean openTimer) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // The key is prefixed with the package name rather than hashed.
        sp.edit().putBoolean(context.getPackageName() + "_open_timer", openTimer).commit();

    }

    /**
     * 是否设定了锁应用的定时器
     *
     * @param context
     * @return openTimer
     */
    public static boolean isOpenTimer(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        return sp.getBoolean(context.getPackageName() + "_open_timer", false);
    }


    /**
     * 在线程和定时器中 通过一个变量
     * 是否 关闭重启应用清除手势定时器
     *
     * @param context
     * @param reOpenAppTime
     */
    public static void saveReOpenAppTime(Context context, long reOpenAppTime) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().putLong(context.getPackageName() + "_reOpen_app_time", reOpenAppTime).commit();
    }

    /**
     * 在线程和定时器中 通过一个变量
     * 是否 关闭重启应用清除手势定时器
     *
     * @param context
     */
    public static long getReOpenAppTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // Defaults to 120000 ms (2 minutes), a value in milliseconds, unlike the idle timeout,
        // which is in minutes.
        return sp.getLong(context.getPackageName() + "_reOpen_app_time", 2 * 60 * 1000);
    }


    /**
     * 设置是否显示手势路径
     *
     * @param context
     * @param isShowPath
     */
    public static void setIsShowPath(Context context, String userId, boolean isShowPath) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // The key suffix "_isShwoPath" must match getIsShowPath exactly; changing its spelling
        // would leave stored settings unreadable.
        sp.edit().putBoolean(userId + "_isShwoPath", isShowPath).commit();

    }

    /**
     * 获取是否显示手势路径
     *
     * @param context
     * @return
     */
    public static boolean getIsShowPath(Context context, String userId) {
        SharedPreferences sp = context.getSharedPreferences(LOCK_CACHE_JQ, Context.MODE_PRIVATE);
        // Defaults to true, so the path is shown until it is turned off for that user.
        return sp.getBoolean(userId + "_isShwoPath", true);
    }


    /**
     * Returns the 32-character uppercase hex MD5 of the string's default-charset bytes, e.g. a
     * digest byte 0x3C becomes "3C", and returns null if hashing fails. Several keys depend on it,
     * so changing the letter case or the charset would orphan existing entries.
     */
    public static final String MD5(final String s) {
        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F'};
        try {
            byte[] btInput = s.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
