/*
 * Persists Serializable objects as files under an ObjectCache folder in the app cache directory,
 * one file per key, named by the MD5 of the key string. Each file starts with the absolute expiry
 * time in milliseconds as decimal text and a newline, followed by a Java serialization stream;
 * readExpireLine parses that header for loadObject and for the sweep in cleanExpired. init must
 * run before the other methods, since it stores the Context that ensureCacheDir needs and sets
 * cacheDir. Expired files are deleted either when a load meets them or when a sweep runs.
 */
package com.yf.smart.weloopx.core.model.storage.cache;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.digest.FileMd5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectCacheManager {

    Context context;
    File cacheDir;

    /**
     * The single instance is created when getInstance first touches this holder class, relying on
     * the JVM's class-initialization guarantee.
     */
    private static class InstanceHolder {
        static final ObjectCacheManager instance = new ObjectCacheManager();
    }

    private ObjectCacheManager() {
    }

    public static ObjectCacheManager getInstance() {
        return InstanceHolder.instance;
    }


    public void init(Context context) {
        this.context = context;
        ensureCacheDir();
        // A sweep of stale files starts as soon as the directory is known.
        cleanExpired();
    }

    private void ensureCacheDir() {
        // Only the ObjectCache level is created here, since context.getCacheDir() supplies an
        // existing parent.
        this.cacheDir = new File(context.getCacheDir(), "ObjectCache");
        if (!cacheDir.isDirectory()) {
            cacheDir.mkdir();
        }
    }

    public void cleanExpired() {
        // Each call starts its own thread, so the caller is not blocked and two sweeps can
        // overlap.
        new Thread() {
            @Override
            public void run() {
                File[] files = cacheDir.listFiles();
                if (files == null) {
                    return;
                }
                FileInputStream in;
                for (File file : files) {
                    try {
                        in = new FileInputStream(file);
                        String expireLine = readExpireLine(in);
                        // A file with an empty header is kept; a non-numeric header makes
                        // Long.valueOf throw, which the catch logs, and the file is also kept.
                        if (expireLine != null && expireLine.length() > 0) {
                            long millisExpire = Long.valueOf(expireLine);
                            long millisNow = System.currentTimeMillis();
                            // Example: header 1500 and now 1600 gives 1600 > 1500, so the file is
                            // deleted; at exactly 1500 it is kept.
                            if (millisNow > millisExpire) {
                                in.close();
                                file.delete();
                            }
                        } else {
                            in.close();
                        }


                    } catch (Throwable e) {
                        Logger.error("UriCacheManager", e.toString());
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }.start();

    }

    public <T extends Serializable> void saveObject(String uri, T object, long timeout) {
        try {
            ensureCacheDir();
            // Hashing maps any uri to a fixed-length file name, and the same uri always lands on
            // the same file.
            String objectKey = FileMd5Utils.md5(uri);
            Logger.info("UriCacheManager", "writeObject＝" + objectKey);
            File file = new File(cacheDir, objectKey);
            if (!file.isFile()) {
                file.createNewFile();
            }

            //失效第一行： 失效时间（毫秒）
            long millisNow = System.currentTimeMillis();
            // Expiry is stored as an absolute time: now 1000 ms plus timeout 500 ms writes 1500,
            // and any load after 1500 treats the object as gone.
            long millisExpire = millisNow + timeout;
            //第一行第二行分隔符，构成一行标准信息格式
            FileOutputStream fos = new FileOutputStream(file);
            // Opening the stream truncated earlier content, so the header is written first as
            // plain text ending in the newline readExpireLine stops at.
            fos.write((millisExpire + "\n").getBytes());

            // The object stream is layered on the same file stream, so the serialized bytes follow
            // the header directly; closing it also closes fos.
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.close();
            fos.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    @Nullable
    public <T extends Serializable> T loadObject(String uri) {
        try {
            String objectKey = FileMd5Utils.md5(uri);
            Logger.info("UriCacheManager", "readObject＝" + objectKey);
            File file = new File(cacheDir, objectKey);
            // A missing file skips to the fail log and returns null, while an empty header returns
            // null without that log.
            if (file.isFile()) {
                Logger.info("UriCacheManager", "readObject file length = " + file.length());
                FileInputStream in = new FileInputStream(file);
                String expireLine = readExpireLine(in);
                if (expireLine != null && expireLine.length() > 0) {
                    long millisExpire = Long.valueOf(expireLine);
                    long millisNow = System.currentTimeMillis();
                    // Expired entries are deleted on read, just as the sweep would delete them.
                    if (millisNow > millisExpire) {
                        in.close();
                        file.delete();
                        return null;
                    }
                    ObjectInputStream ois = new ObjectInputStream(in);
                    // The cast is unchecked because of erasure, so an object of another type is
                    // not detected here but at the caller's assignment.
                    T object = (T) ois.readObject();
                    ois.close();
                    in.close();
                    Logger.info("UriCacheManager", "readObject success＝" + uri);
                    return object;
                }
                return null;
            }
        } catch (Throwable e) {
            // Any failure, such as a non-numeric header or a stream that no longer deserializes,
            // ends in the fail log and null.
            ThrowableExtension.printStackTrace(e);
        }
        Logger.info("UriCacheManager", "readObject fail＝" + uri);
        return null;
    }



    /**
     * Reads one byte at a time, at most 32, stopping at a newline or end of file; the newline is
     * consumed, so the stream is left at the first serialized byte. Example: bytes "1500\n..."
     * return "1500". Each byte is cast to char, which fits the ASCII digits saveObject writes.
     */
    private String readExpireLine(FileInputStream in) throws IOException {
        StringBuilder sbWord = new StringBuilder();
        for (int i = 0, read = 0; i < 32; i++) {
            read = in.read();
            if (read == -1) {
                break;
            }
            char letter = (char) read;
            if (letter == '\n') {
                break;
            }
            sbWord.append(letter);
        }
        return sbWord.toString();
    }

}
