/*
 * Manages a root directory holding a "data" folder, which an EpoDiskCache serves, and a
 * "downloading" staging folder. download fetches every item into the staging folder and checks
 * each file's MD5. Only once all items have passed does it copy the staging folder over the data
 * folder. Results reach an EpoCallback as an integer code. getAvailableHours and loadEpo read the
 * data folder through the disk cache, whose read-write lock keeps them from running while
 * replaceFrom rewrites that folder.
 */
package com.yf.smart.weloopx.core.model.storage.epocache;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.digest.FileMd5Utils;
import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.core.model.net.EpoNetRequest;
import com.yf.smart.weloopx.core.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

public class EpoCache {
    private File dataDir;
    private File downloadDir;
    private File rootDir;
    private EpoDiskCache diskCache;

    /**
     * Creates any missing directory so that later listings and downloads have somewhere to go; the
     * disk cache is bound to the data folder only.
     */
    public EpoCache(File rootDir) {
        this.rootDir = rootDir;
        if (!this.rootDir.exists()) {
            this.rootDir.mkdirs();
        }
        dataDir = new File(rootDir, "data");
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        downloadDir = new File(rootDir, "downloading");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        diskCache = new EpoDiskCache(dataDir);
    }

    public int getAvailableHours() {
        return diskCache.getAvailableHours();
    }

    public void download(List<DownloadItem> items, EpoCallback callback) {
        // Staging is emptied first so that files left by an earlier attempt cannot be copied into
        // the data folder along with this batch.
        FileUtils.deleteChildren(downloadDir);
        // Null or empty input reports code 0 without touching the data folder.
        if (items == null || items.isEmpty()) {
            callback.onResult(0, null);
            return;
        }
        // Items still awaiting a verified download: each success removes one, and the callback
        // that empties the list triggers the replace. remove matches through DownloadItem.equals,
        // which compares url and md5.
        final List<DownloadItem> remainItems = new ArrayList<>(items);
        for (final DownloadItem item : items) {
            // An invalid item stops the loop with code 4; downloads already started for earlier
            // items keep running.
            if (!item.isValid()) {
                callback.onResult(4, null);
                return;
            }
            // Each item is saved in the staging folder under the name taken from its url.
            EpoNetRequest.downloadFile(item.url, getDownloadFile(item.url).getAbsolutePath(), new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    boolean containMd5 = FileMd5Utils.verify(file, item.md5);
                    Logger.debugAndRecord("GpsDebug.EpoCache", "checkFileWithMd5:" + containMd5);
                    // Only a file matching its expected md5 counts; a mismatch reports code 1 and
                    // leaves the data folder as it was.
                    if (containMd5) {
                        remainItems.remove(item);
                        if (remainItems.isEmpty()) {
                            diskCache.replaceFrom(downloadDir);
                            callback.onResult(0, null);
                        }
                    } else {
                        callback.onResult(1, null);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A download failure reports code 1; the data folder is left untouched.
                    callback.onResult(1, null);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }


    public EpoUpdate loadEpo(EpoFragmentDataEntity epoFragment) {
        return diskCache.fillEpo(epoFragment);
    }

    /**
     * The name is everything from the last '/' on, slash included, resolved under the staging
     * folder; a url with no '/' makes substring throw.
     */
    private File getDownloadFile(String url) {
        String fileName = url.substring(url.lastIndexOf('/'));
        return new File(downloadDir, fileName);
    }


    public static class DownloadItem {
        public String url;
        public String md5;

        public DownloadItem(String url, String md5) {
            this.url = url;
            this.md5 = md5;
        }

        /**
         * Both url and md5 must be non-null and non-empty.
         */
        public boolean isValid() {
            return url != null && !url.isEmpty() && md5 != null && !md5.isEmpty();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof DownloadItem) {
                DownloadItem item = (DownloadItem) o;
                if (item.isValid() && isValid()) {
                    return item.url.equals(url) && item.md5.equals(md5);
                }
            }
            return super.equals(o);
        }
    }
}
