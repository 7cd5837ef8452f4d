// Stand-in for the PPG's PushMessage: a push request read from its PAP control document and its content part.
package com.caltarex.ppg.dtd;

import alcatel.tess.hometop.gateways.utils.Multipart;

import com.caltarex.ppg.pap.PAPException;
import com.caltarex.ppg.pap.PAPParser;
import com.caltarex.ppg.pap.beans.PAPBean;

import java.util.HashMap;

public class PushMessage {
	private byte[] control;
	private Multipart.Part content;
	private String pushId;
	private String initiatorAddress;
	private ClientAddress[] addresses;
	private int deliveryMethod = 3;
	private int bearer = 0;
	private long receivedTime;
	private HashMap attributes = new HashMap();

	public PushMessage(byte[] control, Multipart.Part content) throws PAPException {
		this.receivedTime = System.currentTimeMillis();
		this.control = control;
		this.content = content;
		PAPBean op = new PAPParser().parse(control, 0, control.length);
		pushId = op.get("push-id");
		initiatorAddress = op.get("sender-address");
		PAPBean[] addr = op.getBeans("address");
		addresses = new ClientAddress[addr.length];
		for (int i = 0; i < addr.length; i++)
			addresses[i] = new ClientAddress(addr[i].get("address-value"));
		PAPBean qos = op.getBean("quality-of-service");
		if (qos != null) {
			String method = qos.get("delivery-method");
			if ("confirmed".equals(method))
				deliveryMethod = 0;
			else if ("preferconfirmed".equals(method))
				deliveryMethod = 1;
			else if ("unconfirmed".equals(method))
				deliveryMethod = 2;
			String b = qos.get("bearer");
			if ("SMS".equalsIgnoreCase(b))
				bearer = 2;
			else if ("CSD".equalsIgnoreCase(b))
				bearer = 6;
			else if ("GPRS".equalsIgnoreCase(b))
				bearer = 10;
		}
	}

	public ClientAddress getAddress(int i) {
		return addresses[i];
	}

	public int getNumAddresses() {
		return addresses.length;
	}

	public String getAttribute(String name) {
		return (String) attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getPushId() {
		return pushId;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public int getBearer() {
		return bearer;
	}

	public int getDeliveryMethod() {
		return deliveryMethod;
	}

	public String getInitiatorAddress() {
		return initiatorAddress;
	}

	public PushContentReplacer getPushContentReplacer() {
		return new PushContentReplacer(content);
	}

	/**
	 * The PAP control document with only that one address in it.
	 */
	public String getControl(ClientAddress address) throws PAPException {
		PAPBean op = new PAPParser().parse(control, 0, control.length);
		PAPBean[] addr = op.getBeans("address");
		for (int i = 1; i < addr.length; i++)
			op.remove(addr[i]);
		if (addr.length > 0)
			addr[0].set("address-value", address.getClientAddress());
		StringBuffer sb = new StringBuffer();
		op.getXML(sb);
		return sb.toString();
	}

	public Multipart.Part getOriginalContent() {
		return content;
	}
}
