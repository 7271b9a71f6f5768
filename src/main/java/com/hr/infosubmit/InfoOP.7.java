package com.hr.infosubmit;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.MutiQuery;
import com.hr.dcdb.DcDbOP;
import com.hr.oa.CustomAction;
import com.hr.oa.FormSpecail;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.FileUpload;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.PermitSelect;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;
import java.io.File;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InfoOP extends HrDB
{
	private int _$11466 = 0;
	private int _$7299 = 0;
	private String _$11467 = "";
	private String _$10941 = "";
	private String _$10942 = "";
	private String _$10940 = "";

	private void _$11627(HttpServletRequest request)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		if (infoid == 0)
			return;
		int flag = 1;
		if (_$11466 == 2)
			flag = 100;
		String sql = "update " + _$10942 + " set handertwo='0',flag='" + flag + "' where infoid='" + infoid + "' and (handertwo='" + _$7299 + "')";
		ExecSql(sql);

	}

	private boolean _$11626(HttpServletRequest request)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		if (infoid == 0)
			return false;
		int flag = 2;
		String jsdate = "subby3";
		if (_$11466 == 2)
		{
			flag = 101;
			jsdate = "zbby3";
		}
		String sql = "update " + _$10942 + " set handertwo='" + _$7299 + "',flag='" + flag + "'," + jsdate + "='" + Md5.date("yyyy-MM-dd HH:mm") + "' where infoid='" + infoid + "' and (handertwo is null or handertwo=0)";
		return ExecSql(sql);

	}

	private void _$11146(HttpServletRequest request)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		if (infoid == 0)
			return;

	}

	public void deleteInfosubmit(int infoid)
	{
		String sql = "delete from " + _$10942 + " where infoid='" + infoid + "'";
		ExecSql(sql);
		sql = "delete from " + _$10941 + " where parentid='" + infoid + "'" + " and sysid='" + _$11466 + "'";
		ExecSql(sql);
	}

	private void _$11624(HttpServletRequest request)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		if (infoid == 0)
			return;
		String sql = "update " + _$10942 + " set addDate='" + Md5.date("yyyy-MM-dd HH:mm") + "'";
		String fields[] = Md5.split(_$10940, ",");
		for (int i = 0; i < fields.length; i++)
		{
			sql = sql + "," + fields[i] + "=?";
			String temp = fields[i];
			fields[i] = Parm.getValueStr(request, temp, "").trim();
			if (temp.equals("beginhour") || temp.equals("beginminute"))
			{
				if (fields[i].equals(""))
					fields[i] = "-1";
			}
		}
		sql = sql + " where infoid='" + infoid + "'";
		ExecSql(sql, fields);
	}

	public void setreadflag(HttpServletRequest request)
	{
		int sendid = Parm.getValueInt(request, "sendid", 0);
		String sql = "update " + tab.get("infosubmitadvice", "runinfo") + " set adviceflag='2'" + " where sendid=" + sendid;
		ExecSql(sql);
	}

	public void replyInfoAdvice(HttpServletRequest request)
	{
		int sendid = Parm.getValueInt(request, "sendid", 0);
		int senduserid = Parm.getValueInt(request, "senduserid", 0);
		if (sendid == 0)
			return;
		String descript = Parm.getValueStr(request, "yjcontent", "");
		String sql = "update " + tab.get("infosubmitadvice", "runinfo") + " set receiver='" + senduserid + "',replycontent=?,replydate='" + Md5.date("yyyy-MM-dd HH:mm") + "'" + " where sendid=" + sendid;
		String v[] =
		{ descript };
		ExecSql(sql, v);
	}

	private void _$11151(HttpServletRequest request)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		int handerone = Parm.getValueInt(request, "handerone", 0);
		if (infoid == 0)
			return;
		String descript = Parm.getValueStr(request, "yjcontent", "");
		sendInfoAdvice(infoid, descript, handerone);

	}

	public void sendInfoAdvice(int infoid, String descript, int touserid)
	{
		if (!descript.equals(""))
		{
			TableIndex idop = new TableIndex(pool);
			int sendid = idop.getOkMaxID("infosubmitadvice", "RunInfo", "sendid");
			if (sendid == 1)
			{
				sendid = idop.getMaxID("infosubmitadvice");
				if (sendid == 1)
					idop.sysInfo("infosubmitadvice", "2");
			}
			MyHash infoHash = onexxInfo(infoid);
			String by1 = "," + infoHash.get("xxbstargetorgid") + "," + infoHash.get("workflowid") + "," + infoHash.get("handerone") + ",";
			String usercname = SqlSet.UserCname(_$7299, this);
			String v[] =
			{ infoid + "", descript, _$7299 + "", usercname, Md5.date("yyyy-MM-dd HH:mm"), _$11466 + "", by1 };
			String sql = "insert into " + tab.get("infosubmitadvice", "RunInfo") + "(infoid,content,userid,username,addDate,sysid,sendid,nd,adviceflag,receiver,by1)" + "values(?,?,?,?,?,?,'" + sendid + "','" + _$11467 + "','1','" + touserid + "',?)";
			ExecSql(sql, v);
		}
	}

	public int newInfoAdvice()
	{
		String sql = "select count(infoid) from " + tab.get("infosubmitadvice", "runinfo") + " where receiver='" + _$7299 + "' and adviceflag='1'";
		return IncString.formatNull(querySingleData(sql), 0);
	}

	// Year table prefix of the current system, or null for an unknown system
	private String _$11713()
	{
		String prefix = null;
		if (_$11466 == 1)
			prefix = "p_infosubmit_";
		if (_$11466 == 2)
			prefix = "p_infozbxx_";
		return prefix == null ? null : prefix.toUpperCase();
	}

	private String[][] _$11715(int row, int offset, String whereSql)
	{
		String prefix = _$11713();
		if (prefix == null)
			return null;
		String tabs[] = getYearTabArr(prefix);
		String fields = "infoid";
		for (int i = 0; i < tabs.length; i++)
		{
			String tempTab = tabs[i];
			tabs[i] = tab.get(tempTab, "RunInfo");
		}
		whereSql = whereSql + " and handerone=" + _$7299;
		MutiQuery mQ = new MutiQuery(pool);
		return mQ.getCommonArr(row, offset, tabs, whereSql, "", fields, fields);
	}

	private int _$11720(String whereSql)
	{
		String prefix = _$11713();
		if (prefix == null)
			return -1;

		String tabs[] = getYearTabArr(prefix);
		String fields = "infoid";
		for (int i = 0; i < tabs.length; i++)
		{
			String tempTab = tabs[i];
			tabs[i] = tab.get(tempTab, "RunInfo");
		}
		MutiQuery mQ = new MutiQuery(pool);
		mQ.getCommonArr(1, 1, tabs, whereSql, "", fields, fields);
		return mQ.getRowSum();
	}

	public String[][] getBack(int rows, int offset)
	{
		String whereSql = " where flag=0 ";

		whereSql = whereSql + " and handerone=" + _$7299;
		return _$11715(rows, offset, whereSql);
	}

	public int getBackNum()
	{
		String whereSql = " where flag=0  and handerone=" + _$7299 + "";
		return _$11720(whereSql);
	}

	public String[][] getDP(int rows, int offset)
	{
		String whereSql = " ";
		if (_$11466 == 1){
			whereSql =" where   infoid in(select infoid from " + tab.get("infosubmitAdvice", "runInfo") + " where sysid=" + _$11466 + " and adviceflag=1 and receiver=" + _$7299 + ")";
			return _$11715(rows, offset, whereSql);
		}else{
			return null;
		}
	}

	public int getBeenDP()
	{
		String Sql = " ";
		int num = 0;
		if (_$11466 == 1)
		{
			Sql = " select distinct(infoid) from " + tab.get("infosubmitAdvice", "runInfo") + " where sysid=" + _$11466 + " and adviceflag=1 and receiver=" + _$7299 + " and (" + getTimeAreaSql() + ")";
			String arr[] = this.queryColumn(Sql);
			if (arr != null)
				num = arr.length;

		}
		return num;
	}

	public static String getBGTHierarchy()
	{
		return "00000164";
	}

	public boolean isBgt(int userid)
	{
		boolean isBGT = false;
		if (UserVar.yhEname.equalsIgnoreCase("QHzfbgt"))
		{
			String sql = "select d.hierarchy  from  " + tab.get("userinfo", "runadmin") + " u," + tab.get("deptinfo", "runadmin") + " d where u.dept_id=d.id and u.id=" + userid;
			String hierarchy = querySingleData(sql);
			if (hierarchy != null && hierarchy.length() >= 8)
			{
				if (hierarchy.substring(0, 8).equals(getBGTHierarchy()))
					isBGT = true;
			}
		}
		return isBGT;
	}

	public static String getTimeAreaSql()
	{
		String curS = Md5.date("yyyy-MM-dd");
		String minT = curS + " 00:00:00";
		curS = curS + " 23:59:59";
		java.util.Date endDate = Md5.formatDate(curS, "yyyy-MM-dd HH:mm:ss");
		java.util.Date compDate = Md5.formatDate(minT, "yyyy-MM-dd HH:mm:ss");
		java.util.Date beginData = Md5.getDate(compDate, 1, "month", "before");
		String s = " addDate >='" + Md5.formatDate(beginData, "yyyy-MM-dd HH:mm:ss") + "'" + " and  addDate<='" + Md5.formatDate(endDate, "yyyy-MM-dd HH:mm:ss") + "'";
		return s;
	}

	public int getDPNum()
	{
		String Sql = " ";
		int num = 0;
		Sql = " select distinct(infoid) from " + tab.get("infosubmitAdvice", "runInfo") + " where sysid=" + _$11466 + " and adviceflag=1 and userid=" + _$7299 + " and (" + getTimeAreaSql() + ")";
		String arr[] = this.queryColumn(Sql);
		if (arr != null)
			num = arr.length;
		return num;
	}

	public String[] getYearTabArr(String prefix)
	{
		return getYearTabArr(prefix, this);
	}

	public static String[] getYearTabArr(String prefix, BaseDataOP op)
	{
		String sysTab = "sysobjects";
		String sysField = "name";
		if (ConfigInfo.currentDBType == 1)
		{
			sysTab = "tab";
			sysField = "tname";
		}
		String sql = "select " + sysField + " from " + tab.get(sysTab, "RunInfo") + " where " + sysField + " like '" + prefix + "%'";
		return op.queryColumn(sql);
	}

	public String[][] getInfoAdviceList()
	{
		String sql = "select infoid,content,username,addDate,userid,nd,adviceflag,receiver,sendid,replycontent,replydate from " + tab.get("infosubmitadvice", "runinfo") + " where  sysid='" + _$11466 + "' and receiver='" + _$7299 + "' and adviceflag='1' order by addDate desc";
		return queryRowAndCol(sql);
	}

	private void _$11630(HttpServletRequest request)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		if (infoid == 0)
			return;
		String descript = Parm.getValueStr(request, "yjcontent", "");
		if (!descript.equals(""))
		{
			String v[] =
			{ infoid + "", descript, _$7299 + "", Parm.getValueStr(request, "addname", ""), Md5.date("yyyy-MM-dd HH:mm"), _$11466 + "" };
			String sql = "insert into " + tab.get("infosubmitadvice", "runinfo") + "(infoid,content,userid,username,addDate,sysid)values(?,?,?,?,?,?)";
			ExecSql(sql, v);
		}

	}

	private void _$11631(HttpServletRequest request, int inflag)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		if (infoid == 0)
			return;
		String sql = "update " + _$10942 + " set flag=" + inflag + " where infoid='" + infoid + "'";
		ExecSql(sql);
	}

	private String _$11732(String temptitle)
	{
		return new FormSpecail(pool).FindZTC(temptitle);
	}

	public void insertInfotoDb(HttpServletRequest request, String ztc, int flag)
	{
		TableIndex ti = new TableIndex(pool);
		int infoid = ti.getMaxID("p_infosubmit");
		if (infoid == 1)
		{
			ti.sysInfo("p_infosubmit", "2");
		}
		int deptid = SqlSet.DeptOfMan(_$7299, this);
		String sql = "insert into " + _$10942 + "(infoid,addDate,flag,handerone,workflowid,syssubjectwrod," + _$10940 + ") values('" + infoid + "','" + Md5.date("yyyy-MM-dd HH:mm") + "','" + flag + "','" + _$7299 + "','" + deptid + "','" + ztc + "'";

		String fields[] = Md5.split(_$10940, ",");
		for (int i = 0; i < fields.length; i++)
		{
			fields[i] = Parm.getValueStr(request, fields[i], "");
			sql = sql + ",?";
		}
		sql = sql + ")";
		ExecSql(sql, fields);
		ExecSql("update " + _$10941 + " set parentid='" + infoid + "' where parentid='0' and sysid='" + _$11466 + "' and userid='" + _$7299 + "' and fjby1='" + request.getSession().getId() + "'");
	}

	private String _$11623(HttpServletRequest request)
	{
		String returnstr = "";

		this._$10947();

		boolean exec = true;

		Parm.getValueInt(request, "continue", 0);
		Parm.getValueStr(request, "title", "");
		String ztc = "";

		// 数据保存
		if (exec)
		{
			insertInfotoDb(request, ztc, 1);
			PermitSelect ps = new PermitSelect(pool);
			String[][] value = ps.getPermitServiceOwner("信息报送系统", "登记", "处理");
			CustomAction ca = new CustomAction(pool);
			for (int i = 0; i < value.length; i++)
			{
				ca.msg_title = "信息接收";
				ca.msg_content = "有上报信息待接收!!";
				try
				{
					ca.AllOnTimeMessAlert(IncString.formatInt(value[i][0]));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					Log.error(ex);
				}
			}

		}
		return returnstr;
	}

	private void _$11618(HttpServletRequest request, HttpServletResponse response)
	{
		FileUpload up = new FileUpload();
		String infoid = Parm.getValueStr(request, "infoid", "0");
		String flag = Parm.getValueStr(request, "flag", "0");
		String savepath = d.getGpkSavePath(this);
		if (_$11466 == 1)
			savepath = d.addPath(savepath, "infosubmitfj");
		else
			savepath = d.addPath(savepath, "zhibanxxfj");
		up.setSavePath(savepath);
		java.io.File f = new java.io.File(savepath);
		if (!f.exists())
			f.mkdirs();
		String savename = Md5.md5(10) + Md5.md5(10) + ".dat";
		up.setNewname(savename);
		try
		{
			up.doUpload(request, response);
		}
		catch (Exception e)
		{
			Log.error(this, e);
			return;
		}
		if (flag.equals("1"))
		{
			String sql = "delete from " + _$10941 + " where parentid=? and flag='1' and sysid='" + _$11466 + "' and userid='" + _$7299 + "'";
			String dv[] =
			{ infoid };
			ExecSql(sql, dv);
		}
		String sql = "insert into " + _$10941 + " (parentid,savename,filename,filesize,sysid,userid,flag,fjby1)values(?,?,?,?,?,?,?,?)";
		String v[] =
		{ infoid, savename, up.getFilename(), up.getFsize() + "", _$11466 + "", _$7299 + "", flag, request.getSession().getId() };
		ExecSql(sql, v);
	}

	private void _$11620(HttpServletRequest request)
	{
		String infoid = Parm.getValueStr(request, "infoid", "0");
		String savename = Parm.getValueStr(request, "savename", "");
		String savepath = d.getGpkSavePath(this);
		if (_$11466 == 1)
			savepath = d.addPath(savepath, "infosubmitfj");
		else
			savepath = d.addPath(savepath, "zhibanxxfj");
		// only a plain file name inside the attachment folder may be removed
		java.io.File f = new java.io.File(savepath, new java.io.File(savename).getName());
		f.delete();
		String sql = "delete from " + _$10941 + " where parentid=? and savename=? and sysid='" + _$11466 + "' and userid='" + _$7299 + "'";
		String v[] =
		{ infoid, savename };
		ExecSql(sql, v);
	}

	private void _$11636(HttpServletRequest request, HttpServletResponse response)
	{
		int infoid = Parm.getValueInt(request, "infoid", 0);
		String sql = "select filename,savename from " + tab.get("infosubmitGroupfj", "runinfo") + " where parentid=(select groupid from " + tab.get("groupmember", "runinfo") + " where infoid='" + infoid + "' and sysid='" + _$11466 + "' and flag=1)";
		String ftemp[] = this.queryLine(sql);
		if (ftemp == null || ftemp[0] == null)
			return;
		String savename = ftemp[1];
		String filename = ftemp[0];
		String savepath = d.getGpkSavePath(this);
		if (_$11466 == 1)
			savepath = d.addPath(savepath, "infosubmitfj");
		else
			savepath = d.addPath(savepath, "zhibanxxfj");
		savepath = d.addPath(savepath, savename);
		DcDbOP.downHttpFile(savepath, request, response, filename);
	}

	private void _$11621(HttpServletRequest request, HttpServletResponse response)
	{
		Parm.getValueStr(request, "infoid", "0");
		String savename = Parm.getValueStr(request, "savename", "");
		String filename = Parm.getValueStr(request, "filename", "");
		String savepath = d.getGpkSavePath(this);
		if (_$11466 == 1)
			savepath = d.addPath(savepath, "infosubmitfj");
		else
			savepath = d.addPath(savepath, "zhibanxxfj");
		// only a plain file name inside the attachment folder may be served
		savepath = d.addPath(savepath, new File(savename).getName());
		DcDbOP.downHttpFile(savepath, request, response, filename);
	}

}
