/*
 * Builds the paged query for the online watch face list from the tab index, the page numbers, the
 * API version and the connected device model. It sends the query through WatchfaceManager and
 * passes the result to the attached view. Call setView before loadWatchFaceList, or the result is
 * not delivered. After detachView, late responses are dropped, because both callbacks check for a
 * null view. On failure the view gets only the numeric result code.
 */
package com.yf.smart.weloopx.module.device.module.watchface.presenter;

import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.WatchfaceManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.net.params.WatchfaceListParams;
import com.yf.smart.weloopx.core.model.net.result.WatchfaceListResult;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

public class WatchFaceListPresenter extends NetworkHelper {

    private final String TAG = "WatchFacePresenter";

    private WatchFaceListView view;

    public void detachView() {
        this.view = null;
    }

    public void setView(WatchFaceListView view) {
        this.view = view;
    }

    public void loadWatchFaceList(int index, int pageNo, int pageSize) {
        WatchfaceManager.getInstance().loadWatchfaceList(buildListParams(index,pageNo,pageSize), new ResultCallback<WatchfaceListResult>() {
            @Override
            public void onSuccess(WatchfaceListResult watchfaceListResult) {
                if(WatchFaceListPresenter.this.view != null) {
                    WatchFaceListPresenter.this.view.onListLoaded(watchfaceListResult);
                }
            }
            @Override
            public void onResult(int resultCode, String resultMessage) {
                if(WatchFaceListPresenter.this.view != null) {
                    WatchFaceListPresenter.this.view.onLoadError(resultCode);
                }
            }
        });
    }

    /**
     * pageNo and pageSize pass through unchanged, releaseType is the API version as a decimal
     * string, and index alone decides watchClass and orderFlag.
     */
    private WatchfaceListParams buildListParams(int index, int pageNo, int pageSize) {
        WatchfaceListParams params = new WatchfaceListParams();
        params.pageSize = pageSize;
        params.pageNum = pageNo;

        String releaseType = String.valueOf(AppConfig.getInstance().getApiVersion());
        params.releaseType = releaseType;
        // firmwareType starts from the model number and is replaced only for HEY3S.
        params.firmwareType = DeviceManager.getInstance().getModelNumber();

        // A WELOOPHEY3S asks for the list filed under WELOOPXH3's model string, so the two models
        // share one catalogue.
        if(DeviceManager.getInstance().getDeviceModel() == DeviceModel2.WELOOPHEY3S){
            params.firmwareType = DeviceModel2.WELOOPXH3.getModel();
        }

        // Indexes 1 to 4 use orderFlag 1 with class null, "00", "02" and "01" in that order. Any
        // other value, such as 0 or 5, sends no class with orderFlag 2. For example, index 3 with
        // page 2 of size 20 gives watchClass "02", orderFlag 1, pageNum 2 and pageSize 20.
        switch (index) {
            case 1:
                params.watchClass = null;
                params.orderFlag = 1;
                break;
            case 2:
                params.watchClass = "00";
                params.orderFlag = 1;
                break;
            case 3:
                params.watchClass = "02";
                params.orderFlag = 1;
                break;
            case 4:
                params.watchClass = "01";
                params.orderFlag = 1;
                break;
            default:
                params.watchClass = null;
                params.orderFlag = 2;
                break;
        }

        Logger.debugAndRecord(TAG, "DownloadWatchfaceListParams, params releaseType = " + params.releaseType +
                ", params.firmwareType = " + params.firmwareType +
                ", params.watchClass = " + params.watchClass +
                ", params.pageSize = " + params.pageSize +
                ", params.pageNum = " + params.pageNum +
                ", params.orderFlag = " + params.orderFlag);

        return params;
    }

    /**
     * True only for WELOOPXH3 and WELOOPHEY3S; a null model gives false.
     */
    public boolean isNewScreenDevice() {
        DeviceModel2 model = DeviceManager.getInstance().getDeviceModel();
        return model == DeviceModel2.WELOOPXH3 || model == DeviceModel2.WELOOPHEY3S;
    }

    public static interface WatchFaceListView {

        public void onLoadError(int resultCode);

        public void onListLoaded(WatchfaceListResult result);

    }

}
