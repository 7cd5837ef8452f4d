// Stand-in for the ISMAP AuthPrice response: the charge fields of a confirmation response, and whether ISMP asks for one.
package cn.com.norverio.ismap.pdu;

public class AuthPriceRespMessage extends AuthPriceCnfmRespMessage {
	private int needCnfm;

	public int getNeedCnfm() {
		return needCnfm;
	}

	public void setNeedCnfm(int needCnfm) {
		this.needCnfm = needCnfm;
	}
}
