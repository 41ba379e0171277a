package com.alnolio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MyPermissions {

    public static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * True when the permission is granted; otherwise asks the user for it and answers false.
     */
    public boolean checkNormalPermissions(Activity activity, Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
        return false;
    }
}
