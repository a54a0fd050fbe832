/*
 * Keeps one process-wide registry of feature controllers plus an Android Context, reached through
 * the lazily created getInstance. Feature modules register their implementations through the
 * setters, and other code reads them back through the getters. Each slot stays null until it is
 * set, and the four isXxxControllerEmpty checks report that null state for the message, contacts,
 * mine and app-store slots. Some setters return the shared instance so registrations can be
 * chained, while others return void. The two activity helpers read and change the activity list
 * held on ConfigUtil's instance, which is shared with other code.
 */
package com.velnevik.icolleague2.utils.context;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.ICCustomController;
import com.velnevik.icolleague2.utils.cmp.appstore.IAppStoreController;
import com.velnevik.icolleague2.utils.cmp.appstore.IEMMICAppStoreController;
import com.velnevik.icolleague2.utils.cmp.bizmessage.ICBizMessageController;
import com.velnevik.icolleague2.utils.cmp.clouddisk.ICCloudDiskController;
import com.velnevik.icolleague2.utils.cmp.email.ICEmailController;
import com.velnevik.icolleague2.utils.cmp.email.ICMailController;
import com.velnevik.icolleague2.utils.cmp.message.IMessageController;
import com.velnevik.icolleague2.utils.cmp.mine.IMineController;
import com.velnevik.icolleague2.utils.cmp.mycontacts.IMyContactsController;
import com.velnevik.icolleague2.utils.cmp.workingcircle.ICWCController;
import com.velnevik.icolleague2.utils.cmp.xiaoyu.ICXiaoYuController;

import java.util.ArrayList;
import java.util.List;

public class ICContext {
    /**
     * The single shared registry. It is created on the first getInstance call and never reassigned
     * after that.
     */
    private static ICContext instance = null;
    /**
     * Null until setAndroidContext is called. Which kind of Context it holds depends on the
     * caller.
     */
    private Context androidContext;
    private IMessageController messageController;
    private IMineController mineController;
    private IAppStoreController appStoreController;
    private IEMMICAppStoreController eMMICAppStoreController;
    private IMyContactsController myContactsController;
    /**
     * Working-circle controller. It is read through getWCController and written through
     * setIMWCollerController, whose names differ from the field's.
     */
    private ICWCController imwcController;
    private ICCloudDiskController cloudDiskController;
    /**
     * A separate slot from icMailController below. The two hold different interface types and are
     * set independently.
     */
    private ICEmailController mICEmailController;
    private ICMailController icMailController;
    private ICXiaoYuController mICXiaoYuController;
    private ICCustomController customController;
    private ICBizMessageController icBizMessageController;

    /**
     * Synchronized so two threads that call at the same moment cannot each build their own
     * instance. Every call after the first returns the same object.
     */
    public static synchronized ICContext getInstance() {
        if (instance == null) {
            instance = new ICContext();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get the registry.
     */
    private ICContext() {
    }

    public Context getAndroidContext() {
        return androidContext;
    }

    /**
     * Returns instance rather than this. They are the same object because only getInstance ever
     * constructs one, so chained calls still act on the registry.
     */
    public ICContext setAndroidContext(Context androidContext) {
        this.androidContext = androidContext;
        return instance;
    }

    public IMessageController getMessageController() {
        return messageController;
    }

    public ICContext setMessageController(IMessageController messageController) {
        this.messageController = messageController;
        return instance;
    }

    /**
     * Returns true while no message controller is registered. Callers can test this before using
     * getMessageController, which would return null in that state.
     */
    public boolean isMessageControllerEmpty() {
        if (messageController == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same null check for the contacts slot. Slots such as Xiao Yu, mail or custom have no such
     * check and must be null-tested directly.
     */
    public boolean isMyContactsControllerEmpty() {
        if (myContactsController == null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isMineControllerEmpty() {
        if (mineController == null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAppStoreControllerEmpty() {
        if (appStoreController == null) {
            return true;
        } else {
            return false;
        }
    }

    public ICXiaoYuController getICXiaoYuController() {
        return mICXiaoYuController;
    }

    /**
     * Chainable like setMessageController, because it returns the shared instance.
     */
    public ICContext setICXiaoYuController(ICXiaoYuController controller) {
        this.mICXiaoYuController = controller;
        return instance;
    }

    /**
     * Returns void, so unlike most setters above it cannot take part in a chained registration.
     */
    public void setEMMICAppStoreController(IEMMICAppStoreController eMMICAppStoreController) {
        this.eMMICAppStoreController = eMMICAppStoreController;
    }

    public IEMMICAppStoreController getEMMICAppStoreController() {
        return eMMICAppStoreController;
    }

    public IMineController getMineController() {
        return mineController;
    }

    public ICContext setMineController(IMineController mineController) {
        this.mineController = mineController;
        return instance;
    }

    public IMyContactsController getMyContactsController() {
        return myContactsController;
    }

    public ICContext setMyContactsController(IMyContactsController mMyContactsController) {
        this.myContactsController = mMyContactsController;
        return instance;
    }

    public ICWCController getWCController() {
        return imwcController;
    }

    /**
     * Returns the shared instance, so it can be chained with the other instance-returning setters.
     */
    public ICContext setIMWCollerController(ICWCController imwcController) {
        this.imwcController = imwcController;
        return instance;
    }


    /**
     * Returns whatever setCloudDiskController stored, or null if nothing was registered.
     */
    public ICCloudDiskController getCloudDistController() {
        return cloudDiskController;
    }

    public ICContext setCloudDiskController(ICCloudDiskController cloudDiskController) {
        this.cloudDiskController = cloudDiskController;
        return instance;
    }


    public IAppStoreController getAppStoreController() {
        return appStoreController;
    }

    public ICContext setAppStoreController(IAppStoreController mAppStoreController) {
        this.appStoreController = mAppStoreController;
        return instance;
    }

    public ICEmailController getmICEmailController() {
        return mICEmailController;
    }

    /**
     * Returns void, unlike the Xiao Yu or app-store setters, so it cannot be chained.
     */
    public void setmICEmailController(ICEmailController mICEmailController) {
        this.mICEmailController = mICEmailController;
    }

    public ICMailController getIcMailController() {
        return icMailController;
    }

    public void setIcMailController(ICMailController icMailController) {
        this.icMailController = icMailController;
    }

    public ICCustomController getCustomController() {
        return customController;
    }

    /**
     * Returns void. getCustomController gives null until this is called.
     */
    public void setCustomController(ICCustomController customController) {
        this.customController = customController;
    }


    public ICBizMessageController getIcBizMessageController() {
        return icBizMessageController;
    }

    /**
     * Returns void. getIcBizMessageController gives null until this is called.
     */
    public void setIcBizMessageController(ICBizMessageController icBizMessageController) {
        this.icBizMessageController = icBizMessageController;
    }

    /**
         * 判断：引导页是否已经全部退出
         */
    public boolean isActivityEmpty() {
        // Returns true at once when ConfigUtil holds no list or an empty one, so having no tracked
        // activities counts as empty.
        if (ConfigUtil.getInst().activitySet == null || ConfigUtil.getInst().activitySet.isEmpty()) {
            return true;
        }
        // Works on a copy, so this check never changes the shared list on ConfigUtil.
        List<Activity> chatShareActivities = new ArrayList<>();
        chatShareActivities.addAll(ConfigUtil.getInst().activitySet);
        // 记录最后检查到的（即最底层的）页面是否为引导页或隐私锁验证页
        boolean is_guide = false;
        int s = chatShareActivities.size() - 1;
        // Walks from the last entry down to index 0. A ChatShareToActivity anywhere in the list
        // makes the answer false immediately.
        for (int i = s; i > -1; i--) {
                String canonicalName = chatShareActivities.get(i).getClass().getSimpleName();
                // Anonymous classes have an empty simple name. Such entries are skipped and leave
                // is_guide unchanged.
                if (!TextUtils.isEmpty(canonicalName)) {
                    if (TextUtils.equals(canonicalName, "ChatShareToActivity")) {
                        return false;
                    }
                    // is_guide is overwritten for each named entry, so after the loop it reflects
                    // the named activity with the lowest index.
                    is_guide = TextUtils.equals(canonicalName, "SplashActivity")
                            || TextUtils.equals(canonicalName, "LockVerifyActivity");

                }
        }
        s = chatShareActivities.size();
        // Only a list holding exactly one activity, SplashActivity or LockVerifyActivity, counts
        // as empty. For example, [SplashActivity] gives true, and [SplashActivity, another
        // activity] gives false because the size is 2.
        if (s == 1 && is_guide) {
            return true;
        }
        return false;
    }

    /**
     * 退出所有引导页
     */
    public void finishGuideActivity() {
        // Edits ConfigUtil's list in place, so finished splash activities also drop out of the
        // list for every other reader.
        List<Activity> list = ConfigUtil.getInst().activitySet;
        // A missing list is replaced by a local empty one, so the loop does nothing. The new list
        // is never stored back on ConfigUtil.
        if (list == null) {
            list = new ArrayList<Activity>();
        }
        // Any exception inside the loop is caught and ignored, which ends the loop early. Entries
        // at lower indexes are then neither removed nor finished, and the caller gets no signal.
        try {
            // Runs from the end so that removing index i does not shift entries that are still to
            // be visited.
            for (int i = list.size() - 1; i > -1; i--) {
                String canonicalName = list.get(i).getClass().getSimpleName();
                // Only SplashActivity entries are removed and finished. A LockVerifyActivity,
                // which isActivityEmpty also treats as a guide page, is left in place.
                if (TextUtils.equals(canonicalName, "SplashActivity")) {
                    Activity activity = list.remove(i);
                    activity.finish();
                }
            }
        } catch (Exception e) {
        }
    }

}
