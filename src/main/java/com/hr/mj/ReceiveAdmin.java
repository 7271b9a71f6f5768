/*
 * Saves, lists and summarises the child rows of reception records: visitors in
 * jdgl_laifangrenyuan, vehicles in jdgl_chelianganpiai and expenses in jdgl_feiyonglist, each tied
 * to its record through superiorid. Saving writes these rows in form order through tabindex, which
 * the JavaScript listing and the leading-visitor lookup later read back. Other methods map
 * permission paths to a role code, find the receiving staff of a department, and build
 * per-category statistics from hashes that the caller fills. Two import routines copy region and
 * select-option rows, one from an Access file and one into a second connection pool read from an
 * XML file. Table reads, inserts, deletes, id lookups and permission checks go through the
 * SzhbjUtil helper, which is built from the same pool as the base class.
 */
package com.hr.mj;

import com.hr.basic.Parm;
import com.hr.dataAdmin.DataAdmin;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.TempConnectionPool;
import com.hr.util.d;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class ReceiveAdmin extends BaseDataOP
{
    /**
     * Helper created in the constructor from the same pool. Every util call in this class depends
     * on it, so it must be set before any other method runs.
     */
    SzhbjUtil util = null;

    public ReceiveAdmin(Object pool)
    {
        super(pool);
        // The base class and the helper are both given the pool that was passed in. Direct queries
        // such as queryColumn and queryRowAndCol and the util calls therefore start from the same
        // pool object.
        util = new SzhbjUtil(pool);
    }

    /**
     * 将表单数据保存到数据库中
     * @param request HttpServletRequest
     * @param infoid int
     * @param userid_sess int
     */
    public int insertReceiveMessageInfo(HttpServletRequest request, int infoid,
            int userid_sess)
    {
        // Resolves the parent id. A positive infoid means an existing record is being edited;
        // otherwise the id is read from the request attribute "id". The resolved id becomes the
        // superiorid of every child row and is the return value.
        int temp_infoid = -1;
        if (infoid > 0)
        {
            temp_infoid = infoid;
        }
        else
        {
            temp_infoid = IncString.formatInt((String) request.getAttribute("id"));
        }

        //--获取文件路径
        String RootRealPath = Parm.getConfigInfo("RootRealPath", this);
        //--表单
        String xml_laifangrenyuan = d.addPath(RootRealPath,
                "RunReceive" + d.fgh() + "jdgl_laifangrenyuan.xml");
        // All three form definitions are resolved under the configured RootRealPath, in its
        // RunReceive folder.
        String xml_chelianganpiai = d.addPath(RootRealPath,
                "RunReceive" + d.fgh() + "jdgl_chelianganpiai.xml");
        String xml_feiyonglist = d.addPath(RootRealPath,
                "RunReceive" + d.fgh() + "jdgl_feiyonglist.xml");

        //--获取表单信息
        try
        {
            // A DataAdmin is built for each form definition. If any of them fails, the error is
            // printed and the save goes on anyway.
            DataAdmin laifangrenyuan = new DataAdmin(xml_laifangrenyuan, pool);
            DataAdmin chelianganpiai = new DataAdmin(xml_chelianganpiai, pool);
            DataAdmin feiyonglist = new DataAdmin(xml_feiyonglist, pool);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        //--删除数据
        if (infoid > 0)
        {
            // Editing replaces the lists rather than merging them. Every child row of this record
            // is deleted from all three tables first, and the loops below then write the full
            // lists again from the form. A row removed on the page is therefore gone from the
            // database.
            util
                    .deleteData("jdgl_laifangrenyuan", "runinfo",
                            " where superiorid='" + infoid + "'");
            util
                    .deleteData("jdgl_chelianganpiai", "runinfo",
                            " where superiorid='" + infoid + "'");
            util
                    .deleteData("jdgl_feiyonglist", "runinfo",
                            " where superiorid='" + infoid + "'");
        }

        //--添加数据
        //--来访人员信息
        String xingmingtemp = "xingming";
        String danweimingchengtemp = "danweimingcheng";
        String zhiwutemp = "zhiwu";
        String dianhuatemp = "dianhua";
        String[] xingming = Parm.getValues(request, xingmingtemp);
        String[] danweimingcheng = Parm.getValues(request, danweimingchengtemp);
        String[] zhiwu = Parm.getValues(request, zhiwutemp);
        String[] dianhua = Parm.getValues(request, dianhuatemp);
        // The number of xingming values decides how many visitor rows are written.
        // danweimingcheng, zhiwu and dianhua are read at the same index, so each must have at
        // least as many values or indexing throws. If there are no xingming values, no visitor
        // rows are written.
        int xingming_len = xingming == null ? 0 : xingming.length;
        for (int i = 0; i < xingming_len; i++)
        {
            MyHash hashValue = new MyHash();
            hashValue.setIgnoreCase("superiorid", String.valueOf(temp_infoid));
            // The id is fetched separately for each row, just before that row is inserted, through
            // util.getOkMaxID on the table's id column.
            hashValue.setIgnoreCase("id", String.valueOf(util.getOkMaxID(
                    "jdgl_laifangrenyuan", "runinfo", "id")));
            hashValue.setIgnoreCase(xingmingtemp, xingming[i]);
            hashValue.setIgnoreCase(danweimingchengtemp, danweimingcheng[i]);
            hashValue.setIgnoreCase(zhiwutemp, zhiwu[i]);
            hashValue.setIgnoreCase(dianhuatemp, dianhua[i]);
            // Visitor rows always get an empty remark, because the form's beizhu values are used
            // only by the expense list.
            hashValue.setIgnoreCase("beizhu", "");
            hashValue
                    .setIgnoreCase("createtime", DateTime.getCurrentDateTime());
            hashValue.setIgnoreCase("userid", String.valueOf(userid_sess));
            // tabindex stores the row's position on the page (0, 1, 2 and so on).
            // addReceiveMessageInfoList sorts by it, and getDaiduilingdaoHash reads only the rows
            // with tabindex 0.
            hashValue.setIgnoreCase("tabindex", String.valueOf(i));
            util.insertData("jdgl_laifangrenyuan", "runinfo", hashValue);
        }
        //--车辆安排
        String chepaihaotemp = "chepaihao";
        String sijixingmingtemp = "sijixingming";
        String yongcheshichangtemp = "yongcheshichang";
        String[] chepaihao = Parm.getValues(request, chepaihaotemp);
        String[] sijixingming = Parm.getValues(request, sijixingmingtemp);
        String[] yongcheshichang = Parm.getValues(request, yongcheshichangtemp);
        // Vehicle rows are counted by chepaihao. sijixingming and yongcheshichang are read at the
        // same index, so they need at least as many values.
        int chepaihao_len = chepaihao == null ? 0 : chepaihao.length;
        for (int i = 0; i < chepaihao_len; i++)
        {
            MyHash hashValue = new MyHash();
            hashValue.setIgnoreCase("superiorid", String.valueOf(temp_infoid));
            hashValue.setIgnoreCase("id", String.valueOf(util.getOkMaxID(
                    "jdgl_chelianganpiai", "runinfo", "id")));
            hashValue.setIgnoreCase(chepaihaotemp, chepaihao[i]);
            hashValue.setIgnoreCase(sijixingmingtemp, sijixingming[i]);
            hashValue.setIgnoreCase(yongcheshichangtemp, yongcheshichang[i]);
            hashValue.setIgnoreCase("beizhu", "");
            hashValue
                    .setIgnoreCase("createtime", DateTime.getCurrentDateTime());
            hashValue.setIgnoreCase("userid", String.valueOf(userid_sess));
            hashValue.setIgnoreCase("tabindex", String.valueOf(i));
            util.insertData("jdgl_chelianganpiai", "runinfo", hashValue);
        }
        //--费用登记
        String zhichumingchengtemp = "zhichumingcheng";
        String zhichushijiantemp = "zhichushijian";
        String feiyongjinetemp = "feiyongjine";
        String beizhutemp = "beizhu";
        String[] zhichumingcheng = Parm.getValues(request,
                zhichumingchengtemp);
        String[] zhichushijian = Parm.getValues(request, zhichushijiantemp);
        String[] feiyongjine = Parm.getValues(request, feiyongjinetemp);
        String[] beizhu = Parm.getValues(request, beizhutemp);
        // Expense rows are counted by zhichumingcheng, and zhichushijian, feiyongjine and beizhu
        // are read at the same index. feiyongjine is stored as the text that was submitted, and
        // getTotalCountHash later parses totals from text with formatDouble.
        int zhichumingcheng_len = zhichumingcheng == null ? 0 : zhichumingcheng.length;
        for (int i = 0; i < zhichumingcheng_len; i++)
        {
            MyHash hashValue = new MyHash();
            hashValue.setIgnoreCase("superiorid", String.valueOf(temp_infoid));
            hashValue.setIgnoreCase("id", String.valueOf(util.getOkMaxID(
                    "jdgl_feiyonglist", "runinfo", "id")));
            hashValue.setIgnoreCase(zhichumingchengtemp, zhichumingcheng[i]);
            hashValue.setIgnoreCase(zhichushijiantemp, zhichushijian[i]);
            hashValue.setIgnoreCase(feiyongjinetemp, feiyongjine[i]);
            hashValue.setIgnoreCase(beizhutemp, beizhu[i]);
            hashValue
                    .setIgnoreCase("createtime", DateTime.getCurrentDateTime());
            hashValue.setIgnoreCase("userid", String.valueOf(userid_sess));
            hashValue.setIgnoreCase("tabindex", String.valueOf(i));
            util.insertData("jdgl_feiyonglist", "runinfo", hashValue);
        }

        // Returns the id the child rows were saved under. A caller that is creating a new record
        // gets back the id taken from the request attribute.
        return temp_infoid;
    }

    /**
     * 添加Javascript数据列表
     * @param sysid int
     * @param infoid int
     * @return String
     */
    public String addReceiveMessageInfoList(int sysid, int infoid)
    {
        StringBuffer html = new StringBuffer();
        String fields = "";
        String[][] dataArr = null;
        int dataArrLen = 0;
        String[] keyArr = null;
        // sysid picks the child table and its column list: 1 for visitors, 2 for vehicles, 3 for
        // expenses. Any other value leaves dataArrLen at 0, and the method returns an empty
        // string.
        switch (sysid)
        {
        case 1: //--来访人员信息
            //--获取Sql
            fields = "superiorid,id,xingming,danweimingcheng,zhiwu,dianhua,beizhu,createtime,userid,tabindex";
            dataArr = util
                .getDataArray("jdgl_laifangrenyuan", "runinfo", fields,
                        " where superiorid='" + infoid + "'",
                        " order by tabindex");
            dataArrLen = dataArr == null ? 0 : dataArr.length;
            // keyArr holds the selected column names in query order. util.getMyHash pairs each
            // name with the value at the same position in a row.
            keyArr = IncString.allSplit(fields, ",");
            break;
        case 2: //--车辆安排
            //--获取Sql
            fields = "superiorid,id,chepaihao,sijixingming,yongcheshichang,beizhu,createtime,userid,tabindex";
            dataArr = util
                    .getDataArray("jdgl_chelianganpiai", "runinfo", fields,
                            " where superiorid='" + infoid + "'",
                            " order by tabindex");
            dataArrLen = dataArr == null ? 0 : dataArr.length;
            keyArr = IncString.allSplit(fields, ",");
            break;
        case 3: //--费用登记
            //--获取Sql
            fields = "superiorid,id,zhichumingcheng,zhichushijian,feiyongjine,beizhu,createtime,userid,tabindex";
            dataArr = util
                    .getDataArray("jdgl_feiyonglist", "runinfo", fields,
                            " where superiorid='" + infoid + "'",
                            " order by tabindex");
            dataArrLen = dataArr == null ? 0 : dataArr.length;
            keyArr = IncString.allSplit(fields, ",");
            break;
        }
        //--将数据输出
        for (int i = 0; i < dataArrLen; i++)
        {
            String[] dataArrTemp = dataArr[i];
            MyHash dataHash = util.getMyHash(keyArr, dataArrTemp);
            switch (sysid)
            {
            case 1: //--来访人员信息
                html
                        .append("add_laifangrenyuan('"
                                + escapeJsString(dataHash.get("id"))
                                + "','"
                                + escapeJsString(dataHash.get("xingming"))
                                + "','"
                                + escapeJsString(dataHash.get("danweimingcheng"))
                                + "','"
                                + escapeJsString(dataHash.get("zhiwu"))
                                + "','"
                                + escapeJsString(dataHash.get("dianhua"))
                                + "');\n");
                break;
            case 2: //--车辆安排
                html
                        .append("add_chelianganpiai('"
                                + escapeJsString(dataHash.get("id"))
                                + "','"
                                + escapeJsString(dataHash.get("chepaihao"))
                                + "','"
                                + escapeJsString(dataHash.get("sijixingming"))
                                + "','"
                                + escapeJsString(dataHash.get("yongcheshichang"))
                                + "');\n");
                break;
            // Expense rows are the only ones whose beizhu is sent back to the page, matching the
            // fact that only they save it.
            case 3: //--费用登记
                html
                        .append("add_feiyonglist('"
                                + escapeJsString(dataHash.get("id"))
                                + "','"
                                + escapeJsString(dataHash.get("zhichumingcheng"))
                                + "','"
                                + escapeJsString(dataHash.get("zhichushijian"))
                                + "','"
                                + escapeJsString(dataHash.get("feiyongjine"))
                                + "','"
                                + escapeJsString(dataHash.get("beizhu"))
                                + "');\n");
                break;
            }
        }
        return html.toString();
    }

    static String escapeJsString(String value)
    {
        String text = String.valueOf(value);
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '&' || c == '/' || c < 0x20 || c == 0x2028
                    || c == 0x2029)
            {
                String hex = Integer.toHexString(c);
                out.append("\\u");
                for (int k = hex.length(); k < 4; k++)
                {
                    out.append('0');
                }
                out.append(hex);
            }
            else
            {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Doubles each single quote so the value can sit inside a single-quoted SQL literal; for
     * example, O'Neil becomes O''Neil. A null value becomes the text null.
     */
    private static String escapeSqlString(String value)
    {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Builds the permission path root/接待管理系统/<typename>/处理 and asks util.getPermission whether the
     * user holds it.
     */
    private boolean hasRolePermission(int user_sess,String typename)
    {
       boolean bool=false;
       String typestring = "root/接待管理系统/" +typename+"/处理";

       bool= util.getPermission(user_sess,typestring);
       return bool;
    }
    private boolean isManager(int user_sess)
    {
    	return hasRolePermission(user_sess,"管理员");
    }
    private boolean isLeader(int user_sess)
    {
    	return hasRolePermission(user_sess,"领导");
    }
    /**
     * 获取用户所拥有的角色
     *得到用户的角色
     *如果返回1表示为管理员角色，返回2表示为领导角色
     *-1没有角色
     * @param user_sess int
     * @return int
     *
     */
    public int getRoleType(int user_sess)
    {
        // The manager role is checked first, so a user who holds both permissions gets 1. The
        // leader permission is looked up only when the manager check fails, and a user with
        // neither keeps -1.
        int role = -1;

        if (isManager(user_sess))
        {
            role = 1;
        }
        else if (isLeader(user_sess))
        {
            role = 2;
        }
        return role;
    }
    /**
     * 插入数据到行政区域表
     */
    public void insertDataToRegionalism()
    {
        // Reads id, name and szcode from table dddd in the Access file at the fixed path
        // c:/adr.mdb. Each row is inserted into the runinfo regionalism table under the same
        // column names. Existing regionalism rows are not removed first.
        String file = "c:/adr.mdb";
        AccessDBOP access = new AccessDBOP(file);
        String sql = "select id,name,szcode from dddd";
        String[][] dataArr = access.queryRowAndColumn(sql);
        int dataArrLen = dataArr == null ? 0 : dataArr.length;
        String fields = "id,name,szcode";
        String[] keyArr = IncString.allSplit(fields, ",");
        for (int i = 0; i < dataArrLen; i++)
        {
            String[] dataArrTemp = dataArr[i];
            MyHash hashValue = util.getMyHash(keyArr, dataArrTemp);
            util.insertData("regionalism", "runinfo", hashValue);
        }

    }

    /**
     * Collects a user's department together with the users of that department who appear as
     * receiving staff on any reception record. SqlSet.DeptOfMan supplies the department id, which
     * is passed to copyArr before any user ids. All jiedairenyuanidstr values in
     * jdgl_receivemessage are joined with commas, split and joined again into one flat id list for
     * the in(...) clause. The userinfo ids from that list that share the same dept_id are then
     * added through copyArr. If no record has receiving staff, or no user matches, only the
     * department id goes in.
     */
    public String[] getAllDeptUserAdmin(int userid_sess)
    {
        String[] dataArr = null;
        //--获取本部门接待领导
        int deptidTemp = SqlSet.DeptOfMan(userid_sess, this);
        dataArr = copyArr(dataArr, new String[]
                          {String.valueOf(deptidTemp)});
        String[] dataArrTemp = util.getColumnDataArray(
                "jdgl_receivemessage", "runinfo", "jiedairenyuanidstr", "",
                "");
        if (dataArrTemp != null && dataArrTemp.length > 0)
        {
            String sql = "select id from " + tab.get("userinfo", "runadmin") +
                         " where id in(" +
                         util.convertArrayToString(
                    IncString.allSplit(util.convertArrayToString(dataArrTemp,
                                                                 ","),
                            ","),
                    ","
            )
                         +
                         ") and dept_id='" + deptidTemp + "'";
            String[] useridArr = queryColumn(sql);
            if (useridArr != null && useridArr.length > 0)
            {
                dataArr = copyArr(dataArr, useridArr);
            }
        }
        return dataArr;
    }
    /**
     * 读取待同步的数据并拼接插入语句
     * 1 行政区域
     * 2 系统处理参数
     * @param sysid int
     */
    public void importData(int sysid)
    {
        // The target connection is described in xml/db.xml under the working directory given by
        // user.dir. If the pool or the BaseDataOP on it cannot be created, the error is printed
        // and nothing is imported.
        String xmlFile = d.addPath(System.getProperty("user.dir"),
                "xml" + d.fgh() + "db.xml");
        TempConnectionPool oracle_pool = null;
        BaseDataOP oracle_op = null;
        try
        {
            oracle_pool = new TempConnectionPool("oracle", xmlFile);
            oracle_op = new BaseDataOP(oracle_pool);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        String fields = "";
        String[][] dataArr = null;
        int dataArrLen = 0;
        String[] keyArr = null;
        // sysid 1 reads every regionalism row from this pool. sysid 2 reads the selectvalue rows
        // for three fixed control names, sorted by ctrlname and then by1. Any other sysid reads
        // nothing, so the loop below does no work.
        switch (sysid)
        {
        case 1: 
            //--获取Sql
        	 //行政区域
            fields = "superiorid,id,name,rome,szcode,zmcode";
            dataArr = util
                    .getDataArray("regionalism", "runinfo", fields, "", "");
            dataArrLen = dataArr == null ? 0 : dataArr.length;
            keyArr = IncString.allSplit(fields, ",");
            break;
        case 2: 
            //--获取Sql
        	String ctrlnames = "tab_danweileibie,tab_diaoyanneirong,tab_jingdianmingcheng";
            fields = "id,ctrlname,textlist,ctrlvalue,by1";
            String[] ctrlnamesArr = IncString.allSplit(ctrlnames, ",");
            String whereSql = " where 1=1";
            int ctrlnamesArrLen = ctrlnamesArr == null ? 0 : ctrlnamesArr.length;
            String ctrlnamestr = "";
            // Builds a quoted, comma-separated list such as
            // 'tab_danweileibie','tab_diaoyanneirong','tab_jingdianmingcheng'. Empty names are
            // skipped, so no '' entry is produced.
            for(int i = 0;i < ctrlnamesArrLen;i++)
            {
            	
            	String ctrlTemp = ctrlnamesArr[i];
            	if(ctrlTemp != null && ctrlTemp.length()>0)
            	{           		
            		if (ctrlnamestr.equals(""))
            		{
            			ctrlnamestr = "'"+ctrlTemp+"'";
            		}
            		else
            		{
            			ctrlnamestr = ctrlnamestr + ",'"+ctrlTemp+"'";
            		}
            	}            	
            }
            // The " where 1=1" start lets the ctrlname condition be appended with a plain "and".
            whereSql = whereSql + " and ctrlname in("+ctrlnamestr+")";
            dataArr = util.getDataArray("selectvalue", "runadmin", fields, whereSql,
                    " order by ctrlname,by1");
            dataArrLen = dataArr == null ? 0 : dataArr.length;
            keyArr = IncString.allSplit(fields, ",");
            break;
        }

        for (int i = 0; i < dataArrLen; i++)
        {
            String[] valueArr = dataArr[i];
            MyHash hashValue = util.getMyHash(keyArr, valueArr);
            String sql;
            switch (sysid){
            case 1:
            		// Only id, name and szcode are inserted, even though superiorid, rome and
            		// zmcode were also read. The statement is built as text, so each value passes
            		// through escapeSqlString.
            		sql = "insert into regionalism(id,name,szcode) values('"+ escapeSqlString(hashValue.get("id")) +"','"+escapeSqlString(hashValue.get("name"))+"','"+escapeSqlString(hashValue.get("szcode"))+"')";
            		oracle_op.ExecSql(sql);
        		 break;
            case 2:
            	// selectvalue ids are not taken from the source. Each row reads max(id) from the
            	// target table and adds 1, one query per row, so new ids continue after whatever
            	// the target already holds.
            	int maxid = IncString.formatInt(oracle_op.querySingleData("select max(id) from selectvalue"));
            	maxid ++;
            	 sql = "insert into selectvalue(id,ctrlname,textlist,ctrlvalue,by1) values('"+ maxid +"','"+escapeSqlString(hashValue.get("ctrlname"))+"','"+escapeSqlString(hashValue.get("textlist"))+"','"+escapeSqlString(hashValue.get("ctrlvalue"))+"','"+escapeSqlString(hashValue.get("by1"))+"')";
            	 oracle_op.ExecSql(sql);
            	break;
            }
            
            double fyze = 0;
        }
    }
    
    /**
     * 获取源调查表的标题信息
     * @return String[][]
     */
    public String[][] getTotalCaptionArray()
    {
        // Returns 22 column descriptors for the summary table, each with seven entries. These are
        // the field key, the caption, an empty entry, a width, an inline style, a flag that is
        // either "1" or empty, and a final empty entry. Count and amount columns such as
        // laifangrenshu, days and feiyonglist are centred or right-aligned.
        return new String[][]
                                {
                                {"biaoti", "来访事由", "", "250", "style=''", "1",
                                ""},
                                {"laifangdanwei", "来访单位", "", "250", "style=''", "1",
                                    ""},
                                {"daodashijian", "到达时间", "", "100",
                                "style='text-align:center'", "1", ""},
                                {"likaishijian", "离开时间", "", "100",
                                "style='text-align:center'", "1", ""},
                                {"cityname", "所属地域", "", "200", "style=''", "", ""},
                                {"danweijibie", "单位级别", "", "200", "style=''", "",
                                ""},
                                {"danweileibie", "所属分类", "", "100", "style=''",
                                "", ""},
                                {"daiduilingdao", "带队领导", "", "100",
                                "style='text-align:center'", "1", ""},
                                {"daiduilingdaozhiwu", "职务", "", "100",
                                "style='text-align:center'", "1", ""},
                                {"laifangrenshu", "来访人数", "", "100",
                                "style='text-align:center'", "1", ""},
                                {"days", "在深天数", "", "100",
                                "style='text-align:center'", "1", ""},
                                {"jiedairenyuan", "接待领导（处室）", "", "200",
                                "style=''", "1", ""},
                                {"diaoyanneirong", "调研内容", "", "500", "style=''",
                                "", ""},
                                {"laifangmudi", "来访目的", "", "200", "style=''",
                                "", ""},
                                {"huiyi", "会议情况", "", "200", "style=''", "", ""},
                                {"canguanjingdian", "参观景点", "", "200", "style=''",
                                "", ""},
                                {"jiesongqingkuang", "接送情况", "", "200", "style=''",
                                "", ""},
                                {"zhusuanpai", "是否安排住宿", "", "100",
                                "style='text-align:center'", "", ""},
                                {"chelianganpiai", "是否安排车辆", "", "100",
                                "style='text-align:center'", "", ""},
                                {"yongcanqingkuang", "用餐情况", "", "200", "style=''",
                                "", ""},
                                {"feiyonglist", "费用总额", "", "100",
                                "style='text-align:right'", "1", ""},
                                {"beizhu", "备注", "", "200", "style=''", "", ""},
                                };
    }


    /**
     *
     * @param dataArr String[][]
     * @param rowsArr String[]
     * @param typeid int
     * @param hashValue MyHash
     * @param chelianHash MyHash
     * @param feiyongHash MyHash
     * @return MyHash
     */
    public MyHash getTotalCountHash(String[][] dataArr, String[] rowsArr,
                                    int typeid, MyHash hashValue,
                                    MyHash chelianHash, MyHash feiyongHash)
    {

        // Tallies reception statistics for each category. rowsArr holds the category values and
        // dataArr holds the records, of which only column 0, the record id, is used. hashValue
        // stores fields under "<id>.<field>", while chelianHash and feiyongHash are keyed by the
        // record id alone. Every record is scanned once for each category.
        MyHash countHash = new MyHash();
        int dataArrLen = dataArr == null ? 0 : dataArr.length;
        int rowsArrLen = rowsArr == null ? 0 : rowsArr.length;
        int jdcscount = 0, jdrscount = 0, jdtscount = 0, hycscount = 0, apclcount = 0, apzscount = 0,
        cgjdcount = 0, chelianTemp = 0;
        double fyzecount = 0, feiyongTemp = 0.0;
        for (int i = 0; i < rowsArrLen; i++)
        {
        	String ctrlValue = rowsArr[i];
        	int jdcs = 0, jdrs = 0, jdts = 0, hycs = 0, apcl = 0, apzs = 0,
            cgjd = 0;
        	double fyze = 0.0 ;
        	for (int j = 0; j < dataArrLen; j++)
            {
                String infoid = dataArr[j][0];
                String rowValue = "";
                boolean bool = false;
                // With typeid 1, a record matches when its laifangdanweijibie equals the category
                // exactly. With typeid 3, it matches when ",<category>," occurs in
                // jiedairenyuanidstr; for example, category 12 matches ",5,12," but category 1
                // does not. Any other typeid matches nothing, so every tally stays empty.
                if(typeid == 1 )//按来访单位分类
                {
                	rowValue = hashValue.get(infoid + ".laifangdanweijibie");
                	bool = ctrlValue.equals(rowValue);
                }
                else if(typeid == 3) //按接待领导
                {
                	rowValue = hashValue.get(infoid + ".jiedairenyuanidstr");
                	bool = rowValue.indexOf("," + ctrlValue + ",") != -1;
                }
                if (bool)
                {
                    jdcs++;
                    jdrs += hashValue.get(infoid + ".laifangrenshu", 0);
                    jdts += hashValue.get(infoid + ".days", 0);
                    // hycs, apzs and cgjd add one per matching record whose huiyi, zhusuanpai or
                    // canguanjingdian field is not empty. They count records, not meetings or
                    // sites.
                    hycs += hashValue.get(infoid + ".huiyi").equals("") ? 0 : 1;
                    // The vehicle count and the expense amount come from separate hashes keyed by
                    // record id. Values of zero or below are skipped, so a negative amount never
                    // lowers a total.
                    chelianTemp = chelianHash.get(infoid, 0);
                    if (chelianTemp > 0)
                    {
                        apcl += chelianTemp;
                    }
                    apzs += hashValue.get(infoid + ".zhusuanpai").equals("") ?
                            0 : 1;
                    cgjd +=
                            hashValue.get(infoid + ".canguanjingdian").equals("") ?
                            0 : 1;
                    feiyongTemp = IncString.formatDouble(feiyongHash.get(infoid));
                    if (feiyongTemp > 0)
                    {
                        fyze += feiyongTemp;
                    }
                }
                
            }
            // Per-category keys use the category's position for typeid 1 but the category value
            // itself for typeid 3, giving for example "0.jdcs" versus "12.jdcs".
            String keyTemp = String.valueOf(i);
            if(typeid == 3)
            	keyTemp = String.valueOf(ctrlValue);
            // A zero tally is stored as an empty string, so the table shows a blank cell rather
            // than 0. fyze keeps the double's text form, for example 1500.0.
            countHash.setIgnoreCase(keyTemp + ".jdcs",
                                    String.valueOf(jdcs > 0 ?
                                                   ("" + jdcs) : ""));
            countHash.setIgnoreCase(keyTemp + ".jdrs",
                                    String.valueOf(jdrs > 0 ?
                                                   ("" + jdrs) : ""));
            countHash.setIgnoreCase(keyTemp + ".jdts",
                                    String.valueOf(jdts > 0 ?
                                                   ("" + jdts) : ""));
            countHash.setIgnoreCase(keyTemp + ".hycs",
                                    String.valueOf(hycs > 0 ?
                                                   ("" + hycs) : ""));
            countHash.setIgnoreCase(keyTemp + ".apcl",
                                    String.valueOf(apcl > 0 ?
                                                   ("" + apcl) : ""));
            countHash.setIgnoreCase(keyTemp + ".apzs",
                                    String.valueOf(apzs > 0 ?
                                                   ("" + apzs) : ""));
            countHash.setIgnoreCase(keyTemp + ".cgjd",
                                    String.valueOf(cgjd > 0 ?
                                                   ("" + cgjd) : ""));
            countHash.setIgnoreCase(keyTemp + ".fyze",
                                    String.valueOf(fyze > 0 ?
                                                   ("" + fyze) : ""));
            // The grand totals add up the per-category tallies. Under typeid 3, a record that
            // lists two matching staff ids is counted in both categories, and so twice in the
            // totals.
            jdcscount += jdcs;
            jdrscount += jdrs;
            jdtscount += jdts;
            hycscount += hycs;
            apclcount += apcl;
            apzscount += apzs;
            cgjdcount += cgjd;
            fyzecount += fyze;
        }
        countHash.setIgnoreCase("jdcscount",
                                String.valueOf(jdcscount > 0 ?
                                               "" +
                                               jdcscount : ""));

        countHash.setIgnoreCase("jdrscount",
                                String.valueOf(jdrscount > 0 ?
                                               "" +
                                               jdrscount : ""));
        countHash.setIgnoreCase("jdtscount",
                                String.valueOf(jdtscount > 0 ?
                                               "" +
                                               jdtscount : ""));
        countHash.setIgnoreCase("hycscount",
                                String.valueOf(hycscount > 0 ?
                                               "" +
                                               hycscount : ""));
        countHash.setIgnoreCase("apclcount",
                                String.valueOf(apclcount > 0 ?
                                               "" +
                                               apclcount : ""));
        countHash.setIgnoreCase("apzscount",
                                String.valueOf(apzscount > 0 ?
                                               "" + apzscount : ""));

        countHash.setIgnoreCase("cgjdcount",
                                String.valueOf(cgjdcount > 0 ?
                                               "" +
                                               cgjdcount : ""));

        countHash.setIgnoreCase("fyzecount",
                                String.valueOf(fyzecount > 0 ?
                                               "" +
                                               fyzecount : ""));
        return countHash;
    }
    /**
     * 获取所有带队领导的Hash对象
     * @param superiorid String[]
     * @return MyHash
     */
    public MyHash getDaiduilingdaoHash(String[] superiorid)
    {
        MyHash lingdaoHash = new MyHash();
        //--获取表单信息
        String fields = "superiorid,id,xingming,danweimingcheng,zhiwu,dianhua,beizhu,createtime,userid,tabindex";
        String[] keyArr = IncString.allSplit(fields, ",");
        // Fetches, in one query, only the tabindex 0 visitor rows of the given records, which is
        // the first visitor entered on each form.
        String sql = "select " + fields + " from " +
                     tab.get("jdgl_laifangrenyuan", "runinfo") +
                     " where superiorid in(" +
                     util.convertArrayToString(superiorid, ",") +
                     ") and tabindex=0 order by superiorid";
        String[][] dataArr = queryRowAndCol(sql);
        int dataArrLen = dataArr == null ? 0 : dataArr.length;
        int keyArrLen = keyArr == null ? 0 : keyArr.length;
        for (int i = 0; i < dataArrLen; i++)
        {
            String[] dataArrTemp = dataArr[i];
            MyHash hashValue = util.getMyHash(keyArr, dataArrTemp);
            // Rows whose superiorid is missing or not positive are skipped. Each column is stored
            // under "<superiorid>.<column>", for example "37.xingming". A later row with the same
            // superiorid would overwrite the earlier values.
            int superioridTemp = hashValue.get("superiorid", -1);
            if (superioridTemp > 0)
            {
                for (int j = 0; j < keyArrLen; j++)
                {
                    String parmName = keyArr[j];
                    lingdaoHash.setIgnoreCase(
                            String.valueOf(superioridTemp).concat(".").concat(
                                    parmName),
                            hashValue.get(parmName));
                }
            }
        }
        return lingdaoHash;
    }

    /**
     * Builds an instance from the shared pool and calls nothing on it.
     */
    public static void main(String[] args)
    {
        Object pool = ConnectionPool.getPool();

        ReceiveAdmin receiveAdmin = new ReceiveAdmin(pool);
    }
}
