// Stand-in for the PPG's DTDUtils: PAP status codes as text.
package com.caltarex.ppg.dtd;

public class DTDUtils {
	public static String getErrorString(int code) {
		switch (code) {
		case 1000: return "OK";
		case 1001: return "Accepted for Processing";
		case 2000: return "Bad Request";
		case 2001: return "Forbidden";
		case 2002: return "Address Error";
		case 2003: return "Address Not Found";
		case 2004: return "Push ID Not Found";
		case 2005: return "Capabilities Mismatch";
		case 2006: return "Required Capabilities Not Supported";
		case 2007: return "Duplicate Push ID";
		case 2008: return "Cancellation Not Possible";
		case 3000: return "Internal Server Error";
		case 3001: return "Not Implemented";
		case 3002: return "Version Not Supported";
		case 3003: return "Not Possible";
		case 3004: return "Capability Matching Not Supported";
		case 3005: return "Multiple Addresses Not Supported";
		case 3006: return "Transformation Failure";
		case 3007: return "Specified Delivery Method Not Possible";
		case 3008: return "Capabilities Not Available";
		case 3009: return "Required Network Not Available";
		case 3010: return "Required Bearer Not Available";
		case 3011: return "Replacement Not Supported";
		case 4000: return "Service Failure";
		case 4001: return "Service Unavailable";
		case 5000: return "Mobile Client Aborted";
		default: return "Unknown";
		}
	}
}
