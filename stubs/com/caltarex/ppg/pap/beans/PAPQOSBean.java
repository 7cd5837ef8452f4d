// Stand-in for the PPG's PAPQOSBean: the quality-of-service element.
package com.caltarex.ppg.pap.beans;

public class PAPQOSBean extends PAPBean {
	public PAPQOSBean() {
		super("quality-of-service");
	}
}
