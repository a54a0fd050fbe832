/*
 * Process-wide singleton that collects app-control entries into four sets by rule kind, plus
 * repair entries keyed by package name. Callers add entries with the add methods and read them
 * through getters that return the live sets. They can remove one entry by package name and type
 * code, and clear resets the four sets. addMustRunning sends an entry to the must-install set
 * instead when its package is not installed.
 */
package com.velnevik.icolleague2.emmmine.nac;

import android.content.Context;

import com.lanretia.mdm.MDMUtils;
import com.lanretia.secure.policy.entity.SecpolicyBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * APP控制选项检查结果
 */

public class PolicyAppCheckResult {
    private final static PolicyAppCheckResult instance = new PolicyAppCheckResult();
    private Set<SecpolicyBean.MobileaccessappcontrolEntity> mustInstanlled = new HashSet<>();
    private Set<SecpolicyBean.MobileaccessappcontrolEntity> forbiddenInstanlled = new HashSet<>();
    //必须不运行
    private Set<SecpolicyBean.MobileaccessappcontrolEntity> forbiddentRunning = new HashSet<>();
    private Set<SecpolicyBean.MobileaccessappcontrolEntity> mustRunning = new HashSet<>();

    public static String blackControlPolicy;
    public static String whiteControlPolicy;

    List<String> hadInstalled = null;


    private Map<String, List<SecpolicyBean.MobileAccessRepairEntity>> repairMap = new HashMap<>();

    private PolicyAppCheckResult() {
    }

    /**
     * Types "1" and "3" both select the must-install set, "2" the forbidden-running set and "4"
     * the must-running set; any other code removes nothing. Only the first entry with a matching
     * package name is removed, and the loop breaks right after it, since iterating a HashSet
     * further after remove would throw ConcurrentModificationException.
     */
    public void remove(String packageName, String type) {
        Set<SecpolicyBean.MobileaccessappcontrolEntity> set = null;

        switch (type) {
            case "1":
                set = mustInstanlled;
                break;
            case "2":
                set = forbiddentRunning;
                break;
            case "3":
                set = mustInstanlled;
                break;
            case "4":
                set = mustRunning;
                break;
        }

        if (null != set) {
            for (SecpolicyBean.MobileaccessappcontrolEntity item : set) {
                if (item.strpackagename.equals(packageName)) {
                    set.remove(item);
                    break;
                }
            }
        }


    }

    public static PolicyAppCheckResult getInstance() {
        return instance;
    }

    public Set<SecpolicyBean.MobileaccessappcontrolEntity> getMustInstanlled() {
        return mustInstanlled;
    }

    public void addMustInstanlled(SecpolicyBean.MobileaccessappcontrolEntity mustInstanlled) {
        this.mustInstanlled.add(mustInstanlled);
    }

    public Set<SecpolicyBean.MobileaccessappcontrolEntity> getForbiddenInstanlled() {
        return forbiddenInstanlled;
    }

    public void addForbiddenInstanlled(SecpolicyBean.MobileaccessappcontrolEntity basePolicyEntity) {
        this.forbiddenInstanlled.add(basePolicyEntity);
    }

    /**
     * repairMap is not cleared, so repair entries survive a reset.
     */
    public void clear() {
        forbiddenInstanlled.clear();
        mustInstanlled.clear();
        forbiddentRunning.clear();
        mustRunning.clear();
    }

    public Set<SecpolicyBean.MobileaccessappcontrolEntity> getForbiddentRunning() {
        return forbiddentRunning;
    }

    public void addForbiddentRunning(SecpolicyBean.MobileaccessappcontrolEntity appPolicyEntity) {
        this.forbiddentRunning.add(appPolicyEntity);
    }

    public Set<SecpolicyBean.MobileaccessappcontrolEntity> getMustRunning() {
        return mustRunning;
    }

    public void addMustRunning(Context context, SecpolicyBean.MobileaccessappcontrolEntity mustRunning) {
        // Installation is checked by substring search in the list's text form, so a package counts
        // as installed if its name appears anywhere in that text.
        String installedAppList = MDMUtils.getInstalledAppList(context).toString();
        if (!installedAppList.contains(mustRunning.strpackagename)) {
            // The passed entity is mutated: when not installed it is tagged "3" and stored with
            // must-install entries, matching remove's type "3".
            mustRunning.itype = "3";
            this.addMustInstanlled(mustRunning);
        } else {
            // When installed it is tagged "4", matching remove's type "4".
            mustRunning.itype = "4";
            this.mustRunning.add(mustRunning);
        }

    }

    public void savaDownloadRepair(String packageName, List<SecpolicyBean.MobileAccessRepairEntity> repair) {
        // Replaces any earlier repair list stored for the same package.
        repairMap.put(packageName, repair);
    }

    public List<SecpolicyBean.MobileAccessRepairEntity> getDownloadRepair(String packageName) {

        return repairMap.get(packageName);
    }


}
