package com.yf.smart.weloopx.core.model.net.result;

/**
 * Answer of the QQ health binding check; only the common result fields are read.
 */
public class QqHealthCallBackResult extends ServerResult {
}
