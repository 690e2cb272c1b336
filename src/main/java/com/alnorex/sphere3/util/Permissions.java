package com.alnorex.sphere3.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

public class Permissions {

    /**
     * Sample Usages: <br>
     * <code> <br>
     * if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Permissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { <br>
     * &nbsp;&nbsp;ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_ID); <br>
     * &nbsp;&nbsp;return; <br>
     * }<br>
     * </code>
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, permissions are granted at install, so this returns true. A null context,
        // a null array or an empty list also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sample Usages: <br/>
     * <code>
     * &nbsp;&nbsp;@Override<br/>
     * &nbsp;&nbsp;public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) { <br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;if (requestCode == REQUEST_ID) { <br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;if (Permissions.hasAllPermissionsGranted(grantResults)){ <br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;// Success <br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;} else { <br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;// Fail <br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;} <br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;} <br/>
     * &nbsp;&nbsp;} <br/>
     * </code>
     */
    public static boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // Only an explicit PERMISSION_DENIED fails the check. An empty array, which Android
        // delivers when the request is cancelled, returns true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
