/*
 * Abstract callback that receives either a string result or a failure message.
 */
package com.yf.smart.weloopx.module.base.map;

public abstract class StringCallback {

    public abstract void onSuccess(String result);

    public abstract void onFailure(String message);

}
