/*
 * Keeps one shared ICLockManager that passes lock status changes on to registered listeners and
 * builds the sheet for picking a lock type. Callers add and remove listeners, and each
 * notifyAllListener call hands the status to every non-null listener in registration order.
 * showChangeLockTypeDialog reads the configured pin list and turns each known entry id into a menu
 * item. Tapping an item hands a type code string to LockCallback.changeLockType.
 */
package com.velnevik.icolleague2.loginBase.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.loginBase.ICLockStatus;
import com.velnevik.icolleague2.loginBase.LockActionListener;
import com.velnevik.icolleague2.loginBase.LockCallback;
import com.velnevik.icolleague2.loginBase.R;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.PinItem;
import com.velnevik.icolleague2.view.ActionSheet;

import java.util.ArrayList;
import java.util.List;

public class ICLockManager {
    /**
     * Created lazily by getInstance on first use.
     */
    public static ICLockManager instance;

    /**
     * This is a plain list, so the same listener may be registered more than once; it is then
     * notified once per registration, and removeLockActionListener drops only its first
     * occurrence.
     */
    private ArrayList<LockActionListener> listeners = new ArrayList<>();

    private ICLockManager() {
    }

    public static ICLockManager getInstance() {
        if (instance == null) {
            instance = new ICLockManager();
        }
        return instance;
    }

    public void notifyAllListener(ICLockStatus status) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) != null) {
                listeners.get(i).onLockAction(status);
            }
        }
    }

    public boolean addLockActionListener(LockActionListener listener) {
        if (listener == null) return false;
        // A null listener is refused with false; any other listener is appended.
        return listeners.add(listener);
    }

    public boolean removeLockActionListener(LockActionListener listener) {
        if (listener == null) {
            return false;
        }
        return listeners.remove(listener);
    }

    public void clearLockActionListener() {
        listeners.clear();
    }

    public void showChangeLockTypeDialog(final Activity activity,final LockCallback callBack) {
        ActionSheet actionSheet = new ActionSheet(activity);
        List<PinItem> pinList = InitConfig.getInstance().pinList;
        // With no configured pin types, the sheet is still shown, just with no menu items.
        if (pinList == null || pinList.isEmpty()) {
            actionSheet.show();
            return;
        }
        for (PinItem pinItem : pinList) {
            // Ids map first to a local type and then each type to a code string that differs from
            // it: fingerprint is type 0 but sends "3", gesture 1 sends "0", number 2 sends "1",
            // password 3 sends "4", and complex 4 sends "5".
            int type = 0;
            switch (pinItem.id) {
                case "icolleague2.0-fingerprint":
                    type = 0;
                    break;
                case "icolleague2.0-gesturepwd":
                    type = 1;
                    break;
                case "icolleague2.0-numberpwd":
                    type = 2;
                    break;
                case "icolleague2.0-password":
                    type = 3;
                    break;
                case "icolleague2.0-complexpwd":
                    type = 4;
                    break;
                // An unknown id continues the outer for loop, so it adds no menu item.
                default:continue;
            }
            switch (type) {
                case 0:
                    // A blank configured name falls back to the built-in label; fingerprint is
                    // only requested when the device reports fingerprint support, and otherwise a
                    // toast is shown and the callback is not called.
                    actionSheet.addMenuItem(TextUtils.isEmpty(pinItem.name) ? activity.getString(R.string.loginBase_label_fingerprint) : pinItem.name, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //是否支持指纹
                            if(ICBaseDataUtil.hasFingerprint(activity)){
                                if (callBack != null) {
                                    callBack.changeLockType("3");
                                }
                            }else {
                                Toast.makeText(activity, R.string.base_toast_not_support_fingerprint, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                case 1:
                    actionSheet.addMenuItem(TextUtils.isEmpty(pinItem.name) ? activity.getString(R.string.loginBase_label_gesturepwd) : pinItem.name, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callBack != null) {
                                callBack.changeLockType("0");
                            }
                        }
                    });
                    break;
                case 2:
                    actionSheet.addMenuItem(TextUtils.isEmpty(pinItem.name) ? activity.getString(R.string.loginBase_label_numberpwd) : pinItem.name, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callBack != null) {
                                callBack.changeLockType("1");
                            }
                        }
                    });
                    break;
                case 3:
                    actionSheet.addMenuItem(TextUtils.isEmpty(pinItem.name) ? activity.getString(R.string.loginBase_label_password) : pinItem.name, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callBack != null) {
                                callBack.changeLockType("4");
                            }
                        }
                    });
                    break;
                case 4:
                    actionSheet.addMenuItem(TextUtils.isEmpty(pinItem.name) ? activity.getString(R.string.loginBase_label_complexpwd) : pinItem.name, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callBack != null) {
                                callBack.changeLockType("5");
                            }
                        }
                    });
                    break;
            }
        }
        // Menu items appear in the order of the configured pin list.
        actionSheet.show();
    }
}
