/*
 * Base for one-shot commands: any response completes the request, and the no-reply payload is
 * always null.
 */
package com.yf.lib.bluetooth.transaction;

abstract public class BaseCommand extends BaseRequest {
    @Override
    public void handleResponse(byte[] value, Object... args) {
        // ignore
        complete();
    }

    @Override
    final protected byte[] getNoReply() {
        return null;
    }
}
