// Stand-in for the ISMAP AuthPriceCnfm request: delivery status of a push that needs confirmation.
package cn.com.norverio.ismap.pdu;

public class AuthPriceCnfmReqMessage extends AAAMessage {
	private int stat;
	private int volume;
	private int times;

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}
