// Stand-in for the PPG's SmsTransmitter: base of the SMS transmitters, sends SMS through the SmsClient.
package com.caltarex.ppg.util;

import alcatel.tess.hometop.gateways.utils.Bytes;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.sms.SubmitMessage;
import com.caltarex.proxylet.sms.client.SmsClient;
import com.caltarex.proxylet.sms.client.SubmitResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SmsTransmitter {
	/** WDP source port of WAP push (connectionless WSP). */
	public static final int WDP_SOURCE_PORT = 9200;
	/** WDP destination port of the WAP push client (WSP connectionless push). */
	public static final int WDP_DESTINATION_PORT = 2948;
	/** Data coding scheme of a text SMS (default alphabet). */
	public static final int DCS_TEXT = 0;

	protected ProxyletContext ctx;
	protected SmsClient smsClient;
	protected String smppOptParams;
	private ProxyletConfig config;
	private Random random = new Random();

	public SmsTransmitter(ProxyletConfig config) throws Exception {
		this.config = config;
		this.ctx = config.getProxyletContext();
		this.smsClient = new SmsClient(ctx);
		this.smppOptParams = config.getStringParameter("sms.smppOptParams", null);
	}

	public Transmission sendTextSms(String dest, String text, String contentType, String priority) throws Exception {
		SubmitMessage msg = smsClient.newSubmitMessage();
		msg.setStatusReportRequest(smscDRSupported());
		msg.setDCS(DCS_TEXT);
		msg.setUserData(text);
		msg.setDestinationAddress(dest);
		if (priority != null) {
			if (priority.trim().equalsIgnoreCase("high"))
				msg.setPriority(9);
			else if (priority.trim().equalsIgnoreCase("medium"))
				msg.setPriority(5);
		}
		msg.setChannel(config.getStringParameter("sms.channel", "default"));
		Transmission trans = new Transmission(smsClient.sendSubmit(msg), msg.getChannel());
		trans.setDestinationAddresses(new String[] { dest });
		return trans;
	}

	/**
	 * Appends the WDP source and destination ports, 2 bytes each, big-endian.
	 */
	protected void setSmsPorts(String contentType, boolean unused, Bytes sms) {
		sms.addByte((byte) (WDP_SOURCE_PORT >> 8));
		sms.addByte((byte) WDP_SOURCE_PORT);
		sms.addByte((byte) (WDP_DESTINATION_PORT >> 8));
		sms.addByte((byte) WDP_DESTINATION_PORT);
	}

	public boolean smscDRSupported() {
		return config.getBooleanParameter("sms.deliveryReport", false);
	}

	public int getDataEncoding() {
		return config.getIntParameter("sms.dcs", 4);
	}

	public int getRandomByte() {
		synchronized (random) {
			return random.nextInt(256);
		}
	}

	/**
	 * All destinations go through the one configured channel.
	 */
	public Map selectChannel(int nParts, String[] destinations) {
		Map map = new HashMap();
		map.put(config.getStringParameter("sms.channel", "default"), new ArrayList(Arrays.asList(destinations)));
		return map;
	}

	public static class Transmission {
		private SubmitResp[] responses;
		private String channel;
		private String[] destinationAddresses;

		public Transmission(SubmitResp[] responses, String channel) {
			this.responses = responses;
			this.channel = channel;
		}

		public void setDestinationAddresses(String[] addrs) {
			destinationAddresses = addrs;
		}

		public String[] getDestinationAddresses() {
			return destinationAddresses;
		}

		public SubmitResp[] getResponses() {
			return responses;
		}

		public String getChannel() {
			return channel;
		}

		public String toString() {
			return "Transmission[channel=" + channel
					+ ", to=" + (destinationAddresses == null ? null : Arrays.asList(destinationAddresses))
					+ ", responses=" + (responses == null ? null : Arrays.asList(responses)) + "]";
		}
	}
}
