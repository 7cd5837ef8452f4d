// Stand-in for the PPG's Initiator: a push initiator's account and rights, serializable.
package com.caltarex.ppg.dtd;

import java.io.Serializable;

public class Initiator implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private boolean gateway;
	private String account;
	private String password;
	private String address;
	private boolean multiReceiverAllowed;
	private int maxReceiver;
	private int volumeLimit;
	private int requestRateLimit;
	private int maxPriority;
	private boolean[] bearerAllowed = new boolean[17];
	private boolean[] deliveryMethodAllowed = new boolean[4];
	private boolean enabled;
	private boolean forwardedRequired;
	private String forwardedGateway;
	private String createTime;

	public Initiator(String id) {
		this.id = id;
		for (int i = 0; i < bearerAllowed.length; i++)
			bearerAllowed[i] = true;
		for (int i = 0; i < deliveryMethodAllowed.length; i++)
			deliveryMethodAllowed[i] = true;
	}

	public String getId() {
		return id;
	}

	public boolean isGateway() {
		return gateway;
	}

	public void setGateway(boolean gateway) {
		this.gateway = gateway;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isMultiReceiverAllowed() {
		return multiReceiverAllowed;
	}

	public void setMultiReceiverAllowed(boolean allowed) {
		this.multiReceiverAllowed = allowed;
	}

	public int getMaxReceiver() {
		return maxReceiver;
	}

	public void setMaxReceiver(int maxReceiver) {
		this.maxReceiver = maxReceiver;
	}

	public int getVolumeLimit() {
		return volumeLimit;
	}

	public void setVolumeLimit(int volumeLimit) {
		this.volumeLimit = volumeLimit;
	}

	public int getRequestRateLimit() {
		return requestRateLimit;
	}

	public void setRequestRateLimit(int requestRateLimit) {
		this.requestRateLimit = requestRateLimit;
	}

	public int getMaxPriority() {
		return maxPriority;
	}

	public void setMaxPriority(int maxPriority) {
		this.maxPriority = maxPriority;
	}

	public boolean isBearerAllowed(int bearer) {
		return bearerAllowed[bearer];
	}

	public void setBearerAllowed(int bearer, boolean allowed) {
		bearerAllowed[bearer] = allowed;
	}

	public boolean isDeliveryMethodAllowed(int method) {
		return deliveryMethodAllowed[method];
	}

	public void setDeliveryMethodAllowed(int method, boolean allowed) {
		deliveryMethodAllowed[method] = allowed;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isForwardedRequired() {
		return forwardedRequired;
	}

	public void setForwardedRequired(boolean required) {
		this.forwardedRequired = required;
	}

	public String getForwardedGateway() {
		return forwardedGateway;
	}

	public void setForwardedGateway(String gateway) {
		this.forwardedGateway = gateway;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String toString() {
		return "Initiator[id=" + id + ", gateway=" + gateway + ", account=" + account + ", password=" + password
				+ ", address=" + address + ", multiReceiverAllowed=" + multiReceiverAllowed + ", maxReceiver=" + maxReceiver
				+ ", volumeLimit=" + volumeLimit + ", requestRateLimit=" + requestRateLimit + ", maxPriority=" + maxPriority
				+ ", bearersAllowed=" + allowed(bearerAllowed) + ", deliveryMethodsAllowed=" + allowed(deliveryMethodAllowed)
				+ ", enabled=" + enabled + ", forwardedRequired=" + forwardedRequired + ", forwardedGateway=" + forwardedGateway
				+ ", createTime=" + createTime + "]";
	}

	private static String allowed(boolean[] flags) {
		StringBuffer sb = new StringBuffer("{");
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) {
				if (sb.length() > 1)
					sb.append(',');
				sb.append(i);
			}
		}
		return sb.append('}').toString();
	}
}
