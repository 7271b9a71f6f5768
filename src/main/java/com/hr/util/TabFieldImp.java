/*
 * Generates and compiles Java source that describes database tables. table reads user table names
 * from sysobjects, fetches each table's primary keys and column metadata over JDBC, and emits one
 * static String[][] per table. main joins the output for four databases inside a TabField class in
 * package com.hr.table. goJAVAC then writes that source under the classpath root and runs javac
 * there. table may switch the connection's catalog at the start and switches it back before
 * returning.
 */
package com.hr.util;

import com.hr.basic.Parm;
import com.hr.io.BinaryIO;
import com.hr.table.Constants;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

/**
 * 取数据库表信息
 */
public class TabFieldImp extends BaseDataOP {
	public TabFieldImp(Object pool){
		super(pool);
	}
	public static void main(String[] args) throws Exception{
		// Pool settings come from the dagl entry of db.xml, whose path segments are joined with
		// Parm.fgh().
		TabFieldImp tab=new TabFieldImp(new TempConnectionPool("dagl","C:"+Parm.fgh()+"webserver"+Parm.fgh()+"xml"+Parm.fgh()+"db.xml"));
		String javaCode="";
		//runadmin
		javaCode+="/* -------------------runadmin---------------------------*/\r\n";
		javaCode+=tab.table("runadminmj");
		
		//runoffice
		javaCode+="/*--------------------runoffice--------------------------*/\r\n";
		javaCode+=tab.table("runofficesl");
		
		//runinfo
		javaCode+="/*--------------------runinfo----------------------------*/\r\n";
		javaCode+=tab.table("runinfo");
		
		//runmeeting
		javaCode+="/*--------------------runmeeting---------------------------*/\r\n";
		javaCode+=tab.table("runmeeting");
		
		String classCode="";
		classCode+="package com.hr.table;\r\n";//引入包
		classCode+="import com.hr.util.*;\r\n";
		classCode+="public class TabField {\r\n";//class定义
		classCode+=javaCode;//初始化内容
		classCode+="}";
		tab.goJAVAC(classCode);
	}
	/**
	 * 编译
	 * @param javaCode
	 */
	public void goJAVAC(String javaCode){
		File javaFile;
		try {
			// getResource("") gives the classpath root, and javac gets it as both classpath and -d
			// target, so TabField.class lands in com/hr/table beneath it.
			String path=this.getClass().getClassLoader().getResource("")
			.getPath();//bin目录
			System.out.println(path);
			javaFile=new File(path,"TabField.java");
			//生成java文件
			BinaryIO.saveBytesToFile(javaCode.getBytes(), javaFile);
			//编译
			String[] args=new String[]{"-classpath",javaFile.getParent(),
					"-d",javaFile.getParent(),javaFile.getAbsolutePath()};
			com.sun.tools.javac.Main.compile(args);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	/**
	 * 表拼接java字符
	 * @param dateBase
	 * @return
	 */
	public String table(String dateBase) throws Exception{
		StringBuffer arryStr = new StringBuffer();
		PreparedConnection pConn=pool.getConnection();
		if(!ConfigInfo.databaseName.equalsIgnoreCase(dateBase)){//数据库不等同
			pool.setDatabase(dateBase, pConn);//切换数据库
		}
		DatabaseMetaData datbase=pConn.getConnection().getMetaData();
		//查表名
		String sql="SELECT name "
		+ "FROM sysobjects WHERE (xtype = 'u') and status>0 order by name";
		queryRowAndCol(sql);
		ResultSet tabrs= pConn.ExecQuery(sql);
		while(tabrs.next()){
		String tname=tabrs.getString(1);
			// Column 4 of the getPrimaryKeys result is COLUMN_NAME, so primarykey ends up holding
			// this table's key column names.
			ResultSet rs=datbase.getPrimaryKeys(null, null, tname);
			ArrayList primarykey=new ArrayList();
			while(rs.next()){
				primarykey.add(rs.getString(4));
			}
			rs.close();
			// Metadata comes from the prepared select without running it, and JDBC lets
			// getMetaData return null when the driver cannot describe it; such tables are reported
			// and skipped.
			PreparedStatement tstmt=pConn.getStatement("select * from "+tname+"");
			ResultSetMetaData rsmeta=tstmt.getMetaData();
			if(rsmeta==null){
				System.out.println("<<====("+dateBase+".dbo."+tname+")=====不能得到表结构=======>>");
				tstmt.close();
				continue;
			}
			int len=rsmeta.getColumnCount();
			String fieldArry[][]=new String[len][5];
			arryStr.append("public static String[][] "+tname+"={\r\n");
			for (int i=1;i<=len;i++){
				int collen=rsmeta.getPrecision(i);//长度
				int isnull=rsmeta.isNullable(i);//是否为空
				String colsname=rsmeta.getColumnLabel(i);//字段名
				String colstype=rsmeta.getColumnTypeName(i);//类型
				//检测自动增长
				if(rsmeta.isAutoIncrement(i)){
					colstype=colstype.toLowerCase();
					colstype= IncString.str_Replace(colstype, Constants.fieldIncrease.toLowerCase(),"").trim();
					colstype=Constants.getColtypeName(colstype);
					if(!colstype.equals("Constants.fieldTypeInt")) colstype+="+\"("+collen+")\"";//长度插入
					colstype+=" + \" \"+Constants.fieldIncrease ";
				}else
					colstype=Constants.getColtypeName(colstype);
				//检测是否是主键
				int isprimary=0;
				if(primarykey.contains(colsname))
					isprimary=1;
				if(i>1)arryStr.append(",");
				// Each row is {name, type expression, precision, nullability, key flag}.
				// Nullability is JDBC's 0 for no nulls, 1 for nullable or 2 for unknown, and the
				// key flag is 1 for primary key columns.
				arryStr.append("{\""+colsname+"\","+colstype+",\""+collen+"\""+",\""+isnull+"\",\""+isprimary+"\"}\r\n");
			}
			arryStr.append("};\r\n");
			tstmt.close();
		}
		tabrs.close();
		
		// Restores the configured default catalog on the same connection when table switched it at
		// the start.
		if(!ConfigInfo.databaseName.equalsIgnoreCase(dateBase))//数据库不等同
			pool.setDatabase(ConfigInfo.databaseName, pConn);//切换数据库
		return arryStr.toString();
	}
}
