// Stand-in for the gateway's CDR field formatter: numbers, cut strings and timestamps as text.
package cn.com.norverio.wapgw.cdr;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FieldFormatter {

	public static String toStringField(String s, int len) {
		if (s == null) {
			return "";
		}
		return s.length() > len ? s.substring(0, len) : s;
	}

	public static String toInteger4Field(int value) {
		return String.valueOf(value);
	}

	public static String toInteger2Field(int value) {
		return String.valueOf(value);
	}

	public static String toTimeStamp(long ms) {
		return new SimpleDateFormat("yyMMddHHmm").format(new Date(ms));
	}

	public static String toStringFieldForFail(String s, int len) {
		return toStringField(s, len);
	}

	public static String toInteger4FieldForFail(int value) {
		return toInteger4Field(value);
	}
}
