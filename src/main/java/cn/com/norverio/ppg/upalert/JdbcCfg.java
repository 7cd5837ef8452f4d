/*
 * Mutable holder for JDBC connection and pool settings, with defaults for counts, timeouts and
 * pool ID. copy produces a separate instance, so one set of settings can be changed without
 * affecting another.
 */
package cn.com.norverio.ppg.upalert;

/**
 * data transfer object
 */
public class JdbcCfg {
    private String driver;
    private String url;
    private String user;
    private String pwd;
    private int maxConns=0;
    private int initConns=15;
    /**
     * SeqDbAdapter passes this to setQueryTimeout, which takes seconds; default 10.
     */
    private int timeOut=10;
    /**
     * Seconds: SeqDbAdapter hands it to DriverManager.setLoginTimeout and multiplies it by 1000
     * for its socket probe, so the default 10 becomes 10000 ms.
     */
    private int loginTimeout=10;
    private String poolID="relation";
    
    public int getLoginTimeout() {
		return loginTimeout;
	}

	public void setLoginTimeout(int loginTimeout) {
		this.loginTimeout = loginTimeout;
	}

	public void setDriver(String driver) {
	this.driver=driver;
    }
    
    public String getDriver() {
	return this.driver;
    }
    
    public void setUrl(String url) {
	this.url=url;
    }
    
    public String getUrl() {
	return this.url;
    }
    
    public void setUser(String user) {
	this.user=user;
    }
    
    public String getUser() {
	return this.user;
    }

    public void setPassword(String pwd) {
	this.pwd=pwd;
    }
    
    public String getPassword() {
	return this.pwd;
    }
    
    public void setInitConns(int i) {
	this.initConns=i;
    }

	public int getInitConns() {
	    return this.initConns;
	}
	
	public void setMaxConns(int i) {
	    this.maxConns=i;
    }

	public int getMaxConns() {
	    return this.maxConns;
	}
	
	public void setTimeOut(int i) {
	    this.timeOut=i;
    }

	public int getTimeOut() {
	    return this.timeOut;
	}
	
	public void setPoolID(String poolId) {
	    this.poolID=poolId;
    }

	public String getPoolID() {
	    return this.poolID;
	}
	
	/**
	 * Copies all nine fields into a new instance; the String fields are shared by reference but
	 * cannot change.
	 */
	public JdbcCfg copy() {
	  JdbcCfg copy=new JdbcCfg();
	  copy.setUrl(this.url);
	  copy.setUser(this.getUser());
	  copy.setPassword(this.pwd);
	  copy.setDriver(this.driver);
	  copy.setInitConns(this.initConns);
	  copy.setMaxConns(this.maxConns);
	  copy.setTimeOut(this.timeOut);
	  copy.setPoolID(this.poolID);
	  copy.setLoginTimeout(this.loginTimeout);
	  
	  return copy;
	}
}
