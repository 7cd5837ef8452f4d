// Stand-in for the ISMAP client of the ISMP billing platform: answers every AuthPrice as unpaid unless a test sets another answer.
package cn.com.norverio.ismap;

import alcatel.tess.hometop.gateways.utils.Traces;

import cn.com.norverio.ismap.pdu.AAAMessage;
import cn.com.norverio.ismap.pdu.AAAMessageSerializer;
import cn.com.norverio.ismap.pdu.AuthPriceCnfmReqMessage;
import cn.com.norverio.ismap.pdu.AuthPriceCnfmRespMessage;
import cn.com.norverio.ismap.pdu.AuthPriceReqMessage;
import cn.com.norverio.ismap.pdu.AuthPriceRespMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IsmapClient {
	private static final IsmapClient instance = new IsmapClient();

	private long lastMsgId;
	private AuthPriceRespMessage answer;
	private AuthPriceRespMessage lastAnswer;
	private AuthPriceCnfmReqMessage lastCnfmReq;
	private int authPriceCount;

	public static IsmapClient getInstance() {
		return instance;
	}

	/** Nothing to connect to; the answer is left as it is. */
	public void init() {
	}

	public synchronized AuthPriceReqMessage makeAuthPriceReq(String serverId) {
		AuthPriceReqMessage req = new AuthPriceReqMessage();
		address(req, serverId);
		req.setStartTime(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		return req;
	}

	public synchronized AuthPriceRespMessage authPrice(AuthPriceReqMessage req) {
		authPriceCount++;
		AuthPriceRespMessage resp;
		if (answer != null) {
			resp = (AuthPriceRespMessage) copy(answer);
		} else {
			// unpaid: "not ordered", nobody charged
			resp = new AuthPriceRespMessage();
			resp.setResultCode(1);
		}
		resp.setMsgId(req.getMsgId());
		lastAnswer = resp;
		return resp;
	}

	public synchronized AuthPriceCnfmReqMessage makeAuthPriceCnfmReq(String serverId) {
		AuthPriceCnfmReqMessage req = new AuthPriceCnfmReqMessage();
		address(req, serverId);
		return req;
	}

	public synchronized AuthPriceCnfmRespMessage authPriceCnfm(AuthPriceCnfmReqMessage req) {
		lastCnfmReq = req;
		AuthPriceCnfmRespMessage resp = new AuthPriceCnfmRespMessage();
		resp.setMsgId(req.getMsgId());
		resp.setResultCode(0);
		if (lastAnswer != null) {
			resp.setChargePartyType(lastAnswer.getChargePartyType());
			resp.setOaUserType(lastAnswer.getOaUserType());
			resp.setOaFeeType(lastAnswer.getOaFeeType());
			resp.setOaMoney(lastAnswer.getOaMoney());
			resp.setDaUserType(lastAnswer.getDaUserType());
			resp.setDaFeeType(lastAnswer.getDaFeeType());
			resp.setDaMoney(lastAnswer.getDaMoney());
			resp.setFaUserType(lastAnswer.getFaUserType());
			resp.setFaFeeType(lastAnswer.getFaFeeType());
			resp.setFaMoney(lastAnswer.getFaMoney());
		}
		return resp;
	}

	/** For tests only: the answer to give every AuthPrice from now on; null restores the unpaid answer. */
	public synchronized void setAnswer(AuthPriceRespMessage answer) {
		this.answer = answer == null ? null : (AuthPriceRespMessage) copy(answer);
	}

	public synchronized AuthPriceCnfmReqMessage getLastCnfmReq() {
		return lastCnfmReq;
	}

	public synchronized int getAuthPriceCount() {
		return authPriceCount;
	}

	private void address(AAAMessage msg, String serverId) {
		msg.setMsgId(String.valueOf(++lastMsgId));
		msg.setSrcDeviceType(1);
		msg.setSrcDeviceId("PPG");
		msg.setDestDeviceType(2);
		msg.setDestDeviceId(serverId);
	}

	private static AAAMessage copy(AAAMessage msg) {
		byte[] bytes = AAAMessageSerializer.serialize(msg, Traces.def);
		return AAAMessageSerializer.deSerialize(bytes, 0, bytes.length, Traces.def);
	}
}
