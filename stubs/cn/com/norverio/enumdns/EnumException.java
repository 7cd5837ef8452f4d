// Stand-in for the ENUM DNS client's exception: a lookup that found nothing.
package cn.com.norverio.enumdns;

public class EnumException extends Exception {
	public EnumException(String msg) {
		super(msg);
	}
}
