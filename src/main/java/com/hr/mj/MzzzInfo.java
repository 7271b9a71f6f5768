/*
 * Reads magazine entries of the ZZconst category through the query methods inherited from
 * InfoAdmin. It provides the entry list for one issue, identified by qkdate, and the content of
 * one tab of an issue. It also formats qkdate as an issue label.
 */
package com.hr.mj;

import com.hr.info.ImageAdmin;
import com.hr.info.InfoAdmin;
import com.hr.info.ZZconst;
import com.hr.util.IncString;

/**
 * 科普杂志子类，为了屏蔽分类栏目参数，生成无分类的信息获取类。
 */
public class MzzzInfo extends InfoAdmin {

	Object pool = null;
	public MzzzInfo(Object pool, String infoid) {
		super(pool);
	}

	/**
	 * 获取指定期号的杂志信息
	 * @return
	 */
	public String[][] getmzkwinfo(String qkdate) {
        ZZconst zz = new ZZconst();
		//by9存放期刊日期，by10存放期号内的页签名称，按by7和publishdate排序
		
		String whereSql = " where infoscope=',"+zz.getID()+",' and by9='"+quoteLiteral(qkdate)+"' and by10='信息' ";
		return this.getAllInfoArry(50, 1, whereSql, "order by by7,publishdate desc",
								"id,title,by6,by8,by9,by10,publishdate");
	}
	
	/**
	 * 获取期号具体的某一个页签的内容
	 * @param qkdate
	 * @param tagNname
	 * @return
	 */
	public String[] getContent(String qkdate, String tagNname, String rootHttpPath) 
	{
        ZZconst zz = new ZZconst();
		//by9存放期刊日期，by10存放期号内的页签名称
		
		String whereSql = " where infoscope=',"+zz.getID()+",' and by9='"+quoteLiteral(qkdate)+"' and by10='"+quoteLiteral(tagNname)+"'";
		// Only the id and content columns of a single row are requested; content is column 1.
		String[][] info = this.getAllInfoArry(1, 1, whereSql, "", "id,content");

		if (info != null && info.length > 0) 
		{
			// A null root path, or one that does not start with "/", is replaced by "/" before
			// image paths in the content are converted.
			if (rootHttpPath == null || !rootHttpPath.startsWith("/")) 
			{
				rootHttpPath = "/";
			}
			
			info[0][1] = ImageAdmin.ConvertStrToPath(IncString.formatNull(info[0][1]),rootHttpPath);
			
			// Returns the row as id and converted content; when no row matches, the method returns
			// null.
			return IncString.formatNull(info[0]);
		}
		else 
		{
			return null;
		}
	}
	
	public String getQihao(String qkdate)
	{
		// qkdate needs at least two parts separated by '-'. For "X-7" the label is "X年第7期". With
		// fewer parts, indexing qihao[1] throws ArrayIndexOutOfBoundsException.
		String[] qihao = qkdate.split("-");
		
		return qihao[0] + "年第" + qihao[1] + "期";
	}

	private static String quoteLiteral(String value) {
		// Doubles each single quote so the value stays inside one SQL string literal.
		return value == null ? null : value.replace("'", "''");
	}
}
