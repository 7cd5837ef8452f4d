// Stand-in for the gateway's CDR record: a fixed number of text fields joined with "|".
package cn.com.norverio.wapgw.cdr;

public class CDRRecord {
	private String[] fields;

	public CDRRecord(int numOfFields) {
		fields = new String[numOfFields];
	}

	protected void set(int index, String field) {
		fields[index] = field;
	}

	public String getRecordString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				buf.append('|');
			}
			if (fields[i] != null) {
				buf.append(fields[i]);
			}
		}
		return buf.toString();
	}
}
