package com.yf.smart.weloopx.core.model.net.result;

/**
 * Core's results share the server's common result code and message with lib's ServerResult.
 */
public class ServerResult extends com.yf.lib.util.net.ServerResult {
}
