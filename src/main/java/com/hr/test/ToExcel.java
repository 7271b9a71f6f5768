/*
 * For each field set whose id starts with A37, reads the field definitions in use and writes their
 * descriptions as header row 0 of a workbook under c:\zxls named after the set. It then selects
 * those columns from the matching usr table and writes its rows below the header. Coded values are
 * turned into descriptions through the code item table. The workbook is saved only when the table
 * exists. Any exception stops the whole run and prints "nono".
 */
package com.hr.test;

import com.hr.hrm.excel.WriteJxl;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.tab;

public class ToExcel {

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		BaseDataOP op = new BaseDataOP(ConnectionPool.getPool());
		String tabPri="usr";
		try {
			//得到表信息
			String sql="";
			sql= "select distinct fieldsetid from " + tab.get("fieldItem","hyshr")+" where fieldsetid like 'A37%' ";
			String[] itemArr = op.queryColumn(sql);
			for(int k=0;k < itemArr.length;k++){
				String iid=itemArr[k];
				WriteJxl jxl = new WriteJxl("c:\\zxls\\"+iid+".xls");
				
				String tabName = tab.get(tabPri+ iid,"HysHR");
				if(op.ifExistsTab(tabPri + iid,"HysHR")){
					//得到字段信息
					sql= "select itemid,itemdesc,codesetid from " + tab.get("fieldItem","hyshr")+" where fieldsetid='"+iid+"' and useflag=1";
					String[][] fieldArr = op.queryRowAndCol(sql);
					MyHash itemToCname=new MyHash();
					MyHash itemToCode=new MyHash();
					String selectField="";
					int p=0;
					// p ends equal to the number of fields, and the data loop below uses it as the
					// column count.
					for(p=0; p < fieldArr.length; p++){
						String itemID = fieldArr[p][0];
						if(itemID == null || itemID.equals(""))
							throw new Exception("字段错误 ");
						if(selectField.equals(""))
							selectField = itemID;
						else
							selectField = selectField + "," + itemID;
						String itemCname = fieldArr[p][1];
						itemToCname.set(p+"",itemCname);
						String itemCode = fieldArr[p][2];
						itemToCode.set(p+"",itemCode);
						System.out.println("0,"+p+","+itemCname);
						jxl.write(0,p,itemCname);
					}
					
					//读取内容
					sql="select "+selectField+" from " + tabName;
					String[][] dataArr = op.queryRowAndCol(sql);
					if(dataArr != null){
						for(int u=0;u < dataArr.length;u++){
							for(int c=0;c < p;c++){
								String val=dataArr[u][c];
								String code=itemToCode.get(c+"");
								// A code set of "0" marks a plain column. Any other value triggers
								// one lookup query per cell, which replaces the raw value with its
								// description.
								if(!(code.equals("0"))){
									sql="select codeitemdesc from " + tab.get("codeitem","hysHR") +" where codesetid='"+code+"' and codeitemid='"+val+"'";
									val=op.querySingleData(sql);
									System.out.println(sql);
								}
								
								val = IncString.formatNull(val);
								
								//写到excel,表头算第0行
								if(u<=100){
									System.out.println(val);
									jxl.write(u+1,c,val);
								}
							}
							
						}
					}
					//写到excel
					jxl.save();
				}
			}
			System.out.println("okok");
		} catch (Exception e) {
			System.out.println("nono");
			e.printStackTrace();
		}
	}

}
