package com.ixbeza.nikipoo.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The storage permissions (read and write) the screens need to keep files.
 */
public class CPermission {

    private static final String[] READ_WRITE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean justCheckReadWritePermission(Context context) {
        for (String permission : READ_WRITE) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * True when both are granted; otherwise asks for them, and the answer comes to the activity's
     * onRequestPermissionsResult under requestCode.
     */
    public static boolean checkAndAskReadWritePermission(Activity activity, int requestCode) {
        if (justCheckReadWritePermission(activity)) return true;
        ActivityCompat.requestPermissions(activity, READ_WRITE, requestCode);
        return false;
    }
}
