// Stand-in for the SMS client's SubmitResp: the SMSC's answer for one submitted part to one destination.
package com.caltarex.proxylet.sms.client;

public class SubmitResp {
	private String messageId;
	private String destination;

	public SubmitResp(String messageId, String destination) {
		this.messageId = messageId;
		this.destination = destination;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getDestination() {
		return destination;
	}

	public String toString() {
		return "SubmitResp[messageId=" + messageId + ", destination=" + destination + "]";
	}
}
