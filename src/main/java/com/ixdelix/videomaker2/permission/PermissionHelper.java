/*
 * Reports whether write access to external storage is missing. On Android M and later it asks the
 * context, and on older versions it always answers not denied, since those grant permissions at
 * install time. storagePermissions holds the read and write pair.
 */
package com.ixdelix.videomaker2.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

@SuppressLint("NewApi")
public class PermissionHelper {
    private SharedPreferences prefs;
    private Context context;
    public static final String storagePermissions[] = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public PermissionHelper(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }



    public boolean isWriteStorageDenied() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

}
