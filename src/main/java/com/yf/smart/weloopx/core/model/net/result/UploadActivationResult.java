/*
 * Server result with a public activation time and a flag string.
 */
package com.yf.smart.weloopx.core.model.net.result;

public class UploadActivationResult extends ServerResult {
    public long activateTime;
    public String flag;
}
