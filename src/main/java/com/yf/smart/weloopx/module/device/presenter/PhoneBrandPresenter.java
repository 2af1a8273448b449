/*
 * Reports the phone's brand from Build.BRAND in lower case, folding "honor" into "huawei".
 */
package com.yf.smart.weloopx.module.device.presenter;

import android.os.Build;
import android.text.TextUtils;

import com.yf.smart.weloopx.module.base.common.NetworkHelper;

/**
 * 获取当前手机品牌
 *
 */
public class PhoneBrandPresenter extends NetworkHelper {

    public String getPhoneBrand() {
        String brand = Build.BRAND.toLowerCase();
        if (isHuaweiBrand(brand)) {
            return "huawei";
        } else {
            return brand;
        }
    }

    private boolean isHuaweiBrand(String brand) {
        if (TextUtils.isEmpty(brand)) {
            return false;
        }

        // The comparison ignores case, so it holds whatever case is passed; an empty brand is not
        // Huawei, and getPhoneBrand then returns it unchanged.
        return "huawei".equalsIgnoreCase(brand) || "honor".equalsIgnoreCase(brand);
    }
}
