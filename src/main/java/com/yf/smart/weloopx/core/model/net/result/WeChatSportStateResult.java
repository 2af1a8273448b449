/*
 * Carries the WeChat sport state reply; isSuccess returns this class's own field, and
 * isOpenQqHeath looks only at androidOpenqq.
 */
package com.yf.smart.weloopx.core.model.net.result;

/**
 * 功能：微信运动状态
 * 
 */
public class WeChatSportStateResult extends StateResult {

	private boolean isSuccess;
	private int openqq = 0;
	private int androidOpenqq= 0;// 非 0 表示已开启

	public boolean isOpenQqHeath() {
		return androidOpenqq != 0;
	}

	@Override
	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

}
