/*
 * Wraps Android runtime-permission checks, requests and follow-up dialogs for microphone, camera
 * and the Bluetooth connect and scan permissions. Checks go through ContextCompat, and the request
 * helpers ask the system only for a permission that is not yet granted, always using request code
 * 391. The host Activity is expected to forward its permission result to
 * onRequestPermissionsResult, which re-checks each permission and, for those denied without a
 * rationale available, shows a dialog that sends the user to the app's system settings page,
 * returning with code 392 when launched from an Activity. A separate description dialog is shown
 * for some requests, keyed by an integer type.
 */
package com.solreto.note.recordPen.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.ConfirmDialog;
import dialog.PermissionDescDialog;

/**
 * 权限管理
 */
public class PermissionsManager {
    /**
     * Shared by every request in this class, so a host that receives this code cannot tell from it
     * which permission was asked for.
     */
    public static final int requestPermissionCode = 391;

    /**
     * Returned to the Activity when the user comes back from the app-details settings page,
     * letting it check the permissions again.
     */
    public static final int requestGoSettingPermissionCode = 392;

    /**
     *  判断是否具备录音权限
     */
    public static boolean checkHasRecordPermission(Context context) {
        return checkPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkHasCameraPermission(Context context) {
        return checkPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean checkHasNearbyDevicesPermission(Context context) {
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from API 31 (Android
        // 12); on older systems these checks report granted so callers need no version branch.
        if (Build.VERSION.SDK_INT < 31) {
            return true;
        }

        return checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
    }

    public static boolean checkHasBluetoothScanPermission(Context context) {
        if (Build.VERSION.SDK_INT < 31) {
            return true;
        }

        return checkPermission(context, Manifest.permission.BLUETOOTH_SCAN);
    }

    private static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 相机回显权限提示
     */
    public static void cameraFeedPermissionHint(Context context) {
        // Shows the camera description dialog (type 3) only while camera access is still missing.
        if (!checkHasCameraPermission(context)) {
            showPermissionDescDialog(context, 3);
        }
    }

    /**
     * 文件回显权限提示
     */
    public static void fileFeedPermissionHint(Context context) {
        // Unlike the camera hint, this shows the description dialog (type 2) on every call with no
        // permission check.
        showPermissionDescDialog(context, 2);

    }

    /**
     * 请求权限
     */
    public static void requestAudioPermission(Activity activity) {
        requestPermission(activity, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 请求权限(Fragment)
     */
    public static void requestAudioPermission(Fragment fragment) {
        requestPermission(fragment, Manifest.permission.RECORD_AUDIO);
    }

    public static void requestCameraPermission(Activity activity) {
        requestPermission(activity, Manifest.permission.CAMERA);
    }


    public static void requestCameraPermission(Fragment fragment) {
        requestPermission(fragment, Manifest.permission.CAMERA);
    }

    /**
     * Shows the description dialog (type 4) and requests both Bluetooth permissions together on
     * every call, even when they are already granted, and without the API 31 guard used by the
     * checks above.
     */
    public static void requestVersion31BluetoothPermission(Activity activity) {
        showPermissionDescDialog(activity, 4);
        String[] permissionArray = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
        activity.requestPermissions(permissionArray, requestPermissionCode);
    }

    public static void requestNearbyDevicesPermission(Fragment fragment) {
        requestPermission(fragment, Manifest.permission.BLUETOOTH_CONNECT);
    }

    public static void requestBluetoothScanPermission(Fragment fragment) {
        requestPermission(fragment, Manifest.permission.BLUETOOTH_SCAN);
    }

    public static void requestNearbyDevicesPermission(Activity activity) {
        requestPermission(activity, Manifest.permission.BLUETOOTH_CONNECT);
    }

    public static void requestBluetoothScanPermission(Activity activity) {
        requestPermission(activity, Manifest.permission.BLUETOOTH_SCAN);
    }

    /**
     * Builds an array of at most one entry; when the permission is already granted the list stays
     * empty and no system request is made.
     */
    private static void requestPermission(Activity activity, String permissionType) {
        List<String> list = new ArrayList<>();
        if (!checkPermission(activity, permissionType)) {
            list.add(permissionType);
        }

        if (list.size() > 0) {
            String[] permissionArray = new String[list.size()];
            list.toArray(permissionArray);
            activity.requestPermissions(permissionArray, requestPermissionCode);
        }
    }

    private static void requestPermission(Fragment fragment, String permissionType) {
        List<String> list = new ArrayList<>();
        // The check needs a Context, so requireActivity() is used; it throws if the fragment is
        // not attached.
        if (!checkPermission(fragment.requireActivity(), permissionType)) {
            list.add(permissionType);
        }

        if (list.size() > 0) {
            String[] permissionArray = new String[list.size()];
            list.toArray(permissionArray);
            // Requesting through the Fragment routes the result to the fragment's own callback
            // rather than the Activity's.
            fragment.requestPermissions(permissionArray, requestPermissionCode);
        }
    }

    /**
     * 检测权限是否都有
     *
     * @param context    上下文
     * @param permission 权限
     * @return TRUE表示权限都有，FALSE表示权限没有.
     */
    public static boolean hasPermissions(Context context, String[] permission) {
        // Null context or array counts as not granted; an empty array passes the loop and returns
        // true.
        if (null == context || null == permission) {
            return false;
        }
        for (String per : permission) {
            if (ContextCompat.checkSelfPermission(context, per) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * 权限请求结果回调
     *
     * @param requestCode  请求码
     * @param permissions  表示申请那些权限
     * @param grantResults 表示申请的权限结果,0为成功
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, final Activity activity) {
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(activity, per) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            // When no rationale is available for a denied permission, the system will not show its
            // prompt again (for example after "don't ask again"), so the only way forward is the
            // settings dialog below; when a rationale is available the permission is skipped here.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, per)) {
                continue;
            }
            // Only the four permissions this class requests map to a dialog; any other denied
            // permission is passed over silently.
            if (TextUtils.equals(per, Manifest.permission.RECORD_AUDIO)) {
                showNeedAudioPermissionDialog(activity);
            } else if (TextUtils.equals(per, Manifest.permission.CAMERA)) {
                showNeedCameraPermissionDialog(activity);
            } else if (TextUtils.equals(per, Manifest.permission.BLUETOOTH_CONNECT)) {
                showNeedNearbyDevicesPermissionDialog(activity);
            } else if (TextUtils.equals(per, Manifest.permission.BLUETOOTH_SCAN)) {
                showNeedBluetoothScanPermissionDialog(activity);
            }
        }
    }

    /**
     * 显示提示对话框
     *
     * @param context 上下文
     */
    private static void showNeedAudioPermissionDialog(final Context context) {
        showNeedPermissionDialog(context, context.getString(com.solreto.note.R.string.text_no_record_permission));
    }

    private static void showNeedCameraPermissionDialog(Context context) {
        showNeedPermissionDialog(context, context.getString(com.solreto.note.R.string.text_no_camera_permission));
    }

    private static void showNeedNearbyDevicesPermissionDialog(Context context) {
        showNeedPermissionDialog(context, context.getString(com.solreto.note.R.string.text_no_nearby_devices_permission));
    }

    private static void showNeedBluetoothScanPermissionDialog(Context context) {
        showNeedPermissionDialog(context, context.getString(com.solreto.note.R.string.text_no_bluetooth_scan_permission));
    }

    /**
     * The confirm button closes the dialog and opens this app's details page in system settings,
     * built from a "package:" URI of the context's package name.
     */
    private static void showNeedPermissionDialog(Context context, String tips) {
        final ConfirmDialog rxDialog = new ConfirmDialog(context);
        rxDialog.titleView().setText(context.getString(com.solreto.note.R.string.text_dialog_hint));
        rxDialog.contentView().setText(tips);
        rxDialog.confirmView().setText(context.getString(com.solreto.note.R.string.text_record_info_ok));
        rxDialog.confirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rxDialog.cancel();
                // 打开应用详情设置页
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);

                // Only an Activity can receive a result, so other contexts start the settings page
                // with a plain startActivity.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestGoSettingPermissionCode);
                } else {
                    context.startActivity(intent);
                }
            }
        });
        rxDialog.show();
    }

    /**
     * 显示权限使用描述弹窗
     */
    private static void showPermissionDescDialog(Context context, int type) {
        PermissionDescDialog permissionDescDialog = new PermissionDescDialog(context);
        permissionDescDialog.setDescType(type);
        permissionDescDialog.show();
    }

}
