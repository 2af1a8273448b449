/*
 * Empty deprecated base type that SendStepToWeChatAction extends.
 */
package com.yf.smart.weloopx.module.personal.wechat.sport.action;

@Deprecated
public abstract class WeChatSportBase {



}
