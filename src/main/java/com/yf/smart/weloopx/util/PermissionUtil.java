/*
 * Runs runtime permission requests in numbered groups. createRequest maps a group to its
 * still-denied permissions, a title, a message and a dialog tag. requestPermissions then either
 * reports success at once, shows an explanation dialog before requesting, or requests directly.
 * The code sent to the system packs the group and funcCode as group*1000+funcCode. handleRequest,
 * called from the caller's permission result, decodes it, re-checks the group and either calls
 * onResult or shows a dialog that leads to app settings. The callback must itself be the
 * AppCompatActivity or framework Fragment that receives the result.
 */
package com.yf.smart.weloopx.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogBuilder;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求权限工具类
 * 先检查，权限是否需要解释行用户，如果是就弹窗解释请求权限
 * 调用接口回调，用户后事
 * 如果不需要解释行用原生接口直接请求权限
 * 在权限请求回调函数中调用接口回调
 * 在接口回调函数中调用 handleRequest 方法，如果成功直接调用 onResult(group,index)
 *                                         如果失败直接弹窗提示，引导用户去权限设置
 */
public class PermissionUtil {

    /**
     * Holds only the permissions still denied when createRequest ran. finishOnCancel makes the
     * explanation dialog non-cancelable and makes the settings dialog's cancel button finish the
     * activity.
     */
    public static class PermissionRequest {
        int requestCode;
        String title;
        String message;
        String tag;
        String[] permissions;
        boolean finishOnCancel = false;
    }

    //分组index  title  description
    public static PermissionRequest createRequest(Activity activity, int requestCode) {

        PermissionRequest request = new PermissionRequest();

        request.requestCode = requestCode;

        request.title = activity.getString(R.string.permission_apply);

        // Only groups 1 to 6 are accepted and any other group throws. requestWithRationale skips a
        // request while a fragment with this tag exists.
        request.tag = "confirm" + requestCode;

        if (requestCode == 1) {

            request.permissions = getDeniedPermissions(activity, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            });

            request.message = activity.getString(R.string.permission_applay_camera_ctl);

        } else if (requestCode == 2) {

            request.permissions = getDeniedPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            });

            request.message = activity.getString(R.string.permission_applay_force);

            request.finishOnCancel = true;


        } else if (requestCode == 3) {

            request.permissions = getDeniedPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            });

            request.message = activity.getString(R.string.permission_apply_external_storage);


        } else if (requestCode == 4) {

            request.permissions = getDeniedPermissions(activity, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECEIVE_SMS
            });

            request.message = activity.getString(R.string.permission_apply_message_notify);


        } else if (requestCode == 5) {

            // CALL_PHONE is included only on the very first request for this group. The flag is
            // set to false before the request is made, so later requests leave it out even if that
            // first request was denied.
            String preferenceKey = "KEY_FIRST_REQUEST_CALL_PHONE_PERMISSION";
            boolean firstRequestCallPhonePermission = AppPreferences.getInstance().getPreferences().getBoolean(preferenceKey, true);

            String[] permissionArray;
            if (firstRequestCallPhonePermission) {
                Logger.info("PermissionUtil", " Request call phone permission ");
                AppPreferences.getInstance().getPreferences().putBoolean(preferenceKey, false);
                permissionArray = new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_CALL_LOG
                };
            } else {
                Logger.info("PermissionUtil", " Not request call phone permission");
                permissionArray = new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CALL_LOG
                };
            }

            request.permissions = getDeniedPermissions(activity, permissionArray);

            request.message = activity.getString(R.string.require_read_call_permission);

        } else if (requestCode==6) {

            request.permissions = getDeniedPermissions(activity, new String[]{
                    Manifest.permission.CALL_PHONE
            });

            request.message = activity.getString(R.string.require_call_phone_permission);

            request.finishOnCancel =true;

        }   else{
            throw new RuntimeException("undefined requestCode!");

        }
        return request;
    }

    //适用于Activity和 Fragment
    public static synchronized void requestPermissions(final int group, final int funcCode, @NonNull final PermissionCallback callback) {
        // funcCode has to fit in the low three digits of the packed code; for example, group 2
        // with funcCode 7 becomes 2007.
        if (funcCode >= 1000) {
            throw new RuntimeException("funcCode must be <1000!");
        }
        // Below Android M, permissions are granted at install time, so the callback runs
        // immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onResult(group, funcCode);
            return;
        } else {
            Logger.info("PermissionUtil","::::requestPermissions");
            requestWithRationale(group, funcCode, callback);
        }
    }

    /**
     * Uses funcCode 0, so the result arrives as (group, 0).
     */
    public static void requestPermissionsForGroup(final int group, @NonNull final PermissionCallback callback) {
        requestPermissions(group, 0, callback);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestWithRationale(final int group, final int funcCode, @NonNull final PermissionCallback callback) {

        Fragment fragment;
        final AppCompatActivity activity;

        // The host comes from the callback object itself; a Fragment's getActivity must return an
        // AppCompatActivity or the cast throws.
        if (callback instanceof AppCompatActivity) {
            fragment = null;
            activity = (AppCompatActivity) callback;
        } else if (callback instanceof Fragment) {
            fragment = (Fragment) callback;
            activity =  (AppCompatActivity) fragment.getActivity();
        } else {
            throw new RuntimeException("listener must be a Activity or Fragment!");
        }

        // The request is rebuilt on each call, so its permissions reflect the current grant state.
        final PermissionRequest request = createRequest(activity, group);

        Fragment existFragment = activity.getFragmentManager().findFragmentByTag(request.tag);

        if (existFragment != null) {//如果tag就的 Fragment 存在，就表示对话框已出现，直接忽略
            return;
        }

        final int code = encodeRequestCode(request.requestCode, funcCode);

        if (request.permissions.length == 0) {//全部处于授权状态
            callback.onResult(group, funcCode);
        } else if (request.permissions.length == 1 && ActivityCompat.shouldShowRequestPermissionRationale(activity, request.permissions[0])) {

            // The explanation dialog appears only when exactly one permission is missing and the
            // system says a rationale should be shown; with several missing, the direct request
            // below is used.
            ConfirmDialogBuilder builder = ConfirmDialogBuilder.create();

            builder.setKey(request.tag);

            builder.setTitle(request.title);

            builder.setMessage(request.message);

            builder.setShowLeftButton(false);

            builder.setRightButtonText(activity.getString(R.string.ok));

            // Without a cancel option, OK is the only way to leave the dialog, and it always leads
            // to the system request.
            if (request.finishOnCancel) {
                builder.setCancelable(false);
            }

            final Fragment fragmentRef=fragment;
            final AppCompatActivity activityRef=activity;

            // OK requests the permissions with the packed code whatever isConfirmed is; the result
            // returns to the Fragment or Activity, which must pass it to handleRequest.
            builder.setListener(new ConfirmDialogFragment.ConfirmListener() {
                @Override
                public void onConfirm(String dialogTag, boolean isConfirmed) {

                    if(fragmentRef!=null) {
                        try {
                            fragmentRef.requestPermissions(request.permissions, code);
                        }catch (IllegalStateException e){
                            //申请时Fragment没有依附于Activity,也就是没有上下文
                        }
                    }else{
                        ActivityCompat.requestPermissions(activityRef,request.permissions,code);
                    }
                }
            });

            builder.show(activity.getFragmentManager());

        } else {

            if(fragment != null) {
                try {
                    fragment.requestPermissions(request.permissions, code);
                }catch (IllegalStateException e){
                    //申请时Fragment没有依附于Activity,也就是没有上下文
                }
            }else{
                // Calls the platform requestPermissions, available from M, which this method is
                // limited to.
                activity.requestPermissions(request.permissions, code);
            }

        }

    }

    /**
     * Expects the packed code, so 2007 decodes to group 2 and funcCode 7. The group's permissions
     * are checked again instead of reading grant results, and any that are still denied lead to
     * the settings dialog.
     */
    public static void handleRequest(int requestCode, @NonNull PermissionCallback callback){
        int group = getGroup(requestCode);

        int funcCode = getIndex(requestCode);

        AppCompatActivity activity;

        if (callback instanceof Activity) {

            activity = (AppCompatActivity) callback;

        } else if (callback instanceof Fragment) {

            activity = (AppCompatActivity) ((Fragment) callback).getActivity();

        } else {
            throw new RuntimeException("listener must be a Activity or Fragment!");
        }

        PermissionRequest request = createRequest(activity, group);

        if (request.permissions.length == 0) {//经过上一步用户点击了解释对话框的ok就需要将授权重新 验证一次
            callback.onResult(group, funcCode);
        } else {
            showSettingsDialog(activity, request);
        }
    }

    /**
     * Here, the right (positive) button opens the app settings, and the other button finishes the
     * activity when finishOnCancel is set.
     */
    public static void showSettingsDialog(final AppCompatActivity activity, final PermissionRequest request) {

        ConfirmDialogBuilder builder = ConfirmDialogBuilder.create();

        builder.setKey(request.tag);

        builder.setTitle(request.title);

        builder.setMessage(request.message);

        builder.setLeftButtonText(activity.getString(R.string.cancel));

        builder.setRightButtonText(activity.getString(R.string.common_goto_set));

        builder.setListener(new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm(String dialogTag, boolean isConfirmed) {
                if (isConfirmed) {
                    openAppSettings(activity);
                } else {
                    if(request.finishOnCancel){
                        activity.finish();
                    }
                }
            }
        });

        builder.show(activity.getFragmentManager());
    }

    /**
     * Opens this app's details page in system settings through a package URI, where permissions
     * can be granted by hand.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Keeps the input order; an empty array means every listed permission is granted.
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        List<String> permissionList = new ArrayList<String>();
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        return permissionList.toArray(new String[permissionList.size()]);
    }

    /**
     * Stops at the first missing permission and always returns true below M.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return PermissionChecker.checkSelfPermission(context,permission)==PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Reverses encodeRequestCode: integer division gives the group and the remainder gives the
     * funcCode.
     */
    private static int getGroup(int requestCode) {
        return requestCode / 1000;
    }

    private static int getIndex(int requestCode) {
        return requestCode % 1000;
    }

    private static int encodeRequestCode(int group, int index) {
        return group * 1000 + index;
    }

    /**
     * onResult gets the group and funcCode once the group's permissions are all granted, or at
     * once below M.
     */
    public interface PermissionCallback {
        void onResult(int group,int index);
    }

}
