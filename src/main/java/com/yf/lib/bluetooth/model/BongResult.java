/*
 * Results of a bind request, each holding its code; valueOf(int) maps 0 to recovery, 2 to
 * bongFailed, and 1 or any other code to bongSuccess.
 */
package com.yf.lib.bluetooth.model;

public enum BongResult {
    //捆绑请求结果，1：捆绑成功，2：捆绑失败
    recovery(0x00),
    bongSuccess(0x01),
    bongFailed(0x02);

    private int value;

    BongResult(int value) {
        this.value = value;
    }

    public static BongResult valueOf(int code) {
        switch (code) {
            case 0:
                return recovery;
            case 2:
                return bongFailed;
            default:
                return bongSuccess;
        }
    }
}
