/*
 * Caches per-folder data files under a root directory, each loaded lazily into a BufferFile held
 * in a map keyed by folder and file name. getData, writeData and clear create the BufferFile on
 * first use, and trim deletes old or excess folders while sparing ones named in an active list.
 * Every public method is synchronized on the cache, so the map and active keys change under one
 * lock.
 */
package com.yf.lib.bluetooth.transmission.cache;

import android.text.TextUtils;

import com.yf.lib.bluetooth.util.FileUtils;
import com.yf.lib.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 同步数据的缓存
 */

public class SyncDataCache {
    private static final String TAG = Logger.join(new String[]{"YFBT", "Transmission", "SyncDataCache"});

    /**
     * Identifies a file by folder and file name; keys with an empty part are invalid and never map
     * to a file.
     */
    public static class CacheKey {
        private String folder;
        private String fileName;

        public CacheKey(String folder, String fileName) {
            this.folder = folder;
            this.fileName = fileName;
        }

        public String getFolder() {
            return folder;
        }

        public String getFileName() {
            return fileName;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(folder) && !TextUtils.isEmpty(fileName);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof CacheKey) {
                CacheKey item = (CacheKey) o;
                // An invalid key equals nothing, not even itself, so map lookups with one never
                // hit.
                if (!isValid() || !item.isValid()) {
                    return false;
                }
                return fileName.equals(item.fileName) && folder.equals(item.folder);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the joined strings, so ("ab","c") and ("a","bc") collide, though equals still
            // tells them apart.
            return (folder + fileName).hashCode();
        }

        @Override
        public String toString() {
            return folder + "_" + fileName;
        }
    }

    private Map<CacheKey, BufferFile> caches;
    private List<CacheKey> activeKeys;

    private File rootDir;
    private int maxCount;
    private long maxAgeMillis;

    public SyncDataCache(File rootDir, int maxCount) {
        // 5 天
        this(rootDir, maxCount, 432000000L);
    }

    public SyncDataCache(File rootDir, int maxCount, long maxAgeMillis) {
        caches = new HashMap<>();
        activeKeys = new ArrayList<>();
        this.rootDir = rootDir;
        this.maxCount = maxCount;
        this.maxAgeMillis = maxAgeMillis;
    }

    /**
     * 添加激活用户对应的id（eg:设备绑定之后，需要添加，以便于缓存清除是判断数量时不做删除）
     *
     * @param key
     */
    public synchronized void addActiveKey(CacheKey key) {
        // Keys may be added more than once; removeActiveKey removes only one occurrence.
        activeKeys.add(key);
    }

    public synchronized void removeActiveKey(CacheKey key) {
        activeKeys.remove(key);
    }

    public synchronized byte[] getData(CacheKey key) {
        Logger.debugAndRecord(TAG, "get id:" + key);
        // Creating a BufferFile also creates the key's folder and loads its file, so a first read
        // returns what earlier runs wrote.
        BufferFile bufferFile = getOrCreateBuffer(key);
        if (bufferFile != null) {
            return bufferFile.read();
        }
        return null;
    }

    public synchronized boolean writeData(CacheKey key, byte[] data) {
        BufferFile bufferFile = getOrCreateBuffer(key);
        if (bufferFile != null) {
            bufferFile.write(data);
            return true;
        }
        return false;
    }

    public synchronized void clear(CacheKey key) {
        // A key not yet cached is first loaded, then its buffer is emptied and its file deleted;
        // the BufferFile stays in the map.
        BufferFile bufferFile = getOrCreateBuffer(key);
        if (bufferFile != null) {
            bufferFile.clear();
        }
    }

    /**
     * 缓存清理之前的具体逻辑
     *
     * @param activeDevices
     */
    public synchronized void trim(List<String> activeDevices) {
        Logger.debugAndRecord(TAG, "trim activeDevices:" + activeDevices);
        if (!rootDir.exists()) {
            return;
        }
        // Active keys' folders are appended to the caller's list, so the passed list must be
        // mutable and is changed.
        for (CacheKey key : activeKeys) {
            activeDevices.add(key.folder);
        }
        List<File> files = new ArrayList<>();
        int activeSize = 0;
        File[] listFiles = rootDir.listFiles();
        // Every entry of rootDir counts, whether file or folder; active ones only add to
        // activeSize.
        for (File file : listFiles) {
            boolean active = activeDevices.contains(file.getName());
            if (active) {
                activeSize++;
            } else {
                files.add(file);
            }
        }
        List<File> removedFiles = new ArrayList<>();
        //缓存总数量，超出限制
        int removeSize = maxCount - activeSize;
        // Sorted descending by FileUtils.getLastModified.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return Long.compare(FileUtils.getLastModified(file2), FileUtils.getLastModified(file1));
            }
        });
        for (int i = 0; i < files.size(); i++) {
            //避免数据丢失
            long nowMillis = System.currentTimeMillis();
            // Newest-first order means the first removeSize entries are kept if younger than
            // maxAgeMillis; e.g. with removeSize 3, entries at index 3 and beyond and any older
            // entry go.
            if (i < removeSize && (nowMillis - FileUtils.getLastModified(files.get(i)) < maxAgeMillis)) {
                continue;
            }
            removedFiles.add(files.get(i));
        }
        Set<CacheKey> cacheKeys = caches.keySet();
        List<CacheKey> removeKeys = new ArrayList<>();
        // Cached BufferFiles whose folder matches a deleted directory, ignoring case, are dropped
        // so later calls reload from disk.
        for (File file : removedFiles) {
            removeKeys.clear();
            for (CacheKey key : cacheKeys) {
                if (file.getName().equalsIgnoreCase(key.folder)) {
                    removeKeys.add(key);
                }
            }
            for (CacheKey key : removeKeys) {
                Logger.debugAndRecord(TAG, "delete id:" + key);
                caches.remove(key);
            }
            FileUtils.deleteFile(file);
        }
    }

    private BufferFile getOrCreateBuffer(CacheKey key) {
        BufferFile bufferFile = caches.get(key);
        if (bufferFile != null) {
            return bufferFile;
        }
        File file = getFile(key);
        if (file != null) {
            bufferFile = new BufferFile(file);
            caches.put(key, bufferFile);
            return bufferFile;
        }
        return null;
    }

    private File getFile(CacheKey key) {
        if (key == null || !key.isValid()) {
            return null;
        }
        // Missing folders are created here, so even a read makes the directory.
        File dir = new File(rootDir, "" + key.getFolder());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, key.getFileName());
        Logger.debugAndRecord(TAG, "getFile id:" + key + ", path:" + file.getPath());
        return file;
    }

}
