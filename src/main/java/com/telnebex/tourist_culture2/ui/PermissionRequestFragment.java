/*
 * Gives fragments the same grant-or-deny flow as PermissionRequestActivity. onRequestPermission
 * grants at once below API 23 or when every permission is held; otherwise it asks through the
 * fragment, so the answer comes back to this fragment's onRequestPermissionsResult. There the
 * results are sorted into granted, denied with no rationale left, or otherwise denied. Those lead
 * to onGranted, a settings dialog, or onDenied.
 */
package com.telnebex.tourist_culture2.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionRequestFragment extends Fragment {
    public abstract void onGranted(int requestCode);

    public abstract void onDenied();

    public void onRequestPermission(int requestCode, @NonNull String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermissions(permissions)) {
                onGranted(requestCode);
            } else {
                // Fragment.requestPermissions routes the answer back through the host activity,
                // which sees it with the upper 16 bits set and passes it on here.
                requestPermissions(permissions, requestCode);
            }
        } else {
            onGranted(requestCode);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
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
        // Precedence is all granted, then denyList, then onDenied. An empty grantResults (an
        // interrupted request) is not a grant and goes to onDenied.
        if (isGranted) {
            this.onGranted(requestCode);
        } else if (denyList.size() > 0) {
            this.showDialogPrompt(denyList);
        } else {
            this.onDenied();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true below API 23 or for an empty list. It needs the fragment attached, because
     * getContext supplies the context for each check.
     */
    public boolean checkSelfPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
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
        new AlertDialog.Builder(getContext())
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
     * Builds the same settings intent as the activity version, taking the package name from
     * getContext, so the fragment must be attached.
     */
    private void getAppSetting() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getContext().getPackageName());
        }
        startActivity(localIntent);
    }
}
