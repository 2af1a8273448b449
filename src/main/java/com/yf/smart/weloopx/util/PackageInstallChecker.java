/*
 * Reports whether the package manager knows a package name. It returns false for a null context, a
 * null name, a name shorter than three characters, or any exception from the lookup, such as the
 * name not being found.
 */
package com.yf.smart.weloopx.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageInstallChecker {

    public static boolean isPackageInstalled(Context context,String packageName){
        if(context==null){
            return false;
        }
        if(packageName==null){
            return false;
        }
        if(packageName.length()<3){
            return false;
        }
        try {
            //判断指定包是否安装
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
