/*
 * Tracks firmware and app upgrade state for a device. updateConfig clears the stored state,
 * fetches a firmware config over the network and notifies the registered listeners. queryVersion
 * stores the latest published version, and setDeviceSoftwareVersion records the version the device
 * runs. canUpgrade, hasNewVersion and hasNewAppVersion turn each version string into its runs of
 * digits and compare them part by part. The getters for size, version and tips choose between
 * config data and latest-version data depending on hasNewVersion. downloadFirmware fetches the
 * file named in the config into the app's files directory.
 */
package com.yf.smart.weloopx.core.model.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.SyncManager;
import com.yf.smart.weloopx.core.model.entity.ContextParamEntity;
import com.yf.smart.weloopx.core.model.net.FirmwareNetRequest;
import com.yf.smart.weloopx.core.model.net.params.FirmwareConfigParams;
import com.yf.smart.weloopx.core.model.net.params.QueryVersionParams;
import com.yf.smart.weloopx.core.model.net.result.FirmwareConfigResult;
import com.yf.smart.weloopx.core.model.net.result.QueryVersionResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 固件model
 */
public class FirmwareModelImpl extends SyncManager {

    /**
     * Null until updateConfig runs. reset2 then sets it to an empty result, and a successful
     * config download replaces it with the server's result.
     */
    private FirmwareConfigResult config;
    private Context context;
    /**
     * Guards against overlapping updateConfig calls. It is set inside the synchronized block and
     * cleared by the download's onSuccess, its onError, or resetUpdatingConfig.
     */
    private boolean updatingConfig;
    private String tag = "FirmwareModelImp";
    /**
     * Listeners notified by updateConfig's network callback; only updateConfig's download reaches
     * them, not queryVersion's. Final, so add, remove and clear all act on the same list.
     */
    private final List<CompletionCallback> listeners = new ArrayList<>();
    /**
     * Stays null until setDeviceSoftwareVersion or updateConfig sets it. reset2 sets it to "",
     * which makes canUpgrade return false.
     */
    private String deviceSoftwareVersion;

    /**
     * Starts as an empty result rather than null, so the version checks reach their empty-string
     * tests instead of a null test.
     */
    private QueryVersionResult latestVersion = new QueryVersionResult();
    private String pendingVersion = "";

    @Override
    public void init(Context context) {
        this.context = context;
        this.updatingConfig = false;
    }

    /**
     * Returns true when either the configured version or the queried latest version is greater
     * than the device version. For example, config "1.2.10" against device "1.2.9" parses to
     * [1,2,10] and [1,2,9]; the third part is 10 > 9, so the result is true.
     */
    @Override
    public boolean canUpgrade() {
        if (config == null || TextUtils.isEmpty(config.getFirmwareVersion()))
            return false;

        if (TextUtils.isEmpty(deviceSoftwareVersion)) {
            return false;
        }
        Logger.info(tag, " deviceSoftwareVersion = " + deviceSoftwareVersion + ", configVersion = " + config.getFirmwareVersion() + " queryLatestVersion = " + latestVersion.getFirmwareVersion());
        String configVersion = config.getFirmwareVersion().replace(" ", "");
        // Overwrites the field with its space-free form, so later checks see the stripped value.
        deviceSoftwareVersion = deviceSoftwareVersion.replace(" ", "");


        ArrayList<Integer> versionConfig = parseVersion(configVersion);
        ArrayList<Integer> versionDev = parseVersion(deviceSoftwareVersion);
        // latestVersion starts as an empty result, so its version can be null; a null version is
        // parsed as an empty string.
        String latestFirmware = latestVersion == null ? null : latestVersion.getFirmwareVersion();
        ArrayList<Integer> versionLatest = parseVersion(latestFirmware == null ? "" : latestFirmware);

        Logger.infoAndRecord(tag, "versionConfig  =" + versionToString(versionConfig) + "   versionDev  =" + versionToString(versionDev) + " versionLatest  =" + versionToString(versionLatest));

        // The two comparisons are independent, so a newer latest version alone is enough even when
        // the config version is older.
        return isVersionGreater(versionConfig, versionDev) || isVersionGreater(versionLatest, versionDev);
    }

    /**
     * Appends a dot after every part, so [1,2,3] gives "1.2.3." and an empty list gives "". Used
     * only to format log output.
     */
    public String versionToString(ArrayList<Integer> version) {
        StringBuilder builder = new StringBuilder();
        for (Integer ver : version) {
            builder.append(ver);
            builder.append(".");
        }
        return builder.toString();
    }

    @Override
    public boolean isForceUpgrade() {
        if (config != null) return config.isForceUpgrade();
        return false;
    }

    @Override
    public void resetUpdatingConfig() {
        updatingConfig = false;
    }

    /**
     * Compares component by component up to the length of newVersion; equal prefixes give false.
     * If oldVersion has fewer parts, its missing parts count as 0, e.g. 1.2.3 against 1.2 gives
     * true.
     */
    public boolean isVersionGreater(ArrayList<Integer> newVersion, ArrayList<Integer> oldVersion) {

        for (int i = 0; i < newVersion.size(); i++) {

            // versionPart pads a shorter oldVersion with zeros. The loop only runs over
            // newVersion's parts, so new 1.2 against old 1.2.5 gives false.
            if (newVersion.get(i) > versionPart(oldVersion, i)) {
                return true;
            } else if (newVersion.get(i) < versionPart(oldVersion, i)) {
                return false;
            }
        }

        // Also reached when newVersion is empty, so an empty new version never counts as greater.
        return false;
    }

    /**
     * Each run of decimal digits becomes one part; any other character separates parts. For
     * example, "V1.02-b3" gives [1,2,3], with the leading zero dropped. A string with no digits
     * gives an empty list. A digit run too large for an int makes Integer.parseInt throw
     * NumberFormatException.
     */
    public ArrayList<Integer> parseVersion(String version) {
        Pattern p = Pattern.compile("[0-9]+");
        Matcher m = p.matcher(version);
        ArrayList<Integer> mBookMetaVer = new ArrayList<>();
        while (m.find()) {
            mBookMetaVer.add(Integer.parseInt(m.group()));
        }

        return mBookMetaVer;

    }

    /**
     * Overrides are grouped below; each delegates its choice between config and latestVersion to
     * hasNewVersion.
     */
    @Override
    public int getFirmwareSize() {
        // Reports the config file size only while hasNewVersion() is false; otherwise 0.
        return config != null && !hasNewVersion() ? config.getFilesize() : 0;
    }

    @Override
    public String getNewFirmwareVersion() {
        // Once hasNewVersion() holds, the queried latest version wins over the configured one;
        // with neither present the result is "".
        if (hasNewVersion() && latestVersion != null) {
            return latestVersion.getFirmwareVersion();
        } else if (config != null)
            return config.getFirmwareVersion();
        else
            return "";
    }

    @Override
    public String getNewVersionTips() {
        // Gives the config content only while hasNewVersion() is false, mirroring
        // getFirmwareSize().
        return config != null && !hasNewVersion() ? config.getContent() : "";
    }


    /**
     * Duplicates are detected with equals, so registering the same callback twice still notifies
     * it only once.
     */
    @Override
    public void addCallback(CompletionCallback callback) {
        if (!listeners.contains(callback))
            listeners.add(callback);
    }

    @Override
    public void removeCallback(CompletionCallback callback) {
        listeners.remove(callback);
    }


    /**
     * Returns this so the call can be chained with other SyncManager calls.
     */
    @Override
    public SyncManager setDeviceSoftwareVersion(String version) {
        deviceSoftwareVersion = version;
        return this;
    }

    /**
     * Replaces config and latestVersion with empty results and clears the device version. Until
     * new data arrives, canUpgrade and hasNewVersion return false.
     */
    public void reset2() {
        config = new FirmwareConfigResult();
        latestVersion = new QueryVersionResult();
        deviceSoftwareVersion = "";
    }

    @Override
    public void updateConfig(@NonNull final ContextParamEntity context) {


        // reset2 runs before the updatingConfig check, so a call that is turned away because an
        // update is in flight still clears the stored state.
        reset2();
        Logger.info(tag, " updateConfig() running......");

        // A quick check without the lock. The repeated check inside the synchronized block
        // decides, so two threads cannot both set the flag.
        if (updatingConfig) {
            Logger.error(tag, " updateConfig() error and return");
            return;
        }

        synchronized (this) {
            if (updatingConfig) {
                Logger.error(tag, " updateConfig() isUpdatingConfig and return");
                return;
            }
            updatingConfig = true;
            // reset2 has just set the field to "", so this branch always copies the version from
            // the context.
            if (TextUtils.isEmpty(deviceSoftwareVersion)) {
                deviceSoftwareVersion = context.getDeviceSoftVersion();
            }

            FirmwareConfigParams configInput = new FirmwareConfigParams();
            configInput.setSerialNumber(context.getSerialNumber())
                    .setAccessToken(context.getAccessToken())
                    .setAppVersion(context.getAppVersion())
                    .setDeviceId(context.getDeviceId())
                    .setDeviceMac(context.getDeviceMac())
                    .setSoftwareVersion(context.getDeviceSoftVersion())
                    .setReleaseType(context.getReleaseType() + "")
                    .setFirmwareType(context.getModelNumber());

            String params = "" + configInput.toString();
            Logger.info(tag, "params= " + params);
            // Each callback walks the listeners from last to first, so a listener that removes
            // itself while being notified does not cause the next one to be skipped.
            // updatingConfig is cleared before notifying, so a listener may start another update.
            FirmwareNetRequest.downloadConfig2(configInput, new NetCallback<FirmwareConfigResult>() {
                @Override
                public void onSuccess(FirmwareConfigResult result) {

                    Logger.info(tag, " result = " + result);
                    config = result;
                    updatingConfig = false;

                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        listeners.get(i).onComplete();
                    }
                }

                @Override
                public void onStart() {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        listeners.get(i).showLoading();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    Logger.info(tag, " downloadConfig() onError = " + code + ", message = " + message);
                    updatingConfig = false;
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        listeners.get(i).onError(code, message);
                    }
                }
            });
        }
    }


    /**
     * The file is saved as firmware.bin in the app files directory and checked against the
     * config's md5. An empty URL, as after reset2, reports onError(0, "") without any network
     * call.
     */
    @Override
    public void downloadFirmware(@NonNull final NetCallback<byte[]> callback) {

        String url = config.getFileUrl();

        if (!TextUtils.isEmpty(url)) {
            Logger.info(tag, " downloadFirmware() url =" + url + ", md5 = " + config.getMd5code());

            FirmwareNetRequest.downloadFirmware2(url,
                    context.getFilesDir() + "/firmware.bin", config.getMd5code(), callback);
        } else {
            callback.onError(0, "");
        }
    }


    /**
     * Needs both a config version and a latest version. The device version must be at least
     * curFirmwareVersion, and latest must be greater than that current version. For example,
     * latest 2.0, cur 1.5 and device 1.6 give true; device 1.4 gives false.
     */
    @Override
    public boolean hasNewVersion() {

        if (config == null || TextUtils.isEmpty(config.getFirmwareVersion()))
            return false;

        if (latestVersion == null || TextUtils.isEmpty(latestVersion.getFirmwareVersion()))
            return false;

        String latest = (latestVersion.getFirmwareVersion()).replace(" ", "");
        String curVersion = (latestVersion.getCurFirmwareVersion()).replace(" ", "");
        String devVersion = (deviceSoftwareVersion).replace(" ", "");

        // 当前版本为 -1 时按最新版本处理
        if (curVersion.equals("-1")) {
            // With cur replaced by latest, the final comparison is latest against itself, which is
            // never greater, so a cur of "-1" always yields false.
            curVersion = latest;
        }

        ArrayList<Integer> versionDev = parseVersion(devVersion);
        ArrayList<Integer> versionCur = parseVersion(curVersion);

        if (isVersionNotLess(versionDev, versionCur)) {
            // Parses the same string as versionCur, so the comparison is latest against cur, not
            // against the device version.
            ArrayList<Integer> versionLocal = parseVersion(curVersion);

            return isVersionGreater(parseVersion(latest), versionLocal);
        } else {
            return false;
        }
    }


    /**
     * newVersion 大于或等于 oldVersion
     */
    private boolean isVersionNotLess(ArrayList<Integer> newVersion, ArrayList<Integer> oldVersion) {
        // Runs to the longer length and pads the shorter list with zeros, so 1.2 and 1.2.0 compare
        // equal and give true.
        for (
                int i = 0; i < Math.max(newVersion.size(), oldVersion.size()); i++) {

            if (versionPart(newVersion, i) > versionPart(oldVersion, i)) {
                return true;
            } else if (versionPart(newVersion, i) < versionPart(oldVersion, i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns 0 for any index past the end of the list, which is how versions of different lengths
     * are compared.
     */
    private static int versionPart(ArrayList<Integer> version, int i) {
        return i < version.size() ? version.get(i) : 0;
    }

    /**
     * 最新App版本是否高于 curAppVersion
     */
    @Override
    public boolean hasNewAppVersion(String curAppVersion) {
        if (latestVersion == null) {
            Logger.errorAndRecord(tag, "versionConfig == null");
            return false;
        }
        // For example, "2.10" against "2.9" is true because 10 > 9. An empty current version
        // parses to [], so any latest version with a nonzero part counts as newer.
        String latestAppVersion = latestVersion.getAppVersion();

        if (TextUtils.isEmpty(latestAppVersion)) {
            Logger.errorAndRecord(tag, "versionConfig.getAppVersion() == null");
            return false;
        }
        Logger.infoAndRecord(tag, "curAppVersion = " + curAppVersion + " latestAppVersion = " + latestAppVersion);
        ArrayList<Integer> versionLatest = parseVersion(latestAppVersion);
        ArrayList<Integer> versionCur = parseVersion(curAppVersion);


        return isVersionGreater(versionLatest, versionCur);
    }

    /**
     * Only the given callback is notified here, not the listeners. On error, latestVersion keeps
     * its previous value.
     */
    @Override
    public void queryVersion(QueryVersionParams params, final CompletionCallback callback) {
        NetCallback<QueryVersionResult> cb = new NetCallback<QueryVersionResult>() {
            @Override
            public void onSuccess(QueryVersionResult result) {
                // Stored before callback.onComplete(), so the callback already sees the new
                // latestVersion through hasNewVersion() and getNewFirmwareVersion().
                latestVersion = result;
                callback.onComplete();
            }

            @Override
            public void onError(int errCode, String errMessage) {
                callback.onError(errCode, errMessage);
            }
        };
        FirmwareNetRequest.queryVersion2(params, cb);
    }

    /**
     * Removes every listener, so a later updateConfig result reaches no one until listeners are
     * added again.
     */
    @Override
    public void clearCallbacks() {
        listeners.clear();
    }


}
