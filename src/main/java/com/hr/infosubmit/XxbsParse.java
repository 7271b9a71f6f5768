/*
 * Parses GBK-encoded XML of information-submission basics into user and department fields and
 * three string tables read through getters. The constructor starts each table as an empty array.
 * onParseInfosubmitBasicXmlInfo replaces a table only when its node list is non-null, so table
 * getters never return null.
 */
package com.hr.infosubmit;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.XMLOp;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.jdom.Element;

/**
 * 信息报送xml分析器
 * 
 */
public class XxbsParse extends BaseDataOP {
	/**
	 * One column per row holding each 签发人 value.
	 */
	private String[][] qfrList = null;
	private String[][] bsrList = null;
	/**
	 * Two columns per row, both filled from the same 信息类别 text.
	 */
	private String[][] xxlbList = null;
	private String userCname = null;
	private String userDetpName = null;
	int userid;
	int deptid;

	public XxbsParse(Object pool) {
		super(pool);

		qfrList = new String[0][0];
		bsrList = new String[0][0];
		xxlbList = new String[0][0];
	}

	public void onParseInfosubmitBasicXmlInfo(String xml) throws Exception {
		XMLOp xmlop = new XMLOp(xml, "GBK");

		// Numeric fields go through IncString.formatInt. Text fields are read with a null default.
		userid=IncString.formatInt(xmlop.getNodeInfo("root/用户信息/用户标识",null));
		userCname=xmlop.getNodeInfo("root/用户信息/用户名称",null);
		deptid=IncString.formatInt(xmlop.getNodeInfo("root/用户信息/单位标识",null));
		userDetpName=xmlop.getNodeInfo("root/用户信息/单位名称",null);
		 
		List vals=xmlop.getNodeObjS("root/签发人/val");
		if(vals!=null){
			int _size=vals.size();
			qfrList=new String[_size][1];
			for(int i=0;i<_size;i++){
				Element el=(Element)vals.get(i);
				qfrList[i][0]=el.getTextTrim();
			}
		}
		vals=xmlop.getNodeObjS("root/报送人/val");
		if(vals!=null){
			int _size=vals.size();
			bsrList=new String[_size][1];
			for(int i=0;i<_size;i++){
				Element el=(Element)vals.get(i);
				bsrList[i][0]=el.getTextTrim();
			}
		}
		 
		vals=xmlop.getNodeObjS("root/信息类别/val");
		if(vals!=null){
			int _size=vals.size();
			xxlbList=new String[_size][2];
			for(int i=0;i<_size;i++){
				Element el=(Element)vals.get(i);
				xxlbList[i][0]=el.getTextTrim();
				// Both columns receive the same trimmed text.
				xxlbList[i][1]=el.getTextTrim();
			} 
		}
	}
	
	/**
	 * Only demonstrates converting a Chinese-formatted timestamp to the yyyy-MM-dd HH:mm pattern;
	 * it does not touch the parser.
	 */
	public static void main(String[] args) throws Exception{
		DateFormat df1=new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
		DateFormat df2=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			System.out.println(df2.format(df1.parse("2007年09月18日11时51分")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}

	public String[][] getBsr() {
		return bsrList;
	}

	public int getDeptid() {
		return deptid;
	}
 

	public String[][] getQfr() {
		return qfrList;
	}

	public String getUserCname() {
		return userCname;
	}

	public String getUserDetpName() {
		return userDetpName;
	}

	public int getUserid() {
		return userid;
	}

	public String[][] getXxlb() {
		return xxlbList;
	}

}
