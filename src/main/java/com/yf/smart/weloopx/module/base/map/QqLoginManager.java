/*
 * Process-wide singleton for the login flow: authorize() records the context and callback type,
 * then shows an install prompt when neither checked package is present, or otherwise opens
 * QqEntryActivity. The stored type stays readable through getCallbackType() until the next call.
 */
package com.yf.smart.weloopx.module.base.map;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.login.activity.QqEntryActivity;
import com.yf.smart.weloopx.util.PackageInstallChecker;

public class QqLoginManager {

    private static QqLoginManager instance = new QqLoginManager();
    private Context context;

    private int callbackType = 0;


    public static QqLoginManager getInstance() {
        return instance;
    }

    /**
     * The type is stored even when the prompt is shown and no activity starts.
     */
    public void authorize(Context context, int callbackType) {
        this.context = context;
        this.callbackType = callbackType;
        if (!PackageInstallChecker.isPackageInstalled(context, "com.tencent.mobileqq")
                && !PackageInstallChecker.isPackageInstalled(context, "com.tencent.tim")) {
            Toast.makeText(context, context.getString(R.string.please_install_qq), Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(context, QqEntryActivity.class);
            context.startActivity(intent);
        }
    }

    public int getCallbackType() {
        return callbackType;
    }
}
