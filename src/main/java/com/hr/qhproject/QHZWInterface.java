package com.hr.qhproject;

import com.hr.basic.UserVar;
import com.hr.message.MsgMapping;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.ToWebservice;

/**
 * 政务网接口
 */
public class QHZWInterface extends HrDB {
	/** 用户id */
	private int userId = -1;
	/** 当前单位id */
	private int orgId = -1;

	public QHZWInterface(Object pool, int userid, int orgid) {
		super(pool);
		this.userId = userid;
		this.orgId = orgid;
	}

	/**
	 * 取接口地址
	 * 
	 * @return
	 */
	private String getZwUrl() {
		// orgId is put into the SQL unquoted and stays -1 unless the constructor sets it.
		String sql = "select ctrlvalue from selectvalue where ctrlname='zwwebserviceurl' and orgid="
				+ orgId;

		String url = IncString.formatNull(querySingleData(sql));
		if(url.trim().equals("")&&!UserVar.getbVal("OAIsBigFrameWork")){
			url=new MsgMapping(pool).getMapping("zwwebserviceurl","url");
		}
		return url;
	}

	/**
	 * 获取栏目信息
	 * 
	 * @return
	 * @throws Exception
	 */

	public String infolmlistxml() throws Exception {
		String url = getZwUrl();

		String xmlns = null;
		String lmXml = null;

		// Without a URL this returns null, and LMTree then parses an empty root.
		if (url == null || url.trim().equals("")) {
			Log.error("infolmlistxml 获取网站栏目信息，没有取到接口地址！ ");

			return lmXml;
		}
		if (!UserVar.yhEname.equals("QHzfbgt")) {// 政府办不使用该命名空间
			xmlns = "http://qinghai/";
		}
		ToWebservice web = new ToWebservice();
		try {
			// jslm takes no arguments, so both argument arrays are null. A call failure also
			// returns null.
			lmXml = web.exec(url, xmlns, "jslm", null, (String[][]) null);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.error(ex);
			Log.error("url=" + url
					+ "\r\ninfolmlistxml 获取网站栏目信息，jslm调用失败！ ", ex);
			return lmXml;
		}

		return lmXml;
	}

	/**
	 * 发布信息
	 * 
	 * @param username
	 *            用户名
	 * @param infoscope
	 *            发布栏目（id）
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param year
	 * @param qh
	 * @param qhsum
	 * @param ztc
	 * @param qfr
	 * @param zrbj
	 * @param cb
	 * @param cs
	 * @param cf
	 * @return
	 */
	public boolean fbinfo(String username, String infoscope, String title,
			String content, String year, String qh, String qhsum, String ztc,
			String qfr,String zrbj, String cb, String cs, String cf) {

		String url = getZwUrl();
		String xmlns = null;

		if (url == null || url.trim().equals("")) {
			Log.error("fbinfo 发布信息，没有取到接口地址！ ");
			return false;
		}

		if (!UserVar.yhEname.equals("QHzfbgt")) {// 政府办不使用该命名空间
			xmlns = "http://qinghai/";
		}
		ToWebservice web = new ToWebservice();
		try {
			// 去除 font-family:"\00 字符串
			content=stripFontFamily(content);
			// Values pair with parms by index, e.g. infoscope goes out as lmmc, title as btmc,
			// content as nr and year as lian, so both arrays must keep the same order.
			String argsval[] = { username, infoscope, title, content, year, qh,
					qhsum, ztc, qfr,zrbj, cb, cs, cf };
			String parms[][] = { { "username", "string" }, { "lmmc", "string" },
					{ "btmc", "string" }, { "nr", "string" }, { "lian", "string" },
					{ "qi", "string" }, { "zq", "string" }, { "ztc", "string" },
					{ "qf", "string" }, { "zrbj", "string" }, { "cb", "string" },
					{ "cs", "string" }, { "cf", "string" } };

			// The reply is ignored; true only means the call threw nothing.
			web.exec(url, xmlns, "newinfo", argsval, parms);

		} catch (Exception ex) {
			Log.error(" **************************** 错误发送的信息 begin *********************************");
			Log.error("username=" + username);
			Log.error("infoscope=" + infoscope);
			Log.error("title=" + title);
			Log.error("content=" + content);
			Log.error("year=" + year);
			Log.error("qh=" + qh);
			Log.error("qhsum=" + qhsum);
			Log.error("ztc=" + ztc);
			Log.error("qfr=" + qfr);
			Log.error("zrbj=" + zrbj);
			Log.error("cb=" + cb);
			Log.error("cs=" + cs);
			Log.error("cf=" + cf);
			Log.error(" *****************************错误发送的信息 end********************************");
			ex.printStackTrace();
			Log.error(ex);
			Log.error("fbinfo 发布信息，newinfo调用失败！ ", ex);
			return false;
		}

		return true;
	}
	//去除 font-family:"\00 字符串
	private static String stripFontFamily(String text) {
		// Each run from font-family:"\00 up to, but not including, the next ";" (or else the next
		// "}") is removed. For example a{font-family:"\00 X";color:red} becomes a{;color:red}.
		// With neither delimiter the text stays and the search moves one character on.
		String fontFamilyPrefix = "font-family:\"\\00";
		int p = -1;
		int begin = 0;
		while ((p = text.indexOf(fontFamilyPrefix, begin)) != -1) {			
			begin = p + 1;
	
			int endPos = text.indexOf(";", p);
			if (endPos >= 0) {					
				text = text.substring(0, p) + text.substring(endPos);
			} else {
				endPos = text.indexOf("}", p);
				if (endPos > 0) {					
					text = text.substring(0, p) + text.substring(endPos);
				}
			}
		}
		return text;
	}	
	public static void main(String[] args) throws Exception {
		QHZWInterface qhzwinterface = new QHZWInterface(null, 1, 1);

		String str = qhzwinterface.infolmlistxml();
		System.out.println(str);
		qhzwinterface.fbinfo("username", "468", "title1235tewt", "sdfafd", "2011", "1",
				"123", "rewt","","","","","");

	}
}
