/*
 * Keeps the app's dynamic configuration as a JSON file in the files directory, seeds it from a
 * bundled asset when absent, and parses it into DynamicConfigEntity. init stores the context and
 * paths, copies the default file, then calls updateConfig. updateConfig downloads a fresh file
 * only when the saved update time is older than the refresh period, and otherwise loads the local
 * file. Each successful parse replaces the volatile config field and pushes the Gaussian-filter
 * flag into SportModel. The riding and display getters read the Android value from the current
 * config, while the novice-boot flags are stored through ConfigDao.
 */
package com.yf.smart.weloopx.core.model.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.model.SportModel;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.entity.DynamicConfigEntity;
import com.yf.smart.weloopx.core.model.entity.NeoAdEntity;
import com.yf.smart.weloopx.core.model.net.FileDownloader;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.utils.CommonUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConfigModelImpl extends com.yf.smart.weloopx.core.model.SettingsManager {
    /**
     * Static and set in init, so every path-based call needs init to have run first.
     */
    private static String configPath;
    Context context;
    private com.yf.smart.weloopx.core.model.storage.db.dao.ConfigDao storage;
    /**
     * Replaced from AsyncTask results and download callbacks and read by the getters on other
     * threads; volatile makes a newly assigned entity visible to them.
     */
    private volatile DynamicConfigEntity config;
    private boolean alphaServer = false;

    @Override
    public void init(Context context) {
        this.context = context;
        storage = new com.yf.smart.weloopx.core.model.storage.db.dao.ConfigDao(context);
        config = new DynamicConfigEntity();
        configPath = context.getFilesDir().getPath() + "/" + "app_dynamic_config.cfg";
        alphaServer = AppPreferences.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false);
        // The copy runs before updateConfig so that both the local-load branch and the
        // download-failure fallback find a file to read.
        copyDefaultConfig(configPath);
        updateConfig();
    }

    public void updateConfig() {
        // 上次更新配置时间，分钟为单位
        long lastUpdateTime = getLastUpdateTime();
        // 当前UTC时间，分钟为单位
        long curTimeStamp = System.currentTimeMillis() / 1000 / 60;
        // 默认1小时
        int needUpdatePeriod = 60;
        if (alphaServer) {
            needUpdatePeriod = 3;
        }
        // 需要更新配置
        Log.i("ConfigModelImpl", " lastUpdateTime = " + lastUpdateTime + ", curTimeStamp = " + curTimeStamp);
        // Example: last update at minute 1000 and now minute 1030 gives 30 < 60, so the local file
        // is loaded; with the alpha server, 30 >= 3 triggers a download. A stored 0 means no
        // download has succeeded yet, so a download is always attempted.
        if (curTimeStamp - lastUpdateTime < needUpdatePeriod && lastUpdateTime != 0) {
            loadConfigAsync(configPath);
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // onSuccess treats its result as the path of the file to read. The update time
                    // is saved only on success, so a failed download is retried on the next call
                    // after falling back to the local file.
                    FileDownloader.downloadFileWithParams(configPath, CommonUtils.getVersionName(context), Build.MODEL, Build.VERSION.RELEASE, new NetCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Logger.info("ConfigModelImpl", "result=" + result);
                            loadConfigAsync(result);
                            saveUpdateTime();
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            loadConfigAsync(configPath);
                        }
                    });
                    return null;
                }
            }.execute();
        }
    }


    @Override
    public void downloadConfig(final CompletionCallback callback) {
        FileDownloader.downloadFileWithParams(configPath, CommonUtils.getVersionName(context), Build.MODEL, Build.VERSION.RELEASE, new NetCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.info("ConfigModelImpl", "result=" + result);
                // Unlike updateConfig, parsing happens on the callback's own thread before the
                // callback is notified; on failure, the local file is reloaded before the error is
                // reported.
                parseConfig(result);
                saveUpdateTime();
                callback.onComplete();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                parseConfig(configPath);
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    private void parseConfig(String result) {
        // An empty result leaves the current config unchanged.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        DynamicConfigEntity config = readConfigFile(result);
        if (config != null) {
            this.config = config;
            // The filter flag is pushed again after every replacement so that SportModel follows
            // the new config.
            SportModel.getInstance().setOptimizeEnabled(isUseGaussianFilter());
        }
    }

    private void saveUpdateTime() {
        long curTimeStamp = System.currentTimeMillis() / 1000 / 60;
        AppPreferences.getInstance().getPreferences().putLong("KEY_LAST_UPDATE_CONFIG_TIME", curTimeStamp);
    }

    private long getLastUpdateTime() {
        return AppPreferences.getInstance().getPreferences().getLong("KEY_LAST_UPDATE_CONFIG_TIME", 0);
    }

    /**
     * 复制默认配置文件到应用目录
     *
     * @param destFile 默认配置文件目标目录
     */
    private void copyDefaultConfig(String destFile) {
        File target = new File(destFile);
        // The asset is copied only when no file exists, so an existing or downloaded config is
        // never overwritten by the default.
        if (!target.isFile()) {
            try {
                Logger.info("ConfigModelImpl", "copyConfigFromAsset");
                InputStream inputStream = context.getAssets().open("app_dynamic_config.cfg");
                FileOutputStream fos = new FileOutputStream(target);
                int len = -1;
                byte[] buf = new byte[1024];
                // read returns -1 at end of stream; each pass copies up to 1024 bytes.
                while ((len = inputStream.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                fos.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 异步加载配置文件
     *
     * @param destFileName 本地配置文件路径
     */
    private void loadConfigAsync(String destFileName) {
        // The file is read in doInBackground, and the config is swapped in onPostExecute on the
        // main thread; a null entity keeps the previous config.
        new AsyncTask<String, Void, DynamicConfigEntity>() {
            @Override
            protected DynamicConfigEntity doInBackground(String... params) {
                return readConfig(params);
            }

            @Override
            protected void onPostExecute(DynamicConfigEntity entity) {
                applyConfig(entity);
            }

            protected void applyConfig(DynamicConfigEntity entity) {
                if (entity != null) {
                    config = entity;
                    SportModel.getInstance().setOptimizeEnabled(isUseGaussianFilter());
                }
            }

            protected DynamicConfigEntity readConfig(String... params) {
                return readConfigFile(params[0]);
            }
        }.execute(destFileName);
    }

    private DynamicConfigEntity readConfigFile(String name) {
        File file = new File(name);
        DynamicConfigEntity config = null;
        // A missing file yields null. Malformed JSON deletes the file, so the next init's
        // copyDefaultConfig restores the bundled default.
        if (file.isFile()) {
            try {
                byte[] bytes = FileUtils.readFileToByteArray(file);
                try {
                    config = DynamicConfigEntity.fromJson(new String(bytes), DynamicConfigEntity.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    file.delete();
                    Logger.errorAndRecord("ConfigModelImpl", "DynamicConfigEntity.fromJson error=" + new String(bytes));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.infoAndRecord("ConfigModelImpl", this.config.toString());
        return config;
    }

    @Override
    public void setNoviceBootSleepMonitor(int status) {
        storage.setNoviceBootSleepMonitor(status);
    }

    @Override
    public int getNoviceBootSleepMonitor() {
        return storage.getNoviceBootSleepMonitor();
    }

    @Override
    public int getRidingConnInterval() {
        return config.getRidingConnInterval().getAndroid();
    }

    @Override
    public void setNoviceBootSleepStatistic(int status) {
        storage.setNoviceBootSleepStatistic(status);
    }

    @Override
    public int getNoviceBootSleepStatistic() {
        return storage.getNoviceBootSleepStatistic();
    }

    @Override
    public int getRidingConnTimeout() {
        return config.getRidingConnTimeout().getAndroid();
    }

    @Override
    public void setNoviceBootSportsStatistic(int status) {
        storage.setNoviceBootSportsStatistic(status);
    }

    @Override
    public int getNoviceBootSportsStatistic() {
        return storage.getNoviceBootSportsStatistic();
    }

    @Override
    public int getRidingCalcSpeedLocationCount() {
        return config.getRidingCalcSpeedLoctionCount().getAndroid();
    }

    @Override
    public void setNoviceBootDevice(int status) {
        storage.setNoviceBootDevice(status);
    }

    @Override
    public int getNoviceBootDevice() {
        return storage.getNoviceBootDevice();
    }

    @Override
    public int getRidingNoLocationTimeout() {
        return config.getRidingNoLocationTimeout().getAndroid();
    }

    @Override
    public void setNoviceBootRunning(int status) {
        storage.setNoviceBootRunning(status);
    }

    @Override
    public int getNoviceBootRunning() {
        return storage.getNoviceBootRunning();
    }

    @Override
    public boolean isUseGaussianFilter() {
        // Only a value of 1 enables the filter; any other value disables it.
        return config.getIsUseGaussianFilter().getAndroid() == 1;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public int getNightTimeOfRunRiseSetEarly() {
        return config.getNightTimeOfRunRiseSetEary().getAndroid();
    }

    @Override
    public boolean isShowPoseType() {
        // As with the filter flag, only 1 turns this on.
        return config.getIsShowPoseType().getAndroid() == 1;
    }

    @Override
    public void setNoviceBootSwim(int status) {
        storage.setNoviceBootSwim(status);
    }

    @Override
    public int getNoviceBootSwim() {
        return storage.getNoviceBootSwim();
    }

    @Override
    public int getUserChoiceDeviceLanguage() {
        return storage.getUserChoiceDeviceLanguage();
    }

    @Override
    public NeoAdEntity getAdEntity() {
        // Returns the ad block embedded in the current config, which the ad cache can then load.
        if (config != null) {
            return config.getIsShowNeogd();
        }
        return null;
    }
}
