/*
 * Uploads the device's original data held by DailyDataManager and turns the asynchronous upload
 * outcome into a blocking result for the sync sequence. uploadDeviceData waits on a one-shot
 * CountDownLatch that either upload callback releases, and uploadSucceeded carries the outcome
 * back to the waiting call. With no network it fails at once with net_unuse. With no stored
 * original data it counts as success and returns without waiting. A completed upload refreshes the
 * context's parse status, which ParseOriginalCommand copies into its result.
 */
package com.yf.smart.weloopx.module.base.devicesync;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.event.UploadOriginalEvent;
import com.yf.smart.weloopx.module.device.model.DeviceUtils;
import com.yf.smart.weloopx.util.NetworkUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UploadDeviceDataCommand extends SyncCommand {

    /**
     * Starts at count 1, so the first countDown from either callback releases the waiting await.
     * It is never reset afterwards.
     */
    CountDownLatch uploadLatch = new CountDownLatch(1);
    /**
     * Stays false unless onComplete runs, so a timeout or an interruption ends in upload_failed.
     */
    private boolean uploadSucceeded = false;

    @Override
    void execute() {
        uploadDeviceData();
    }

    public void uploadDeviceData() {
        Logger.infoAndRecord("DeviceSyncTask UploadDeviceDataCommand", "uploadDeviceData start.");

        if (!NetworkUtils.isNetworkAvailable()) {
            Logger.infoAndRecord("DeviceSyncTask UploadDeviceDataCommand", "uploadDeviceData fail because of network down.");
            if (callback != null) {
                callback.onError(R.string.net_unuse);
            }
            return;
        }

        // This path returns before the latch is used, posting the same success event that a
        // finished upload posts.
        if (DailyDataManager.getInstance().getOriginalData().size() == 0) {
            Logger.infoAndRecord("DeviceSyncTask UploadDeviceDataCommand", "uploadDeviceData success but no data.");
            BusProvider.getBus().post(new UploadOriginalEvent(UploadOriginalEvent.UploadState.success));
            if (callback != null) {
                callback.onSuccess(0);
            }
            return;
        }

        // The last word of the device name is passed along with the upload.
        String lastWordOfName = DeviceUtils.getLastWordOfName();

        DailyDataManager.getInstance().uploadOriginalData(lastWordOfName, new CompletionCallback() {
            @Override
            public void onComplete() {
                Logger.infoAndRecord("DeviceSyncTask UploadDeviceDataCommand", "uploadDeviceData success");
                // The fresh parse status is stored in the context before the latch is released, so
                // later commands read it after this one finishes.
                context.setParseStatus(DailyDataManager.getInstance().getParseStatus());
                BusProvider.getBus().post(new UploadOriginalEvent(UploadOriginalEvent.UploadState.success));
                uploadSucceeded = true;
                uploadLatch.countDown();
            }

            @Override
            public void onResult(int i, String s) {
                // Only the code i is logged, and the message s is not used.
                Logger.infoAndRecord("DeviceSyncTask UploadDeviceDataCommand", "uploadOriginal onFailure:\n" + i);
                uploadSucceeded = false;
                uploadLatch.countDown();
            }
        });

        // Wait up to 300 seconds for the upload callback
        try {
            // The boolean returned by await is ignored. After a 300-second timeout uploadSucceeded
            // is still false, so the failure branch runs.
            uploadLatch.await(300L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interruption is only logged, and catching it clears the thread's interrupt flag.
            // The code then falls through and reports whatever uploadSucceeded holds.
            ThrowableExtension.printStackTrace(e);
        }

        // The result is reported on the thread that called uploadDeviceData, once the wait has
        // ended.
        if (callback != null) {
            if (uploadSucceeded) {
                callback.onSuccess(0);
            } else {
                callback.onError(R.string.upload_failed);
            }
        }
    }
}
