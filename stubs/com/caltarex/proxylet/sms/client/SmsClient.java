// Stand-in for the SMS client: no SMSC here, it numbers each submitted part, logs what would go out and keeps it.
package com.caltarex.proxylet.sms.client;

import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.sms.SubmitMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmsClient {
	private ProxyletContext ctx;
	private int lastMessageId = 0;
	private ArrayList sent = new ArrayList();

	public SmsClient(ProxyletContext ctx) {
		this.ctx = ctx;
	}

	public SubmitMessage newSubmitMessage() {
		return new SubmitMessage();
	}

	/**
	 * Submits one part: gives it the next message id and answers once per destination.
	 */
	public SubmitResp[] sendSubmit(SubmitMessage msg) {
		String[] dests = msg.getDestinationAddresses();
		if (dests == null)
			dests = new String[0];
		String messageId;
		synchronized (this) {
			messageId = String.valueOf(++lastMessageId);
			sent.add(msg);
		}
		ctx.log("SmsClient: submit #" + messageId + " channel=" + msg.getChannel()
				+ " to=" + Arrays.asList(dests) + " dcs=" + msg.getDCS()
				+ " priority=" + msg.getPriority() + " appli=" + msg.getAppliName()
				+ " userData=" + msg.getUserData());
		SubmitResp[] resps = new SubmitResp[dests.length];
		for (int i = 0; i < dests.length; i++) {
			resps[i] = new SubmitResp(messageId, dests[i]);
		}
		return resps;
	}

	/**
	 * The SubmitMessages sent so far, in order.
	 */
	public List getSent() {
		return sent;
	}
}
