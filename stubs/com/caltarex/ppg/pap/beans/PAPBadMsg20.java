// Stand-in for the PPG's PAPBadMsg20: the badmessage-response element of PAP 2.0.
package com.caltarex.ppg.pap.beans;

public class PAPBadMsg20 extends PAPBean {
	public PAPBadMsg20() {
		super("badmessage-response");
	}
}
