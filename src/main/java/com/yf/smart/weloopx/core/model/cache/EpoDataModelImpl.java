/*
 * Keeps GPS assistance (EPO) data in a file cache and refreshes it from the network. init must run
 * first: it stores the context, builds the cache in an "epos" subdirectory of the app's files
 * directory and starts a background leap-second fetch whose result goes to process preferences.
 * checkEpoUpdate sends the cache's available hours to the server and turns the reply's URL and MD5
 * lists into download items. It reports true once the cache download succeeds and false when the
 * reply is null or invalid. parseEpoFragment hands a device fragment to the same cache for
 * loading.
 */
package com.yf.smart.weloopx.core.model.cache;

import android.content.Context;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.EpoManager;
import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.core.model.net.EpoNetRequest;
import com.yf.smart.weloopx.core.model.net.result.EPOUpdateInfoResult;
import com.yf.smart.weloopx.core.model.net.result.LeapSecondResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.storage.epocache.EpoCache;
import com.yf.smart.weloopx.core.model.storage.epocache.EpoCallback;
import com.yf.smart.weloopx.core.model.storage.epocache.EpoUpdate;
import com.yf.smart.weloopx.core.model.storage.prefs.ProcessPrefs;
import com.yf.smart.weloopx.core.utils.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EpoDataModelImpl extends EpoManager{
    /**
     * Created in init; every method except getLeapSecond uses it, so they all need init to have
     * run.
     */
    private EpoCache epoStore;
    private Context context;
    private File epoDir;

    @Override
    public void init(Context context) {
        this.context = context;
        epoDir = new File(context.getFilesDir(), "epos");
        epoStore = new EpoCache(epoDir);

        // Fetches the leap-second count in the background. On failure nothing is stored, so
        // getLeapSecond keeps returning its default.
        EpoNetRequest.getLeapSeconds(new NetCallback<LeapSecondResult>() {
            @Override
            public void onSuccess(LeapSecondResult result) {
                ProcessPrefs.getProcessSettings(EpoDataModelImpl.this.context).edit().putInt("KEY_LEAP_SECOND", result.getLeapSecond()).commit();
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
    }

    @Override
    public int getLeapSecond() {
        // Returns the stored leap-second count; 18 is used until a fetch has succeeded.
        return ProcessPrefs.getProcessSettings(context).getInt("KEY_LEAP_SECOND", 18);
    }

    @Override
    public void checkEpoUpdate(NetCallback<Boolean> callback) {
        final NetCallback<Boolean> finalCallback = callback;
        // This hour count is the only input the update query sends to the server.
        int availableHours = epoStore.getAvailableHours();

        Logger.debugAndRecord("GpsDebug.EpoDataModelImpl", "updateLocalEpoData gpsHour:" + availableHours);

        //check download epo data
        EpoNetRequest.getEpoUpdateInfo(availableHours, new NetCallback<EPOUpdateInfoResult>() {
            @Override
            public void onSuccess(EPOUpdateInfoResult result) {
                Logger.debugAndRecord("GpsDebug.EpoDataModelImpl",
                        "updateLocalEpoData result:" + GsonUtils.createGson().toJson(result));

                // A null or invalid reply counts as success with false, meaning nothing was
                // downloaded, not as a failure.
                if (result == null || !result.isValid()) {
                    finalCallback.onSuccess(false);
                    return ;
                }

                List<EpoCache.DownloadItem> epoList = new ArrayList<EpoCache.DownloadItem>();
                // URLs and MD5s are paired by index, and the loop runs over the URL list, so the
                // MD5 list needs at least as many entries; two URLs give two items, each with the
                // MD5 at its own index.
                for (int i = 0 ; i < result.getEpoFileUrls().size(); i++) {
                    epoList.add(new EpoCache.DownloadItem(result.getEpoFileUrls().get(i),
                            result.getEpoFileMd5s().get(i)));
                }

                epoStore.download(epoList, new EpoCallback() {
                    @Override
                    public void onResult(int errorCode, Object data) {
                        // Any non-zero cache error becomes failure code 1 with a null message; the
                        // cache's own code and data are not passed on.
                        if(errorCode == 0){
                            finalCallback.onSuccess(true);
                        } else {
                            finalCallback.onFailure(1, null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Network failures from the update query are forwarded with their code and message
                // unchanged.
                finalCallback.onFailure(errorCode, message);
            }
        });
    }

    @Override
    public EpoUpdate parseEpoFragment(EpoFragmentDataEntity fragment) {
        // Loading is fully delegated to the cache built in init.
        return epoStore.loadEpo(fragment);
    }
}
