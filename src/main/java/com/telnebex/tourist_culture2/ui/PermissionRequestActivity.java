/*
 * A base activity that turns a runtime permission request into one of two callbacks: onGranted
 * with the request code, or onDenied. onRequestPermission grants at once below API 23 or when
 * every permission is already held; otherwise it asks the system, and the answer arrives in
 * onRequestPermissionsResult. A denial with no rationale left to show opens a dialog that points
 * to the app's settings instead of calling onDenied.
 */
package com.telnebex.tourist_culture2.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionRequestActivity extends AppCompatActivity {

    public abstract void onGranted(int requestCode);

    public abstract void onDenied();

    /**
     * The activity's own request codes must stay below 65536. The result handler reads any code
     * with upper bits set as a fragment's; for example 100 >> 16 is 0, so 100 is handled here.
     */
    public void onRequestPermission(int requestCode, @NonNull String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermissions(permissions)) {
                this.onGranted(requestCode);
            } else {
                requestPermissions(permissions, requestCode);
            }
        } else {
            this.onGranted(requestCode);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A fragment's request comes back with its index in the upper 16 bits; super hands it to
        // that fragment, which answers it itself.
        if ((requestCode >> 16) != 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean isGranted = grantResults.length > 0;
        final List<String> denyList = new ArrayList<>();
        final List<String> beProhibitedList = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isGranted = false;
                // When a permission is denied and no rationale is to be shown, the system will not
                // ask again, so only the settings screen can grant it; those permissions go to
                // denyList.
                if (!this.shouldShowRequestPermissionRationale(permissions[i])) {
                    denyList.add(permissions[i]);
                } else {
                    beProhibitedList.add(permissions[i]);
                }
            }
        }
        // All granted wins, then any entry in denyList, then onDenied. An empty grantResults (an
        // interrupted request) is not a grant and goes to onDenied.
        if (isGranted) {
            this.onGranted(requestCode);
        } else if (denyList.size() > 0) {
            this.showDialogPrompt(denyList);
        } else {
            this.onDenied();
        }
        // super runs after the callbacks, for this activity's own codes as well.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true below API 23, for an empty list, or when every permission is held, and stops at
     * the first one missing.
     */
    public boolean checkSelfPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Not cancelable. Go to settings opens the app's details page and calls neither callback;
     * cancel calls onDenied.
     */
    private void showDialogPrompt(List<String> permissionList) {
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage("请到设置界面开启App权限。")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getAppSetting();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDenied();
                    }
                })
                .show();
    }

    /**
     * Opens this app's page in system settings through a package: Uri built from the package name;
     * NEW_TASK starts it in its own task.
     */
    private void getAppSetting() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }
}
