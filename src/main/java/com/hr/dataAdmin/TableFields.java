/*
 * Reads a table's column metadata through JDBC DatabaseMetaData and returns it as rows of six
 * strings, with each JDBC type code mapped to the platform's field type names. getFieldArr first
 * collects the primary-key columns into a hash and then walks the columns, marking each key
 * column. Depending on PoolConfig.currentDBType, it sets a schema or switches the connection's
 * database before reading. It restores the database and releases the connection in finally.
 * Primary-key constraint names build up in an instance list that is not cleared between calls.
 */
package com.hr.dataAdmin;

import com.hr.basic.UserVar;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.PoolConfig;
import com.hr.util.PreparedConnection;
import com.hr.util.TempConnectionPool;
import com.hr.util.tab;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 数据库字段查询类，封装取数据库字段、字段类型、大小等信息
 *
 */
public class TableFields extends BaseDataOP {
	/**
	 * 构造方法
	 * @param pool 数据库连接池
	 */
	
	public TableFields(Object pool){
		super(pool);
	}
	
	public static void main(String[] args) throws Exception{
		TableFields fi = new TableFields(ConnectionPool.getPool());
		String[][] array = fi.getFieldArr("test", "RunOffice");
		int arrayLen = array==null?0:array.length;
		for(int i=0; i<arrayLen; i++){
			for(int j=0; j<array[i].length; j++){
				System.out.print(array[i][j]+" ");
			}
			System.out.println();
		}
	}

	/**
	 * 根据字段类型描述，转换为可读的定义字符串，如:Integer => int
	 * @param typename
	 * @return
	 */
	public String getHisStandardFieldType(String typename){
		// Names that match no case come back unchanged. "varchar2" in any letter case becomes
		// "varchar", and any name that starts with the int constant becomes "int".
		String fieldType = typename;
		if(typename.equals(com.hr.table.Constants.fieldTypeNumber)){
			fieldType = "number";
		}else if(typename.equals(com.hr.table.Constants.fieldTypetext)){
			fieldType = "text";
		}else if(typename.equalsIgnoreCase("varchar2")){
			fieldType = "varchar";
		}else if(typename.startsWith(com.hr.table.Constants.fieldTypeInt)){
			fieldType = "int";
		}
		return fieldType;
	}
	
	/**
	 * 把数据库本身支持的类型，转为标准的的表定义XML格式的类型定义
	 * @param coltype 字段类型代码
	 * @param typename 类型显示名称
	 * @param colname 字段名称
	 * @return
	 */
	private String toFieldType(int coltype,String typename,String colname) {
		String returnVal="";
		// Fixed mappings by JDBC type code come first. TIMESTAMP is treated as varchar, and
		// unlisted codes fall back to the type name.
		switch(coltype){
		case Types.LONGVARCHAR:
		case Types.CLOB:
			returnVal=com.hr.table.Constants.fieldTypetext;
			break;
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.REAL:
		case Types.FLOAT:
		case Types.NUMERIC:
			returnVal=com.hr.table.Constants.fieldTypeNumber;
			break;
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BIT:
			returnVal=com.hr.table.Constants.fieldTypeInt;
			break;
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.TIMESTAMP:
			returnVal="varchar";
			break;
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			returnVal=com.hr.table.Constants.fieldTypeImage;
			break;
		default:
			returnVal=getHisStandardFieldType(typename);
			break;
		}
		return returnVal;
	}
	
	/**
	 * 此变量记录查询到的主键约束名称
	 */
	MyList _myKeyCONSTRAINT = new MyList();
	/**
	 * 
	 * @return 取出该索引集合中所有KEY
	 */
	public MyList getAllKeyCONSTRAINT(){
		return _myKeyCONSTRAINT;
	}
	
	/**
	 * 根据表名称，获得该表下定义的所有字段详细信息
	 * @param tabName 表名
	 * @param dbName 数据库名称
	 * @return 返回该表下定义的所有字段，没有则返回null，此二维数组记录顺序:字段名,类型,长度,是否允许为空,是否主键,小数位数
	 * @exception 取连接出错时抛出异常
	 */
	public String[][] getFieldArr(String tabName,String dbName) throws Exception {
		// Names are upper-cased before the metadata lookups, so "test" is looked up as "TEST".
		tabName = tabName.toUpperCase();
		dbName  = dbName.toUpperCase();
		String schemaName=null;
		boolean isSetDataBase = false;
		//如果是针对ORACLE数据库,则需要判断连接用户是否直接是当用户所属，如果不是需要把
		//表名转为:用户名.表名,如: RUNDATA.INTERFALEVENT
		if(PoolConfig.currentDBType==2){
			String tempTabFullname=tab.get(tabName,dbName);
			// The database is switched only when the resolved name is qualified by something other
			// than the configured database name.
			if(tempTabFullname.startsWith(ConfigInfo.databaseName.toUpperCase()+".") || tempTabFullname.equals(tabName)){
				isSetDataBase=false;
			}else{
				isSetDataBase=true;
			}			
		}else if(PoolConfig.currentDBType==1){
			// The schema is set from the upper-cased USERNAME. For other database types it stays
			// null, which JDBC treats as not narrowing by schema.
			schemaName = UserVar.getVal("USERNAME").toUpperCase();
		}
		
		String[][] fieldArr = null;
		ResultSet rs = null;
		PreparedConnection pConn = null;
		try{
			pConn = pool.getConnection();
		}catch(SQLException ex){
			throw new Exception(ex.getMessage());
		}
		try {
			if(isSetDataBase)pool.setDatabase(dbName,pConn);
			
			DatabaseMetaData dm = pConn.getConnection().getMetaData();
			rs = dm.getPrimaryKeys(null, schemaName, tabName);
			//保存所有的主键包括复合主键
			MyHash primaryInfo=new MyHash();
			while(rs.next()){
				String colname = rs.getString("COLUMN_NAME");
				String pkName  = rs.getString("PK_NAME");
				if(pkName!=null && !pkName.equals("") ){
					_myKeyCONSTRAINT.set(pkName,"1");
				}
				if ( colname != null ) {
					primaryInfo.set(colname,"1");
				}
			}
			try {rs.close();} catch ( SQLException ex1 ) {}
			
			rs = dm.getColumns(null, schemaName, tabName, null);

			int len = 0;
			// One array is reused for every row; addArr copies its values into a new row, so later
			// rows do not overwrite earlier ones.
			String[] fields =  new String[6];
			int cur = 0;
			String fieldCname="未说明";
			String colname,typename;
			int collen,coljd;
			int coltype;
			int nullflag = 0;
			int isKey = 0;
			fieldArr = null;
			while (rs.next()) {
				colname = rs.getString("COLUMN_NAME");
				typename= rs.getString("TYPE_NAME");
				coltype = rs.getInt("DATA_TYPE");
				collen  = rs.getInt("COLUMN_SIZE");
				coljd   = rs.getInt("DECIMAL_DIGITS");
				// JDBC's columnNoNulls (0) maps to 0, while nullable and unknown both map to 1.
				nullflag= rs.getInt("NULLABLE") == 0 ? 0 : 1;
				isKey   = 0;
				if ( primaryInfo.get(colname).equals("1") ) {
					isKey = 1;
				}

				fields[0]=colname;
				fields[1]=toFieldType(coltype,typename,colname);
				fields[2]=collen+"";
				fields[3]=nullflag+"";
				fields[4]=isKey+""; 
				fields[5]=coljd+"";
				fieldArr=addArr(fieldArr,fields);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.error("TableFields error:"+ex.getMessage());
			return fieldArr;
		}finally{
			try{
				if(rs!=null) rs.close();
			}catch(Exception ex2){}
			
			// The configured database is restored before the connection is released.
			if(isSetDataBase)pool.setDatabase(ConfigInfo.databaseName,pConn);
			closeConnection(pConn);
		}
		// Null when the metadata lists no columns for the table.
		return fieldArr;
	}

	/**
	 * 
	 * @param arr 当前记录的二维数组
	 * @param dataArr 相对的一个新元素
	 * @return 返回新数组
	 */
	public String[][] addArr(String[][] arr,String[] dataArr){
		// Wraps dataArr in a one-row array and appends it through IncString.copyArray. getFieldArr
		// passes null for arr on the first row.
		int len = 0;
		int arrLen = dataArr.length;
		String[][] tempArr = new String[1][arrLen];
		for(int j=0;j<dataArr.length;j++){
			tempArr[0][j]=dataArr[j];
		}
		return IncString.copyArray(arr, tempArr);
	}
	
	private void closeConnection(PreparedConnection pConn){
		// Connections from a TempConnectionPool are closed with that pool passed in; all others
		// use a plain close.
		if(pool instanceof TempConnectionPool){
			pConn.close((TempConnectionPool)pool);
		}else{
			pConn.close();
		}
	}
}
