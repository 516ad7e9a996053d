/*
 * Asks for runtime permissions and reports the outcome through the static CallBack, as either
 * hasPermission or lossPermission. start() stores the callback and launches with "permissions" and
 * "reason" extras. Without a reason, onCreate requests at once; with one, it first shows an
 * explanation dialog unless everything is already granted. After the system prompt, full grant
 * reports hasPermission and a plain denial reports lossPermission. A "don't ask again" denial
 * opens a settings dialog, and both of its buttons report lossPermission. Every path ends with
 * finish.
 */
package com.rn.sdk.model;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.rn.sdk.dialog.PermissionSettingDialog;

/** 权限请求页面 */
public class RNPermissionRequestActivity extends BaseActivity {

    public String[] permissions;
    /**
     * Static and shared, set by start() before launch. Every result path calls it without a null
     * check, so it must be set before this screen opens.
     */
    public static CallBack callback;
    public String reason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        permissions = intent.getStringArrayExtra("permissions");
        reason = getIntent().getStringExtra("reason");
        // With no reason, go straight to requestPermission, which itself returns early with
        // hasPermission if everything is already granted.
        if (TextUtils.isEmpty(reason)) {
            requestPermission();
        } else {
            if (hasPermissions(permissions)) {
                callback.hasPermission();
                finish();
            } else {
                showReasonDialog();
            }
        }
    }

    public final void showReasonDialog() {
        PermissionSettingDialog dialog = new PermissionSettingDialog(this);
        dialog.setContentText(reason);
        dialog.setOneButton(true);
        dialog.setTitleText("权限申请");
        dialog.setSureText("我知道了");
        dialog.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestPermission();
            }
        });
        dialog.show();
    }

    public static CallBack getCallback() {
        return callback;
    }

    /**
     * 申请权限
     */
    public final void requestPermission() {
        if (this.hasPermissions(permissions)) {
            // 有第一次申请就获得权限的 监听操作
            callback.hasPermission();
            finish();
        } else {
            // onRequestPermissionsResult does not check this request code.
            ActivityCompat.requestPermissions(this, permissions, 0x440);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean allGranted = true;
        // The loop stops at the first denied entry. Example: results [GRANTED, DENIED] with a
        // rationale allowed for the second give lossPermission, then finish. If no rationale is
        // allowed, the settings dialog opens and the early return leaves finishing to its buttons.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) { // 被拒绝的
                allGranted = false;
                // After a denial, false here means the system will not prompt again, so only the
                // settings page can grant it.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) { // 勾选了对话框中”Don’t ask again”的选项，再次询问按钮回调方法
                    showSettingsDialog();
                    return;
                } else { // 回调拒绝的监听
                    callback.lossPermission();
                    break;
                }
            }
        }
        if (allGranted) {
            callback.hasPermission();  // 回调权限允许的接口
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }


    /**
     * 打开应用详情设置页
     */
    public final Intent openAppSettings() {
        // The "package" URI with this app's name opens its own details page, in a new task.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return intent;
    }

    /**
     * 生成权限提示文本
     *
     * @return 权限提示文本
     */
    public final String buildPermissionText() {
        StringBuilder permissionStr = new StringBuilder();
        // Only four permissions have labels; others add nothing. Example: [CAMERA, RECORD_AUDIO,
        // other] builds "相机、麦克风、", and trimming gives "相机、麦克风". If none match, the result is "".
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionStr.append("存储、");
            } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                permissionStr.append("手机状态、");
            } else if (permissions[i].equals(Manifest.permission.CAMERA)) {
                permissionStr.append("相机、");
            } else if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                permissionStr.append("麦克风、");
            }
        }
        // 去掉末尾的分隔符
        if (permissionStr.length() > 0) {
            // Each label ends with the one-character separator "、", so dropping one char removes
            // it.
            permissionStr.deleteCharAt(permissionStr.length() - 1);
        }
        return permissionStr.toString();
    }

    /**
     * 权限申请被拒绝且勾选了不再询问时，弹框提示前往设置开启权限
     */
    public final void showSettingsDialog() {
        final String permissionTips = buildPermissionText();
        final PermissionSettingDialog dialog = new PermissionSettingDialog(this);
        dialog.setPermissionText(permissionTips);
        dialog.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports lossPermission as soon as settings open, without waiting for the user to
                // change anything there.
                openAppSettings();
                getCallback().lossPermission();
                finish();
            }
        });
        dialog.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCallback().lossPermission();
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 检查参数指定的权限的申请状态
     *
     * @param permissions permissions 权限
     * @return true表示所有权限已经申请通过 false表示未申请通过
     */
    public boolean hasPermissions(@NonNull String... permissions) {
        // Before API 23 (M), permissions are granted at install time, so the result is true
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkAllGranted(permissions);
        }
        return true;
    }

    /**
     * 检查是否允许权限权限
     *
     * @param permissions permissions
     * @return 是否已经赋予过权限
     */
    public final boolean checkAllGranted(@NonNull String... permissions) {
        // Returns false at the first permission not granted. An empty array skips the loop and
        // gives true.
        boolean allGranted = false;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return allGranted;
            }
        }
        allGranted = true;
        return allGranted;
    }

    public interface CallBack {  // 回调接口
        /**
         * 允许权限
         */
        void hasPermission();

        /**
         * 拒绝权限
         */
        void lossPermission();
    }

    /**
     * 执行startActivity 并设置回调
     *
     * @param activity    上下文
     * @param reason      申请原因
     * @param permissions 权限
     * @param callback    回调
     */
    public static void start(Activity activity, String reason, String[] permissions, CallBack callback) {
        // Invalid input returns silently: no callback is stored and none is called.
        if (activity == null || permissions == null || permissions.length == 0) {
            return;
        }
        RNPermissionRequestActivity.callback = callback;
        Intent intent = new Intent(activity, RNPermissionRequestActivity.class);
        // NEW_TASK allows launching even when the given activity is not in the foreground task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("permissions", permissions);
        intent.putExtra("reason", reason);
        activity.startActivity(intent);
    }
}
