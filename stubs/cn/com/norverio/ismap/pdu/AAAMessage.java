// Stand-in for the ISMAP message base: message id and source/destination device.
package cn.com.norverio.ismap.pdu;

import java.io.Serializable;

public class AAAMessage implements Serializable {
	private String msgId;
	private int srcDeviceType;
	private String srcDeviceId;
	private int destDeviceType;
	private String destDeviceId;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getSrcDeviceType() {
		return srcDeviceType;
	}

	public void setSrcDeviceType(int srcDeviceType) {
		this.srcDeviceType = srcDeviceType;
	}

	public String getSrcDeviceId() {
		return srcDeviceId;
	}

	public void setSrcDeviceId(String srcDeviceId) {
		this.srcDeviceId = srcDeviceId;
	}

	public int getDestDeviceType() {
		return destDeviceType;
	}

	public void setDestDeviceType(int destDeviceType) {
		this.destDeviceType = destDeviceType;
	}

	public String getDestDeviceId() {
		return destDeviceId;
	}

	public void setDestDeviceId(String destDeviceId) {
		this.destDeviceId = destDeviceId;
	}

	public String toString() {
		String name = getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1) + "[msgId=" + msgId + "]";
	}
}
