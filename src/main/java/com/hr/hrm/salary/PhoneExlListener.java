/*
 * Imports phone charges from Excel rows into monthly salary records. The constructor reads column
 * and field names from an XML configuration and builds two lookups from the database: phone number
 * to user id, and user id to ngw. The reader calls getColNames, then onRow for each row, which
 * totals the charge per user. setParms must supply year and month before onQuit, which writes the
 * totals in one transaction, recomputes the month's salary and returns a summary naming the
 * unmatched numbers.
 */
package com.hr.hrm.salary;

import com.hr.hrm.HrmVar;
import com.hr.hrm.excel.ReadRowListener;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.Trans;
import com.hr.util.XMLOp;
import com.hr.util.tab;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class PhoneExlListener implements ReadRowListener
{
	private MyHash userMoneyHash = null;
	private MyHash phoneUserHash = null;
	private MyHash userNgwHash = new MyHash();
	private MyHash contextHash = null;
	private String errorMsg = "";
	private String dbPhoneMoneyFieldName = "";
	private int rowCount = 0;
	private int successCount = 0;
	private int failCount = 0;
	private Trans trans = null;
	private XMLOp xmlConfig = null;
	private String phoneColName = null;
	private String moneyColName = null;
	private List subSetList = null;
	private Object pool=null;

	public PhoneExlListener(Object pool)
	{
		this.pool=pool;
		// The configuration is read from this fixed absolute path, and without it the constructor
		// throws before any database work.
		File xmlconfig = new File("d:/webserver/xml/phoneImportConfig.xml");
		if(!xmlconfig.exists())
			throw new RuntimeException("没有找到上传电话费所需的配置文件:" + xmlconfig.getAbsolutePath());
		xmlConfig = new XMLOp(xmlconfig, "GB2312");
		trans = new Trans(pool);
		userMoneyHash = new MyHash();
		phoneUserHash = new MyHash();
		subSetList = new ArrayList();

		phoneColName = xmlConfig.getNodeInfo("root/xlsfilephonefieldcname", null);
		if(phoneColName == null || phoneColName.equals(""))
			throw new RuntimeException("没有指定电话号码在excel文件中的列名");
		moneyColName = xmlConfig.getNodeInfo("root/xlsfilephonemoneyfieldcname", null);
		if(moneyColName == null || moneyColName.equals(""))
			throw new RuntimeException("没有指定电话费用在excel文件中的列名");
		String dbphonefieldcname = xmlConfig.getNodeInfo("root/dbphonefieldcname", null);
		dbPhoneMoneyFieldName = xmlConfig.getNodeInfo("root/dbphonemoenyfieldcname", null);
		if(dbPhoneMoneyFieldName == null || dbPhoneMoneyFieldName.equals("") )
			throw new RuntimeException("没有设置存储电话费的中文字段名!");
		int basicInfoSetID = HrmVar.getBasicInfoSetID(trans);
		String phonefieldName = HrmVar.getSetFieldName(basicInfoSetID,dbphonefieldcname,trans);
		// A result that starts with null_ and ends with _-1 means there is no column for the
		// configured phone field, so construction stops.
		if(phonefieldName.startsWith("null_") && phonefieldName.endsWith("_-1"))
			throw new RuntimeException("[" + dbphonefieldcname + "]：在数据库中没有对应的字段!");

		// Only users whose ngw is above zero are joined in, so other users never get a phone
		// mapping.
		String sql = "select sub." + phonefieldName + ",sub.userId,u.ngw" +
					" from " + tab.get("subset_" + basicInfoSetID, "runinfo") + " sub" +
					"," + tab.get("userinfo", "runadmin") + " u" +
					" where u.ngw>0 and u.id=sub.UserId";
		String[][] userarray = trans.queryRowAndCol(sql);
		for(int i = 0, userlen = userarray.length; i < userlen; i++)
		{
			String phonestr = IncString.formatNull(userarray[i][0]);
			int userid = IncString.formatInt(userarray[i][1]);
			int ngw = IncString.formatInt(userarray[i][2]);
			if(userid > 0 && !phonestr.equals(""))
			{
				// A phone cell may hold several comma-separated numbers, and each trimmed number
				// maps to the same user; for example "111, 222" yields the keys 111 and 222.
				String[] phonearry = Md5.split(phonestr, ",");
				for(int j = 0; j < phonearry.length; j++)
				{
					String phone = phonearry[j].trim();
					int tempuserid = phoneUserHash.get(phone, -1);
					// When two users share a number, the first row returned keeps it and later
					// ones are ignored.
					if(tempuserid == -1)
					{
						phoneUserHash.set(phone, String.valueOf(userid));
						// A separate hash maps a user id to its ngw. onQuit reads it back to
						// pick the money field item.
						userNgwHash.set(String.valueOf(userid), String.valueOf(ngw));
					}
				}
			}
		}
	}

	public String[] getColNames()
	{
		// The order matters because onRow reads the phone from values[0] and the charge from
		// values[1].
		return new String[]{phoneColName,moneyColName};
	}

	public String getPrimaryKeyColName()
	{
		return phoneColName ;
	}

    public void onRow(String[] values)
	{
		// Every row is counted, including rows with an empty phone, which count as neither success
		// nor failure. A charge that does not parse becomes 0.
		rowCount++;
		String phonenumber = values[0];
		double money = IncString.formatDouble(values[1],0D);
		if(!phonenumber.equals(""))
		{
			// The number is looked up exactly as read, while the map keys were trimmed when they
			// were built.
			int userId = phoneUserHash.get(phonenumber,-1);
			if(userId == -1)
			{
				failCount++;
				errorMsg += "<br>" + failCount + "：" + phonenumber ;
				return;
			}
			// Charges add up per user: rows of 12.5 and 7.5 for user 7 leave "7" mapped to "20.0".
			double beformoney = IncString.formatDouble(userMoneyHash.get(String.valueOf(userId)),0D) ;
			userMoneyHash.set(String.valueOf(userId),String.valueOf(beformoney + money) );
			successCount++ ;
		}
	}

	public void setParms(MyHash contexthash)
	{
		this.contextHash = contexthash;
	}

	public List getSubSetList()
	{
		return subSetList;
	}

	public String onQuit()
	{
		MyHash temphash = new MyHash();
		// Each field item with the configured money-field name is keyed by its parentid, so a
		// user's ngw selects which item id to update.
		String sql = "SELECT parentid,id FROM " + tab.get("HRMFieldItem", "runinfo") + " WHERE (cname = '" + dbPhoneMoneyFieldName + "')";
		String[][] array = trans.queryRowAndCol(sql);
		for(int i = 0; i < array.length; i++)
			temphash.set(array[i][0], array[i][1]);

		Enumeration en = userMoneyHash.getKeys();
		trans.begin();
		try
		{
			String tabname = tab.get("HrmSalary" +  IncString.formatInt(contextHash.get("year")), "runinfo");
			while(en.hasMoreElements())
			{
				String userid = (String)en.nextElement();
				int ngw = userNgwHash.get(userid,-1);
				// Users without an ngw entry, or without an item for their ngw, are skipped
				// silently and are missing from the summary.
				if(ngw == -1)
					continue;
				int dbphonemoenyfieldid = temphash.get(String.valueOf(ngw),-1);
				if(dbphonemoenyfieldid == -1)
					continue ;

				double money = IncString.formatDouble(userMoneyHash.get(userid),0D);
				// Only an existing row for this item, user and month is changed; no row is
				// inserted.
				sql = "update " + tabname + " set MoneyValue='" + money +"'" +
						" where itemID='" + dbphonemoenyfieldid + "'" +
						" and userID=" + userid +
						" and  MonthFlag='" + quote(contextHash.get("month")) + "'";
					trans.addStmt(sql);
			}
			// The statements queued with addStmt run together here. An exception while queuing or
			// running is only printed, and control still reaches end().
			trans.ExecTrans();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Any result other than success is returned as the message, and both the salary
			// recomputation and the summary are skipped.
			String str = trans.end();
			if(!str.equalsIgnoreCase("success"))
				return str;
			try
			{
				// Recomputes the month's totals after the update; a failure here is logged and
				// does not change the returned message.
				MonthSalary salary = new MonthSalary(pool, IncString.formatInt(contextHash.get("year")), IncString.formatInt(contextHash.get("month")), false);
				salary.sumUp();
			}
			catch(Exception ex)
			{
				Log.error(ex);
			}
		}
		if(errorMsg.equals(""))
			errorMsg = "数据处理完毕！";
		else
			errorMsg = "数据处理完毕！(总共上传" + rowCount + "条数据成功入库" + successCount + "条数据),以下电话号码没有找到对应人员：" + errorMsg ;
		return errorMsg;
	}

	private static String quote(String value)
	{
		// Doubles each single quote so the value fits inside a quoted SQL literal; null passes
		// through unchanged.
		return value == null ? null : value.replaceAll("'", "''");
	}

	public static void main(String[] args)
	{
		new PhoneExlListener(null) ;
	}
}
