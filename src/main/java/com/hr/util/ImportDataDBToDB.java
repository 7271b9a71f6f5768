/*
 * Copies table definitions and rows from one JDBC database to another, each described by a named
 * element in an XML config file, supporting SQL Server and Oracle on either side. main gathers the
 * two connection names, the table filter mode and list, and the data mode from arguments or the
 * console, then calls importData. importData reads the config, opens both connections and lets
 * confirmImport detect each product and fill the catalog, schema and type fields that the metadata
 * lookups, formatSql and copyData depend on. For each source table passing the filter, a missing
 * target table is created from getTableSql output rewritten by formatSql, and rows are then copied
 * by copyData, with progress written through log.
 */
package com.hr.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 数据库之间的表结构及数据导入导出工具
 */
 public class ImportDataDBToDB {
    /**
     * Instance constants compared with sourceDbType and targetDbType; being final with constant
     * values they can also serve as case labels in formatSql. Both type fields stay 0 until
     * confirmImport sets them.
     */
    final int DBTYPE_MSSQL=1;//微软数据库类型
    final int DBTYPE_ORACLE=3;//Oracle数据库类型
    /**
     * Relative name, so importData resolves it against the working directory; a read failure
     * reports the absolute path.
     */
    private String configFileName = "dblinkconfig.xml";

    //导入表清单
    private List tableList=null;
    //导入表清单方式
    private int importTableListModel; 

    //唯一导入表清单模式，表清单中所列表才能导入
	public static final int MODEL_onlyImportTableListContains=1;
    //不导入表清单模式，表清单中所列表不能导入
	public static final int MODEL_notImportTableListContains=2;
    //导入所有表清单模式，表清单无用
	public static final int MODEL_importAllTables=3;
   
   //不导入的字段类型，以逗号分隔并以逗号首尾包围
   private String excludedColTypes=null;
   
   //数据库目录名
   private String sourceCatalog=null;
   /**
    * Set by confirmImport: "dbo" for SQL Server, the connection's user name for Oracle.
    * getTableArray and getTableSql use the source pair, existTable the target pair.
    */
   private String sourceSchema=null;
   
   private String targetCatalog=null;
   private String targetSchema=null;
  
   //数据库类型
   private int sourceDbType=0;
   private int targetDbType=0;
   
   //操作日志文件名
   private String logFileName=null;

    /**
     * Starts in all-tables mode with an empty list, and names the log after the creation time;
     * Timestamp text contains colons, so they are turned into underscores to give a usable file
     * name.
     */
    public ImportDataDBToDB() {
    	tableList=new ArrayList();
    	importTableListModel=MODEL_importAllTables;
    	logFileName=new Timestamp(System.currentTimeMillis()).toString()+".log";
    	logFileName=logFileName.replaceAll(":","_");
    }
    /**
     * 设置表清单
     * @param tablename String 表名
     */
    public void setTableList(String tablename){
    	// Rejects additions while the mode is still all-tables, so setImportTableListmodel with 1
    	// or 2 has to be called before any table is added.
    	if(importTableListModel==MODEL_importAllTables)throw new RuntimeException("请您在调用setTable(String tablename)之前先调用setOnlyImportTableListmodel(int model)方法设置加入的表导入方式：\r\n"
    			+"ImportDataDBToDB.MODEL_onlyImportTableListContains：只导入加入的表\r\n"
    			+"ImportDataDBToDB.MODEL_notImportTableListContains：不导入加入的表\r\n"
    			);

    	// Stored upper-cased because importData upper-cases each source table name before calling
    	// contains, e.g. "emp" is kept as "EMP".
    	tableList.add(tablename.toUpperCase());
    }
    /**
     * 设置表清单导入方式, 唯一导入表清单模式(ImportDataDBToDB. MODEL_onlyImportTableListContains)
     * 不导入表清单模式(ImportDataDBToDB. MODEL_notImportTableListContains)
     * 导入所有表清单模式(ImportDataDBToDB. MODEL_importAllTables)
     *
     */
    public void setImportTableListmodel(int model){
    	// No range check here; an unknown value only surfaces when importData reaches its first
    	// table and throws from the switch default.
    	importTableListModel=model;
    }
    /**
     * 判断表是否存在
     */
    public boolean existTable(Connection con,String tablename) throws Exception{
        // Reports whether the target catalog and schema hold a table with the upper-cased name; a
        // single metadata row is enough for true. The catalog and schema fields come from
        // confirmImport, whatever connection is passed.
        boolean exec=false;
        ResultSet rs=null;
    	try{
            DatabaseMetaData dm=con.getMetaData();
            String[] tabletypes = {"TABLE"};
            rs=dm.getTables(targetCatalog,targetSchema,tablename.toUpperCase(),tabletypes);
            exec=rs.next();
    	}catch(Exception e){
    		throw e;
    	}finally{
    		try{if(rs!=null)rs.close();}catch(SQLException ex){}
    	}
    	return exec;
    }
    /**
     * 获取数据库所有表名
     * @param con Connection 数据库连接
     * @return String[] 表名数组
     */
    public String[] getTableArray(Connection con) throws Exception{
        // Lists every table name in the source catalog and schema; a null name pattern matches
        // all, and column 3 of getTables is TABLE_NAME. An empty source gives a zero-length array.
        String tables[]=null;
        java.util.List val=new ArrayList();
        ResultSet rs=null;
        try{
          DatabaseMetaData dm=con.getMetaData();
          String[] tabletypes = {"TABLE"};
          rs=dm.getTables(sourceCatalog,sourceSchema,null,tabletypes);
          while(rs.next()){
            val.add(rs.getString(3));
          }
        }catch(Exception e){
          throw e;
        }finally{
    		try{if(rs!=null)rs.close();}catch(Exception ex){}
        }

        int tabLen=val.size();
        tables=new String[tabLen];
        for(int i=0;i<tabLen;i++){
          tables[i]=(String)val.get(i);
        }
        return tables;
    }
    private int executeSql(Connection conn,String sql)  throws Exception{
         return executeSql(conn,sql,null);
    }
    /**
     * Binds every value as a string at 1-based positions in array order and returns the update
     * count; a null array runs the statement without parameters.
     */
    private int executeSql(Connection conn,String sql,String[] value)  throws Exception{
    	PreparedStatement stm=null;
        int n=0;
    	try{
			stm=conn.prepareStatement(sql);
			if(value!=null)for(int i=0;i<value.length;i++){
				int colindex=i+1;
				stm.setString(colindex,value[i]);
			}
			n=stm.executeUpdate();
		}catch(Exception ex){
			throw ex;
		}finally{
			try{if(stm!=null)stm.close();}catch(SQLException ex2){}
		}
		return n;
    }
    /**
     * 拷贝数据表
     * @param sourceconn Connection 源数据库连接
     * @param targetconn Connection 目标数据库连接
     * @param tablename String 表名
     * @return int 导入的记录数
     */
    private int copyData(Connection sourceconn,Connection targetconn,String tablename) throws Exception{
    	// One statement and result set pair is used first for the target probe and then for the
    	// source read; the probe's finally nulls them so the second use starts fresh.
    	Statement sourcestm=null;
        ResultSet sourcers=null;
        PreparedStatement targetstm= null;
        StringBuffer sql=new StringBuffer();
        //是否包含自动增长字段
        String autoIncrementCol=null;
        int updaterow=0;

        //判断目标库中是否带有自动增长字段
        if(targetDbType==DBTYPE_MSSQL){
	        // SQL Server targets only: reads the metadata of a one-row query on the target table
	        // and keeps the first auto-increment column. Any failure is swallowed, which just
	        // leaves autoIncrementCol null and no identity handling.
	        try{
		        sourcestm = targetconn.createStatement();
		        sourcers = sourcestm.executeQuery("select top 1 * from "+tablename);
		        if (sourcers!=null) {
		            ResultSetMetaData rsmd = sourcers.getMetaData();
		            int colCount=rsmd.getColumnCount();
		            for(int i=1;i<=colCount;i++){
		            	 boolean autoIncrement=rsmd.isAutoIncrement(i);
		            	 if(autoIncrement){
		            		 autoIncrementCol=rsmd.getColumnName(i);
		            		 break;
		            	 }
		            }
		        }
		    }catch(Exception ex){}
	        finally{
	          try{if(sourcestm!=null)sourcestm.close();}catch(SQLException ex7){}
	          try{if(sourcers!=null)sourcers.close();}catch(SQLException ex7){}
	          sourcestm=null;
	     	  sourcers=null;
	        }
        }

        try{
	        sourcestm = sourceconn.createStatement();
	        // Reads every column and row of the source table; its metadata drives both the insert
	        // text and the per-row binding.
	        sourcers = sourcestm.executeQuery("select * from "+tablename);
	        if (sourcers!=null) {
	            ResultSetMetaData rsmd = sourcers.getMetaData();
	            int colCount=rsmd.getColumnCount();
	            // Builds the column list and placeholders, skipping types found in
	            // excludedColTypes as ",type,", e.g. with ",image,text," a text column is left out
	            // of both.
	            String parmes="";
	            String fields="";
	            int col=0;//第几个字段
	            for(int i=1;i<=colCount;i++){
		            //获取字段名称
		            String colTypeName=rsmd.getColumnTypeName(i).toLowerCase();
		            String colName=rsmd.getColumnName(i);
		            if(excludedColTypes!=null&&excludedColTypes.indexOf(","+colTypeName+",")!=-1)continue;
		            // Separators go in only before the second and later kept columns, so kept
		            // columns A and B give "A,B" and "?,?".
		            if(col>0){
		            	parmes+=",";
		            	fields+=",";
		            }
		            fields+=colName;
		            parmes+="?";
		            col++;
	            }
	            // With an identity column the prepared text holds three statements, switching
	            // identity insert on so the copied key values can be written, then switching it
	            // off again.
	            if(autoIncrementCol!=null){
	            	sql.append("set identity_insert "+tablename+" on;");
	            	sql.append("insert into "+tablename+"("+fields+") values("+parmes+");");
	            	sql.append("set identity_insert "+tablename+" off;");
	            }else sql.append("insert into "+tablename+"("+fields+") values("+parmes+")");
	            targetstm=targetconn.prepareStatement(sql.toString());

	            // For each source row the parameter index restarts at 1 and only advances on kept
	            // columns, so with column 2 excluded, source column 3 binds to parameter 2.
	            while (sourcers.next()) {
		            col=1;
	            	for(int i=1;i<=colCount;i++){
			            //获取字段名称
			            String colTypeName=rsmd.getColumnTypeName(i).toLowerCase();
			            String colName=rsmd.getColumnName(i);
			            if(excludedColTypes!=null&&excludedColTypes.indexOf(","+colTypeName+",")!=-1)continue;
			            // Column kind is chosen by lower-cased source type name: image or blob as
			            // binary, clob or text as character data, everything else as a string.
			            if(colTypeName.equals("image")||colTypeName.equals("blob")){//处理Blob类型字段
			            	Blob blob=sourcers.getBlob(i);
			            	if(blob!=null){
			            		InputStream in=blob.getBinaryStream();
			            		if(targetDbType==DBTYPE_ORACLE){
			            			// For Oracle targets the source stream is copied into a
			            			// temporary BLOB in 10240-byte chunks until read returns no
			            			// data, then bound.
			            			BLOB blobimpl=BLOB.createTemporary(targetconn,true,1);
	  		                       	OutputStream outStream=blobimpl.getBinaryOutputStream();

	  		                       	byte[] buf=new byte[10240];
	  		                       	int len=0;
	  		                       	while((len=in.read(buf,0,10240))>0){
	  		                       		outStream.write(buf,0,len);
	  		                       	}
	  		                       	outStream.flush();
			            			targetstm.setBlob(col,blobimpl);
			            		}else targetstm.setBinaryStream(col,in,(int)blob.length());
			            	}else targetstm.setNull(col,Types.BINARY);
			            }else if(colTypeName.equals("clob")||colTypeName.equals("text")){//处理Clob类型字段
			            	// Stays null when the source type is neither SQL Server nor Oracle,
			            	// when the column is null, or when the Oracle CLOB read fails, which
			            	// is swallowed; a null reader later binds SQL NULL.
			            	Reader clobread=null;
			            	if(sourceDbType==DBTYPE_ORACLE){
			            		try{
	  		                    	CLOB _clob=(CLOB)sourcers.getClob(i);
	  		                    	clobread=_clob.getCharacterStream();
	  		                    }catch(Exception ex4){}
			            	}else if(sourceDbType==DBTYPE_MSSQL){
			            		clobread=sourcers.getCharacterStream(i);
			            	}
			            	if(targetDbType==DBTYPE_ORACLE){
	  		                    // The temporary CLOB is created before the null check, so one is
	  		                    // allocated even for null values.
	  		                    CLOB _clob=CLOB.createTemporary(targetconn,false,1);
	  		                    Writer _clobwrite=_clob.getCharacterOutputStream();
	  		                    if(clobread==null)targetstm.setNull(col,Types.VARCHAR);//空值按VARCHAR类型置空
	  		                    else{
		  		                    // Copies in 512-character chunks until read returns -1 or 0,
		  		                    // then flushes and closes the writer before binding.
		  		                    char[] buf=new char[512];
	  		                    	try{
	  		                    		while(true){
	  		                    			int n=clobread.read(buf,0,512);
	  		                    			if(n<=0)break;
	  		                    			_clobwrite.write(buf,0,n);
	  		                    		}
	  		                    	}catch(Exception ex6){ex6.printStackTrace();throw ex6;}
	  		                    	_clobwrite.flush();
			  		                _clobwrite.close();
			  		                targetstm.setClob(col,_clob);
	  		                    }
			            	}else if(targetDbType==DBTYPE_MSSQL){
			            		if(clobread==null)targetstm.setNull(col,Types.VARCHAR);//空值按VARCHAR类型置空
	  		                    else{
			            			// For SQL Server targets the whole text is gathered in memory
			            			// first and bound as a reader whose length is the collected
			            			// character count.
			            			char[] buf=new char[512];
			            			StringBuffer clobval=new StringBuffer();
			  		                    	try{
			  		                    		while(true){
			  		                    			int n=clobread.read(buf,0,512);
			  		                    			if(n<=0)break;
			  		                    			clobval.append(buf,0,n);
			  		                    		}
			  		                    	}catch(IOException ex5){throw ex5;}
			  		                targetstm.setCharacterStream(col,new StringReader(clobval.toString()),clobval.length());
	  		                    }
			            	}
			            }else{//其他类型字段按字符串拷贝
			            	try{
			            		// All other types go through getString and setString, leaving
			            		// conversion to the target column type to the target driver.
			            		targetstm.setString(col,sourcers.getString(i));
			            	}catch(SQLException ex3){throw ex3;}
			            }

			            col++;
	            	}

	            	// Executes once per source row with no batching; the total is the sum of
	            	// reported update counts.
	            	updaterow+=targetstm.executeUpdate();
	            }//while end

	        }
        }catch(Exception ex){
        	throw ex;
        }finally{
          // Each close sits in its own try so a failure in one still lets the others run.
          try{sourcers.close();}catch(Exception ex1){}
          try{sourcestm.close();}catch(Exception ex2){}
          try{targetstm.close();}catch(Exception ex2){}
        }
        return updaterow;
    }
    /**
     * Loads the driver class by name, then asks DriverManager for a connection; failures are
     * rewrapped with the connection details and the password masked.
     */
    private Connection getConnection(String driver,String url,String username,String password) throws Exception{
		try{
	    	Class.forName(driver);
	    	return DriverManager.getConnection(url,username,password);
        }catch(Exception ex){
        	throw new Exception("\r\ndriver:"+driver+"\r\nurl:"+url+"\r\nusername:"+username+"\r\npassword:******",ex);
        }
    }

    /**
     * 导入确认
     * @throws Exception
     */
    private void confirmImport(Connection source,Connection target,String sourcepoolname,String targetpoolname) throws Exception{
		//判断数据库源的类型
		String sourcedbname= source.getMetaData().getDatabaseProductName();
		String targetdbname= target.getMetaData().getDatabaseProductName();
		// Product names must match exactly apart from case; any other product prints a message and
		// ends the whole process with status -1.
		if("Microsoft SQL Server".equalsIgnoreCase(sourcedbname)){
			sourceDbType=DBTYPE_MSSQL;
			sourceCatalog=source.getCatalog();
			sourceSchema="dbo";
		}else if("Oracle".equalsIgnoreCase(sourcedbname)){
			sourceDbType=DBTYPE_ORACLE;
			sourceCatalog=source.getCatalog();
			sourceSchema=source.getMetaData().getUserName();
		}else{
			System.out.println("不支持的数据库类型["+sourcedbname+"]");
			System.exit(-1);
		}

		if("Microsoft SQL Server".equalsIgnoreCase(targetdbname)){
			targetDbType=DBTYPE_MSSQL;
			targetCatalog=target.getCatalog();
			targetSchema="dbo";
		}else if("Oracle".equalsIgnoreCase(targetdbname)){
			targetDbType=DBTYPE_ORACLE;
			targetCatalog=target.getCatalog();
			targetSchema=target.getMetaData().getUserName();
		}else{
			System.out.println("不支持的数据库类型["+targetdbname+"]");
			System.exit(-1);
		}

    	// Waits for console confirmation before any change is made; any answer other than y or Y
    	// ends the process.
    	System.out.println("=======================================================================================");
    	System.out.println("数据将从"+sourcepoolname+"["+sourcedbname+"]"+"导入到"+targetpoolname+"["+targetdbname+"]，请确认？");
    	System.out.println("========================================================================================");
    	System.out.print("您确定要开始？[Y/N]>");
    	BufferedReader bufread=new BufferedReader(new InputStreamReader(System.in));
        String str=bufread.readLine();
        if(!str.equalsIgnoreCase("y")){
        	System.exit(-1);
        }
    	System.out.println();
    }//end method confirmImport(...);

	/**
	 *
	 * @param sourcepool String    源数据连接名称(配置文件中的节点名)
	 * @param targetpool String    目的数据连接名称(配置文件中的节点名)
	 * @param importDataType int   数据导入方式
	 *                            1：只导入表结构
	 *                            2：导入全部数据
	 *                            3：导入全部数据前首先清空目标表数据
	 * @throws Exception
	 */
    public void importData(String sourcepool,String targetpool,int importDataType) throws Exception{
    	//源数据库参数
    	String sorucedriver=null;
    	String soruceurl=null;
    	String soruceuser=null;
    	String sorucepwd=null;
    	//目的数据库参数
    	String targetdriver=null;
    	String targeturl=null;
    	String targetuser=null;
    	String targetpwd=null;

        // Pulls Driver, Url, UserName and PassWord from the first element named after each pool; a
        // missing element or text node throws and is rewrapped with the config path.
        try{
		   // External entities and external DTD loading are turned off, so parsing reads only the
		   // config file itself.
		   DocumentBuilderFactory docf=DocumentBuilderFactory.newInstance();
		   docf.setFeature("http://xml.org/sax/features/external-general-entities",false);
		   docf.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		   docf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
		   Document doc=docf.newDocumentBuilder().parse(new File(configFileName));
		   Element root=doc.getDocumentElement();
		   Element sourcepoolEl=(Element)root.getElementsByTagName(sourcepool).item(0);
		   Element targetpoolEl=(Element)root.getElementsByTagName(targetpool).item(0);
		   sorucedriver=sourcepoolEl.getElementsByTagName("Driver").item(0).getFirstChild().getNodeValue();
		   soruceurl=sourcepoolEl.getElementsByTagName("Url").item(0).getFirstChild().getNodeValue();
		   soruceuser=sourcepoolEl.getElementsByTagName("UserName").item(0).getFirstChild().getNodeValue();
		   sorucepwd=sourcepoolEl.getElementsByTagName("PassWord").item(0).getFirstChild().getNodeValue();
		   targetdriver=targetpoolEl.getElementsByTagName("Driver").item(0).getFirstChild().getNodeValue();
		   targeturl=targetpoolEl.getElementsByTagName("Url").item(0).getFirstChild().getNodeValue();
		   targetuser=targetpoolEl.getElementsByTagName("UserName").item(0).getFirstChild().getNodeValue();
		   targetpwd=targetpoolEl.getElementsByTagName("PassWord").item(0).getFirstChild().getNodeValue();
		}catch(Exception ex){
           ex.printStackTrace();
		   throw new Exception("sourcepool="+sourcepool+";targetpool="+targetpool+"配置文件读取失败！"+new File(configFileName).getAbsolutePath());
        }

    	// The source is opened before the try, so if this fails nothing needs closing; once the
    	// try starts, the finally closes both connections on every exit.
    	Connection source=getConnection(sorucedriver,soruceurl,soruceuser,sorucepwd);
    	Connection target=null;
    	try{
    	target=getConnection(targetdriver,targeturl,targetuser,targetpwd);
    	confirmImport(source,target,sourcepool,targetpool);

        // The table list is taken once; with no tables the method logs and returns, and the
        // finally still closes both connections.
        String sourcetables[]=getTableArray(source);
        int tabLen=sourcetables.length;
        if(tabLen==0){
        	log("["+sourcepool+"]没有数据表可以导出！");
        	return;
        }
        for(int i=0;i<tabLen;i++){
          // Reopens either connection if it was closed while handling the previous table.
          if(source.isClosed()){
            source=null;
            source=getConnection(sorucedriver,soruceurl,soruceuser,sorucepwd);
          }

          if(target.isClosed()){
            target=null;
            target=getConnection(targetdriver,targeturl,targetuser,targetpwd);
          }

          String tablename=sourcetables[i].toUpperCase();
       	  // Filters by the list mode; continue skips a table, while an unknown mode throws and
       	  // ends the whole run.
       	  switch(importTableListModel){//导入表序列条件方式
       		//只导入加入的表 ，那么没有加入该表的个体必须被废除
       	  	case MODEL_onlyImportTableListContains: if(!tableList.contains(tablename))continue;break;
       	  	case MODEL_notImportTableListContains: if(tableList.contains(tablename))continue;break;
       	  	case MODEL_importAllTables: break;
       	  	default:throw new Exception("未知importTableListModel类型："+importTableListModel);
       	  }

          //检查确保目的库存在该表
          //如果不存在该表，则根据源数据库表定义自动创建
          boolean tableExits=existTable(target,tablename);
          // A failed create is logged with its SQL and the table is skipped entirely, data
          // included. Log lines are prefixed "total:position", e.g. "12:3".
          if(!tableExits){//如果表不存在，则创建它
        	String sql=null;
  		    try{
  		    	sql=formatSql(getTableSql(source,tablename),targetDbType);
  		    	executeSql(target,sql);
  		    	log(tabLen+":"+(i+1)+">---成功创建表："+tablename);
  		    }catch(Exception ex){
  		    	log(tabLen+":"+(i+1)+">---创建表失败："+tablename+"，终止对该表的一切操作！sql="+sql);
  		    	continue;
  		    }
          }else{//存在表
        	  //判断是否要事先删除表内所有数据
        	  if(importDataType==3){
        		  // Mode 3 clears only tables that already existed. This delete is not caught
        		  // here, so a failure ends the import rather than just this table.
        		  executeSql(target,"delete from "+tablename);
        	  }
          }

          //导入数据
          if(importDataType==2||importDataType==3){
	          // A copy failure is printed and logged, and the loop moves on to the next table.
	          try{
	        	  //判断是否需要导入数据
	        	  if(isImportData(tablename)){
		        	  int len=copyData(source,target,tablename);
		        	  log(tabLen+":"+(i+1)+">---["+tablename+"]已导出"+len+"条数据---"+new Timestamp(System.currentTimeMillis()));
	        	  }else{
	        		  log(tabLen+":"+(i+1)+">---["+tablename+"]放弃导出！");
	        	  }
	          }catch(Exception ex){
	        	  ex.printStackTrace();
	        	  log(tabLen+":"+(i+1)+">---["+tablename+"]导出失败！"+ex.getMessage());
	          }
          }
        }//end for
    	}finally{
    		try{if(source!=null)source.close();}catch(SQLException ex){}
    		try{if(target!=null)target.close();}catch(SQLException ex){}
    	}
    }//end method importData();

    /**
     * 将JDBC字段类型归为内部类型：1-大二进制 2-大文本 3-字符 4-数字 5-日期时间，其他返回-1
     */
    private int toHrType(int coltype){
    	// Maps JDBC type codes to the groups used by getTableSql; unlisted codes such as
    	// Types.DATE give -1 and fall to its default branch.
    	int returnVal=-1;
    	switch(coltype){
    		//数字类型
    		case Types.BIT:
    		case Types.TINYINT:
    		case Types.BIGINT:
    		case Types.NUMERIC:
    		case Types.DECIMAL:
    		case Types.INTEGER:
    		case Types.SMALLINT:
    		case Types.FLOAT:
    		case Types.REAL: returnVal=4;break;
	    	//大文本类型
    		case Types.LONGVARCHAR:
	    	case Types.CLOB:
	    		returnVal=2;
	    		break;
	    	//字符类型
	    	case Types.CHAR:
	    	case Types.VARCHAR:
	    		returnVal=3;
	    		break;
	    	//大二进制类型
	    	case Types.BLOB:
	    	case Types.LONGVARBINARY:
	    	case Types.VARBINARY:
	    		returnVal=1;
	    		break;
	    	//日期时间类型
	    	case Types.TIMESTAMP:returnVal=5;break;
    	}
    	return returnVal;
    }

    /**
     * Replaces the placeholders written by getTableSql with target syntax, e.g. ":NUMERIC:(10,2)"
     * becomes "NUMBER(10,2)" for Oracle; Oracle drops :IDENTITY:, and any other dbtype returns the
     * text unchanged.
     */
    public String formatSql(String sql,int dbtype){
    	switch(dbtype){
    		case DBTYPE_MSSQL:
    			sql=sql.replaceAll(":BLOB:","IMAGE");
    			sql=sql.replaceAll(":CLOB:","TEXT");
    			sql=sql.replaceAll(":NUMERIC:","NUMERIC");
    			sql=sql.replaceAll(":TIMESTAMP:","DATETIME");
    			sql=sql.replaceAll(":IDENTITY:","IDENTITY");
    			break;
    		case DBTYPE_ORACLE:
    			sql=sql.replaceAll(":BLOB:","BLOB");
    			sql=sql.replaceAll(":CLOB:","CLOB");
    			sql=sql.replaceAll(":NUMERIC:","NUMBER");
    			sql=sql.replaceAll(":TIMESTAMP:","TIMESTAMP");
    			sql=sql.replaceAll(":IDENTITY:","");
    			break;
    	}
    	return sql;
    }
    /**
     * Builds a CREATE TABLE from source metadata with placeholders in place of type names, always
     * looking in the source catalog and schema whatever connection is passed.
     */
    public String getTableSql(Connection con,String tablename) throws Exception{
        tablename=tablename.toUpperCase();
        ResultSet rs=null;
    	StringBuffer createsql=new StringBuffer();
    	createsql.append("CREATE TABLE "+tablename+"(");
    	createsql.append("\r\n");
    	try{
            DatabaseMetaData dm=con.getMetaData();

            //取出主键(primary key)
            MyDataBeanHash primaryInfo=new MyDataBeanHash();
            //唯一(unique)约束信息
            MyDataBeanHash indexInfo=new MyDataBeanHash();

            // Primary key column names are collected first so a single primary key clause can be
            // appended after all columns.
            rs=dm.getPrimaryKeys(sourceCatalog,sourceSchema,tablename);//取得所有主键
            while(rs.next()){
            	String colname=rs.getString("COLUMN_NAME");
            	if(colname!=null) primaryInfo.setVal(colname,"1");
            }
            try{if(rs!=null)rs.close();}catch(SQLException ex){}

	        rs=dm.getColumns(sourceCatalog,sourceSchema,tablename,null);
	        boolean isfirst=false;
	        while(rs.next()){
	            String fieldCname="未说明";
	            String colname=rs.getString("COLUMN_NAME");
	            String typename=rs.getString("TYPE_NAME");
	            int coltype=rs.getInt("DATA_TYPE");
	            int collen=rs.getInt("COLUMN_SIZE");
	            int coljd=rs.getInt("DECIMAL_DIGITS");
	            String fieldLen="";
	            // Only columns reported as attributeNoNulls get "not null"; unknown nullability
	            // counts as nullable.
	            int nullflag=(rs.getInt("NULLABLE")==DatabaseMetaData.attributeNoNulls?1:0);
	            //内容为String类,Name为ColumnDef,返回字段的缺省值.
	            String defaultVal=rs.getString("COLUMN_DEF");
	            //内容为String型，Name为Remarks，返回字段的描述，可能为null
	            String coldesc=rs.getString("REMARKS");
	            if(!(coldesc==null||coldesc.equals(""))){
	            	fieldCname=coldesc;
	            }

	            int uniquefalg=indexInfo.getVal(colname,0);
	            // Identity is detected by a case-sensitive "identity" inside the type name, e.g.
	            // "int identity".
	            boolean identityflag=(typename.indexOf("identity")!=-1);

	            int hrdbtype=toHrType(coltype);

	            switch(hrdbtype){
					case 1://BLOB
						typename=":BLOB:";
						break;
					case 2://CLOB
						typename=":CLOB:";
						break;
					case 3://VARCHAR
						typename="VARCHAR";
	  					fieldLen=String.valueOf(collen);
						break;
					case 4://NUMERIC
	  					// Numeric precision is clamped: size 0 or less becomes 18, above 30
	  					// becomes 30, so size 38 with scale 0 gives "30,0" and size 10 with scale
	  					// 2 gives "10,2".
	  					fieldLen=String.valueOf(collen<=0?18:(collen>30?30:collen))+","+String.valueOf(coljd);
	  					typename=":NUMERIC:";
						break;
					case 5://TIMESTAMP
						typename=":TIMESTAMP:";
						break;
					default :

						// Type codes outside the mapping can still become BLOB or CLOB by name;
						// anything else is printed as unknown and keeps its source type name.
						if(typename.equalsIgnoreCase("BLOB")){//处理BLOB类型
							typename=":BLOB:";
						}else if(typename.equalsIgnoreCase("CLOB")){//处理CLOB类型
							typename=":CLOB:";
						}else{
	                        System.err.println("###################未知类型："+colname+"：default-->>"+"coltype="+coltype+",typename="+typename+"####################collen="+collen);
						}
						break;
				}
	            // Despite its name, isfirst is true once a column has been written, so every later
	            // column is prefixed with a comma.
	            if(isfirst){
	            	createsql.append("\t"+",");
	            }else{
	            	createsql.append("\t");
	            }
	            // E.g. INTEGER column ID of type "int identity", size 10, scale 0, not nullable
	            // gives "ID :NUMERIC:(10,0) :IDENTITY: not null ".
	            createsql.append(colname+" "+typename+(fieldLen.equals("")?"":"("+fieldLen+")")+(identityflag?" :IDENTITY:":"")+(defaultVal==null?"":" DEFAULT "+defaultVal+"")+(nullflag==1?" not null ":"")+(uniquefalg==1?" unique ":""));
	            createsql.append("\n");
	            isfirst=true;
	        }
	        String[] keys=primaryInfo.getKeys();
	        int keylen=keys.length;
	        // The primary key clause is added only when the source reported key columns.
	        if(keylen>0){
	        	createsql.append("\t,primary key(");
	        	for(int i=0;i<keylen;i++){
	        		if(i>0)createsql.append(",");
	        		createsql.append(keys[i]);
	        	}
	        	createsql.append(")");
	        	createsql.append("\n");
	        }
	        createsql.append(")");
        }catch(Exception e){
        	e.printStackTrace();
        	System.out.println(tablename+"：生成建表语句出错！"+e.getMessage());
          	throw e;
        }finally{
        	try{if(rs!=null)rs.close();}catch(SQLException ex){}
        }
        return createsql.toString();
    }

    /**
     * True for "1" or, ignoring case, "yes", "true" or "on"; everything else is false.
     */
    public boolean isBoolean(String val){
       if(val.equals("1")||val.equalsIgnoreCase("yes")||val.equalsIgnoreCase("true")||val.equalsIgnoreCase("on")){
      	 return true;
       }
       return false;
    }
    /**
     * 依据表名判断是否需要进行数据的导入,如果返回true，则进行导入；否则放弃导入数据。
     * @param tablename String
     * @return boolean
     */
    public boolean isImportData(String tablename){
    	// Per-table hook consulted by importData before copying rows; here every table is
    	// accepted.
    	return true;
    }


    public static void main(String[] args) throws Exception{
    	System.out.print("user2005 example");
    	String sourcepool=null;
    	String targetpool=null;
    	int importtype=-1;
    	int importDataType=-1;//-1-非法值，必须输入;1:只导出表结构(无视表数据);2:导出表数据(无视目标表数据);3:不但导出表数据还首先删除目标表所有数据
    	ImportDataDBToDB importop=new ImportDataDBToDB();
        // Exactly two arguments supply both connection names; otherwise both are asked for on the
        // console.
        if(args!=null&&args.length==2){
           sourcepool=args[0];
           targetpool=args[1];
        }

    	//从控制台读取导入参数
    	BufferedReader bufread=new BufferedReader(new InputStreamReader(System.in));
        if(sourcepool==null){
            String str="";
        	// Blank lines prompt again; end of input returns quietly without importing.
        	while(str.equals("")){
        		System.out.print("导出的数据连接名称>");
        		str=bufread.readLine();
        		if(str==null)return;
        		str=str.trim();
        		if(!str.equals("")){
        			sourcepool=str;
        			break;
        		}
        	}
        }

        if(targetpool==null){
            String str="";
        	while(str.equals("")){
        		System.out.print("导入的数据连接名称>");
        		str=bufread.readLine();
        		if(str==null)return;
        		str=str.trim();
        		if(!str.equals("")){
        			targetpool=str;
        			break;
        		}
        	}
        }

        // Non-numeric or out-of-range answers reset str so the prompt repeats until 1, 2 or 3 is
        // entered.
        if(importtype==-1){
            String str="";
        	while(str.equals("")){
        		System.out.print("导入方式(1:导入指定的表 2:不导入指定的表 3:导入所有表)>");
        		str=bufread.readLine();
        		if(str==null)return;
        		str=str.trim();
        		if(!str.equals("")){
        			try{
	        			int typeval=Integer.parseInt(str);
	        			if(typeval>=1&&typeval<=3){
	        			   importtype=typeval;
	        			   break;
	        			}
        			}catch(Exception ex){}
        			str="";
        		}
        	}
        }

        // The mode is set before tables are added because setTableList rejects additions in
        // all-tables mode.
        if(importtype==1||importtype==2){
			//设置导入方式
			importop.setImportTableListmodel(importtype);
	        String str="";
        	while(str.equals("")){
        		System.out.print((importtype==1?"要导入的表":"不导入的表")+"(多张表用逗号分隔)>");
        		str=bufread.readLine();
        		if(str==null)return;
        		str=str.trim();
        		if(!str.equals("")){
        			// Split on commas without trimming, so "A, B" stores " B" upper-cased.
        			String[] tabs=str.split(",");
        			for(int i=0;i<tabs.length;i++){
        				importop.setTableList(tabs[i]);
        			}
        			break;
        		}
        	}
        }

        if(importDataType==-1){
            String str="";
        	while(str.equals("")){
        		System.out.print("数据导入方式(1:只导表结构 2:导入全部数据 3:导入全部数据前首先清空目标表数据)>");
        		str=bufread.readLine();
        		if(str==null)return;
        		str=str.trim();
        		if(!str.equals("")){
        			try{
	        			int typeval=Integer.parseInt(str);
	        			if(typeval>=1&&typeval<=3){
	        				importDataType=typeval;
	        			   break;
	        			}
        			}catch(Exception ex){}
        			str="";
        		}
        	}
        }

    	// The start and end markers go through log, so they reach both the log file and the
    	// console.
    	importop.log("########---数据导出开始于---"+new Timestamp(System.currentTimeMillis())+"---########");
		importop.importData(sourcepool,targetpool,importDataType);
    	importop.log("########---数据导出结束于---"+new Timestamp(System.currentTimeMillis())+"---########");
    }

    /**
     * 打印对象
     * @param obj Object
     */
    public void printlnObj(Object obj){
    	// Only String[][] is printed; anything else produces no output. Each cell is padded by
    	// byte length up to 21 columns, so a 5-byte value gets 16 spaces.
    	if(obj instanceof String[][]){
    		String[][] val=(String[][])obj;
			for(int i=0;i<val.length;i++){
				for(int j=0;j<val[i].length;j++){
					String str=val[i][j];
					System.out.print(str);
					int len=str.getBytes().length;
					for(int n=len;n<=20;n++){
						System.out.print(" ");
					}
				}
			System.out.println();
    		}
    	}
	}
    /**
     * Opens the file in append mode on each call and closes it again; the line still goes to the
     * console when the file write fails.
     */
    public void log(String str){
    	FileWriter log=null;
    	try{
    		log=new FileWriter(logFileName,true);
    		log.write(str+"\r\n");
    		log.flush();
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}finally{
    		try{log.close();}catch(Exception ex1){}
    	}
    	System.out.println(str);
    }

    /**
     * A row limit of -1 means every row is printed.
     */
    public void printlnRs(ResultSet rs){
    	printlnRs(rs,-1);
    }
    /**
     * 打印一个结果集,适合数据量较小的时候使用
     * @param rs ResultSet
     * @param row int 指定输出记录数,当小于1时全部输出
     */
    public void printlnRs(ResultSet rs,int row){
    	// Header names are padded to 16 bytes, e.g. "ID" gets 14 spaces; names of 16 bytes or more
    	// get none.
    	try{
    		ResultSetMetaData rsmd=rs.getMetaData();
			int collen=rsmd.getColumnCount();
			for(int i=1;i<=collen;i++){
				String colname=rsmd.getColumnName(i);
				System.out.print(colname);
    			int len=colname.getBytes().length;
				for(int n=len;n<=15;n++){
					System.out.print(" ");
				}
			}//end for
			System.out.println();

        	// offset counts printed rows; with row 2 it reaches 3 after the second row and the
        	// loop stops.
        	int offset=1;
			while(rs.next()){
				for(int i=1;i<=collen;i++){
					String val=IncString.formatNull(rs.getString(i));
					System.out.print(val);
					int len=val.getBytes().length;
					for(int n=len;n<=15;n++){
						System.out.print(" ");
					}
				}
				System.out.println("\r\n-----------------------------------------------------------------------------------------------------------------------------------------------------------");
				if(row>0){
					if(++offset>row)break;
				}
			}//end while
		}catch(SQLException ex){}
    }//end method printlnRs();
}//end class ImportDataDBToDB
