/*
 * Splash activity that asks LogoPermissionsDispatcher for storage and phone-state permissions.
 * Once both are granted, it registers the expansion file when the "IS_OBB" property is "1" and
 * then shows the logo. The base class later calls startUp, which opens Q2 with a fade and closes
 * this screen. A refusal of the permissions shows a message and ends the process.
 */
package com.privolin.game.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.privolin.game.lib.QTZLib;

import org.cocos2dx.lib.BaseLogoActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.quavovio.dynastywarlords.R;

import permissions.dispatcher.PermissionRequest;

public class Logo extends BaseLogoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cocos2dxHelper gets this context before anything else runs, since initObb later reads
        // properties through it.
        Cocos2dxHelper.setContext(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.q2_logo);
        // Calls init at once if the permissions are already held; otherwise the dialog or system
        // request runs, and its result arrives in onRequestPermissionsResult.
        LogoPermissionsDispatcher.initWithPermissionCheck(this);
    }

    @Override
    protected void startUp() {
        Intent intent = new Intent(this, Q2.class);
        startActivity(intent);
        overridePendingTransition(R.anim.q2_fade_in, R.anim.q2_fade_out);
        // finish removes the logo from the back stack, so Back from the game does not return here.
        finish();
    }

    /**
     * Reached only through the dispatcher after both permissions are granted; initObb runs first
     * so the zip is registered before showLogo.
     */
    void init() {
        initObb();
        showLogo();
    }

    private void initObb()
    {
        // Any value other than the exact string "1", including a missing property, leaves the
        // expansion file unused.
        String is_obb = Cocos2dxHelper.getProperty("IS_OBB");
        boolean onObb = is_obb != null && is_obb.equals("1");

        if(onObb) {
            String obbFilePath;
            String obbFileName;

            String mainPath = Environment
                    .getExternalStorageDirectory()
                    .toString();

            String packageName = this.getPackageName();

            // -1 marks that the version code could not be read.
            int versionCode = -1;

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Without a version code the file name cannot be built, so no OBB is registered and
            // startup continues without it.
            if(versionCode == -1) {
                Log.e("Logo", "getVersionCode Failed");
                return;
            }

            // Example: version 12 and package a.b give main.12.a.b.obb, placed under <external
            // storage>/Android/obb/a.b/.
            obbFileName = String.format("main.%d.%s.obb", versionCode, packageName);
            obbFilePath = String.format("%s/%s", String.format("%s/Android/obb/%s", mainPath, getPackageName()), obbFileName);

            // The Cocos2dx helper and QTZLib get the same path; QTZLib opens the zip and hands it
            // to the audio classes.
            Cocos2dxHelper.setObbPath(obbFilePath);
            QTZLib.setObbResourceFile(obbFilePath);
        }
    }

    /**
     * Shown when the system says a rationale is due; setCancelable(false) forces a choice, so the
     * request either proceeds or is cancelled.
     */
    void showWhyNeedPermission(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setTitle("Why need those permission？")
                .setMessage("We need the phone memory card read permission to store your game data, if you can't get the authorized game, it won't work.")
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel reports the denial back through permissionDenied, which shows a
                        // toast and exits.
                        request.cancel();
                        exit();
                    }
                })
                .setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setCancelable(false)
                .show();
    }



    /**
     * finish followed by System.exit(0) ends the whole process, not just this screen; exceptions
     * from either call are only printed.
     */
    private void exit() {
        try {
            finish();
            System.exit(0);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    void permissionDenied() {
        Toast.makeText(this, "Sorry, the game did not get the necessary permissions and will quit", Toast.LENGTH_SHORT).show();
        exit();
    }

    /**
     * Same outcome as a plain denial: the app cannot continue without both permissions.
     */
    void permissionNeverAskAgain() {
        Toast.makeText(this, "Sorry, the game did not get the necessary permissions and will quit", Toast.LENGTH_SHORT).show();
        exit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the dispatcher, which ignores request codes other than its own.
        LogoPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
