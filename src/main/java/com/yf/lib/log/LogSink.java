package com.yf.lib.log;

/**
 * 日志接收者
 */
public interface LogSink {

    /**
     * 将消息写入日志文件
     *
     * @param item 被写入的消息
     */
    void write(Object item);

    /**
     * 检测日志接收器是否已准备就绪
     *
     * @return 如果已准备就绪，则返回true，否则为false
     */
    boolean isReady();

    /**
     * 获取当前日志文件的路径
     *
     * @return 日志文件路径
     */
    String getLogPath();

    /**
     * 调整日志记录器的记录级别
     */
    void flush();
}
