package com.yf.smart.weloopx.core.model.net.result;

/**
 * 功能：微信绑定结果
 * 
 */
public class WeChatSportBindResult extends StateResult {
}
