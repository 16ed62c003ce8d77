/*
 * Requests a BLE-scan location permission under a private request code. In the permission-result
 * callback it reports whether any of the source's permissions came back granted.
 */
package com.solreto.note.recordPen.utils;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import permission.BleClient;

public class LocationPermission {
    /**
     * Tags the request so the result callback can tell it apart from other permission requests.
     */
    private static final int REQUEST_PERMISSION_BLE_SCAN = 9358;

    private LocationPermission(){}

    public static boolean isRequestLocationPermissionGranted(int requestCode, String[] permissions, int[] grantResults, BleClient permissionSource){
        if (requestCode != REQUEST_PERMISSION_BLE_SCAN) {
            return false;
        }
        String[] locationPermissions = permissionSource.getPermissions();
        // permissions and grantResults are parallel arrays. The method returns true as soon as any
        // matching permission is granted, so one granted out of two is enough.
        for(int i = 0; i < permissions.length; i++) {
            for (String locationPermission : locationPermissions) {
                if (permissions[i].equals(locationPermission)) {
                    if (grantResults[i] == PERMISSION_GRANTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void requestLocationPermission(Activity activity, BleClient permissionSource) {
            // Only the first permission reported by the source is requested.
            ActivityCompat.requestPermissions(
                    activity, //Activity context
                    new String[]{permissionSource.getPermissions()[0]},
                    REQUEST_PERMISSION_BLE_SCAN);//requestCode
    }

}
