// Stand-in for the gateway's CDR serial number: a rising counter.
package cn.com.norverio.wapgw.cdr;

public class RecordStreamNo {
	private static int last;

	public static synchronized int nextStreamNo() {
		return ++last;
	}
}
