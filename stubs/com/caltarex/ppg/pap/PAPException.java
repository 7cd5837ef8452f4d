// Stand-in for the PPG's PAPException: a PAP document that could not be read.
package com.caltarex.ppg.pap;

public class PAPException extends Exception {
	public PAPException(String msg) {
		super(msg);
	}
}
