// Stand-in for the unified configuration's SP record (WAP_SP_INFO): one push initiator's settings.
package cn.com.norverio.wapgw.custom.ct.uniconf.wapspinfo;

public class WAP_SP_INFO {
	private String piID;
	private String password;
	private String piIP;
	private int isGroup;
	private int maxReceiver;
	private int maxVolumn;
	private int maxNumber;
	private int pushPriority;
	private int pushMethod;
	private int confirmedPush;
	private int unconfirmedPush;
	private int isInBWL;
	private int spAccessSag;
	private String sagId;
	private String createTime;

	public String getPiID() {
		return piID;
	}

	public void setPiID(String piID) {
		this.piID = piID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPiIP() {
		return piIP;
	}

	public void setPiIP(String piIP) {
		this.piIP = piIP;
	}

	public int getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(int isGroup) {
		this.isGroup = isGroup;
	}

	public int getMaxReceiver() {
		return maxReceiver;
	}

	public void setMaxReceiver(int maxReceiver) {
		this.maxReceiver = maxReceiver;
	}

	public int getMaxVolumn() {
		return maxVolumn;
	}

	public void setMaxVolumn(int maxVolumn) {
		this.maxVolumn = maxVolumn;
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}

	public int getPushPriority() {
		return pushPriority;
	}

	public void setPushPriority(int pushPriority) {
		this.pushPriority = pushPriority;
	}

	public int getPushMethod() {
		return pushMethod;
	}

	public void setPushMethod(int pushMethod) {
		this.pushMethod = pushMethod;
	}

	public int getConfirmedPush() {
		return confirmedPush;
	}

	public void setConfirmedPush(int confirmedPush) {
		this.confirmedPush = confirmedPush;
	}

	public int getUnconfirmedPush() {
		return unconfirmedPush;
	}

	public void setUnconfirmedPush(int unconfirmedPush) {
		this.unconfirmedPush = unconfirmedPush;
	}

	public int getIsInBWL() {
		return isInBWL;
	}

	public void setIsInBWL(int isInBWL) {
		this.isInBWL = isInBWL;
	}

	public int getSpAccessSag() {
		return spAccessSag;
	}

	public void setSpAccessSag(int spAccessSag) {
		this.spAccessSag = spAccessSag;
	}

	public String getSagId() {
		return sagId;
	}

	public void setSagId(String sagId) {
		this.sagId = sagId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
