/*
 * Server result with one string saying whether a check code is valid, stored as text rather than
 * boolean.
 */
package com.yf.smart.weloopx.core.model.net.result;

public class CheckCodeResult extends ServerResult{
    private String checkCodeIsValid;

    public String getCheckCodeIsValid() {
        return checkCodeIsValid;
    }

    public void setCheckCodeIsValid(String checkCodeIsValid) {
        this.checkCodeIsValid = checkCodeIsValid;
    }
}
