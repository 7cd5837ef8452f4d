// Stand-in for the unified configuration's handler interface: called with an operation (1 add, 2 modify, 3 delete) and its record.
package cn.com.norverio.wapgw.custom.ct.uniconf;

public interface UniConfHandler {
	void handle(int opType, Object param) throws Exception;

	boolean getHidden();
}
