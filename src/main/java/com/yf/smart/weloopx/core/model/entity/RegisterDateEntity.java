/*
 * Server result that adds one field, the account's registration date as a string, to what
 * ServerResult already carries.
 */
package com.yf.smart.weloopx.core.model.entity;

import com.yf.smart.weloopx.core.model.net.result.ServerResult;

/***
 * 账户的创建/注册日期
 */
public class RegisterDateEntity extends ServerResult {

    private String registerDate;

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }
}
