/*
 * Stores and looks up per-subscriber sequence records keyed by a client ID (MDN), in one of two
 * backends chosen by tag. With "fs" only the sequence is kept as a value in a DbaseLibSafe store;
 * with "rdb" MDN, IMSI, sequence, UA and version are kept in table TAB_SEQ over JDBC. An instance
 * built with the JdbcCfg constructor serves as a pool-factory prototype, and newInstance creates
 * working instances that each own their own store or connection. In rdb mode the statement
 * builders open the connection lazily. On a link failure each public method closes the connection,
 * rebuilds its statement through handleConnResetException and retries once before rethrowing.
 */
package cn.com.norverio.ppg.upalert;

import alcatel.tess.hometop.gateways.utils.ObjectPoolFactory;
import alcatel.tess.hometop.gateways.utils.Recyclable;

import com.caltarex.dbase.api.DbaseException;
import com.caltarex.dbase.api.DbaseLibSafe;
import com.caltarex.proxylet.ProxyletContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class SeqDbAdapter implements ObjectPoolFactory,Recyclable{

    /**
     * Incremented after each successful newInstance and used only in a debug log here.
     */
    public static int count=0;
    /**
     * The fs backend, created and connected by the ctx-only constructor.
     */
    private DbaseLibSafe dblib;
    /**
     * The rdb connection: opened by newInstance or lazily by the statement builders, and set to
     * null after a link failure so that the next builder reconnects.
     */
    private Connection db;
    private ProxyletContext ctx;
    /**
     * Every operation branches on exactly "fs" or "rdb", and the constructor replaces this default
     * only with a non-blank value; for any other value the write methods do nothing and
     * newInstance returns null.
     */
    private String tag="fs";
    private JdbcCfg cfg;

    /**
     * Prototype constructor: it keeps cfg by reference and opens no connection.
     */
    public SeqDbAdapter(JdbcCfg cfg,String tag,ProxyletContext ctx){
        this.cfg=cfg;
        this.ctx=ctx;
        if(tag!=null&&!tag.trim().equals("")){
            this.tag=tag;
        }

        if(this.ctx.isDebugEnabled())
            this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter]tag is '"+this.tag+"'");
    }

    /**
     * Builds an fs-mode instance whose tag keeps its default "fs"; the store is connected at once,
     * so a connect failure surfaces here as DbaseException.
     */
    public SeqDbAdapter(ProxyletContext ctx)throws DbaseException{
        this.ctx=ctx;
        this.dblib=new DbaseLibSafe(255);
        this.dblib.connect();
    }

    /**
     * Releases whichever backend this instance holds when it is garbage-collected; close failures
     * are only logged.
     */
    public void finalize(){
        try{
            if(this.dblib!=null)this.dblib.close();
            if(this.db!=null)this.db.close();
        }catch(Exception ex){
            this.ctx.warn("[cn.com.norverio.wapgw.upalert.SeqDbAdapter]",ex);
        }
        System.out.println(new Date().toLocaleString()+": Instance"+this+" was destroied");
    }

    /**
     * fs mode returns a record holding only clid and seq. rdb mode fills the record from the first
     * matching row and returns null when there is none. A DbaseException also yields null, and
     * with any other tag the record comes back with seq null.
     */
    public UpSeqInformation getUpSeq(String clid)throws DbaseException,SQLException{
        PreparedStatement pStmt=null;
        ResultSet rs=null;

        try{
	        if(this.ctx.isDebugEnabled())
	            this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.getUpSeq]enter get and tag is "+this.tag);
            UpSeqInformation usi=new UpSeqInformation();
	        String seq=null;

	        if(this.tag.equals("fs")){
	            seq=new String(this.dblib.get(clid.getBytes()));
	        }else if(this.tag.equals("rdb")){
	            try{
	                pStmt=this.constructSQL2queryUpSeqInformation(clid);
	                rs=pStmt.executeQuery();
	            }catch(SQLException ex){
	                if(this.ctx.isDebugEnabled())
	                    this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.getUpSeq]::execute query error\n",ex);

	                if(pStmt!=null){
						pStmt.close();
					}
					this.ctx.warn("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.getUpSeq]::error state =='"+ex.getSQLState()+"' and error code='"+ex.getErrorCode()+"'");
	                // Only this SQLState or vendor error code leads to one reconnect and retry;
	                // every other SQLException is rethrown unchanged.
	                if((ex.getSQLState()!=null&&ex.getSQLState().equals("08S01"))||ex.getErrorCode()==17002){
		                //handle connection reset and BrokenPipe exception
		                pStmt=this.handleConnResetException(pStmt,clid,null,null,"get");

				        try{
				            // The retry runs on a statement built over a fresh connection; a
				            // second failure closes it and propagates.
				            rs=pStmt.executeQuery();
				        }catch(SQLException se){
				            pStmt.close();
				            this.ctx.warn("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.getUpSeq(retry)]::error state =='"+se.getSQLState()+"' and error code='"+se.getErrorCode()+"'");
				            throw se;
				        }
					}else throw ex;
	            }

	            boolean ok=false;
	            if(rs!=null)ok=rs.next();
	            if(ok){
	                // From here the returned clid is the row's MDN column value, not the argument.
	                clid=rs.getString("MDN");
	                usi.setImsi(rs.getString("IMSI"));
	                // SEQ is read as an int, so an SQL NULL becomes 0 and then the string "0".
	                seq=rs.getInt("SEQ")+"";
	                usi.setUa(rs.getString("UA"));
	                usi.setVersion(rs.getString("VERSION"));
	            }else return null;
	        }
	        usi.setClid(clid);
	        usi.setSeq(seq);
	        if(this.ctx.isDebugEnabled())
	                this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.getUaByMdn]we got a UpSeqInformation,clid="+usi.getClid()+",imsi="+usi.getImsi()+",seq="+usi.getSeq()+",ua="+usi.getUa()+",version="+usi.getVersion());
            return usi;
        }catch(DbaseException ex){
        	return null;
        }finally{
            if(rs!=null)rs.close();
            if(pStmt!=null)pStmt.close();
         }
    }

    /**
     * In rdb mode returns the UA of the first row matching clid, or null when no row matches; in
     * fs mode no lookup is made and null is returned.
     */
    public String getUaByMdn(String clid)throws SQLException{
        if(this.ctx.isDebugEnabled())
            this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.getUaByMdn]enter get and tag is "+this.tag);
        String ua=null;
        ResultSet rs=null;
        PreparedStatement pStmt=null;

        if(this.tag.equals("rdb")){
            try{
                pStmt=this.constructSQL2queryUpSeqInformation(clid);
                rs=pStmt.executeQuery();
                if(rs!=null){
                    if(rs.next())ua=rs.getString("UA");
                }
            }catch(SQLException ex){
                if(this.ctx.isDebugEnabled())
                    this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.getUaByMdn]::execute query ua error\n",ex);
                if(pStmt!=null){
					pStmt.close();
				}
                this.ctx.warn("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.getUaByMdn]::error state =='"+ex.getSQLState()+"' and error code='"+ex.getErrorCode()+"'");
                if((ex.getSQLState()!=null&&ex.getSQLState().equals("08S01"))||ex.getErrorCode()==17002){
	                //handle connection reset and BrokenPipe exception
	                pStmt=this.handleConnResetException(pStmt,clid,null,null,"get");
			        try{
			            rs=pStmt.executeQuery();
			            if(rs!=null){
			                if(rs.next())ua=rs.getString("UA");
			            }
				    }catch(SQLException se1){
				            pStmt.close();
				            this.ctx.warn("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.getUaByMdn(retry)]::error state =='"+se1.getSQLState()+"' and error code='"+se1.getErrorCode()+"'");
				            throw se1;
				    }
				}else throw ex;
            }finally{
                if(rs!=null)rs.close();
                if(pStmt!=null)pStmt.close();
            }
        }
        return ua;
    }

    /**
     * A null or blank clid is ignored without error. fs mode stores only seq under clid, while in
     * rdb mode the builder chooses between insert and update.
     */
    public void setUpSeq(UpSeqInformation usi)throws DbaseException,SQLException{
        if(this.ctx.isDebugEnabled()){
            this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.setUpSeq]enter set and tag is "+this.tag);
            this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.setUpSeq]UpSeqInformation dump:\n"+usi.dump());
        }

        if(usi.getClid()==null||usi.getClid().trim().equals("")) {
            return;
        }

        if(this.tag.equals("fs")){
            // Both key and value go through getBytes with the default charset, so seq must be
            // non-null here.
            this.dblib.forceUpdate(usi.getClid().getBytes(),usi.getSeq().getBytes(),0);
        }else if(this.tag.equals("rdb")){
		        PreparedStatement pStmt=null;
                try{
                        pStmt=this.constructSQL2SetUpSeqInformation(usi);
                        pStmt.executeUpdate();
                }catch(SQLException ex){
			        if(this.ctx.isDebugEnabled())
			            this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.setUpSeq]::execute set error\n",ex);
			        if(pStmt!=null){
						pStmt.close();
					}
					this.ctx.warn("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.setUpSeq]::error state =='"+ex.getSQLState()+"' and error code='"+ex.getErrorCode()+"'");
		         	if((ex.getSQLState()!=null&&ex.getSQLState().equals("08S01"))||ex.getErrorCode()==17002){
			           //handle connection reset and BrokenPipe exception
			           pStmt=this.handleConnResetException(pStmt,usi.getClid(),null,usi,"set");
				       // continue update for the error connection
			           try{
			              pStmt.executeUpdate();
				       }catch(SQLException e1){
				                    pStmt.close();
				                    this.ctx.warn("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.setUpSeq(retry)]::error state =='"+e1.getSQLState()+"' and error code='"+e1.getErrorCode()+"'");
				                    throw e1;
				       }
		         	}else throw ex;
		        }finally{
		            if(pStmt!=null)pStmt.close();
		        }
        }
    }

    /**
     * Returns 1 whenever no exception escapes, whether or not anything was deleted.
     */
    public int removeUpSeq(UpSeqInformation usi)throws DbaseException,SQLException{
        if(this.ctx.isDebugEnabled()){
            this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.removeUpSeq]enter remove and tag is "+this.tag);
        }

        if(this.tag.equals("fs")){
            try{
                // The check skips remove for a key that is not stored, so removing an absent clid
                // is a no-op.
                if(this.dblib.check(usi.getClid().getBytes()))
                    this.dblib.remove(usi.getClid().getBytes());
            }catch(DbaseException ex){
                if(this.ctx.isDebugEnabled())
                    this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.removeUpSeq]remvoe seq info from fcdb error\n",ex);
                throw ex;
            }
        }else if(this.tag.equals("rdb")){
            PreparedStatement pStmt=null;
            try{
                 pStmt=this.constructSQL2RemoveUpSeqInformation(usi.getClid());
                 pStmt.executeUpdate();
            }catch(SQLException ex){
			        if(this.ctx.isDebugEnabled())
			            this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.removeUpSeq]::execute remove error\n",ex);
			        if(pStmt!=null){
						pStmt.close();
					}
					this.ctx.warn("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.removeUpSeq]::error state =='"+ex.getSQLState()+"' and error code='"+ex.getErrorCode()+"'");
		         	if((ex.getSQLState()!=null&&ex.getSQLState().equals("08S01"))||ex.getErrorCode()==17002){
			           //handle connection reset and BrokenPipe exception
			           pStmt=this.handleConnResetException(pStmt,usi.getClid(),usi.getUa(),null,"remove");
				       // continue update for the error connection
			           try{
			              pStmt.executeUpdate();
				       }catch(SQLException e1){
				                    pStmt.close();
				                    this.ctx.warn("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.remove(retry)]::error state =='"+e1.getSQLState()+"' and error code='"+e1.getErrorCode()+"'");
				                    throw e1;
				       }
		         	}else throw ex;
            }finally{
                if(pStmt!=null)pStmt.close();
            }
        }

        return 1;
    }

    /**
     * The prototype's tag decides what kind of instance is built. An fs instance gets its own
     * connected store; an rdb instance shares this prototype's cfg and ctx and gets a connection
     * opened up front. A failure or an unknown tag returns null and is not counted.
     */
    public Recyclable newInstance(){
        SeqDbAdapter sda=null;

        if(this.tag.equals("fs")){
            try{
                sda=new SeqDbAdapter(this.ctx);
            }catch(Exception ex){
                this.ctx.warn("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.newInstance]"+"tag="+this.tag,ex);
                return null;
            }
        }else if(this.tag.equals("rdb")){
            sda=new SeqDbAdapter(this.cfg,this.tag,this.ctx);
            try{
                sda.db=this.constructConn();
            }catch(SQLException ex){
                this.ctx.warn("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.newInstance]"+"tag="+this.tag,ex);
                return null;
            }
        }else return null;
        SeqDbAdapter.count++;

    if(this.ctx.isDebugEnabled())
            this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.newInstance]::count=="+SeqDbAdapter.count);

        return sda;
    }

    public void recycled(){}

    /**
     * Always true: a stale connection is found only when a statement fails, or when a builder sees
     * the connection null or closed.
     */
    public boolean isValid(){
        return true;
    }

    /**
     * use a socket connection to detect if the network is connected or not
     * and if it try-connected succesfull,the oracle TNS is taken as ready for service
     */
    private boolean isConnectionOK(String host,int port,int loginTimeout)throws SQLException{
    	 if(ctx.isLogEnabled())
			ctx.log("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.isConnectionOK]:using socket connection to detect the network is connected and tns is ready or not:: host="+host+",port="+port+",loginTimeout="+loginTimeout);
		// Starts true. Any exception from creating or connecting the socket, including a timeout,
		// turns it false. loginTimeout is in milliseconds here, and 0 would let connect wait
		// without limit.
		boolean rs=true;	
		long begin=System.currentTimeMillis();
		Socket s=null;
    	try{
    		s=new Socket();
    		s.connect(new InetSocketAddress(host,port),loginTimeout);
    	}catch(Exception e){
    		this.ctx.warn("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.isConnectionOK]:can't not establish a socket connection:\n",e);
    		rs=false;
    	}finally{
    		// Elapsed time is logged on success and failure alike. The socket is closed at once
    		// because it only tests reachability.
    		this.ctx.log("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.isConnectionOK]:established a socket connection costed "+(System.currentTimeMillis()-begin)+" ms");
    		if(s!=null){
	    		try{
	    			s.close();
	    		}catch(IOException ex){
	    			this.ctx.warn("[cn.com.norverio.wapgw.upalert.SeqDbAdapterr.isConnectionOK]:can't not close a socket connection:\n",ex);
	    		}
	    	}
    	}
    	return rs;
    }
    
    /**
     * For a driver class name containing "oracle", probes the host with a TCP connect first and
     * throws SQLException if that fails, so no driver login is tried against an unreachable host.
     * A missing driver class is rethrown as SQLException carrying only its message.
     */
    private Connection constructConn()throws SQLException{
        try{
        	if(this.ctx.isDebugEnabled())
        			this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapterr.constructConn]::driver='"+cfg.getDriver()+"',url='"+cfg.getUrl()+"',username='"+cfg.getUser()+"',pwd='***'loginTimeout='"+this.cfg.getLoginTimeout()+"'executeSqlTimeout='"+this.cfg.getTimeOut()+"'");
            if(cfg.getDriver().indexOf("oracle")!=-1){
                String str=cfg.getUrl();
                // Example: url "jdbc:oracle:thin:@dbhost:1521:svc" leaves "dbhost:1521:svc"; the
                // text before ":1521" gives host "dbhost", which is probed on port 1521 for
                // loginTimeout*1000 ms (10000 ms by default).
                String oracleHost=str.substring("jdbc:oracle:thin:@".length(),str.length());
                //using socket connection to detect the network is connected and tns is ready or not
                if(!isConnectionOK(oracleHost.substring(0,oracleHost.indexOf(":1521")),1521,cfg.getLoginTimeout()*1000)){	// the socket connection timeout is also the loginTimeout
                	this.ctx.warn("[cn.com.norverio.wapgw.custom.cu.ImsiMdnMappingAdapter.constructConn]:network is not connected or oralce tns service is not ready.we can not establish JDBC connection");
                	throw new SQLException("network is not connected or oralce tns service is not ready.we can not establish JDBC connection");
                }
            }
            Class.forName(cfg.getDriver());
            // DriverManager.setLoginTimeout is a JVM-wide setting in seconds, so it also applies
            // to other connections opened through DriverManager.
            DriverManager.setLoginTimeout(this.cfg.getLoginTimeout());
            if(this.ctx.isDebugEnabled())
            		this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.constructConn]logoned to the db");
            Connection db=DriverManager.getConnection(cfg.getUrl(),cfg.getUser(),cfg.getPassword());
            if(this.ctx.isDebugEnabled())
            		this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.constructConn]acquired a connection");
            return db;
        }catch(ClassNotFoundException ex){
            this.ctx.warn("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.constructConn]::",ex);
            throw new SQLException(ex.getMessage());
        }
    }

    /**
     * Reopens the connection when it is null or closed, which is how a connection dropped by
     * handleConnResetException comes back.
     */
    private PreparedStatement constructSQL2queryUpSeqInformation(String clid)throws SQLException{
    	if(this.db==null||this.db.isClosed()){
    		if(this.ctx.isDebugEnabled())
    			this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.constructSQL2queryUpSeqInformation] db conn is null and start constructing database connection ]::");
    		this.db=constructConn();
    	}
        String sql="SELECT MDN,IMSI,SEQ,UA,VERSION FROM TAB_SEQ WHERE MDN=?";
        if(this.ctx.isDebugEnabled())
			this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.constructSQL2queryUpSeqInformation] sql is::"+sql);
        PreparedStatement pStmt=this.db.prepareStatement(sql);
        pStmt.setString(1,clid);
        pStmt.setQueryTimeout(cfg.getTimeOut());
        return pStmt;
    }

    /**
     * Decides between insert and update by looking up the clid through getUpSeq. In rdb mode that
     * lookup also opens the connection if needed, so this.db is ready before prepareStatement. A
     * DbaseException from the lookup is ignored and leads to an insert.
     */
    private PreparedStatement constructSQL2SetUpSeqInformation(UpSeqInformation usi)throws SQLException{
        UpSeqInformation usi0=null;
        try{
            usi0=this.getUpSeq(usi.getClid());
        }catch(DbaseException ex){}
        String sql=null;
        // No row gives an insert of all five columns. An existing row gives a seq-only update when
        // isSimple() is true and a full update otherwise. Example: existing row, simple, seq "7"
        // binds 7 as parameter 1 and the clid as parameter 2.
        if(usi0==null){
            sql="INSERT INTO TAB_SEQ(MDN,IMSI,SEQ,UA,VERSION) "+
                "VALUES(?,?,?,?,?)";
        }else{
        	     if(usi.isSimple())
        	    	 sql="UPDATE TAB_SEQ SET SEQ=? WHERE MDN=?";
        	     else
        	    	 sql="UPDATE TAB_SEQ SET MDN=?,IMSI=?,SEQ=?,UA=?,VERSION=? WHERE MDN=?";
        }
        if(this.ctx.isDebugEnabled())
            this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.constructSQL2SetUpSeqInformation]sql is: "+sql);

        PreparedStatement pStmt=this.db.prepareStatement(sql);
        if(usi.isSimple()&&usi0!=null){
        	// seq must be a decimal integer string; otherwise Integer.parseInt throws
        	// NumberFormatException before anything executes.
        	pStmt.setInt(1,Integer.parseInt(usi.getSeq()));
        }else{
	        pStmt.setString(1,usi.getClid());
	        pStmt.setString(2,usi.getImsi());
	        pStmt.setInt(3,Integer.parseInt(usi.getSeq()));
	        pStmt.setString(4,usi.getUa());
	        pStmt.setString(5,usi.getVersion());
	    }
        // the WHERE clause of an update takes the clid as its last parameter
        if(usi0!=null)
        	pStmt.setString(usi.isSimple()?2:6,usi.getClid());
        pStmt.setQueryTimeout(cfg.getTimeOut());
        return pStmt;
    }

    /**
     * Same lazy reconnect as the query builder; the statement deletes every row whose MDN equals
     * clid.
     */
    private PreparedStatement constructSQL2RemoveUpSeqInformation(String clid)throws SQLException{
    	if(this.db==null||this.db.isClosed())
    		this.db=constructConn();
        String sql="DELETE FROM TAB_SEQ WHERE MDN=?";
        if(this.ctx.isDebugEnabled())
            this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.constructSQL2RemoveUpSeqInformation]sql is: "+sql);
        PreparedStatement pStmt=this.db.prepareStatement(sql);
        pStmt.setString(1,clid);
        pStmt.setQueryTimeout(cfg.getTimeOut());
        return pStmt;
    }

    /**
     * Discards the broken connection and builds a fresh statement for op "get", "set" or "remove";
     * any other op returns null. The passed statement, already closed by the callers, is dropped,
     * and a failure closing the old connection is only logged.
     */
    private PreparedStatement handleConnResetException(PreparedStatement pStmt,String clid,String ua,UpSeqInformation usi,String op)throws SQLException{
		try{
  			if(this.ctx.isDebugEnabled())
  				this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.handleConnResetException]::the connection was reset or broken pipe");
            this.db.close();
            if(this.ctx.isDebugEnabled())
  				this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.handleConnResetException(conn reset or broken pipe)]::the error connection was closed");
        }catch(SQLException se){
			this.ctx.warn("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.handleConnResetException(close db)]::error state =='"+se.getSQLState()+"' and error code='"+se.getErrorCode()+"'");
		}
		pStmt=null;
        // Nulling db makes the builder below open a new connection through constructConn.
        this.db=null;
		if(op.equals("get"))
			pStmt=this.constructSQL2queryUpSeqInformation(clid);
		else if(op.equals("set"))
			pStmt=this.constructSQL2SetUpSeqInformation(usi);
		else if(op.equals("remove"))
			pStmt=this.constructSQL2RemoveUpSeqInformation(clid);
		if(this.ctx.isDebugEnabled())
  				this.ctx.debug("[cn.com.norverio.wapgw.upalert.SeqDbAdapter.handleConnResetException(conn reset or broken pipe)]::conn is restablished and start querying");
  		return pStmt;
    }
}
