/*
 * Static helpers for office-goods lookups, room registration, document-workflow updates and
 * purchase goods-list cleanup. All methods share one static connection pool and `BaseDataOP`, both
 * created when the class loads. Some methods run raw SQL through `baseDataOP`, and others build
 * admin or utility objects over the pool. Every string argument placed inside a quoted SQL literal
 * first passes through `escapeSql`. Most methods return their result as a string
 * (`"true"`/`"false"`, an id, or an empty string), so callers receive text rather than typed
 * values.
 */
package com.hr.mj;

import com.hr.basic.Parm;
import com.hr.dataAdmin.DataAdmin;
import com.hr.gw.GWSearchResult;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.MyXml;
import com.hr.util.RowBean;
import com.hr.util.d;
import com.hr.util.tab;

public class ParseExcelFun {

    /**
     * Fetched once at class load and reused by every static method below, except
     * `getOfficeGoodsTypeID`, which asks `ConnectionPool` again.
     */
    private static Object pool = ConnectionPool.getPool();
    /**
     * Single shared query helper used for all direct SQL in this class, so every statement here
     * goes through the same pool.
     */
    private static BaseDataOP baseDataOP = new BaseDataOP(pool);

    /**
     * 转义SQL字符串常量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubling each quote keeps a value inside its quoted SQL literal, e.g. `O'Brien` becomes
        // `O''Brien`; a null comes back as null, and `StringBuffer.append` then writes the text
        // `null`.
        return value == null ? null : value.replace("'", "''");
    }

    public static String getOfficeGoodsTypeID(String goodsid) {
        BgypAdmin bgyp = new BgypAdmin(ConnectionPool.getPool());
        // The id string is turned into an int before the lookup, and the int type id is returned
        // as its decimal text.
        return String.valueOf(bgyp.getGoodsTypeID(IncString.formatInt(goodsid)));
    }

    public static String existGoodsid(String goodsid) {
        String returnvalue = "false";
        // Returns `"true"` only when the parsed integer is above zero, so `"12"` gives `"true"`
        // and `"0"` gives `"false"`; no database check is made.
        if (IncString.formatInt(goodsid) > 0) {
            returnvalue = "true";
        }
        return returnvalue;
    }

    public static String get_guigexinghaoid(String itemname, String guigexinghao) {
        // Finds a goods row by both the item name and the `guigexinghao` value. Only items with
        // flag=1 can match, and because the `WHERE` tests `item.name`, goods rows without such an
        // item drop out despite the `LEFT JOIN`.
        String sql = new StringBuffer()
                             .append("select goods.id from ")
                             .append(Tablib.tab_bgyp_officegoodslib).append(" goods")
                             .append(" left join (select id,name from ").append(Tablib.tab_bgyp_goodsitem)
                             .append("  where flag=1) item on goods.parentid=item.id")
                             .append(" where item.name='").append(escapeSql(itemname))
                             .append("' and goods.guigexinghao='").append(escapeSql(guigexinghao))
                             .append("'").toString();
        return IncString.formatNull(baseDataOP.querySingleData(sql));
    }

    public static String get_goodsid(String guigexinghaoid) {
        // The id is parsed with -1 as the fallback, and only a positive id leads to a query;
        // otherwise the method returns an empty string.
        int guigexinghaoid_temp = IncString.formatNull(guigexinghaoid, -1);
        if (guigexinghaoid_temp > 0) {
            String sql = new StringBuffer().append("select parentid from ")
                                 .append(Tablib.tab_bgyp_officegoodslib).append(" where id='")
                                 .append(escapeSql(guigexinghaoid)).append("'")
                                 .toString();
            // The `parentid` found becomes the goods id, parsed again with -1 as the fallback, so
            // a missing row ends as -1.
            guigexinghaoid_temp = IncString.formatNull(baseDataOP.querySingleData(sql), -1);
        }
        // Example: id `"35"` whose row has `parentid` 7 returns `"7"`; a non-positive id, or a row
        // with no positive parent, returns `""`.
        return guigexinghaoid_temp > 0 ? String.valueOf(guigexinghaoid_temp) : "";
    }

    public static String getAdminZfjd(String userid) {
        ZfjdAdmin zfjd = new ZfjdAdmin(pool);
        int roletype = zfjd.getRoleType(IncString.formatInt(userid));
        // Any role type above zero yields `"true"`; zero or negative yields `"false"`.
        return String.valueOf(roletype > 0);
    }


    /**
     * 插入房源登记
     * @param workflowid String
     * @param gwid String
     * @param year String
     * @param startorid String
     * @param roomnumber String
     * @param fangyuanid String
     * @param allroom String
     */
    public static boolean insert_roomregister(String workflowid, String gwid, String year,
                                              String startorid, String deptid, String roomnumber, 
                                              String fangyuanid,
                                              String allroom) {
        // Rebuilds the room registration for one `gwid` in five steps. First it frees the rooms
        // listed in the old detail rows, then deletes the old detail and header rows. Next it
        // inserts a new header, inserts one detail row per positive room id, and finally marks the
        // newly listed rooms with the second state.
        DyfyAdmin dyfy = new DyfyAdmin(pool);
        SzhbjUtil util = new SzhbjUtil(pool);
        // Fixed at true, so both room-state updates always run.
        boolean changestate = true;
        boolean bool = false;
        if (changestate) {
            // The room ids must be read before the deletes below, because those deletes remove the
            // only rows that record which rooms this `gwid` held.
            String[] fangyuanidArrTemp = util.getColumnDataArray("fygl_roomnumberregister", "runinfo",
                                                                 "fangyuanid",
                                                                 new StringBuffer()
                                                                           .append(" where superiorid in(select id from ")
                                                                           .append(tab.get("fygl_roomregister",
                                                                                           "runinfo"))
                                                                           .append(" where gwid='")
                                                                           .append(escapeSql(gwid)).append("')")
                                                                           .toString(),
                                                                 "");
            // Moves the previously linked rooms to the first state string so they no longer count
            // as held by this registration.
            bool = dyfy.updateRoomState("\u7a7a\u7f6e", fangyuanidArrTemp);
        }
        // Detail rows are deleted first because their subquery finds header ids by `gwid`;
        // deleting the headers first would leave the detail rows unmatched.
        String sql_1 = new StringBuffer()
                               .append("delete ")
                               .append(tab.get("fygl_roomnumberregister", "runinfo"))
                               .append(" where superiorid in(select id from ")
                               .append(tab.get("fygl_roomregister", "runinfo"))
                               .append(" where gwid='")
                               .append(escapeSql(gwid)).append("')")
                               .toString();
        String sql_2 = new StringBuffer()
                               .append("delete ")
                               .append(tab.get("fygl_roomregister", "runinfo")).append(" where gwid='")
                               .append(escapeSql(gwid)).append("'")
                               .toString();
        // A failing delete is only printed; the method still goes on to insert the new rows.
        try {
            bool = baseDataOP.Exec(sql_1);
            bool = baseDataOP.Exec(sql_2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both lists are `;`-separated and matched by position, e.g. `fangyuanid` `"11;12"` with
        // `allroom` `"3;4"` pairs room 11 with 3 and room 12 with 4.
        String[] fangyuanidArr = IncString.allSplit(fangyuanid, ";");
        String[] allroomArr = IncString.allSplit(allroom, ";");
        // The loop length comes from the room-id list alone. If `allroom` is shorter, the index
        // error is swallowed below and that row is stored with `allroom` -1.
        int fangyuanidArrLen = fangyuanidArr == null ? 0 : fangyuanidArr.length;
        MyHash hashValue = new MyHash();
        // The header id is taken from `SzhbjUtil.getOkMaxID` for the id column of
        // `fygl_roomregister`.
        hashValue.setIgnoreCase("id",
                                String.valueOf(util.getOkMaxID("fygl_roomregister", "runinfo",
                                                               "id")));
        hashValue.setIgnoreCase("workflowid", workflowid);
        hashValue.setIgnoreCase("gwid", gwid);
        hashValue.setIgnoreCase("year", year);
        hashValue.setIgnoreCase("startorid", startorid);
        hashValue.setIgnoreCase("deptid", deptid);
        hashValue.setIgnoreCase("roomnumber", roomnumber);
        // `by8` holds the combined level string built by `DyfyAdmin` from both parallel lists.
        hashValue.setIgnoreCase("by8", dyfy.getFangYuanAllLevelStr(fangyuanidArr, allroomArr));
        bool = util.insertData("fygl_roomregister", "runinfo", hashValue);
        for (int i = 0; i < fangyuanidArrLen; i++) {
            MyHash fygl_roomnumberregister = new MyHash();
            int fangyuanid_temp = -1;
            int allroom_temp = -1;
            try {
                fangyuanid_temp = IncString.formatInt(fangyuanidArr[i]);
                allroom_temp = IncString.formatInt(allroomArr[i]);
            } catch (Exception e) {
            }
            // Entries that do not parse to a positive id are skipped and get no detail row.
            if (fangyuanid_temp > 0) {
                // The parent id is looked up by `gwid` on each pass. After the deletes above, the
                // only header for this `gwid` is the one inserted just before the loop.
                fygl_roomnumberregister.setIgnoreCase("superiorid",
                                                      String.valueOf(IncString.formatInt(baseDataOP.querySingleData(new StringBuffer().append("select id from ")
                                                                                                                            .append(tab.get("fygl_roomregister",
                                                                                                                                            "runinfo"))
                                                                                                                            .append(" where gwid='")
                                                                                                                            .append(escapeSql(gwid))
                                                                                                                            .append("'")
                                                                                                                            .toString()))));
                fygl_roomnumberregister.setIgnoreCase("id",
                                                      String.valueOf(util.getOkMaxID("fygl_roomnumberregister",
                                                                                     "runinfo",
                                                                                     "id")));
                fygl_roomnumberregister.setIgnoreCase("fangyuanid",
                                                      String.valueOf(fangyuanid_temp));
                fygl_roomnumberregister.setIgnoreCase("allroom",
                                                      String.valueOf(allroom_temp));
                // Detail rows are always stored with `userid` -1.
                fygl_roomnumberregister.setIgnoreCase("userid", String.valueOf(-1));
                bool = util.insertData("fygl_roomnumberregister", "runinfo",
                                       fygl_roomnumberregister);
            }
        }
        if (changestate) {
            // Applies the second state string to every entry of the raw new list, including
            // entries that were skipped above.
            bool = dyfy.updateRoomState("\u5df2\u51fa\u79df", fangyuanidArr);
        }
        // `bool` is overwritten by each call, so the returned value is the result of the last
        // state update only.
        return bool;
    }

    /**
     * 非配房源
     * @param workflowid String
     * @param gwid String
     * @param year String
     * @return boolean
     */
    public static boolean feipeifangyuang(String workflowid, String gwid, String year) {
        // Saves document field values into the table named in the `fygl_roomregister.xml` config,
        // keyed by `gwid`, and calls `SqlSet.noArchive` when the update succeeds.
        boolean bool = false; //非配房源是否成功
        int _workflowid = IncString.formatInt(workflowid);
        int _listid = IncString.formatInt(gwid);
        int _gwyear = IncString.formatInt(year);
        // Runs only when the workflow id, list id and year all parse to positive integers;
        // otherwise the method returns false without touching the database.
        if (!(_workflowid < 1 || _listid < 1 || _gwyear < 1)) {
            String RootRealPath = Parm.getConfigInfo("RootRealPath", baseDataOP); //RootRealPath=应用程序目录区
            String xmlFile = d.addPath(RootRealPath, new StringBuffer().append("RunFygl") 
                                 .append(d.fgh()).append("fygl_roomregister.xml").toString()); //属性配置文档路径
            DataAdmin data = null;
            try {
                data = new DataAdmin(xmlFile, pool); //创建数据管理
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyXml xml = data.getMyXml();
            // The table, database and field list all come from the XML config rather than from
            // code, so changing that file changes what gets written.
            String tabName = xml.getNodeInfo("root/field", "tab"); //目前数据管理类中保存的表名(非配房源登记表名),目前需要配合fygl_roomregister.xml配置文档使用
            String dbName = xml.getNodeInfo("root/field", "db"); //目前数据管理类中保存的数据库名(非配房源登记数据库名),目前需要配合fygl_roomregister.xml配置文档使用
            String controlnames = xml.getNodeInfo("root/modify/modifyfield", "value"); //获取需要保存的控件名
            SzhbjUtil util = new SzhbjUtil(pool);
            GWSearchResult gwsear = new GWSearchResult(_workflowid);
            // Reads the document's field values for this list id and year.
            MyHash hashValueTemp = gwsear.getGWBrowseshot(baseDataOP, _listid, _gwyear); //获取公文数据
            MyHash hashValue = util.getMyHash(util.convertMyHashToArray(hashValueTemp,
                                                                             IncString.allSplit(controlnames,
                                                                                                ",")), 0, 1); //数据转化MyHash(key为动态字段名,value为动态字段值 )
            // Reads the `gwlist` row with `sortnum` 0 to copy its start and send times. The three
            // values embedded here are ints, so they need no quote escaping.
            MyHash gwlistHash = new RowBean(new StringBuffer()
                                 .append("select workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year from ")
                                 .append(tab.get("gwlist","runoffice"))
                                 .append(" where workflowid='")
                                 .append(_workflowid)
                                 .append("' and sortnum=0 and year='")
                                 .append(_gwyear)
                                 .append("' and id='")
                                 .append(_listid)
                                 .append("'")
                                 .toString(), baseDataOP).Vals;
            hashValue.set("starttime", gwlistHash.get("starttime"));
            hashValue.set("sendtime", gwlistHash.get("sendtime"));
            // `createtime` is set to the time of this call, not taken from the document.
            hashValue.set("createtime", DateTime.getCurrentDateTime());
            // This is an update only: it changes rows already stored with this `gwid` and inserts
            // nothing when none exist.
            bool = util.updateData(tabName, dbName, hashValue, new StringBuffer().append(" where gwid='")
                                         .append(_listid).append("'").toString()); //更新非配房源登记表中的数据
            if (bool) {
				// Runs only after a successful update.
				SqlSet.noArchive(_workflowid, _listid, pool);
            }
            return bool;
        } else
            return false;
    }
    
    public static String getGZTPermission(int user_sess){
    	SzhbjUtil util = new SzhbjUtil(pool);
    	// Fixed permission path passed to `SzhbjUtil.getPermission`; the result is returned as its
    	// string form.
    	String typestring = "root/\u516c\u6587\u7ba1\u7406\u7cfb\u7edf/\u5de5\u8d44\u6761/\u5904\u7406";
        return String.valueOf(util.getPermission(user_sess, typestring));
    }
    
    public static String deletePurchaseGoodslist(String gwid){
    	boolean bool=false;
    	// Deletes only the goods-list rows whose `sysid` points to a purchase with this `gwid`;
    	// the purchase rows themselves stay.
    	String sql_goodslist = new StringBuffer()
                        .append("delete from ")
                        .append(tab.get("bgyp_goodslist", "runinfo"))
                        .append(" where sysid in(select id from ")
                        .append(tab.get("bgyp_purchase", "runinfo"))
                        .append(" where gwid='")
                        .append(escapeSql(gwid)).append("')")
                        .toString();
    	try {
            bool = baseDataOP.Exec(sql_goodslist);
        } catch (Exception e) {
            e.printStackTrace();
        }
    	// Returns `"false"` when `Exec` reports failure or throws.
    	return String.valueOf(bool);
    }

    /**
     * Empty entry point with no behaviour.
     */
    public static void main(String[] args) {
    	
    }

}
