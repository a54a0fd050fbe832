/*
 * Wraps the support-library permission calls in instance methods, turning a null Activity into a
 * skipped request or a false rationale answer instead of passing it on.
 */
package com.lanretia.base.dexter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

public class AndroidPermissionService {

  public int checkSelfPermission(Context context, String permission) {
    return PermissionChecker.checkSelfPermission(context, permission);
  }

  public void requestPermissions(Activity activity, String[] permissions, int code) {
    if (activity == null) {
      return;
    }
    ActivityCompat.requestPermissions(activity, permissions, code);
  }

  public boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
    if (activity == null) {
      return false;
    }
    return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
  }

  /**
   * Below API 23 this answers false. From API 23 on it is the negation of the rationale check, so
   * a null Activity gives true, and so does a permission that has not yet been requested.
   */
  public boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return false;
    }
    return !shouldShowRequestPermissionRationale(activity, permission);
  }
}
