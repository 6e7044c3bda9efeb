/*
 * Runs the permission flow for Logo.init, which is called only when both storage-write and
 * phone-state permissions are granted, either already or after the system dialog. If a rationale
 * is due, Logo shows its dialog and the request object resumes or cancels the flow. Results come
 * back through onRequestPermissionsResult with request code 0.
 */
package com.privolin.game.main;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LogoPermissionsDispatcher {
  private static final int REQUEST_INIT = 0;

  private static final String[] PERMISSION_INIT = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

  private LogoPermissionsDispatcher() {
  }

  static void initWithPermissionCheck(Logo target) {
    // Both entries must be held; a single missing one sends the flow to the rationale or request
    // branch.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INIT)) {
      target.init();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INIT)) {
        target.showWhyNeedPermission(new LogoInitPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_INIT, REQUEST_INIT);
      }
    }
  }

  static void onRequestPermissionsResult(Logo target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_INIT:
        // Every entry in grantResults must be granted for init to run.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.init();
        } else {
          // After a denial, no rationale being due means the user chose not to be asked again, so
          // a separate callback is used.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INIT)) {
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

  private static final class LogoInitPermissionRequest implements PermissionRequest {
    /**
     * The weak reference keeps a pending dialog from holding the activity alive; once it is
     * collected, proceed and cancel do nothing.
     */
    private final WeakReference<Logo> weakTarget;

    private LogoInitPermissionRequest(Logo target) {
      this.weakTarget = new WeakReference<Logo>(target);
    }

    @Override
    public void proceed() {
      Logo target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_INIT, REQUEST_INIT);
    }

    @Override
    public void cancel() {
      Logo target = weakTarget.get();
      if (target == null) return;
      target.permissionDenied();
    }
  }
}
