/*
 * Outcomes reported to a transaction's callback: success, failure kinds, and device modes that
 * block a data sync.
 */
package com.yf.lib.bluetooth.transaction2;

public enum TransactionResult {
    success,
    errorTimeout,
    errorCancel,
    errorBusy,
    errorWrite,
    errorEmptyCmd,
    errorUnknown,
    errorCrc,
    errorDataFormat,
    errorFail,

    runningTraining,
    ridingMode,
    batteryLower,
    strengthTraining,
    swimmingMode
}
