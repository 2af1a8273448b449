/*
 * Manages watch faces. It fetches lists and single entries through DeviceNetRequest, caches lists
 * in WatchfaceDao, and keeps user-imported faces as MyWatchFaceDao records plus .bin and .png
 * files in watchFaceDir. init, reached through withContext, must run first because it creates both
 * DAOs and sets the directory. importWatchface parses a little-endian package with a 256-byte
 * header and checks the CRC16 embedded in its BIN part. It then saves a record keyed by the MD5 of
 * that BIN data and writes both payloads under that MD5, the same naming deleteMyWatchFace uses to
 * find the files to remove.
 */
package com.yf.smart.weloopx.core.model.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.transaction2.PacketUtil;
import com.yf.smart.weloopx.core.digest.FileMd5Utils;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.WatchfaceManager;
import com.yf.smart.weloopx.core.model.entity.device.MyWatchFaceEntity;
import com.yf.smart.weloopx.core.model.entity.device.WatchfaceEntity;
import com.yf.smart.weloopx.core.model.net.DeviceNetRequest;
import com.yf.smart.weloopx.core.model.net.params.WatchfaceListParams;
import com.yf.smart.weloopx.core.model.net.result.WatchfaceListResult;
import com.yf.smart.weloopx.core.model.net.result.WatchfaceResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.storage.db.dao.MyWatchFaceDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.WatchfaceDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.xutils.common.Callback;

public class WatchFaceModelImpl extends WatchfaceManager {

    /**
     * 表盘存放文件夹路径
     */
    public static String watchFaceDir="";

    /**
     * Both DAOs are null until init runs, so any cache or record method called before it fails.
     */
    private WatchfaceDao watchFaceDao;
    private MyWatchFaceDao myWatchFaceDao;

    @Override
    public WatchfaceManager withContext(Context context) {
        return init(context);
    }

    public WatchFaceModelImpl(){

    }

    public WatchFaceModelImpl init(Context context){
        watchFaceDao=new WatchfaceDao(context);
        myWatchFaceDao=new MyWatchFaceDao(context);
        watchFaceDir = context.getFilesDir()+"/watchface";
        return this;
    }

    /**
     * Expected first little-endian int of an import package; any other value makes importWatchface
     * report 90007.
     */
    private final int magic=0x58483330;


    @Override
    public void downloadFile(String url, String path, Callback.ProgressCallback<File> callback) {
        DeviceNetRequest.downloadFile(url,path,callback);
    }

    @Override
    public void downloadPreviewFile(String url, String path, Callback.ProgressCallback<File> callback) {
        DeviceNetRequest.downloadFileRequest(url,path,callback);
    }

    @Override
    public void addDownloadCount(String watchfaceId) {
        DeviceNetRequest.addCount(watchfaceId);
    }

    @Override
    public void loadWatchfaceList(WatchfaceListParams params, final ResultCallback<WatchfaceListResult> callback) {
        DeviceNetRequest.getWatchfaceList(params, new NetCallback<WatchfaceListResult>() {
            @Override
            public void onSuccess(WatchfaceListResult result) {
               // The list is stored through WatchfaceDao before the callback runs, so the caller
               // is notified only after the save call returns.
               saveWatchfaces(result.getDataList());
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int ret, String msg) {
                // Failures are passed on as the same code and message, and nothing is cached.
                callback.onResult(ret, msg);
            }
        });
    }

    public void saveWatchfaces(List<WatchfaceEntity> watchfaceEntities){
        watchFaceDao.saveWatchfaces(watchfaceEntities);
    }

    @Override
    public WatchfaceEntity getWatchface(String watchfaceId) {

        // A null or empty id gives a fresh blank entity instead of a lookup.
        return TextUtils.isEmpty(watchfaceId)?new WatchfaceEntity(): watchFaceDao.getWatchface(watchfaceId);
    }

    @Override
    public void loadWatchface(String uuid, int version, final ResultCallback<WatchfaceEntity> callback) {
        DeviceNetRequest.getWatchface(uuid, version, new NetCallback<WatchfaceResult>() {
            @Override
            public void onSuccess(WatchfaceResult watchfaceResult) {
                // The single result is converted with makeEntity and, unlike the list, is not
                // cached.
                callback.onSuccess(watchfaceResult.makeEntity());
            }

            @Override
            public void onFailure(int ret, String msg) {
                callback.onResult(ret, msg);
            }
        });
    }

    @Override
    public boolean saveMyWatchFace(MyWatchFaceEntity watchfaceEntiity) {
        return myWatchFaceDao.saveWatchFace(watchfaceEntiity);
    }

    @Override
    public List<MyWatchFaceEntity> getMyWatchFaces() {
        return myWatchFaceDao.getAllWatchFaces();
    }

    @Override
    public void importWatchface(String path, CompletionCallback callback) {
        // Imports are serialized on this object, so two imports never interleave their record
        // saves and file writes.
        synchronized (this) {
            try {
                File file = new File(path);
                InputStream is = new FileInputStream(file);
                int iLen = is.available();
                byte[] bytes = new byte[iLen];
                is.read(bytes);
                is.close();

                ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, 0, iLen);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

                // A file shorter than the 256-byte header cannot be parsed.
                if (byteBuffer.remaining() < 256) {
                    callback.onResult(90007, "");
                    return;
                }

                // Header after the magic: PNG length minus one, BIN length minus one, face id, 64
                // bytes of UTF-16LE author, 64 bytes of UTF-16LE name, 112 reserved bytes, which
                // with the four ints totals 16 + 64 + 64 + 112 = 256.
                int magic = byteBuffer.getInt();
                if (this.magic == magic) {
                    // Stored lengths are one less than the payload size, so a stored 99 reads 100
                    // bytes; a stored Integer.MAX_VALUE overflows to a negative length, which the
                    // check below rejects.
                    int pngLength = byteBuffer.getInt() + 1;
                    int binLenght = byteBuffer.getInt() + 1;
                    int watchFaceId = byteBuffer.getInt();

                    byte[] authorBytes = new byte[64];
                    byteBuffer.get(authorBytes);
                    // 64 bytes decode to 32 UTF-16 chars, and trimAtNul keeps only those before
                    // the first NUL so the padding is dropped.
                    String author = trimAtNul(new String(authorBytes, "UTF-16LE"));

                    byte[] nameBytes = new byte[64];
                    byteBuffer.get(nameBytes);
                    String name = trimAtNul(new String(nameBytes, "UTF-16LE"));

                    Log.i("WatchFaceModelImpl", " magic = " + magic + ", pngLength = " + pngLength
                            + ", binLength = " + binLenght + ", watchFaceId = " + watchFaceId
                            + ", author = " + author + ", name = " + name);

                    byte[] reserveBytes = new byte[112];
                    // The reserved bytes are only skipped; afterwards the buffer sits at byte 256,
                    // where the PNG payload begins.
                    byteBuffer.get(reserveBytes);

                    // Both payloads must fit in what follows the header, PNG first and then BIN;
                    // subtracting pngLength from the remainder instead of adding the two lengths
                    // avoids an int overflow, and any bytes past the BIN payload are ignored.
                    if (pngLength < 0 || binLenght < 0
                            || pngLength > byteBuffer.remaining()
                            || binLenght > byteBuffer.remaining() - pngLength) {
                        callback.onResult(90007, "");
                        return;
                    }

                    byte[] pngData = new byte[pngLength];
                    byteBuffer.get(pngData);

                    byte[] binData = new byte[binLenght];
                    byteBuffer.get(binData);

                    ByteBuffer binByteBuffer = ByteBuffer.wrap(binData, 0, binData.length);
                    // Only the BIN payload carries a CRC; the PNG bytes are not verified.
                    boolean checkResult = verifyCrc(binByteBuffer);
                    if (!checkResult) {
                        callback.onResult(90006, "");

                        return;
                    }

                    // The MD5 of the BIN payload becomes the record key and the stem of both file
                    // names, so importing the same BIN twice targets the same files.
                    String md5 = FileMd5Utils.md5(binData);

                    MyWatchFaceEntity watchfaceEntiity = new MyWatchFaceEntity();
                    watchfaceEntiity.setWatchFaceId("" + watchFaceId);
                    watchfaceEntiity.setName(name);
                    watchfaceEntiity.setAuthor(author);
                    watchfaceEntiity.setMd5(md5);

                    // The record is saved before the files; when the save returns false no files
                    // are written, yet onComplete is still called below.
                    boolean result = saveMyWatchFace(watchfaceEntiity);
                    if (result == true) {
                        Log.i("WatchFaceModelImpl", " 保存新表盘文件...");
                        // BIN is written first because writeBinFile creates the directory that
                        // writePngFile expects; an IOException here leaves the saved record in
                        // place and reports 90005.
                        writeBinFile(binData, md5);
                        writePngFile(pngData, md5);
                    }
                } else {
                    callback.onResult(90007, "");
                    return;
                }

                callback.onComplete();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
                // Read, decode and write errors all end here with code 90005, and onComplete is
                // not called.
                callback.onResult(90005, "");
            }
        }
    }

    /**
     * Returns true only when the CRC16, seeded with 0xFFFF, of the data after the 16-byte header
     * equals the stored value; a buffer under 16 bytes or a length that is negative or beyond the
     * rest gives false.
     */
    private boolean verifyCrc(ByteBuffer byteBuffer) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        if (byteBuffer.remaining() < 16) {
            return false;
        }
        // header: two skipped ints, data length, CRC16, one skipped short
        byteBuffer.getInt();
        byteBuffer.getInt();

        int binLength = byteBuffer.getInt();
        // Masking reads the stored short as unsigned, so 0xFFFF compares as 65535 rather than -1,
        // matching the masked computed value.
        int wf_Crc = byteBuffer.getShort() & 0xFFFF;
        byteBuffer.getShort();

        if (binLength < 0 || binLength > byteBuffer.remaining()) {
            return false;
        }

        byte[] binData = new byte[binLength];
        byteBuffer.get(binData);
        int crc16 = PacketUtil.crc16(binData, binData.length, 0xFFFF) & 0xFFFF;

        Log.i("WatchFaceModelImpl", "binLength out of header = " + binData.length
                + ", binCrc = " + crc16
                + ", wf_Crc = " + wf_Crc);

        return crc16 == wf_Crc;
    }

    @Override
    public void saveWatchface(String binPath, String pngPath, String md5) {

        try {
            InputStream binStream = new FileInputStream(binPath);
            int binLength = binStream.available();
            byte[] binData = new byte[binLength];
            binStream.read(binData);

            InputStream pngStream = new FileInputStream(pngPath);
            int pngLength = pngStream.available();
            byte[] pngData = new byte[pngLength];
            pngStream.read(pngData);

            writeBinFile(binData, md5);
            writePngFile(pngData, md5);

            binStream.close();
            pngStream.close();

        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Overwrites any file of the same name; ensureDirectory runs only here, which is why callers
     * write the BIN before the PNG.
     */
    private void writeBinFile(byte[] data, String md5) throws IOException {
        ensureDirectory(watchFaceDir);

        File binFile = new File(watchFaceDir + File.separator + md5 + ".bin");
        Log.i("WatchFaceModelImpl", " binFilePath = " + binFile.getAbsolutePath());

        FileOutputStream binFileOutputStream = new FileOutputStream(binFile);
        binFileOutputStream.write(data);
        binFileOutputStream.close();
    }

    /**
     * Does not create watchFaceDir and relies on writeBinFile having run first.
     */
    private void writePngFile(byte[] data, String md5) throws IOException {
        File pngFile = new File(watchFaceDir + File.separator + md5 + ".png");
        Log.i("WatchFaceModelImpl", " pngFilePath = " + pngFile.getAbsolutePath());

        FileOutputStream pngFileOutputStream = new FileOutputStream(pngFile);
        pngFileOutputStream.write(data);
        pngFileOutputStream.close();
    }

    /**
     * mkdir creates only the last path level and any exception is printed and dropped, so a
     * missing directory shows up later as an IOException from FileOutputStream.
     */
    private void ensureDirectory(String catalogPath) {
        try {
            File catalog = new File(catalogPath);
            if (catalog.exists() == false) {
                catalog.mkdir();
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns null for null or empty input, otherwise the characters before the first NUL;
     * Character.hashCode equals the char value, so a hash of 0 marks NUL, and "Ann" followed by
     * NULs gives "Ann" while a string starting with NUL gives an empty string, not null.
     */
    private String trimAtNul(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        String result="";
        char[] arr = str.toCharArray();
        StringBuffer sb=new StringBuffer();
        for (int i = 0; i < arr.length; i++) {
            char c = arr[i];
            Character character=Character.valueOf(c);
            if (0 == character.hashCode()) {
                break;
            }

            sb.append(c);
        }
        result = sb.toString();
        return result;
    }

    /**
     * Deletes the record with this md5 along with its .bin and .png files. It returns the number
     * of rows removed, or 0 when nothing matched, in which case the files are left untouched.
     */
    @Override
    public int deleteMyWatchFace(String md5) {
        int result = 0;

        int iDeleted = myWatchFaceDao.deleteByMd5(md5);
        if (iDeleted > 0) {
            String binFilePath = watchFaceDir + File.separator + md5 + ".bin";
            String pngFilePath = watchFaceDir + File.separator + md5 + ".png";

            File binFile = new File(binFilePath);
            File pngFile = new File(pngFilePath);

            if (binFile.exists()) {
                // Delete results are ignored, so a file that cannot be removed does not change the
                // returned count.
                binFile.delete();
            }

            if (pngFile.exists()) {
                pngFile.delete();
            }

            result = iDeleted;
        }

        return result;
    }
}
