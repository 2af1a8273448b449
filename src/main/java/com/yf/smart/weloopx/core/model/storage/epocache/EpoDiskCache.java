/*
 * Serves EPO data from a folder of block files, parsing each file into an EpoFile once and keeping
 * it in a map keyed by file name. fillEpo compares a requested range's CRCs with the cached files
 * to find where updating must start. It then copies the blocks from whichever files cover them
 * into an EpoUpdate, splitting the still-uncovered ranges as it goes. A read-write lock lets
 * lookups run together while replaceFrom rewrites the folder exclusively. getCachedFile is
 * synchronized because concurrent readers may all add to the map.
 */
package com.yf.smart.weloopx.core.model.storage.epocache;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.core.utils.DebugUtils;
import com.yf.smart.weloopx.core.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EpoDiskCache {
    private File dir;
    /**
     * Parsed files by name; the entries hold file contents, so the map must be cleared whenever
     * the folder's files change.
     */
    private Map<String, EpoFile> fileCache;
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    public EpoDiskCache(File epoDataDir) {
        this.dir = epoDataDir;
        fileCache = new HashMap<>();
    }

    public int getAvailableHours() {
        try {
            lock.readLock().lock();
            return computeMinGpsHour(dir);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns the smallest GPS hour among the folder's files, e.g. 36 for files starting at hours
     * 36 and 42; any unreadable file makes the result 0, as does an empty or missing folder.
     */
    private int computeMinGpsHour(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        int minHour = Integer.MAX_VALUE;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File temp : files) {
                EpoFile epoFile = getCachedFile(temp);
                // getCachedFile has already deleted a file that fails to parse, so a later call
                // may find the folder valid.
                if (epoFile == null || !epoFile.isValid()) {
                    Logger.debugAndRecord("GpsDebug.EpoDiskCache", "file:" + temp.getName() + " is invalid.");
                    return 0;
                }
                minHour = Math.min(minHour, epoFile.getEntity().getGpsHour());
            }
        }
        if (minHour != Integer.MAX_VALUE) {
            return minHour;
        }
        return 0;
    }

    /**
     * Runs under the write lock so that no reader lists or parses files while they are being
     * deleted and copied.
     */
    public void replaceFrom(File dir) {
        try {
            lock.writeLock().lock();
            // The cache is cleared before deleting so that parsed contents of old files are never
            // returned for new files of the same name.
            fileCache.clear();
            FileUtils.deleteChildren(this.dir);
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    FileUtils.copyFile(file, new File(this.dir, file.getName()));
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public EpoUpdate fillEpo(EpoFragmentDataEntity epoFragmentDataEntity) {
        if (epoFragmentDataEntity == null || !epoFragmentDataEntity.isValid()) {
            return null;
        }
        try {
            lock.readLock().lock();
            // Narrows the request to the part that needs sending; null means the local files
            // already match every CRC given, or nothing valid remains.
            EpoFragmentDataEntity fragmentDataEntity = findMatchingEpo(epoFragmentDataEntity);
            if (fragmentDataEntity == null) {
                return null;
            }
            EpoUpdate epoUpdate = EpoUpdate.create(fragmentDataEntity);
            fillUpdate(epoUpdate);
            return epoUpdate;
        } finally {
            lock.readLock().unlock();
        }
    }


    // Start index to update: first missing CRC, 0 on a CRC mismatch, none if all match.
    private EpoFragmentDataEntity findMatchingEpo(EpoFragmentDataEntity epoDesc) {
        if (epoDesc == null || !epoDesc.isValid()) {
            return null;
        }
        // For a request with CRCs [a, b, null], when a and b equal the local CRCs at the same
        // indexes the result is 2 and only the last block is requested; if a differs, the whole
        // range from 0 is requested.
        int result = -1;
        List<Short> crcList = epoDesc.getCrcList();
        for (int index = 0; index < crcList.size(); index++) {
            Short crcMaster = epoDesc.getCrc(index);
            if (crcMaster == null) {
                result = index;
                break;
            }
            // The local CRC is looked up by absolute index, request start plus offset; a missing
            // local block gives null, which never equals the non-null master CRC, so updating
            // restarts at 0.
            Short crcLocal = findCrc(epoDesc.getGpsTimeInSixHour() + index);

            if (!crcMaster.equals(crcLocal)) {
                result = 0;
                break;
            }
        }
        if (result != -1) {
            // sub gets the start offset and the remaining length, e.g. offset 2 of length 5 gives
            // length 3.
            EpoFragmentDataEntity resultDesc = epoDesc.sub(result, epoDesc.getDurationInSixHour() - result);
            if (resultDesc != null && resultDesc.isValid()) {
                return resultDesc;
            }
        }
        return null;
    }

    /**
     * Returns the CRC of the first valid file, in listing order, that holds this absolute index,
     * skipping files whose getIndex returns -1.
     */
    private Short findCrc(int index) {
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files == null) {
                return null;
            }
            for (File file : files) {
                EpoFile epoFile = getCachedFile(file);
                if (epoFile != null && epoFile.isValid()) {
                    int hourIndex = epoFile.getEntity().getIndex(index);
                    if (hourIndex == -1) {
                        continue;
                    }
                    return epoFile.getEntity().getCrc(hourIndex);
                }
            }
        }
        return null;
    }

    /**
     * Files are tried in listing order, and the loop stops once no uncovered range remains; ranges
     * that no file covers stay in notUpdateFragments, with their bytes left zero.
     */
    private void fillUpdate(EpoUpdate epoUpdate) {
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                EpoFile epoFile = getCachedFile(file);
                if (epoFile != null && epoFile.isValid()) {
                    fillFromFile(epoUpdate, epoFile);
                    if (epoUpdate.notUpdateFragments.isEmpty()) {
                        break;
                    }
                }
            }
        }
    }

    private void fillFromFile(EpoUpdate epoUpdate, EpoFile epoFile) {
        EpoFragmentDataEntity epoFileDesc = epoFile.getEntity();
        // Iterates a copy because matched ranges are removed and their uncovered pieces appended;
        // those pieces never overlap this file, so skipping them here loses nothing.
        for (EpoFragmentDataEntity notUpdateEpoDesc : new ArrayList<>(epoUpdate.notUpdateFragments)) {
            // Case where the file starts inside the range: e.g. a range at start 10 length 4 and a
            // file at start 12 length 1 leave start 10 length 2 and start 13 length 1 uncovered,
            // and copy start 12 length 1.
            if (epoFileDesc.getGpsTimeInSixHour() >= notUpdateEpoDesc.getGpsTimeInSixHour() && epoFileDesc.getGpsTimeInSixHour() < notUpdateEpoDesc.getEndGpsTimeInSixHour()) {
                int endHour = notUpdateEpoDesc.getEndGpsTimeInSixHour();
                if (epoFileDesc.getGpsTimeInSixHour() > notUpdateEpoDesc.getGpsTimeInSixHour()) {
                    epoUpdate.notUpdateFragments.add(new EpoFragmentDataEntity(notUpdateEpoDesc.getGpsTimeInSixHour(), epoFileDesc.getGpsTimeInSixHour() - notUpdateEpoDesc.getGpsTimeInSixHour()));
                }
                if (epoFileDesc.getEndGpsTimeInSixHour() < notUpdateEpoDesc.getEndGpsTimeInSixHour()) {
                    epoUpdate.notUpdateFragments.add(new EpoFragmentDataEntity(epoFileDesc.getEndGpsTimeInSixHour(), notUpdateEpoDesc.getEndGpsTimeInSixHour() - epoFileDesc.getEndGpsTimeInSixHour()));
                    endHour = epoFileDesc.getEndGpsTimeInSixHour();
                }
                epoUpdate.notUpdateFragments.remove(notUpdateEpoDesc);
                EpoFragmentDataEntity intersectEpoDesc = new EpoFragmentDataEntity(epoFileDesc.getGpsTimeInSixHour(), endHour - epoFileDesc.getGpsTimeInSixHour());
                copyIntersection(intersectEpoDesc, epoUpdate, epoFile);
                continue;
            }
            // Reaching past this check, the range starts strictly inside the file: e.g. a range at
            // start 10 length 4 and a file at start 8 length 4 leave start 12 length 2 uncovered
            // and copy start 10 length 2.
            if (notUpdateEpoDesc.getGpsTimeInSixHour() < epoFileDesc.getGpsTimeInSixHour() || notUpdateEpoDesc.getGpsTimeInSixHour() >= epoFileDesc.getEndGpsTimeInSixHour()) {
                continue;
            }
            int endHour = notUpdateEpoDesc.getEndGpsTimeInSixHour();
            if (epoFileDesc.getEndGpsTimeInSixHour() < notUpdateEpoDesc.getEndGpsTimeInSixHour()) {
                epoUpdate.notUpdateFragments.add(new EpoFragmentDataEntity(epoFileDesc.getEndGpsTimeInSixHour(), notUpdateEpoDesc.getEndGpsTimeInSixHour() - epoFileDesc.getEndGpsTimeInSixHour()));
                endHour = epoFileDesc.getEndGpsTimeInSixHour();
            }
            epoUpdate.notUpdateFragments.remove(notUpdateEpoDesc);
            EpoFragmentDataEntity intersectEpoDesc = new EpoFragmentDataEntity(notUpdateEpoDesc.getGpsTimeInSixHour(), endHour - notUpdateEpoDesc.getGpsTimeInSixHour());
            copyIntersection(intersectEpoDesc, epoUpdate, epoFile);
        }
    }


    /**
     * Converts absolute indexes into byte offsets of 2304 bytes per block in both arrays, then
     * copies the blocks and their CRCs; if either side would run out of bounds it only logs. E.g.
     * an intersection at start 12 length 1, a file starting at 8 and an update starting at 10 give
     * srcPos 9216, destPos 4608 and length 2304.
     */
    private void copyIntersection(EpoFragmentDataEntity intersectEpoDesc, EpoUpdate updatingEpo, EpoFile epoFile) {
        Logger.debugAndRecord("GpsDebug.EpoDiskCache", "intersectEpoDesc:" + intersectEpoDesc + ",updatingEpo:" + updatingEpo + ",epoFile:" + epoFile.getEntity());
        int srcIndex = intersectEpoDesc.getGpsTimeInSixHour() - epoFile.getEntity().getGpsTimeInSixHour();
        int srcPos = srcIndex * 2304;
        int destIndex = intersectEpoDesc.getGpsTimeInSixHour() - updatingEpo.epoDesc.getGpsTimeInSixHour();
        int destPos = destIndex * 2304;
        int hour = intersectEpoDesc.getDurationInSixHour();
        int intersectLength = intersectEpoDesc.getDurationInSixHour() * 2304;
        if (srcIndex >= 0 && (srcIndex + hour) <= epoFile.getEntity().getDurationInSixHour()
                && destIndex >= 0 && (destIndex + hour) <= updatingEpo.epoDesc.getDurationInSixHour()) {

            System.arraycopy(epoFile.getData(), srcPos, updatingEpo.bytes, destPos, intersectLength);
            for (int index = 0; index < hour; index++) {
                // CRCs are copied along with the bytes so that the update's descriptor matches the
                // data it carries.
                updatingEpo.epoDesc.setCrc(destIndex + index, epoFile.getEntity().getCrc(srcIndex + index));
            }
        } else {
            DebugUtils.logDebug("fillImpl srcPos=" + srcPos + " destPos=" + destPos + " is exception.");
        }
        Logger.debugAndRecord("GpsDebug.EpoDiskCache", "fillImpl is finish. intersectEpoDesc:" + intersectEpoDesc + ",updatingEpo:" + updatingEpo + ",epoFile:" + epoFile.getEntity());
    }


    /**
     * Parses and caches a file the first time it is seen; a file that fails to parse is deleted
     * and null is returned.
     */
    private synchronized EpoFile getCachedFile(File file) {
        if (file != null && file.exists()) {
            EpoFile epoFile = fileCache.get(file.getName());
            if (epoFile != null) {
                if (epoFile.isValid()) {
                    return epoFile;
                }
            } else {
                epoFile = new EpoFile(file);
                if (epoFile.isValid()) {
                    fileCache.put(file.getName(), epoFile);
                    return epoFile;
                } else {
                    FileUtils.deleteRecursively(file);
                }
            }
        }
        return null;
    }
}
