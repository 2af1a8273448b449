/*
 * Keeps a file's bytes in an in-memory buffer and mirrors each write to the file, so data survives
 * across instances. The constructor loads what the file already holds, write appends to both
 * buffer and file, read copies the buffer, and clear empties both. I/O failures are logged and
 * swallowed, so the buffer can hold bytes the file lacks.
 */
package com.yf.lib.bluetooth.transmission.cache;

import android.util.Log;

import com.yf.lib.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 带缓存的文件
 *
 */

public class BufferFile {
    private static final String TAG = Logger.join(new String[]{"YFBT", "Transmission", "BufferFile"});

    private File file;
    private ByteArrayOutputStream buffer;

    public BufferFile(File file) {
        this.file = file;
        buffer = new ByteArrayOutputStream();
        //获取上次写过的
        byte[] bytes = readFile(file);
        if (bytes != null && bytes.length != 0) {
            buffer.write(bytes, 0, bytes.length);
        }
        Logger.debugAndRecord(TAG, "BufferFile bufferSize:" + buffer.size());
    }

    public byte[] read() {
        return buffer.toByteArray();
    }

    public void write(byte[] cache) {
        int oldBufferSize = buffer.size();
        // The buffer grows first; if the file append then fails it is only logged, and the two can
        // differ until clear.
        buffer.write(cache, 0, cache.length);
        //将每次追加的写到文件中，省去全部写入
        writeFile(file, cache);
        Logger.debugAndRecord(TAG, "write oldBufferSize:" + oldBufferSize + ",bufferSize:" + buffer.size()
                + ",writeBufferSize:" + (cache != null ? String.valueOf(cache.length) : "0"));
    }

    public void clear() {
        Logger.debugAndRecord(TAG, "clear bufferSize:" + buffer.size());
        buffer.reset();
        // Deleting the file means the next constructor on this path starts from empty.
        file.delete();
    }

    private byte[] readFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // available() is taken as the file size; a file reporting 0 is treated like a missing
            // one.
            int available = inputStream.available();
            if (available == 0) {
                return null;
            }
            byte[] buf = new byte[available];
            //读入流,保存在byte数组
            inputStream.read(buf);
            Logger.debugAndRecord(TAG, "readFile is success. len:" + available);
            return buf;
        } catch (FileNotFoundException e) {
            Logger.errorAndRecord(TAG, Log.getStackTraceString(e));
            return null;
        } catch (IOException e) {
            Logger.errorAndRecord(TAG, Log.getStackTraceString(e));
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Logger.errorAndRecord(TAG, Log.getStackTraceString(e));
            }
        }
    }

    private void writeFile(File file, byte[] cache) {
        if (file == null) {
            return;
        }
        // Creates the file on first write; if that fails nothing is appended and the bytes stay
        // only in memory.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.errorAndRecord(TAG, Log.getStackTraceString(e));
                return;
            }
        }
        FileOutputStream out = null;
        try {
            // Append mode keeps earlier bytes, so each call adds only the new chunk, e.g. writes
            // of 10 then 6 bytes leave 16 bytes on disk.
            out = new FileOutputStream(file, true);
            try {
                out.write(cache);
            } catch (IOException e) {
                Logger.errorAndRecord(TAG, Log.getStackTraceString(e));
            }
        } catch (FileNotFoundException e) {
            Logger.errorAndRecord(TAG, Log.getStackTraceString(e));
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    Logger.errorAndRecord(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }
}
