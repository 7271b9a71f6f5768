/*
 * Records goods order marks in the goodsOrder table. setFlag issues a code not yet in the table,
 * stores it with a goods id and an expiry date, and returns it; delExpTimeFlag removes marks whose
 * date has passed. Missing tables are handled by createTab, which setFlag and generateSign call on
 * demand. The class also reads goods type names and builds the in-stock goods list for a type,
 * grouping goods by model name with a chosen price and the remaining stock.
 */
package com.hr.goods;

import com.hr.table.Constants;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 办公用品计划登记（登记时输出一个唯一标志，并记录过期时间）
 */
public class GoodsDengji extends HrDB{
	public GoodsDengji(Object pool)
	{
		super(pool);
	}
	
	/**
	 * 登记商品订购标志并返回该标志
	 * @param goodsID
	 * @param days
	 * @return
	 * @throws Exception
	 */
	public String setFlag(int goodsID,int days) throws Exception{
		String sign=generateSign();//标志
		TableIndex index=new TableIndex(this.getCurPool());
		// Expiry is the current date moved forward by days; only the yyyy-MM-dd part is stored.
		Date cur=Md5.getDate(Md5.getCurDate(), days,"day", "after");//加上指定天数得到过期时间
		String exptime=formatExpTime(cur);
    	int maxid=index.getOkMaxID("goodsOrder", "RunInfo", "id");
    	String sql=new StringBuffer("insert into ").append(tab.get("goodsOrder", "RunInfo"))
    	.append("(id,goodsid,expTime,sign)")
    	.append(" values(").append(maxid).append(",").append(goodsID).append(",'").append(exptime).append("','")
    	.append(sign).append("')").toString();
    	// createTab returns false only when it has just created the table, so in that case the
    	// insert is retried once. If the table already existed, the original error is rethrown.
    	try{
    		myExec(sql);
    	}catch(Exception ex){
    		if(!createTab()){//表不存在时创建后重试
    			myExec(sql);
    		}else{
    			throw ex;
    		}
    	}
    	return sign;
	}
	/**
	 * 生成标志
	 * @return
	 * @throws Exception
	 */
	private String generateSign()throws Exception{
		// Candidate codes are redrawn until no row in goodsOrder already carries the same sign.
		String codeStr=Md5.md5(8).toUpperCase();
		String sql=new StringBuffer("select count(*) from ").append(tab.get("goodsOrder", "runinfo"))
		.append(" where sign='").append(codeStr).append("'").toString();
		try{
			String val=this.querySingleData(sql);
			while(!val.equals("0")){//说明标志重复
				codeStr=Md5.md5(8).toUpperCase();
				sql=new StringBuffer("select count(*) from ").append(tab.get("goodsOrder", "runinfo"))
				.append(" where sign='").append(codeStr).append("'").toString();
				val=this.querySingleData(sql);
			}
		}catch(Exception ex){
			createTab();
		}
		return codeStr;
	}
	/**
	 * 格式化过期时间
	 * @param date
	 * @return
	 */
	private String formatExpTime(Date date){
		return Md5.formatDate(date, "yyyy-MM-dd");
	}
	/**
	 * 删除过期的商品订购标志
	 * @throws Exception
	 */
	public void delExpTimeFlag()throws Exception{
		String curTime=formatExpTime(Md5.getCurDate());
		String sql=new StringBuffer("delete from ").append(tab.get("goodsOrder", "RunInfo"))
		.append(" where exptime<='").append(curTime).append("'").toString();
		myExec(sql);
	}
	/**
	 * 创建用品登记表
	 * @return
	 * @throws Exception
	 */
	public boolean createTab()throws Exception{
		String sql=new StringBuffer("create table ").append(tab.get("goodsOrder", "RunInfo"))
		.append("(id ").append(Constants.fieldTypeNumber).append("(15,0),goodsid ").append(Constants.fieldTypeNumber).append("(15,0),expTime varchar(30),sign varchar(50),")
		.append("flag ").append(Constants.fieldTypeInt)
		.append(",primary key(id))").toString();
		if(!this.ifExistsTab("goodsOrder", "RunInfo")){
			myExec(sql);
			return false;
		}
		return true;
	}
	public String getGoodsName(int id){
		// Reads from the goods type table, not the goods list.
		String sql=new StringBuffer("select name from ").append(tab.get("office_goodstype", "runinfo"))
		.append(" where id=").append(id).toString();
		return this.querySingleData(sql);
	}
	/**
	 * 获取有货的商品信息列表
	 * @param typeid 父节点
	 * @param priceFlag 标志 ：1为最高 2为最低
	 * @return
	 */
	public String[][] getGoods(int typeid,int priceFlag){
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		df.applyPattern("0.00");
		String sql=new StringBuffer("select distinct modelname from ")
		.append(tab.get("office_goodslist", "runinfo"))
		.append(" where typeid=").append(typeid).append(" and scope=1 ").append(Goodscheck.sqlNotZero).toString();
		// Collects distinct model names among this type's goods that have scope=1 and also meet
		// Goodscheck.sqlNotZero; an empty result returns an empty array.
		String[] model = queryColumn(sql);
		if (model != null && model.length != 0) {
			List list = new ArrayList();
			int len;
			for (int i = 0; i < model.length; i++) {
				sql = new StringBuffer("select id from ").append(tab.get("office_goodslist", "runinfo"))
				.append(" where typeid=").append(typeid).append(" and modelname='").append(String.valueOf(model[i]).replaceAll("'", "''")).append("'  ").append(Goodscheck.sqlNotZero)
				.append(" order by writetime").toString();
				String[] goodsIds=queryColumn(sql);
				//判断 商品ID集合只要有一个有货就 应该在用品显示项中
				String ids="";
				// Keeps only ids whose own stock is positive, where stock is the stored total
				// minus the quantities received in dispense rows with flag=1. Example: id 7 with
				// 10 stored and 4 received stays, while id 9 with 5 and 5 is dropped, giving ids
				// "7".
				for (int j = 0; j < goodsIds.length; j++) {
					sql = new StringBuffer("select sum(totalnumber) from ").append(tab.get("office_goodslist", "runinfo"))
					.append(" where id=").append(goodsIds[j]).toString();
					int n1 = IncString.formatNull(querySingleData(sql), 0);
					//获得已领用的商品数
					sql = new StringBuffer("select sum(receivecount) from ").append(
							tab.get("office_dispense", "runinfo")).append(" where goodsid=").append(goodsIds[j]).append(" and flag=1").toString();
					int n2=IncString.formatNull(querySingleData(sql), 0);
					if((n1-n2)>0) {
						if(ids.equals(""))ids=goodsIds[j];
						else
							ids=new StringBuffer(ids).append(",").append(goodsIds[j]).toString();
					}
				}
				// The price is taken only over the in-stock ids in the comma list.
				if(ids.length()>0){
					//有货 算最高
					if(priceFlag==1){
						sql = new StringBuffer("select max(unitprice) from ").append(
								tab.get("office_goodslist", "runinfo")).append(" where id in(").append(ids).append(")").toString();
					}
					//有货算最低
					if(priceFlag==2){
						sql = new StringBuffer("select min(unitprice) from ").append(
								tab.get("office_goodslist", "runinfo")).append(" where id in(").append(ids).append(")").toString();
					}
					String price= df.format(Float.parseFloat(querySingleData(sql)));
					sql=new StringBuffer("select sum(totalnumber) from ")
					.append(tab.get("office_goodslist", "runinfo"))
					.append(" where typeid=").append(typeid)
					.append(" and modelname='").append(String.valueOf(model[i]).replaceAll("'", "''")).append("' ")
					.append(Goodscheck.sqlNotZero).toString();
					int rks=IncString.formatNull(querySingleData(sql),0);
					sql=new StringBuffer("select sum(receivecount) from ")
					.append(tab.get("office_dispense", "runinfo"))
					.append(" where goodsid in(select id from ")
					.append(tab.get("office_goodslist", "runinfo"))
					.append(" where typeid=").append(typeid)
					.append(" and modelname='").append(String.valueOf(model[i]).replaceAll("'", "''")).append("' ")
					.append(Goodscheck.sqlNotZero).append(") and flag=1  ").toString();
					int lys=IncString.formatNull(querySingleData(sql), 0);
					// Remaining stock is summed over all goods of the model, not only the in-stock
					// ids. Continuing the example, (10+5)-(4+5)=6, so the row holds id 7, the
					// model, its price and 6.
					int kcs=rks-lys;
					if(kcs>0){
						String[] val=new String[4];
						// The first in-stock id, which is the earliest by writetime, represents
						// the model.
						val[0]=Md5.split(ids, ",")[0];//只取第一个
						val[1]=model[i];
						val[2]=price;
						val[3]=String.valueOf(kcs);
						list.add(val);
					}
				}
			}
			len = list.size();
			String[][] val = new String[len][4];
			for (int i = 0; i < len; i++) {
				val[i] = (String[]) list.get(i);
			}
			return val;
		} else
			return new String[0][0];
	}
	
	public static void main(String[] args) {
		String sql=new StringBuffer("create table ").append(tab.get("goodsOrder", "RunInfo"))
		.append("(id ").append(Constants.fieldTypeNumber).append("(15,0),goodsid ").append(Constants.fieldTypeNumber).append("(15,0),expTime varchar(30),sign varchar(50),")
		.append("flag ").append(Constants.fieldTypeInt)
		.append(",primary key(id))").toString();
		System.out.println(sql);

	}

}
