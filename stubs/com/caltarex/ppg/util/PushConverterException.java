// Stand-in for the PPG's PushConverterException: a conversion refused, with a status code.
package com.caltarex.ppg.util;

public class PushConverterException extends Exception {
	private int code;

	public PushConverterException(String msg, int code) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
