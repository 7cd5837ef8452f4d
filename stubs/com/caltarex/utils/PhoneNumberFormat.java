// Stand-in for the host's PhoneNumberFormat: the bare number of a PAP client address.
package com.caltarex.utils;

public class PhoneNumberFormat {
	/**
	 * "WAPPUSH=+8613312345678/TYPE=PLMN@ppg.example.com" gives "8613312345678";
	 * a plain number comes back less a leading '+'.
	 */
	public static String toRawNumber(String addr) {
		String s = addr.trim();
		int at = s.indexOf('@');
		if (at != -1)
			s = s.substring(0, at);
		int slash = s.indexOf('/');
		if (slash != -1)
			s = s.substring(0, slash);
		if (s.regionMatches(true, 0, "WAPPUSH=", 0, 8))
			s = s.substring(8);
		if (s.startsWith("+"))
			s = s.substring(1);
		return s;
	}
}
