/*
 * Server result carrying a token-validity value and a flag, both kept as raw strings that callers
 * must interpret themselves.
 */
package com.yf.smart.weloopx.core.model.net.result;

public class CheckAccessTokenResult extends ServerResult {

    private String tokenIsValid;
    private String yfFlag;

    public String getTokenIsValid() {return tokenIsValid;}

    public void setTokenIsValid(String tokenIsValid) {this.tokenIsValid = tokenIsValid;}

    public String getYfFlag() {
        return yfFlag;
    }

    public void setYfFlag(String yfFlag) {
        this.yfFlag = yfFlag;
    }
}
