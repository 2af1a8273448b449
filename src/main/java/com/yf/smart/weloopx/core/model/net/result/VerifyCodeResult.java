package com.yf.smart.weloopx.core.model.net.result;

/**
 * Answer to a verify-code request; the code itself reaches the user by text message, so only the
 * common result fields come back.
 */
public class VerifyCodeResult extends ServerResult {
}
