/*
 * Inserts a training plan row from request fields, with setPersons and personIds stored as
 * ordinary columns, and save reads the row back by id after the chosen action.
 */
package com.hr.hrm.train;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.RowBean;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

/**
 * 文件名称:com.hr.hrm.train.AddTrainMessage1.java<br>
 */

public class AddTrainMessage1 extends BaseDataOP {
	Object pool = null;
	TableIndex index = null;
	public AddTrainMessage1(Object pool) throws Exception {
		super(pool);
		this.pool = pool;
	}

	public MyHash getRow(int id){
		MyHash mh = new MyHash();
		String sql = "select * from "+tab.get("trainplan","runinfo")
			+" where ID='"+id+"'";
		RowBean rb = new RowBean(sql,this);
		mh=rb.Vals;
		return mh;
	}
	
	public MyHash save(HttpServletRequest request,String action){
		int id = Parm.getValueInt(request, "id", 0);
		if(action.equals("add")){
			id = addTrainMessage(request);
		}
		if(action.equals("delete") && id > 0){
			delete(id);
			id = 0;
		}
		if(action.equals("modify")){
			modiTrain(request);
		}
		return getRow(id);
	}
	
	public void delete(int id){
		ExecSql("");
	}
	
	public void modiTrain(HttpServletRequest request){
	}
	
	public String[][] getPersons(String personIds){
		
		return null;
	}
	
	public int addTrainMessage(HttpServletRequest request){
		index = new TableIndex(pool);
		String sql = "";
		// Order matches the thirteen ? placeholders after ID: postname to title, proNumber to
		// personTotal, D1 to typeId, traincost to coust, phone to telephone, describ to content,
		// the others to like-named columns.
		String[] field ={ "postname","proNumber","starttime",
			"D1","endtime","setPersons","address",
			"traincost","phone","teacher","personIds",
			"describ","intention"};
		int len = field.length;
		// The ID comes from a TableIndex built on each call and is reused for tabindex.
		int tabId = index.getOkMaxID("trainPlan","Runinfo","ID");
		
		String fields ="ID,title,personTotal,startTime,typeId,endTime,setPersons,address,coust,telephone,teacher,"
					 + "personIds,content,intention,tabindex,nd";
		String[] vals = new String[len];
		for (int i = 0; i < len; i++) {
			vals[i] = Parm.sVar(request, field[i]);
		}
		// nd is the year at call time.
		String nd = Md5.date("yyyy");
		sql = "insert into " + tab.get("trainPlan", "Runinfo") + "("+fields+") "
				+"values('"+tabId+"',?,?"
				+",?,?,?"
				+",?,?,?"
				+",?,?"+",?"
				+",?,?,'"+tabId+"','"+nd+"'" +")";
			ExecSql(sql, vals);
		return tabId;
	}
	
}
