/*
 * Server result with the head-picture URL, which starts as an empty string rather than null.
 */
package com.yf.smart.weloopx.core.model.net.result;

public class ReturnHeadPicUrlResult extends ServerResult {

    private String headPicUrl = "";

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }
}
