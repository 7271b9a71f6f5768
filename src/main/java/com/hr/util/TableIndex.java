package com.hr.util;

/**
 * 生成数据id操作
 *
 */
public class TableIndex extends BaseDataOP{
	
	public TableIndex(Object pool){
		super(pool);
	}
		
	/**
	 * 初始化TableName标识
	 * @param TableName
	 * @param MinId
	 * 
	 */
	public void sysInfo(String TableName,String MinId){
		// Names are stored uppercase so lookups match whatever case the caller uses. A row is
		// inserted only when none exists yet.
		TableName=TableName.toUpperCase();
		if (null==querySingleData("TableName","select TableName from "+tab.get("TableIndex","RunAdmin")+" where TableName='"+TableName+"'")) {
			String sql="insert into "+tab.get("TableIndex","RunAdmin")+" (TableName,MaxId) Values('"+TableName+"','"+MinId+"')";
			ExecSql(sql);
		}
	}

	/**
	 * 此模块的标识符不具有代表性
	 * @param TableName
	 * @return
	 */
	public synchronized int getMaxID(String TableName){
		// Returns the stored MaxId and writes back MaxId+1. A negative value counts as 1, so that
		// call returns 1 and stores 2.
		TableName=TableName.toUpperCase();
		String sql="select MaxId from "+tab.get("TableIndex","RunAdmin")+" where TableName='"+TableName+"'";
		String[] MaxIndex = queryLine(sql);
		int id=IncString.formatInt(MaxIndex[0]);
		if(id<0){
			id=1;
		}
		int MaxId=id+1;
		
		sql="Update "+tab.get("TableIndex","RunAdmin")+" set MaxId='"+MaxId+"' where TableName='"+TableName+"'";
		ExecSql(sql);	
		return id;
	}
	
	private static String lock=new String();
	private int retryCount=0;
	/**实用版本获取最大编号(此模块的标识符已具有实用性，可以其他模块调用)
	 * 注意：用此模块，表的数据id必须唯一（自动增长）
	 */
	public int getOkMaxID(String TableName,String dbName,String fieldName){
		// lock is static, so calls from all instances run one at a time here. The update tags the
		// row with a random string and reads it back by that tag; a tagged MaxId above id means
		// this update held and id is reserved. If the data table already has id or more, MaxId
		// jumps past it and the call retries: MaxId 5 with data max 7 stores 8, then reserves 8.
		// retryCount counts attempts since this instance last returned an id, and past 100 the
		// tagged value is returned with an error logged.
		synchronized(lock){
			int id=0;
			HrDB db=new HrDB(pool);
			String radomString=Md5.md5(20);
			retryCount++;
				try{
					TableName=TableName.toUpperCase();
					String sql="select max(MaxId) from "+tab.get("TableIndex","RunAdmin")+" where TableName='"+TableName+"'";

					String MaxIndex = db.myOne(sql);
					if(MaxIndex==null||MaxIndex.trim().equals("")){
						this.sysInfo(TableName, "1");
						MaxIndex="1";
					}				
					
					try{
						id=IncString.formatNull(MaxIndex,1);
						sql="update "+tab.get("TableIndex","RunAdmin")+" set MaxId="+(id+1)+",description='"+radomString+"' where TableName='"+TableName+"'";
						db.myExec(sql);
						
						//查找数据表当前MaxId(防止MaxId编号丢失)
						sql="select max("+fieldName+") from "+tab.get(TableName,dbName);
						int dataID=IncString.formatNull(querySingleData(sql),1);
						if(id<=dataID){
							sql="Update "+tab.get("TableIndex","RunAdmin")+" set MaxId='"+(dataID+1)+"'"+"  where TableName='"+TableName+"'";
							db.myExec(sql);
							return getOkMaxID(TableName,dbName,fieldName);//监测一次
						}
						
						sql="select max(MaxId) from "+tab.get("TableIndex","RunAdmin")+" where description='"+radomString+"' and TableName='"+TableName+"'";
						int queryID=IncString.formatInt(querySingleData(sql));
						if(queryID>id){
							retryCount=0;
							return id;//通过校验id
						}
						else{
							//如果超过100次就强制给出id(会存在问题)
							if(retryCount>100){
								id=queryID;
								retryCount=0;
								Log.error("取最大编号错误！！ ");
								return id;
							}
							//否则再检测一次
							return getOkMaxID(TableName,dbName,fieldName);
						}
					}catch(Exception eeee){
						Log.error(eeee);
						return id;
					}
				}catch(Exception ex){
					Log.error(ex);
				}
			return id;
		}	
	}	
	
	/**此模块的标识符比较准确
	 * 获取最大编号
	 * 注意：用此模块，表的数据id必须唯一（自动增长）
	 */
	public synchronized int getMaxID(String TableName,String dbName,String fieldName){
		// Holds both this instance's monitor and the static lock. A negative stored value deletes
		// the row and reseeds it from the data table: a data max of 42 returns 43 and stores 44.
		int id=-1;
		synchronized(lock){
			TableName=TableName.toUpperCase();
			String sql="select MaxId from "+tab.get("TableIndex","RunAdmin")+" where TableName='"+TableName+"'";
			String MaxIndex=querySingleData(sql);
			int MaxId=0;
			id=IncString.formatInt(MaxIndex);
			if(id<0){					
				sql="delete from "+tab.get("TableIndex","RunAdmin")+" where TableName='"+TableName+"'";
				ExecSql(sql);//先删除再添加！
				sql="select max("+fieldName+") from "+tab.get(TableName,dbName);
				id=IncString.formatNull(querySingleData(sql),0)+1;
				MaxId=id+1;
				this.sysInfo(TableName, String.valueOf(MaxId));
			}
			else{
				MaxId=id+1;
				sql="Update "+tab.get("TableIndex","RunAdmin")+" set MaxId='"+MaxId+"' where TableName='"+TableName+"'";
				ExecSql(sql);
			}
		}
		return id;
	}
	

	public static void main(String[] args) {
		TableIndex tableIndex=new TableIndex(ConnectionPool.getPool());
		int s=tableIndex.getOkMaxID("BudgetItemJKDMoney", "RunInfo", "id");
		System.out.println(s);
	}
	
	
}
