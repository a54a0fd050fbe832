/*
 * Backs a list of app-control policy entries, showing for each one the app name, a message chosen
 * from the entry's type code, the repair guide text and an icon. Entries enter through addItem or
 * addAll, which skip any entry whose package name and app name both match one already held. They
 * leave through remove or clear. None of these calls notifyDataSetChanged, so callers do that
 * after changing the list. getView reads the same list by position, taking the icon from the app
 * store URL for type codes 3 to 6 and from the installed package otherwise.
 */
package com.velnevik.icolleague2.emmmine.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.velnevik.icolleague2.emmmine.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PolicyCheckAdapter extends BaseAdapter {
    private Context context;
    /**
     * Rows in display order; the position in getView and getItem indexes this list directly.
     */
    private List<SecpolicyBean.MobileaccessappcontrolEntity> apps = new ArrayList<>();
    /**
     * Image loader settings for store icons: the launcher icon stands in when the URL is empty or
     * loading fails, and images are decoded subsampled as RGB_565 and cached both in memory and on
     * disk.
     */
    private DisplayImageOptions options;
    /**
     * Fetched on the first getView call and reused for every later row.
     */
    private PackageManager packageManager;

    public PolicyCheckAdapter(Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Appends the entry unless one with equal strpackagename and strappname is already held, so
     * the same package listed under a different app name is still added. The held entries' fields
     * are called on, so they must be non-null.
     */
    public void addItem(SecpolicyBean.MobileaccessappcontrolEntity item) {
        boolean isExist = false;
        for (int i = 0; i < apps.size(); i++) {
            SecpolicyBean.MobileaccessappcontrolEntity data = apps.get(i);
            if (data.strpackagename.equals(item.strpackagename) && data.strappname.equals(item.strappname)) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            return;
        }

        apps.add(item);
    }

    /**
     * Each element goes through addItem, so duplicates are dropped both within items and against
     * entries already held.
     */
    public void addAll(Collection<SecpolicyBean.MobileaccessappcontrolEntity> items) {
        for (SecpolicyBean.MobileaccessappcontrolEntity app : items) {
            addItem(app);
        }
    }

    public void clear() {
        apps.clear();
    }

    /**
     * Removes only the first entry with this package name. The loop stops right after the removal,
     * so the for-each iterator is never advanced over the changed list.
     */
    public void remove(String packageName) {
        for (SecpolicyBean.MobileaccessappcontrolEntity entity : apps) {
            if (entity.strpackagename.equals(packageName)) {
                apps.remove(entity);
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (packageManager == null) {
            packageManager = context.getPackageManager();
        }
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.emm_item_access_check, null);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.policyCheckAppIcon);
            holder.appName = (TextView) convertView.findViewById(R.id.policyCheckAppName);
            holder.policyAlarm = (TextView) convertView.findViewById(R.id.policyCheckAlarm);
            holder.policyCheckRepairView = convertView.findViewById(R.id.policyCheckRepairView);
            holder.repairText = (TextView) convertView.findViewById(R.id.policyCheckRepairText);
            holder.tipAlarm = (TextView) convertView.findViewById(R.id.policy_check_alarm_tip);
            // Keeps the drawable the layout gives the icon view, so each bind can reset to it
            // before loading a new icon; without it a recycled row would keep the previous app's
            // icon when no new one is set.
            holder.defaultIcon = holder.appIcon.getDrawable();
        } else {
            holder = (Holder) convertView.getTag();
        }
            SecpolicyBean.MobileaccessappcontrolEntity entity = apps.get(position);
            holder.appName.setText(entity.strappname);
            String itype = entity.itype;
            // true: the icon comes from the app store URL; false: from the installed package
            boolean flag = true;
            String str = null;
            // Codes 1 and 2 pick the forbidden install or run messages and the installed icon.
            // Codes 3 to 6 pick the must-install or must-run messages, including the antivirus
            // ones, and the store icon. Any other code leaves the message null and uses the
            // installed icon.
            switch (itype) {
                case "1":
                    str = this.context.getResources().getString(R.string.emm_securepolicy_forbidden_install_application);
                    flag = false;
                    break;
                case "2":
                    str = this.context.getResources().getString(R.string.emm_securepolicy_forbidden_run_application);
                    flag = false;
                    break;
                case "3":
                    str = this.context.getResources().getString(R.string.emm_securepolicy_must_installed_application);
                    break;
                case "4":
                    str = this.context.getResources().getString(R.string.emm_securepolicy_must_run_application);
                    break;
                case "5":
                    str = this.context.getResources().getString(R.string.emm_securepolicy_must_install_antivirus_application);
                    break;
                case "6":
                    str = this.context.getResources().getString(R.string.emm_securepolicy_must_run_antivirus_application);
                    break;
                default:
                    flag = false;
                    break;
            }
            holder.policyAlarm.setText(str);
            // Clearing the tip when there is no guide stops a recycled row from showing another
            // entry's guide.
            if (!TextUtils.isEmpty(entity.strrepairguide)) {
                holder.tipAlarm.setText(entity.strrepairguide);
            } else {
                holder.tipAlarm.setText("");
            }
            holder.appIcon.setImageDrawable(holder.defaultIcon);
            if (flag) {
                // With an empty URL the default icon set just above stays.
                if (!TextUtils.isEmpty(entity.iconUrl)) {
                    EMMAppStoreUtil.loadImage(context, entity.iconUrl, holder.appIcon, options);
                }
            } else {
                // If the package is not installed the lookup throws, and the default icon stays.
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(entity.strpackagename, 0);
                    holder.appIcon.setImageDrawable(applicationInfo.loadIcon(packageManager));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // The holder is attached on every bind, which covers freshly inflated rows; the tag is
            // read back when the view is recycled.
            convertView.setTag(holder);
        holder = (Holder) convertView.getTag();
        return convertView;
    }

    /**
     * Caches a row's child views and its original icon, so findViewById runs only when a row is
     * first inflated.
     */
    class Holder {
        ImageView appIcon;
        TextView appName;
        TextView policyAlarm;
        View policyCheckRepairView;
        TextView repairText;
        TextView tipAlarm;
        Drawable defaultIcon;
    }
}
