/*
 * Server result with a numeric status, an is-new flag and a list of QR data beans, each pairing a
 * mac id with a QR ticket string.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

import java.util.List;

public class StateResult extends ServerResult {

    private int status;
    private int isnew;
    private List<QRDataBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<QRDataBean> getData() {
        return data;
    }

    public void setData(List<QRDataBean> data) {
        this.data = data;
    }

    public int getIsnew() {
        return isnew;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

    /**
     * Only status 1 counts as success. Zero, the unset default, and every other value count as
     * failure.
     */
    public boolean isSuccess(){
        return status == 1;
    }

    /**
     * Nested bean for one list entry, extending IsGson; both strings stay null until assigned.
     */
    public static class QRDataBean extends IsGson {

        private String macid;
        private String qrticket;

        public String getMacid() {
            return macid;
        }

        public void setMacid(String macid) {
            this.macid = macid;
        }

        public String getQrticket() {
            return qrticket;
        }

        public void setQrticket(String qrticket) {
            this.qrticket = qrticket;
        }
    }
}
