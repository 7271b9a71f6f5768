/*
 * Static helpers for the HR module build and parse generated column names of the form
 * type_field_parent_item. They also normalize loosely typed dates to yyyy-MM-dd, join id lists,
 * and run count and lookup queries through a caller-supplied BaseDataOP. Table names are resolved
 * through tab.get. The column-name builder getFieldName is reused by getAllSalaryItem and matches
 * the column names written by InfoCommit and HrmUserInit.
 */
package com.hr.hrm.tools;

import com.hr.hrm.HrmVar;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

public class HrmTool {

	/**
	 * Returns -1 for a null or empty key without querying; otherwise the single userid value is
	 * converted by IncString.formatInt.
	 */
	public static int getUserId(BaseDataOP op,String tabName,String fieldName,String keyValue ){
		if(keyValue ==null ||keyValue.equals(""))return -1;
		String sql = "select userid from "+tab.get(tabName,"runinfo")
		             +" where "+fieldName+"='"+keyValue+"'";
		return IncString.formatInt(op.querySingleData(sql));
		
	}

		/**
		 * Returns the two parts of a dotted name; anything that does not split into exactly two
		 * pieces yields a two-element array of nulls, so callers can index [0] and [1] without a
		 * length check.
		 */
		public static String[] splitFieldName(String field){
		  String[] fieldSplit = Md5.split(field,".");
		  if(fieldSplit!=null && fieldSplit.length==2){
		  	return fieldSplit;
		  }else{
		  return new String[2]	;
		  }
	}
	 
	/**
	 * Example: ("varchar","1","35") gives "varchar_field_1_35"; if any argument is null or empty
	 * the result is "".
	 */
	public static String getFieldName(String fieldType,String parentId,String itemiId){
	  String reStr ="";
	  reStr = fieldType+"_field_"+parentId+"_"+itemiId;
	  if(fieldType ==null || fieldType.equals("") || 
	     parentId ==null || parentId.equals("") || itemiId ==null || itemiId.equals("")){
	     reStr = "";
	  }
	  return reStr;	
	}


	/**
	 * Reads fieldtype and parentid of the item row and delegates to the three-argument overload;
	 * returns "" when the item has no row.
	 */
	public static String getFieldName(String itemId,BaseDataOP op){
	  String reStr ="";
	  
	   String sql = "select fieldtype,parentid from "+tab.get("hrmfielditem","runinfo")+" where id="+itemId;
	   
	   String[] info = op.queryLine(sql);
	   if(info !=null && info.length>=2){
		    reStr =getFieldName(info[0],info[1],itemId);
	   }
  return reStr;
}

	/**
	 * Pads the split pieces into yyyy, yyyy-MM-01 or yyyy-MM-dd for one, two or three pieces; any
	 * other count returns "". Example: "2002-12" split on "-" becomes "2002-12-01", and "98.3.5"
	 * split on "." becomes "1998-03-05" when 98 is above the current two-digit year.
	 */
	public static String formatDate(String dValue,String splitBy){
	  String[] dataValue = Md5.split(dValue,splitBy);
	  String reValue="";
		String yyyy = "";
		String MM="";
		String dd="";
		switch(dataValue.length){
		   // Four-digit years are kept; a two-digit year not above Md5.date("yy") gets "20"
		   // prepended, and every other length or value gets "19".
		   case 1: //只有年
				if(dataValue[0].length()==4){
				 	yyyy = dataValue[0];
				}else if(dataValue[0].length()==2 && IncString.formatInt(dataValue[0]) <=  IncString.formatInt(Md5.date("yy"))){
				  yyyy = "20"+dataValue[0];
				}else{
				 yyyy = "19"+dataValue[0];
				}
				reValue = yyyy;
		      break;
			case 2: //年,月
					if(dataValue[0].length()==4){
					 	yyyy = dataValue[0];
					}else if(dataValue[0].length()==2 && IncString.formatInt(dataValue[0]) <=  IncString.formatInt(Md5.date("yy"))){
					  yyyy = "20"+dataValue[0];
					}else{
					 yyyy = "19"+dataValue[0];
					}
					// Single-digit months and days are zero-padded; longer values pass through
					// unchanged.
					if(dataValue[1].length()==1){
						MM = "0"+dataValue[1];
					}else{
						MM = dataValue[1];
					}
					
					dd = "01";
					reValue = yyyy+"-"+MM+"-"+dd;


				break;
			case 3://年,月,日
			 		if(dataValue[0].length()==4){
					 	yyyy = dataValue[0];
					}else if(dataValue[0].length()==2 && IncString.formatInt(dataValue[0]) <=  IncString.formatInt(Md5.date("yy"))){
					  yyyy = "20"+dataValue[0];
					}else{
					 yyyy = "19"+dataValue[0];
					}
					if(dataValue[1].length()==1){
						MM = "0"+dataValue[1];
					}else{
						MM = dataValue[1];
					}
					if(dataValue[2].length()==1){
						dd = "0"+dataValue[2];
					}else{
						dd = dataValue[2];
					}
					reValue = yyyy+"-"+MM+"-"+dd;				break;
			
	  }
		return reValue;
	}


	/**
	 * The subquery limits items to field sets that some user has as ngw. Each result row gets two
	 * entries: [0] is "parent.generatedColumn", built from query columns 2, 0 and 1; [1] is
	 * "parent." plus column 3. A null result gives an empty array.
	 */
	public static String[][] getAllSalaryItem(BaseDataOP op){
		//得到所有薪资模板集合中的字段项
		 String sql = "select "+HrmVar.queryField+"  from "+tab.get("hrmfielditem","runinfo")
		 			+" where parentid in"
		 			+" (select distinct ngw from "+tab.get("userinfo","runadmin")+" where ngw>0)";
		 String[][] value = op.queryRowAndCol(sql);
		 if(value ==null){
		 	return new String[0][0];
		 }
		 int len = value.length;
		 String[][] reValue =  new String[len][2];
		 for(int i=0;i<len;i++){
		  reValue[i][0] = value[i][0]+"."+getFieldName(value[i][2],value[i][0],value[i][1]);
		  reValue[i][1] = value[i][0]+"."+value[i][3];
		 }
		
		 return reValue;
	}


  /**
   * Joins non-empty ids with splitBy, e.g. ["1","","3"] with "," gives "1,3"; a null array gives
   * "".
   */
  public static String contectIds(String[] idArr,String splitBy){
  	String rStr  = "";
		if(idArr!=null){
		   for(int i=0;i<idArr.length;i++){
		   	 if(idArr[i]!=null && !idArr[i].equals("")){
		   		if(i==0){
		   			rStr = idArr[i];
		   		}else{
		   		  rStr = rStr+splitBy+idArr[i];
		   		}
		   	 }
		   }	
		}
		return rStr;
	}


	/**
	 * Lists id and name of salary field sets (issalary=1) that at least one user has as ngw.
	 */
	public static String[][] getTemples(BaseDataOP op){
     
    String sql = "";
		
				 sql= "select id,name from "+tab.get("hrmfieldset","runinfo")
				 	  +" where id in(select distinct ngw from "+tab.get("userinfo","runadmin")+" where (ngw > 0)"
				 	  +") and issalary=1";
 
    return op.queryRowAndCol(sql);

	}


  /**
   * Selects resource entries whose type is a top-level resourcetype (Superior_id=-1) with the
   * given name, ordered by TabIndex.
   */
  public static String[][] getUserTypeList(BaseDataOP op,String bSourceName){

	String sql = "";
	sql = "select ID,Name,Description,codekey from "+tab.get("resourceinfo")
	      +" where WZTypeId in("
		  +"select id from resourcetype where name = '"+bSourceName+"' "
		  +"and Superior_id=-1"
		  +") order by TabIndex";  
		  
    return op.queryRowAndCol(sql);

	}

	
	/**
	 * Stores the count of users with a department under "total". Then, for each row of arr, it
	 * counts basic-info subset rows whose fieldCname column equals arr[i][3], keyed by arr[i][0].
	 * A null arr returns an empty hash without querying.
	 */
	public static MyHash getIdToCount(BaseDataOP op,String[][] arr,String fieldCname){
	  MyHash countHash = new MyHash();
	  if(arr ==null){
		   return countHash;
		 }

	   int basicInfoSetID = HrmVar.getBasicInfoSetID(op) ; //基本资料集合的id
	   String sql = "select count(id) from "+tab.get("UserInfo","RunAdmin")+" where dept_ID<>-1";
	   int totalCount = IncString.formatNull(op.querySingleData(sql),0);
	   countHash.set("total",totalCount+"");
	   // The generated column name is resolved once, before the loop, since it is the same for
	   // every row.
	   String fieldName =   HrmVar.getSetFieldName(basicInfoSetID,fieldCname,op);
	   for(int i=0;i<arr.length;i++){
			 sql =  "select count(id) from "
			                   +tab.get("subset_"+basicInfoSetID,"RunInfo")
			                   +" where "+fieldName+"='"+arr[i][3]+"'";
				int count  = IncString.formatNull(op.querySingleData(sql),0);
				countHash.set(arr[i][0],count+"");
		}



	return countHash;
	}

	public static void main(String[] args) {
		 System.out.println(HrmTool.formatDate("2002-12","-"));
	}
}
