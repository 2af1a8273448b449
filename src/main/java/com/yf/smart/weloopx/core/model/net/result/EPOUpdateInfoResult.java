/*
 * Server result pairing lists of EPO file URLs and MD5 strings, matched by position.
 */
package com.yf.smart.weloopx.core.model.net.result;

import java.util.List;

public class EPOUpdateInfoResult extends ServerResult {

    private List<String> epoFileUrls;
    private List<String> epoFileMd5s;

    public EPOUpdateInfoResult() {}

    public void setEpoFileUrls(List<String> epoFileUrls) {
        this.epoFileUrls = epoFileUrls;
    }

    public List<String> getEpoFileUrls() {
        return epoFileUrls;
    }

    public void setEpoFileMd5s(List<String> epoFileMd5s) {
        this.epoFileMd5s = epoFileMd5s;
    }

    public List<String> getEpoFileMd5s() {
        return epoFileMd5s;
    }

    /**
     * True only when both lists exist, have the same size and are non-empty. For example, two URLs
     * with two MD5s pass, while two URLs with one MD5, or two empty lists, fail.
     */
    public boolean isValid() {
        return (epoFileUrls != null) && (epoFileMd5s != null)
                && (epoFileUrls.size() == epoFileMd5s.size()) && !epoFileMd5s.isEmpty();
    }
}
