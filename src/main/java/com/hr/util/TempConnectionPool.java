/*
 * Opens plain JDBC connections configured from an XML file. init reads Url, Driver, UserName,
 * PassWord and the two connection counts under root/<poolname>. getConnection builds a new
 * connection on each call, loading and registering the driver class on first use. free closes the
 * underlying connection, so nothing is held between calls, and setDatabase switches a connection's
 * catalog.
 */
package com.hr.util;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;

public class TempConnectionPool implements HighrunConnectionPool 
{
		
    /**
     * 数据库驱动类名
     */
    private String driverName;
   
    private Driver driver;//驱动程序
    /**
     * URL
     */
    private String url;
    /**
     * user name
     */
    private String userName;
    /**
     * password
     */
    private String passWord;
     
    private int initConnectionNum=1;
    private int maxConnectionNum=3;
	
    private boolean configured=true;	

    public static void main(String[] args)throws Exception{
    	// Sample run: reads the slbdata entry and prints one query result through BaseDataOP.
    	Object pool=new TempConnectionPool("slbdata","D:\\1Web\\1MyResin\\xml\\db.xml");
    	BaseDataOP op=new BaseDataOP(pool);
    	System.out.println(op.querySingleData("select  dwmc from yhdm order by dwh"));
    	
    }
    
	/**
	 * 最大的空闲数量，默认为10
	 */
    private int maxIdle=10;
    
	private long idleTimeout=3600*1000;
	private long checkInterval=1000*10;//检测池中线程的间隔时间
    private String lastError=new String();

    private boolean shutdown=false;//是否关闭标志
    
	private SQLWarning warning;//数据库的警告
    
    private long lastUsed;

    private int count;
    
    public TempConnectionPool(String poolname,String xmlfile) throws Exception
    {
    	this(poolname, new File(xmlfile));
    }
	public TempConnectionPool(String poolname,File f) throws Exception
	{
		init(poolname,f);
	}
	
	
	
	
	private void init(String poolname,File f) throws Exception
	{
        // A missing configuration file fails construction instead of leaving the connection fields
        // null.
        if(!f.exists())
        	throw new Exception(f.getAbsolutePath()+" 文件不存在");
        XMLOp dbxml=new XMLOp(f);
	    
		url=dbxml.getNodeInfo("root/"+poolname+"/Url",null);
		driverName=dbxml.getNodeInfo("root/"+poolname+"/Driver",null);
		userName=dbxml.getNodeInfo("root/"+poolname+"/UserName",null);
		passWord=dbxml.getNodeInfo("root/"+poolname+"/PassWord",null);
		
		// The current field values, 1 and 3, are passed to IncString.formatNull as the fallback
		// for these two nodes.
		initConnectionNum=IncString.formatNull(dbxml.getNodeInfo("root/"+poolname+"/InitConnectionNum",null),initConnectionNum);
		maxConnectionNum=IncString.formatNull(dbxml.getNodeInfo("root/"+poolname+"/MaxConnectionNum",null),maxConnectionNum);
		
		configured=true;
	}
	
		
	public  synchronized  PreparedConnection getConnection() throws SQLException{

			// Synchronized, so connections are created one at a time.
			return createConnection();
	}
	
	public void free(PreparedConnection connection) 
	{

		
			try{
				// Closing the raw connection ends it for good; close failures go only to the debug
				// log.
				connection.getConnection().close();
			
			}catch(Exception ex){
				Log.debug(ex);
			}
	}
	
	private PreparedConnection createConnection() throws SQLException{
 
		    try {
				// loadDriver catches its own errors and returns null, which leaves driver null so
				// the next call tries loading again; the connection attempt below runs either way.
				if ( driver == null ){ 
				    driver = loadDriver( driverName );//装载数据库的驱动程序
				}
			}
			catch( Exception ex ) {
				Log.error( "ERROR: Unable to load driver: " + driverName );//装载驱动出错
			}
			
			Connection connection=null;
		    //重新得到连接对象
			try {
				// A URL containing password= carries its own credentials, so the one-argument form
				// is used and UserName and PassWord are ignored.
				if(url.trim().indexOf("password=")!=-1){
					//不用填写用户名密码
					connection = DriverManager.getConnection( url );
				    
				}else{
					connection = DriverManager.getConnection( url,userName, passWord );
				    
				}
				if(connection == null)//取得连接,弹出对象不存在异常
				    throw new NullPointerException();
			}			    	
		    catch(Exception e) {
		    
		    	e.printStackTrace();
		    	Log.error(e);
				Log.error("临时连接："+url+"  "+userName+"   "+e.getMessage());
				
				// Every failure, including the null check above, surfaces as an SQLException that
				// carries the cause's message.
				throw  new SQLException( "得到连接失败!"+e.getMessage());
			}

			return new PreparedConnection(connection);
	}
	
	public void setDatabase(String databaseName,PreparedConnection pConn){
		try {
			// Catalog switch errors are printed, not thrown, so the connection stays on its
			// previous database.
			pConn.getConnection().setCatalog(databaseName);
		} catch (Exception e) {
			System.err.println(e);
		}
	}
	
	private Driver loadDriver(String driverName) {
		Driver driver = null;
		try{
	       driver = (Driver) Class.forName(driverName).newInstance(); // 加载驱动程序
		   DriverManager.registerDriver(driver);
		}catch( Exception ex ){
			Log.error(ex);
		}

		return driver;
	}
	
	
}
