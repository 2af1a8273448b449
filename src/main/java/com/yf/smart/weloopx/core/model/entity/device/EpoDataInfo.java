/*
 * Pairs a raw EPO byte buffer with the delay in milliseconds before the next update and with the
 * EpoFragmentDataEntity that describes the time span and CRCs it covers.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import java.io.Serializable;

public class EpoDataInfo implements Serializable {

	private byte[] epoBuffer;
	/**
	 * Only the three-argument constructor sets this field; there is no setter.
	 */
	private long nextUpdateDelayInMs;
	private EpoFragmentDataEntity epoInfo;
	
	public EpoDataInfo() {
	}
	
	public EpoDataInfo(byte[] epoBuffer, long nextUpdateDelayInMs,
			EpoFragmentDataEntity epoInfo) {
		super();
		this.epoBuffer = epoBuffer;
		this.nextUpdateDelayInMs = nextUpdateDelayInMs;
		this.epoInfo = epoInfo;
	}
	
	public void setEpoBuffer(byte[] epoBuffer) {
		this.epoBuffer = epoBuffer;
	}
	
	public byte[] getEpoBuffer() {
		return epoBuffer;
	}
	
	public long getNextUpdateDelayInMs() {
		return nextUpdateDelayInMs;
	}
	
	public void setEpoInfo(EpoFragmentDataEntity epoInfo) {
		this.epoInfo = epoInfo;
	}
	
	public EpoFragmentDataEntity getEpoInfo() {
		return epoInfo;
	}
	
	@Override
	public String toString() {
		// Prints the delay and epoInfo but leaves the byte buffer out of the text.
		StringBuilder sb = new StringBuilder("{");
		sb.append("nextUpdateDelayInMs:").append(getNextUpdateDelayInMs());
		sb.append(",epoInfo:").append(epoInfo);
		sb.append("}");
		return sb.toString();
	}

}
