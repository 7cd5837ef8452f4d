// Stand-in for the PPG's PAPBadMsg: the badmessage-response element of PAP 1.0.
package com.caltarex.ppg.pap.beans;

public class PAPBadMsg extends PAPBean {
	public PAPBadMsg() {
		super("badmessage-response");
		setVersion(65536);
	}
}
