/*
 * Routes tagged messages to Android logcat, filtered by a static minimum level, and optionally to
 * a log4j-backed file sink. init must run before file recording works: it builds the FileLogger,
 * calls flush so the sink's named logger accepts messages, and recomputes the five enabled flags
 * from the chosen level. The xxxAndRecord methods send one string to both outputs. Logcat output
 * obeys the level flags, while writeRecord only checks that the sink is ready. writeToSdCard is a
 * separate path that appends timestamped lines straight to a file on external storage.
 */
package com.yf.lib.log;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.yf.lib.time.BytesUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Level;

/*
 * 调试日志类
 */
public final class Logger {

    /**
     * Shared sink for every static method. It is null until init runs and is replaced on each
     * later init call.
     */
    private static LogSink logger;
    /**
     * Minimum Android priority to print. With the default VERBOSE (2) every level prints.
     * writeToSdCard also reads this value.
     */
    private static int logLevel = Log.VERBOSE;
    /**
     * Cached comparisons, so each logging call only tests a boolean. They are refreshed only in
     * init, so logLevel must change only there or the flags and the level disagree.
     */
    private static boolean verboseEnabled = logLevel <= Log.VERBOSE;
    private static boolean debugEnabled = logLevel <= Log.DEBUG;
    private static boolean infoEnabled = logLevel <= Log.INFO;
    private static boolean warnEnabled = logLevel <= Log.WARN;
    private static boolean errorEnabled = logLevel <= Log.ERROR;


    /**
     * 初始化文件日志并设置日志级别
     */
    public static void init(Context context, int level) {
        logger = new FileLogger(context);
        // flush raises the sink's named log4j logger to ALL. The configured root level is OFF, so
        // without this call the named logger would inherit OFF and record nothing.
        logger.flush();
        logLevel = level;
        // Android priorities rise VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6. For level INFO (4),
        // verbose and debug turn off while info, warn and error stay on.
        verboseEnabled = logLevel <= Log.VERBOSE;
        debugEnabled = logLevel <= Log.DEBUG;
        infoEnabled = logLevel <= Log.INFO;
        warnEnabled = logLevel <= Log.WARN;
        errorEnabled = logLevel <= Log.ERROR;
    }

    @NonNull
    public static String join(String... strings) {
        // Null or empty input yields "_" rather than an empty string. Otherwise the parts are
        // joined with dots, so join("a", "b") gives "a.b", and a null part appears as "null".
        if (strings == null || strings.length == 0) return "_";
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (String str : strings) {
            if (index > 0) builder.append(".");
            builder.append(str);
            ++index;
        }
        return builder.toString();
    }

    /**
     * 打印 Info 级别日志
     *
     * @param tag 标签
     * @param msg 消息内容
     */
    public static void info(@NonNull final String tag, @NonNull final String msg) {
        if (infoEnabled)
            android.util.Log.i(tag, msg);
    }

    /**
     * 打印 Debug 级别日志
     *
     * @param tag 标签
     * @param msg 消息内容
     */
    public static void debug(@NonNull final String tag, @NonNull final String msg) {
        if (debugEnabled)
            android.util.Log.d(tag, msg);
    }

    /**
     * 打印 Debug 级别日志（格式化内容）
     *
     * @param tag 标签
     * @param msg 格式化的消息内容
     */
    public static void debugFormat(@NonNull String tag, @NonNull String msg, Object... args) {
        if (debugEnabled)
            android.util.Log.d(tag, String.format(msg, args));
    }

    public static void debugThrowable(@NonNull String tag, @NonNull Throwable throwable) {
        if (debugEnabled) {
            android.util.Log.d(tag, android.util.Log.getStackTraceString(throwable));
        }
    }

    /**
     * 打印 Warn 级别日志
     *
     * @param tag 标签
     * @param msg 消息内容
     */
    public static void warn(@NonNull final String tag, @NonNull final String msg) {
        if (warnEnabled)
            android.util.Log.w(tag, msg);
    }

    /**
     * 打印 Verbose 级别日志
     *
     * @param tag 标签
     * @param msg 消息内容
     */
    public static void verbose(@NonNull final String tag, @NonNull final String msg) {
        if (verboseEnabled)
            android.util.Log.v(tag, msg);
    }

    /**
     * 打印 Error 级别日志
     *
     * @param tag 标签
     * @param msg 消息内容
     */
    public static void error(@NonNull final String tag, @NonNull final String msg) {
        if (errorEnabled)
            android.util.Log.e(tag, msg);
    }

    /**
     * 打印一个异常的堆栈日志
     *
     * @param throwable 被追踪的异常
     */
    public static void logException(@NonNull final Throwable throwable) {
        // Gated by the debug flag, so with level INFO or higher no stack trace is printed.
        if (debugEnabled) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(throwable);
        }
    }

    /**
     * 打印 Info 日志，并记录至文件
     *
     * @param tag 标签
     * @param msg 消息内容
     */
    public static void infoAndRecord(@NonNull final String tag, @Nullable final String msg) {
        // The leading space separates tag from message in the file record, and a null msg becomes
        // " null". The logcat call obeys the level flags, but writeRecord runs at every level
        // whenever the sink is ready.
        String m = " " + msg;
        info(tag, m);
        writeRecord(tag + m);
    }

    /**
     * 打印 Debug 日志，并记录至文件
     *
     * @param tag 标签
     * @param msg 消息内容
     */
    public static void debugAndRecord(@NonNull final String tag, @Nullable final String msg) {
        String m = " " + msg;
        debug(tag, m);
        writeRecord(tag + m);
    }

    /**
     * 打印 Warn 日志，并记录至文件
     *
     * @param tag 标签
     * @param msg 消息内容
     */
    public static void warnAndRecord(@NonNull final String tag, @Nullable final String msg) {
        String m = " " + msg;
        warn(tag, m);
        writeRecord(tag + m);
    }

    /**
     * 打印 Info 日志，并记录至文件
     *
     * @param tag 标签
     * @param msg 消息内容
     */
    @SuppressWarnings("WeakerAccess")
    public static void infoAndRecordAlt(@NonNull final String tag, @Nullable final String msg) {
        String m = " " + msg;
        info(tag, m);
        writeRecord(tag + m);
    }

    /**
     * 打印 Error 日志，并记录至文件
     *
     * @param tag 标签
     * @param msg 消息内容
     */
    public static void errorAndRecord(@NonNull final String tag, @Nullable final String msg) {
        String m = " " + msg;
        error(tag, m);
        writeRecord(tag + m);
    }

    /**
     * 获取给定字符串的堆栈信息
     *
     * @param info 被追踪的字符串
     * @return 追踪结果字符串
     */
    public static String stackTraceOf(String info) {
        // With info disabled, the plain message is returned and no trace is built.
        if (!infoEnabled) return info;
        try {
            // Throwing and catching captures the current call stack, so the returned text starts
            // with the message and lists this method's callers.
            throw new Exception(info);
        } catch (Exception e) {
            return android.util.Log.getStackTraceString(e);
        }
    }

    /**
     * 将字节数组转化为可读字符串，字节以,分隔
     *
     * @param bytes 被转换的字节数组
     * @return 转化后的可读字符串
     */
    public static String bytesToString(byte[] bytes) {
        // A null array prints as the text "null"; otherwise the whole array is converted with ','
        // between bytes.
        if (bytes == null) return "null";
        return BytesUtil.toHexWithSeparator(bytes, 0, bytes.length, ',');
    }

    /**
     * 检测日志记录器是否已准备就绪
     *
     * @return 如果已准备就绪，则返回true，否则为false
     */
    public static boolean isReady() {
        // This is false before init, so writeRecord silently drops records until init has run.
        return logger != null && logger.isReady();
    }

    /**
     * 将消息写入日志文件
     *
     * @param item 被写入的消息
     */
    public static void writeRecord(Object item) {
        // Prefixes the process and thread ids. For pid 1234 and tid 1240, infoAndRecord("Sync",
        // "start") records "[1234-1240]:Sync start".
        if (isReady()) logger.write("[" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "]:" + item);
    }

    /**
     * 获取当前日志文件的路径
     *
     * @return 日志文件路径
     */
    public static String getLogPath() {
        // Returns an empty string rather than null before init.
        if (logger == null) return "";
        return logger.getLogPath();
    }

    /**
     * 文件日志记录器
     */
    public static class FileLogger implements LogSink {

        /**
         * 日志文件名称
         */
        private static String LOG_FILE_NAME = "weloopx.txt";

        /**
         * Absolute path of the app's private files directory, where the log file is kept.
         */
        private final String logDir;
        private final de.mindpipe.android.logging.log4j.LogConfigurator logConfig;
        private final org.apache.log4j.Logger logger;
        /**
         * Static, so it is shared by every FileLogger and reflects the most recent createLogger
         * call. write checks this flag, while isReady checks the log4j logger's level instead.
         */
        private static boolean ready = false;

        /**
         * 文件记录器构造
         *
         * @param context 用于获取目录位置的上下文对象
         */
        public FileLogger(@NonNull Context context) {
            this.logConfig = new de.mindpipe.android.logging.log4j.LogConfigurator();

            this.logDir = context.getFilesDir().getAbsolutePath(); // 使用应用目录存储日志
            logConfig.setFileName(this.logDir + "/" + LOG_FILE_NAME); // 日志文件
            // 8388608 bytes is 8 MiB (8 × 1024 × 1024) per file, and the setting on the next lines
            // keeps no backups.
            logConfig.setMaxFileSize(8388608L);
            logConfig.setFilePattern("%d%m%n");
            logConfig.setMaxBackupSize(0);
            logConfig.setUseLogCatAppender(false);
            // Root level OFF silences every logger that does not set its own level. flush later
            // lifts the named logger to ALL.
            logConfig.setRootLevel(Level.OFF);
            // Must run after all the settings above, because configure reads them.
            this.logger = createLogger();
        }

        /**
         * 创建日志记录器
         */
        private org.apache.log4j.Logger createLogger() {
            // Cleared first, so a failed setup leaves writes disabled.
            ready = false;
            File dir = new File(this.logDir);
            if (!dir.exists())
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();

            // Stays null if configure or getLogger throws. Any Throwable is caught, so
            // construction does not fail here.
            org.apache.log4j.Logger logger = null;
            try {
                logConfig.configure();
                logger = org.apache.log4j.Logger.getLogger("YF");
                ready = true;
            } catch (Throwable throwable) {
                ready = false;
            }
            return logger;
        }

        @Override
        public void write(Object item) {
            // Writes only when the last setup succeeded. The "%d%m%n" pattern puts the date in
            // front of each item and a newline after it.
            if (ready)
                logger.info(item);
        }

        @Override
        public boolean isReady() {
            // Not ready when setup failed and left no logger; reached only through Logger.isReady
            // after construction.
            return this.logger != null && this.logger.getLevel() != Level.OFF;
        }

        @Override
        public String getLogPath() {
            return this.logConfig.getFileName();
        }

        @Override
        public void flush() {
            // Does not flush buffered output. It sets the named logger's level to ALL, so info
            // records pass and isReady turns true. A null logger left by a failed setup is
            // skipped.
            if (this.logger != null)
                this.logger.setLevel(Level.ALL);
        }
    }

    /**
     * Year-month-day hour:minute:second format, used only by writeToSdCard.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  
    /*** 
     * 打印Log到文件Log 
     *  
     * @param tag 
     * @param msg 
     */  
    public static void writeToSdCard(String tag, String msg) {  
        // Writes for every level except exactly ERROR (6). WARN (5) still writes, because this is
        // an equality test rather than a threshold.
        if(Log.ERROR != logLevel) {  
            Date date = new Date();
            String desc = dateFormat.format(date) + "        " + tag + "    " + msg;  
            try {
                File logfile = new File(Environment.getExternalStorageDirectory()+"/weloop.txt");
                if (!logfile.exists()) {
                    logfile.createNewFile();
                }
                // Opens the file in append mode and closes it after each line. An IOException
                // drops the line without any report.
                FileWriter writer = new FileWriter(logfile, true);
                BufferedWriter bw = new BufferedWriter(writer);
                bw.write(desc);
                bw.newLine();
                bw.close();
                writer.close();
            } catch (IOException ioException) {   
            }
        }  
    }

}
