/*
 * Same flow as LogoPermissionsDispatcher, but for Q2.locationInit, asking for coarse and fine
 * location under request code 1. If both are held, locationInit runs at once; otherwise
 * Q2.showRationale or a direct system request follows. onRequestPermissionsResult then calls
 * locationInit on a full grant, or one of Q2's logging callbacks on a denial.
 */
package com.privolin.game.main;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class Q2PermissionsDispatcher {
  /**
   * Differs from Logo's code 0, though each dispatcher only receives results for its own activity.
   */
  private static final int REQUEST_LOCATIONINIT = 1;

  private static final String[] PERMISSION_LOCATIONINIT = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  private Q2PermissionsDispatcher() {
  }

  static void locationInitWithPermissionCheck(Q2 target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LOCATIONINIT)) {
      target.locationInit();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATIONINIT)) {
        target.showRationale(new Q2LocationInitPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_LOCATIONINIT, REQUEST_LOCATIONINIT);
      }
    }
  }

  static void onRequestPermissionsResult(Q2 target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_LOCATIONINIT:
        // Every entry must be granted, so granting only coarse location still counts as denied
        // here.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.locationInit();
        } else {
          // No rationale being due after a denial indicates the user chose not to be asked again.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATIONINIT)) {
            target.permissionNeverAskAgain();
          } else {
            target.permissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class Q2LocationInitPermissionRequest implements PermissionRequest {
    /**
     * The weak reference keeps the request from holding the activity alive; once the activity is
     * collected, proceed and cancel do nothing.
     */
    private final WeakReference<Q2> weakTarget;

    private Q2LocationInitPermissionRequest(Q2 target) {
      this.weakTarget = new WeakReference<Q2>(target);
    }

    @Override
    public void proceed() {
      Q2 target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_LOCATIONINIT, REQUEST_LOCATIONINIT);
    }

    @Override
    public void cancel() {
      Q2 target = weakTarget.get();
      if (target == null) return;
      target.permissionDenied();
    }
  }
}
