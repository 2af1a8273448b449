package com.yf.lib.status;

/**
 * Where a data transfer stands.
 */
public enum TransferStatus {
    /**
     * The constants are lower case, so name() and valueOf use exactly these spellings.
     */
    started,
    transferring,
    succeeded,
    failed,
    cancelled
}
