// Stand-in for the ISMAP AuthPrice response: result code and charge fields.
package cn.com.norverio.ismap.pdu;

public class AuthPriceRespMessage extends AAAMessage {
	private int resultCode;
	private int chargePartyType;
	private int oaUserType;
	private int oaFeeType;
	private int oaMoney;
	private int daUserType;
	private int daFeeType;
	private int daMoney;
	private int faUserType;
	private int faFeeType;
	private int faMoney;
	private int needCnfm;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getChargePartyType() {
		return chargePartyType;
	}

	public void setChargePartyType(int chargePartyType) {
		this.chargePartyType = chargePartyType;
	}

	public int getOaUserType() {
		return oaUserType;
	}

	public void setOaUserType(int oaUserType) {
		this.oaUserType = oaUserType;
	}

	public int getOaFeeType() {
		return oaFeeType;
	}

	public void setOaFeeType(int oaFeeType) {
		this.oaFeeType = oaFeeType;
	}

	public int getOaMoney() {
		return oaMoney;
	}

	public void setOaMoney(int oaMoney) {
		this.oaMoney = oaMoney;
	}

	public int getDaUserType() {
		return daUserType;
	}

	public void setDaUserType(int daUserType) {
		this.daUserType = daUserType;
	}

	public int getDaFeeType() {
		return daFeeType;
	}

	public void setDaFeeType(int daFeeType) {
		this.daFeeType = daFeeType;
	}

	public int getDaMoney() {
		return daMoney;
	}

	public void setDaMoney(int daMoney) {
		this.daMoney = daMoney;
	}

	public int getFaUserType() {
		return faUserType;
	}

	public void setFaUserType(int faUserType) {
		this.faUserType = faUserType;
	}

	public int getFaFeeType() {
		return faFeeType;
	}

	public void setFaFeeType(int faFeeType) {
		this.faFeeType = faFeeType;
	}

	public int getFaMoney() {
		return faMoney;
	}

	public void setFaMoney(int faMoney) {
		this.faMoney = faMoney;
	}

	public int getNeedCnfm() {
		return needCnfm;
	}

	public void setNeedCnfm(int needCnfm) {
		this.needCnfm = needCnfm;
	}
}
