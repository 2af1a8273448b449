/*
 * Picks the preview drawable resource for the connected watch by switching on the model that
 * DeviceManager reports.
 */
package com.yf.smart.weloopx.module.device.module.watchface.presenter;

import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

public class WatchFaceDrawableProvider extends NetworkHelper {

    public int getPreviewDrawable()
    {
        DeviceModel2 dm = DeviceManager.getInstance().getDeviceModel();

        int ret;
        // A null device model throws a NullPointerException here, because switch on an enum
        // dereferences it.
        switch (dm) {
            case WN08B08:
                ret =  R.drawable.tommy2;
                break;
            case WELOOPXH3:
                ret = R.drawable.x_h_3;
                break;
            // Any other model falls back to tommy1, WELOOPHEY3S included, so a model without its
            // own case shows this image.
            default:
                ret =  R.drawable.tommy1;
                break;
        }
        return ret;
    }

}
