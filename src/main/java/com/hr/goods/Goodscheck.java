/*
 * Supports the office goods pages. It builds SQL filters that keep rows whose by6 is non-zero or
 * null, and writes by6 directly. It checks two permission items and looks up names, parent ids and
 * dispense records, each through one single-value query on a table resolved by tab.get.
 * getAllTypeNameAsOption walks the type tree recursively and records parent-child id pairs in the
 * instance field allTypeIds. That field persists between calls, so a walk's result depends on what
 * earlier walks on the same instance left there. getAllGoodsAsSelect renders one HTML select of
 * goods per type.
 */
package com.hr.goods;

import com.hr.basic.ItemVar;
import com.hr.data.SubReadDataOP;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.tab;

/**
 * 物品公共处理
 * 用与效验、获取相关信息
 */
public class Goodscheck extends SubReadDataOP{
	
	private String typeSql = "";//类型SQL  
	private int tabCount = 0;
	private int tabIndex = 0;
	private String indent = "&nbsp;&nbsp;";//缩格
	
	private String defaultOption = "<option value=''></option>\r\n";
	private String allTypeIds = "";//父子ID:父-子-父-子- 但在跟节点时置空
	

	
	/**
	 * Built once at class load with no prefix, so it matches an unqualified by6 column.
	 */
	public static String sqlNotZero = getSQLNotZero(null);
	
/**
	 * 获取不为零的搜索条件
	 * @param tabSign
	 * @return
	 */
	public static String getSQLNotZero(String tabSign){
		// getSQLNotZero("g") gives " and (g.by6<>0 or g.by6 is null) ", while null or "" gives the
		// unqualified form; rows whose by6 was never set pass the filter.
		if (tabSign==null||tabSign.equals("")){
			return " and (by6<>0 or by6 is null) ";
		}else{
			return " and ("+tabSign+".by6<>0 or "+tabSign+".by6 is null) ";
		}
	}
	/**
	 * 设置物品记录的by6标志
	 * @param goodsID
	 * @param flag
	 * @param op
	 */
	public static void setFlag(int goodsID,int flag,BaseDataOP op){
		// The flag value goes straight into by6, so a flag of 0 hides the record from every
		// sqlNotZero filter.
		String sql = " update "+tab.get("office_goodslist", "RunInfo")+" set by6="+flag+" where id="+goodsID;
		op.ExecSql(sql);
	}
	
	public Goodscheck(Object pool){
		super(pool);
	}
	
	/**
	 * 判断用户是否仓库管理
	 * @param userid
	 * @return
	 * boolean
	 */
	public boolean isOfficeGoodsAdmini(int userid){	
		boolean psm=false;
		// Grants access only when the user holds permitName on the office goods borrow-register
		// item.
		psm=queryOneItemPermit(ItemVar.officegoodServiceCn,
											ItemVar.officegoodBorrowRegister,
											ItemVar.permitName,
											userid);	
		return psm;
	}

	
	/**
	 * <b>判断用户申领管理员权限</b>
	 * @param loginPid
	 * @return
	 */
	public boolean isGoodsAdmini(int loginPid) {
		boolean psm=false;
		// Same check as isOfficeGoodsAdmini, but against the general goods service item.
		psm=queryOneItemPermit(ItemVar.goodServiceCn,
											ItemVar.goodBorrowRegister,
											ItemVar.permitName,
											loginPid);	
		return psm;
	}
	
	/**
	 * 获得物品类型名称
	 * @param id
	 * @return
	 */
	public String getTypeName(int id){
		return getTypeName(id,"office_goodstype");
	}
	/**
	 * 获得物品类型名称
	 * @param id
	 * @param typeTab
	 * @return
	 */
	public String getTypeName(int id,String typeTab){
		return this.querySingleData("select name from "
				+tab.get(typeTab, "runinfo")
				+" where id="+id);
	}

	/**
	 * 获得物品名称
	 * @param goodsId
	 * @return
	 */
	public String getGoodsName(int goodsId){
	
		tab.get("office_dispense", "runinfo");
		return this.getGoodsName(goodsId, "office_goodslist");
	}
	/**
	 * 获得物品名称
	 * @param goodsId
	 * @param goodsTab
	 * @return
	 */
	public String getGoodsName(int goodsId,String goodsTab){
		tab.get("office_dispense", "runinfo");
		return this.querySingleData("select name from "
				+tab.get(goodsTab, "runinfo")
				+" where id="+goodsId);
	}
	/**
	 * 判断指定的物品ID是否在发放表（office_Dispense）中存在
	 * @param goodsId
	 * @return 
	 * return boolean
	 */
	public boolean isBeenFF(int goodsId){
		String _tabname = tab.get("office_dispense", "runinfo");
		// Only dispense rows with flag=1 count; a null from querySingleData is read as no such
		// row.
		String id = this.querySingleData("select id from "+_tabname+" where goodsid="+goodsId+" and flag=1");
		return id != null;
	}
	/**
	 * 根似指定的typeID获得该节点的母级ID，用于树状展现中用
	 * @param typeId
	 * @return
	 */
	public String getParentId(int typeId){
		return this.querySingleData("select superid from "+tab.get("office_goodstype", "runinfo")+" where id="+typeId);
	}
	
	/**
	 * 递归遍历指定父节点下的子节点，将父子ID记入allTypeIds
	 * @param typeId superid
	 * @return 
	 * return String 空串
	 */
	public String getAllTypeNameAsOption(String typeId){
		typeSql = "select id,name,superid from "+tab.get("office_goodstype", "runinfo")
		  +" where superid="+typeId+" order by tabindex";
		String[][] val = queryRowAndCol(typeSql); 
		if (val!=null && val.length>0){
			for (int i=0;i<val.length;i++){
				// A typeId-childId pair is added only while typeId is not already a dash-delimited
				// token; the leading "-" lets the first token match.
				if (("-"+allTypeIds).indexOf("-"+typeId+"-")==-1){
					allTypeIds = allTypeIds+typeId+"-"+val[i][0]+"-";
				}
				// The recursion goes depth-first, so a child's whole subtree is walked before its
				// next sibling.
				this.getAllTypeNameAsOption(val[i][0]);
			}
		}else{
			// On a leaf type, allTypeIds is cut back to end just after the parent's id and its
			// dash; if the parent is absent, the string is cleared.
			String parentId = this.getParentId(Integer.parseInt(typeId));
			int left = ("-"+allTypeIds).indexOf("-"+parentId+"-");
			if (left!=-1){
				allTypeIds = allTypeIds.substring(0,left+parentId.length()+1);
			}else{
				allTypeIds = "";
			}
		}
		// The result lives in allTypeIds, and the return value is always empty.
		return "";
	}
	
	/**
	 * 每个物品类型生成一个包含该类物品的select
	 * @return
	 */
	public String getAllGoodsAsSelect(){
		StringBuffer strHtml = new StringBuffer();
		String sql = "select id from "+tab.get("office_goodstype", "runinfo");
		String[] typeIds = queryColumn(sql);
		if (typeIds!=null && typeIds.length>0){
			for (int i=0;i<typeIds.length;i++){
				// Each select is named select_<typeId>; a type with no goods still yields an empty
				// select.
				strHtml.append("<select id='select_"+typeIds[i]+"'>\r\n");
				sql = "select id,name from "+tab.get("office_goodslist", "runinfo")
				+" where typeid="+typeIds[i]+" order by tabindex";
				String[][] goodsInfo = queryRowAndCol(sql);
				if (goodsInfo!=null && goodsInfo.length>0){
					for (int j=0;j<goodsInfo.length;j++){
						strHtml.append("<option value='"+goodsInfo[j][0]+"'>"+goodsInfo[j][1]+"</option>\r\n");
					}
				}
				strHtml.append("</select>\r\n");
			}
		}
		return strHtml.toString();
	}
	
	public static void main(String args[]){
		// Starts the walk at root superid -1 using the shared connection pool.
		Goodscheck gc = new Goodscheck(ConnectionPool.getPool());
		String html = gc.getAllTypeNameAsOption("-1");
		System.out.println(html);
	}
}
