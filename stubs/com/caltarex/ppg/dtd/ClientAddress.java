// Stand-in for the PPG's ClientAddress: one PAP client address value.
package com.caltarex.ppg.dtd;

public class ClientAddress {
	private static String localCountryCode;

	private String address;

	public ClientAddress(String papAddressValue) {
		this.address = papAddressValue;
	}

	public String getClientAddress() {
		return address;
	}

	public static void setLocalCountryCode(String cc) {
		localCountryCode = cc;
	}

	public static String getLocalCountryCode() {
		return localCountryCode;
	}
}
