// Stand-in for the proxylet engine's SMS SubmitMessage: the fields of one SMS part to submit.
package com.caltarex.proxylet.sms;

public class SubmitMessage {
	private boolean statusReportRequest;
	private int dcs;
	private boolean userDataHeaderIndicator;
	private int type;
	private int maxPartsToSend;
	private int messageRefNumber;
	private String sourceAddress;
	private int priority;
	private String appliName;
	private String appliRef;
	private String userData;
	private int concatenationMethod;
	private String[] destinationAddresses;
	private String channel;

	public void setStatusReportRequest(boolean b) {
		statusReportRequest = b;
	}

	public boolean isStatusReportRequest() {
		return statusReportRequest;
	}

	public void setDCS(int dcs) {
		this.dcs = dcs;
	}

	public int getDCS() {
		return dcs;
	}

	public void setUserDataHeaderIndicator(boolean b) {
		userDataHeaderIndicator = b;
	}

	public boolean isUserDataHeaderIndicator() {
		return userDataHeaderIndicator;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setMaxPartsToSend(int n) {
		maxPartsToSend = n;
	}

	public int getMaxPartsToSend() {
		return maxPartsToSend;
	}

	public void setMessageRefNumber(int n) {
		messageRefNumber = n;
	}

	public int getMessageRefNumber() {
		return messageRefNumber;
	}

	public void setSourceAddress(String addr) {
		sourceAddress = addr;
	}

	public String getSourceAddress() {
		return sourceAddress;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

	public void setAppliName(String name) {
		appliName = name;
	}

	public String getAppliName() {
		return appliName;
	}

	public void setAppliRef(String ref) {
		appliRef = ref;
	}

	public String getAppliRef() {
		return appliRef;
	}

	public void setUserData(String data) {
		userData = data;
	}

	public String getUserData() {
		return userData;
	}

	public void setConcatenationMethod(int method) {
		concatenationMethod = method;
	}

	public int getConcatenationMethod() {
		return concatenationMethod;
	}

	public void setDestinationAddress(String addr) {
		destinationAddresses = new String[] { addr };
	}

	/**
	 * The first destination, or null.
	 */
	public String getDestinationAddress() {
		return destinationAddresses == null || destinationAddresses.length == 0 ? null : destinationAddresses[0];
	}

	public void setDestinationAddresses(String[] addrs) {
		destinationAddresses = addrs;
	}

	public String[] getDestinationAddresses() {
		return destinationAddresses;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannel() {
		return channel;
	}
}
