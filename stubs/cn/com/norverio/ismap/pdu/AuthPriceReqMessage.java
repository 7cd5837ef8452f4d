// Stand-in for the ISMAP AuthPrice request: what the PPG asks the billing platform about one push.
package cn.com.norverio.ismap.pdu;

public class AuthPriceReqMessage extends AAAMessage {
	private String startTime;
	private int oaType;
	private String oaOperatorId;
	private String oaAddress;
	private int daType;
	private String daOperatorId;
	private String daAddress;
	private int faType;
	private String faOperatorId;
	private String faAddress;
	private int serviceIdType;
	private String spId;
	private String featureStr;
	private int serviceType;
	private int duration;
	private int volume;
	private int times;
	private int orderNum;
	private int resentTimes;
	private String linkId;
	private String mediaType;
	private String clientIP;
	private int amount;
	private int pkTotal;
	private int pkNumber;
	private int smsFormat;
	private int smsContentLen;
	private String smsContent;
	private int submitMsgType;
	private int spDealResult;
	private String feeType;
	private String feeCode;
	private String fixedFee;
	private String transactionId;
	private int transEnd;
	private int serviceCapability;
	private String rrid;
	private String sgsnIp;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getOaType() {
		return oaType;
	}

	public void setOaType(int oaType) {
		this.oaType = oaType;
	}

	public String getOaOperatorId() {
		return oaOperatorId;
	}

	public void setOaOperatorId(String oaOperatorId) {
		this.oaOperatorId = oaOperatorId;
	}

	public String getOaAddress() {
		return oaAddress;
	}

	public void setOaAddress(String oaAddress) {
		this.oaAddress = oaAddress;
	}

	public int getDaType() {
		return daType;
	}

	public void setDaType(int daType) {
		this.daType = daType;
	}

	public String getDaOperatorId() {
		return daOperatorId;
	}

	public String getDaAddress() {
		return daAddress;
	}

	public void setDaAddress(String daAddress) {
		this.daAddress = daAddress;
	}

	public int getFaType() {
		return faType;
	}

	public void setFaType(int faType) {
		this.faType = faType;
	}

	public String getFaOperatorId() {
		return faOperatorId;
	}

	public void setFaOperatorId(String faOperatorId) {
		this.faOperatorId = faOperatorId;
	}

	public String getFaAddress() {
		return faAddress;
	}

	public void setFaAddress(String faAddress) {
		this.faAddress = faAddress;
	}

	public int getServiceIdType() {
		return serviceIdType;
	}

	public void setServiceIdType(int serviceIdType) {
		this.serviceIdType = serviceIdType;
	}

	public String getSpId() {
		return spId;
	}

	public void setSpId(String spId) {
		this.spId = spId;
	}

	public String getFeatureStr() {
		return featureStr;
	}

	public void setFeatureStr(String featureStr) {
		this.featureStr = featureStr;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getResentTimes() {
		return resentTimes;
	}

	public void setResentTimes(int resentTimes) {
		this.resentTimes = resentTimes;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getClientIP() {
		return clientIP;
	}

	public int getAmount() {
		return amount;
	}

	public int getPkTotal() {
		return pkTotal;
	}

	public int getPkNumber() {
		return pkNumber;
	}

	public int getSmsFormat() {
		return smsFormat;
	}

	public int getSmsContentLen() {
		return smsContentLen;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public int getSubmitMsgType() {
		return submitMsgType;
	}

	public int getSPDealResult() {
		return spDealResult;
	}

	public String getFeeType() {
		return feeType;
	}

	public String getFeeCode() {
		return feeCode;
	}

	public String getFixedFee() {
		return fixedFee;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public int getTransEnd() {
		return transEnd;
	}

	public int getServiceCapability() {
		return serviceCapability;
	}

	public String getRRID() {
		return rrid;
	}

	public String getSGSNIP() {
		return sgsnIp;
	}
}
