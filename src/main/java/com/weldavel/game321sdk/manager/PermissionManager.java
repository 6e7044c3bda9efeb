package com.weldavel.game321sdk.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionManager {

	/** True when the storage permission the guest file needs is not held. */
	public static boolean isConformPermission(Context context) {
		// True means missing, so a true result is the cue to ask for the permission.
		return ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
	}
}
