package com.velnevik.icolleague2.emmmine.dexter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanretia.base.dexter.AndroidPermissionService;
import com.lanretia.base.dexter.MultiplePermissionsReport;
import com.lanretia.base.dexter.PermissionToken;
import com.lanretia.base.dexter.listener.PermissionRequest;
import com.lanretia.base.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：Dexter.withActivity(a).withPermissions(...).withListener(l).check()。
 * 已全部授权时直接回调；否则打开透明的 DexterActivity 申请，需要时先回调说明理由，由 token 决定继续或取消。
 */
public final class Dexter {

    private static final int PERMISSIONS_REQUEST_CODE = 42;

    /** 正在进行中的申请（同一时间只处理一个） */
    private static Dexter sPending;

    private final Activity mActivity;
    private final AndroidPermissionService mPermissionService = new AndroidPermissionService();
    private List<String> mPermissions = new ArrayList<>();
    private MultiplePermissionsListener mListener;
    private final List<String> mGranted = new ArrayList<>();
    private final List<String> mDenied = new ArrayList<>();
    private Activity mDexterActivity;

    private Dexter(Activity activity) {
        this.mActivity = activity;
    }

    public static Dexter withActivity(Activity activity) {
        return new Dexter(activity);
    }

    public Dexter withPermissions(String... permissions) {
        mPermissions = permissions == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(permissions));
        return this;
    }

    public Dexter withListener(MultiplePermissionsListener listener) {
        this.mListener = listener;
        return this;
    }

    public void check() {
        for (String permission : mPermissions) {
            if (mPermissionService.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                mGranted.add(permission);
            } else {
                mDenied.add(permission);
            }
        }
        if (mDenied.isEmpty()) {
            reportResult();
            return;
        }
        synchronized (Dexter.class) {
            if (sPending != null) {
                // 已有申请在进行，本次按当前状态直接回调
                reportResult();
                return;
            }
            sPending = this;
        }
        Intent intent = new Intent(mActivity, DexterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    /**
     * DexterActivity 显示后调用：需要说明理由时先回调 listener，否则直接申请
     */
    static void onActivityReady(Activity activity) {
        final Dexter dexter = sPending;
        if (dexter == null) {
            activity.finish();
            return;
        }
        dexter.mDexterActivity = activity;
        List<PermissionRequest> rationale = new ArrayList<>();
        for (String permission : dexter.mDenied) {
            if (dexter.mPermissionService.shouldShowRequestPermissionRationale(activity, permission)) {
                rationale.add(new PermissionRequest(permission));
            }
        }
        if (rationale.isEmpty() || dexter.mListener == null) {
            dexter.requestPermissions();
        } else {
            dexter.mListener.onPermissionRationaleShouldBeShown(rationale, new PermissionToken() {
                @Override
                public void continuePermissionRequest() {
                    dexter.requestPermissions();
                }

                @Override
                public void cancelPermissionRequest() {
                    dexter.finish();
                }
            });
        }
    }

    /**
     * DexterActivity 收到申请结果
     */
    static void onPermissionsResult(String[] permissions, int[] grantResults) {
        Dexter dexter = sPending;
        if (dexter == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                dexter.mDenied.remove(permissions[i]);
                dexter.mGranted.add(permissions[i]);
            }
        }
        dexter.finish();
    }

    /**
     * DexterActivity 未完成申请就被关闭（如按返回键）时，按当前状态回调
     */
    static void onActivityDestroyed(Activity activity) {
        Dexter dexter = sPending;
        if (dexter != null && dexter.mDexterActivity == activity) {
            dexter.mDexterActivity = null;
            dexter.finish();
        }
    }

    private void requestPermissions() {
        mPermissionService.requestPermissions(mDexterActivity, mDenied.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
    }

    private void finish() {
        synchronized (Dexter.class) {
            if (sPending == this) {
                sPending = null;
            }
        }
        if (mDexterActivity != null) {
            mDexterActivity.finish();
            mDexterActivity = null;
        }
        reportResult();
    }

    private void reportResult() {
        if (mListener == null) {
            return;
        }
        MultiplePermissionsReport report = new MultiplePermissionsReport();
        for (String permission : mGranted) {
            report.addGrantedPermission(permission);
        }
        for (String permission : mDenied) {
            report.addDeniedPermission(permission);
        }
        mListener.onPermissionsChecked(report);
    }
}
