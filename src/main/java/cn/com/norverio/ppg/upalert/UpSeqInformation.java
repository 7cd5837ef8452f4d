/*
 * Value holder for one subscriber's sequence record, passed to the storage adapter. The imsi, ua
 * and version getters turn null into "". dump joins clid, seq, imsi, ua and version into one line
 * for logging.
 */
package cn.com.norverio.ppg.upalert;

public class UpSeqInformation {
	private String clid;
	private String seq;
	private long createTime;
	private String imsi="";
	private String ua="";
	private String version="";
	private boolean isSimple=false;
	
	public String dump(){
		return "clid="+getClid()+", seq="+getSeq()+", imsi="+getImsi()+", ua="+getUa()+", version="+getVersion();
	}
	public boolean isSimple() {
		return isSimple;
	}
	public void setIsSimple(boolean isSimple) {
		this.isSimple = isSimple;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersion() {
		if(version==null) return "";
		return version;
	}
	public String getUa() {
		if (ua==null) return "";
		return ua;
	}
	public void setUa(String ua) {
		this.ua = ua;
	}
	public String getClid() {
		return clid;
	}
	public void setClid(String clid) {
		// One leading plus sign is removed, so "+123" is stored as "123".
		if(clid.startsWith("+")) clid = clid.substring(1);
		this.clid = clid;
	}
	public String getSeq() {
		// A null or blank seq reads as "-2", the value removeSeqNumber writes for a removal.
		if(seq==null || seq.trim().equals(""))
			return "-2";
		return seq;
	}
	public void setSeq(String seq) {
		this.seq = seq;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getImsi() {
		if (imsi==null) return "";
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

}
