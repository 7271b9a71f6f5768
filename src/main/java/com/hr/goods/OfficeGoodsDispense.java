/*
 * Records each office-supply item requested on an approval form and, once approved, turns those
 * requests into real dispense records that draw down stock. saveDispense (via exec with fid "add")
 * writes the request lines. They are keyed by the form's gwid, or by its gwzw name while gwid is
 * still 0. syncDispenseGwid later fills in gwid from the yearly gwfj tables, and
 * getGoodDispenseList reads the lines back merged by type and model. On "okpass", exec spreads
 * each requested quantity over same-model stock rows inside one Trans; on "nopass", matching lines
 * are folded into one pending line. The static column arrays and createTabs define and create the
 * tables.
 */
package com.hr.goods;

import com.hr.basic.Parm;
import com.hr.oa.SaveFormData;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.Trans;
import com.hr.util.tab;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * 用于记录办公用品分发情况，
 * 在申请流程中，每申请一个物品都会在这块产生一个记录
 * 一条记录标识一个物品
 * 审批同意后，就生成真实的领用记录
 */
public class OfficeGoodsDispense  extends HrDB{


    /**
     * Resolved name of the office_dispense table in runinfo, used by most queries here; several
     * methods call tab.get again for the same table.
     */
    String _tabname = tab.get("office_dispense","runinfo");


    public OfficeGoodsDispense(Object pool) {
        super(pool);
       
    }

    /**
     * 迭代所有申请，其中的物品gwid为0的，将他们的gwid置为对应申请的gwid
     */
    private void syncDispenseGwid(){
        // Only the current and previous year are scanned: if the current year is N, rows with gwnd
        // >= N-1 are considered.
        int curND = IncString.formatInt(Md5.date("yyyy"));
        int preND = curND - 1;

        // The distinct request years of rows still lacking a gwid decide which yearly gwfj tables
        // are searched.
        String sql = "select distinct gwnd from " + this._tabname
                     + " where gwid=0 and gwnd>="+preND;
        String [][]arr = queryRowAndCol( sql );
        if( arr == null || arr.length == 0 )
            return;

        //只查当前年度和前一年度中gwid为0的申请
        for( int k = 0; k < arr.length; k++ )
        {
            // Each year has its own table named gwfj_ plus the year; saveDispense writes a row
            // there whose timeflag equals the gwzw value.
            String ta = "gwfj_" + arr[k][0];
            //设置物品分发里面的gwid为对应申请的gwid
            sql = "select distinct fj.listid,fj.timeflag from " + ta +" fj," + _tabname + " dis"
                  + " where fj.timeflag=dis.gwzw and dis.gwid=0 and fj.listid<>0";
            // A row is matched when its timeflag equals a dispense row's gwzw and its listid is
            // nonzero; that listid becomes the gwid.
            String [][]temp = queryRowAndCol( sql );
            if( temp == null || temp.length == 0 )
                continue;
            for( int i = 0; i < temp.length; i++ )
            {
                // Every row with that gwzw gets the listid; if one gwzw matched several listids,
                // the update run last decides the stored gwid.
                sql = "update " + this._tabname + " set gwid=" + IncString.formatInt( temp[i][0] ) + " where gwzw=?";
                this.ExecSql( sql , new String[]{ temp[i][1] } );
            }
        }
    }


    /**
     *  取出申请的物品
     * @param request
     * @return
     */
    public String[][]    getGoodDispenseList(HttpServletRequest request)
    {
        int gwid = Parm.getValueInt(request,"gwid",0);
        int workflowid = Parm.getValueInt(request,"workflowid",0);

        String zwname = Parm.getValueStr(request,"zwname","");

        String goodslist = tab.get("office_goodslist","runinfo");

        // Backfilling first lets rows saved before the form had an id be found by the gwid filter
        // below.
        this.syncDispenseGwid();

        //构造条件
        String addSQL = "";
        // A positive gwid selects by form id; otherwise rows are selected by gwzw, with single
        // quotes doubled.
        if( gwid > 0 )
            addSQL = "di.gwid=" + gwid;
        else
            addSQL = "di.gwzw='" + zwname.replace("'", "''") + "'";

        // Column positions are read below: 3 receivecount, 5 modelname, 11 typeid. The two
        // subqueries give the approved (flag=1) and pending (flag=0) totals of that goods across
        // all requests.
        String sql = "select di.goodsid,gl.name,gl.codestr,di.receivecount,di.unitPrice,gl.modelname,di.flag,di.id," +
                     "gl.totalnumber,(select sum(receivecount) from " + tab.get("office_dispense","runinfo")+ " where goodsid= gl.id and flag=1)," +
                     "(select sum(receivecount) from " + tab.get("office_dispense","runinfo")+ " where goodsid= gl.id and flag=0),gl.typeid" +
                     " from "	+ this._tabname + " di," + goodslist + " gl"
                     + " where " + addSQL + " and di.goodsid=gl.id"
                     + " order by gl.modelname,di.goodsid";
        String[][] val = queryRowAndCol( sql );

        //将所有的相同型号的记录下来，id记录不需要
        HashMap map = new java.util.LinkedHashMap();
        if( val != null && val.length > 0 )
        {
            int tmp = 0;
            for( int i = 0; i < val.length; i++ )
            {
                String typeid = val[i][11];
                String modelname = typeid + "-" + val[i][5];
                if( map.containsKey( modelname ) == true ){
                    String []tmpArr = (String[])map.get( modelname );
                    //这里有一个分发数字的累加
                    int count = IncString.formatNull( tmpArr[3] , 0 )  + IncString.formatNull(val[i][3],0);
                    tmpArr[3] = String.valueOf( count );
                    map.put( modelname , tmpArr );
                }
                else
                    map.put( modelname , val[i] );
            }
        }

        // There is one output row per distinct key, so no matching rows give a zero-length array
        // rather than null.
        String [][]rs = new String[map.size()][12];
        java.util.Set  set = map.keySet();
        java.util.Iterator it = set.iterator();
        int num = 0;
        while(it.hasNext())
        {
            String key = it.next().toString();
            rs[num] = (String[])map.get( key );
            num++;
        }

        return rs;
    }

    /**
     * 将gwzw对应的分发记录的gwid置为指定的gwid
     * @param gwid
     * @param currentzwname
     */
    public void updateGWID(int gwid,String currentzwname)
    {
       // Every row with this gwzw is assigned the gwid. If no row is updated, the error is logged
       // and rethrown as a RuntimeException.
       String sql = "update " + this._tabname + " set gwid=" + gwid
        + " where gwzw='" + String.valueOf( currentzwname ).replace("'", "''") + "'";

       try
       {
           int row = this.myExec( sql );
           if( row < 1 )
               throw new Exception("更新物品分发表中的对应的gwid影响的信息条数是："
                                    + row);
       }
       catch( Exception ex )
       {
           Log.error(this,ex);
           throw new RuntimeException("更新物品分发表中的gwid错误！",ex);
       }
    }

    /**
     * 当流程取消时，
     * 删除申请信息
     * @param gwid
     */
    public void    cancelAudit( int gwid ){
        // Removes every row of the request; failures are only logged, so callers never see an
        // exception.
        String sql = "delete from " + this._tabname + " where gwid='" + gwid + "'";
       try
       {
           this.myExec( sql );
       }
       catch( Exception ex )
       {
           Log.error(this,ex);
       }
    }

    /**
     * 同意
     * @param gwid
     */
    public void    auditPass( int gwid  ){
        // Setting flag=1 makes these rows count as taken in every stock query here. Zero updated
        // rows is treated as an error and rethrown.
        String sql = "update " + this._tabname + " set flag=1"
        + " where gwid='" + gwid + "'";
       try
       {
           int row = this.myExec( sql );
           if( row == 0 )
               throw new Exception("当前物品领用清单中的物品数为0!");

       }
       catch( Exception ex )
       {
           Log.error(this,ex);
           throw new RuntimeException("同意物品领用错误！",ex);
       }
    }

    /**
     * 统计领用的总价格,取的是
     * 领用记录里单价的最大值
     * @param request
     * @return
     */
    public double getDispensePriceSum( HttpServletRequest request ){
        // A positive gwid selects by form id, otherwise by gwzw. The result is the largest
        // unitPrice found, or 0.0 when there is no row or the value is null.
        int gwid = Parm.getValueInt(request,"gwid",0);
        int workflowid = Parm.getValueInt(request,"workflowid",0);
        String zwname = Parm.getValueStr(request,"zwname","");

        String sql = "SELECT max(unitPrice) FROM " + _tabname +" where ";
        sql +=( gwid<=0 ? ("gwzw='"+zwname.replace("'", "''")+"'") : ("gwid="+gwid) );
        return IncString.formatDouble(this.querySingleData(sql),0.0);
    }


    /**
     * 根据库存表中的型号名称和类型编号来确定一种物品的库存量
     * @param goodsid
     * @return
     */
    private int getStockDiffByModel(String goodsid){
        // Stock is summed over all goods sharing this goods' typeid and modelname. For example,
        // totals 10 and 5 with 4 approved give 11.
        String tname1 = tab.get("office_goodslist","runinfo");
        String tname2 = tab.get("office_dispense","runinfo");
        String sql = "select sum(totalnumber) from " + tname1 +
                     " where id in(select id from " + tname1 +
                     " where typeid=(select typeid from "+ tname1 +" where id="+goodsid+" ) " +
                     "and modelname=(select modelname from "+tname1+" where id="+goodsid+"))";

        int rks = IncString.formatNull( this.querySingleData(sql),0 );
        //已领的

        sql = "select sum(receivecount) from "+tname2+" where goodsid in(select id from "+tname1
              +" where typeid=(select typeid from "+tname1+" where id="+goodsid+" ) and modelname"
              + "=(select modelname from "+tname1+" where id="+goodsid+")) and flag=1";

        int lys = IncString.formatNull( this.querySingleData( sql ) , 0 );
        return rks - lys;
    }


    /**
     * 返回一种物品的库存量
     * @param goodsid
     * @return
     */
    private int getStockDiff(String goodsid){
        String tname1 = tab.get("office_goodslist","runinfo");
        String tname2 = tab.get("office_dispense","runinfo");
        // Same calculation for a single goods id: its totalnumber minus its approved (flag=1)
        // receivecount, with null sums read as 0.
        String sql = "select sum(totalnumber) from " + tname1 + " where id="+goodsid;
        int rks = IncString.formatNull( this.querySingleData(sql),0 );
        //已领的

        sql = "select sum(receivecount) from "+tname2+" where goodsid="+goodsid+" and flag=1";
        int lys = IncString.formatNull( this.querySingleData( sql ) , 0 );
        return rks - lys;
    }



    /**
     * 取得当前物品的已领用总数
     * @param goodsid
     * @return
     */
    private int getLentCount( int goodsid ){
        String tname2 = tab.get("office_dispense","runinfo");
        // Only approved rows (flag=1) count; a goods with none returns 0.
        String sql = "select sum(receivecount) from "+tname2+" where goodsid="+goodsid
              +" and flag=1";

        return IncString.formatNull( this.querySingleData( sql ) , 0 );
    }




    /**
     * 返回与当前物品同一型号、库存不为0的物品
     * @return
     */
    public String[][] getALLGoodsOfSameModelNotZero(int goodsID) {
        // Returns rows of id, unitPrice, totalNumber, a '0' placeholder for stock, and tabindex
        // for every goods sharing type and model with goodsID. The Goodscheck.getSQLNotZero
        // condition is appended. Ordering by tabindex fixes the order in which distributeToGoods
        // draws stock.
        String sql   = "select distinct(g1.id),g1.unitPrice,g1.totalNumber,'0',g1.tabindex from " +
                       tab.get("office_goodslist", "RunInfo") + " g1," +
                       tab.get("office_goodslist", "RunInfo") + " g2" +
                       " where g1.modelname=g2.modelname and g1.typeid=g2.typeid and g2.id=" + goodsID
                       +Goodscheck.getSQLNotZero("g1")+ " order by g1.tabindex";

        String[][] arr = this.queryRowAndCol(sql);
        if (arr == null)
            return null;
        int len = arr.length;
        for( int i = 0; i < len; i++ ){
            int id = IncString.formatInt(arr[i][0]);
            // Rows with a negative id keep the '0' placeholder.
            if (id<0)
                continue;
            // Column 3 becomes total minus approved. For example, total 10 with 12 approved gives
            // -2, which is stored as 0 and reported to Goodscheck.setFlag with 0.
            int totalNumber = IncString.formatInt(arr[i][2]);
            int lendNum = this.getLentCount( id );
            int kcs = totalNumber - lendNum;
            arr[i][3] = kcs+"";
            if (kcs<0){
                kcs=0;
                Goodscheck.setFlag(id,0,this);
                arr[i][3] = "0";
            }
        }
        return arr;
    }

    /**
     * 按顺序找到物品进行分发
     * @param sameGoodsArr
     * @param tran
     */
    private void distributeToGoods(String[][]sameGoodsArr,Trans tran,int FFNum,int dispenseID,int userid)throws Exception
    {
        // Fills the request greedily in array order. For example, FFNum 7 against stocks 5 and 4
        // takes 5 from the first row (leaving 0) and 2 from the second (leaving 2). An exception
        // is thrown if stock is missing or runs out.
        if( sameGoodsArr == null )
            throw new Exception("分发的物品没有了！！ ");
        int dispenseNum = 0;
        for( int i = 0; i<sameGoodsArr.length; i++ )
        {
            int goodsid = IncString.formatInt( sameGoodsArr[i][0] );
            int kcs = IncString.formatNull(sameGoodsArr[i][3],0);

            if (kcs>=FFNum){
                dispenseNum = FFNum;
                kcs = kcs-FFNum;
                FFNum=0;
            }else{
                FFNum = FFNum - kcs;
                dispenseNum = kcs;
                kcs=0;
            }
            // The remaining stock is written back into the array so exec can carry it into later
            // request lines of the same batch.
            sameGoodsArr[i][3] = String.valueOf( kcs );
            // Statements are only queued on tran here; nothing reaches the database until the
            // caller runs the transaction.
            addDispenseRecord( goodsid ,dispenseNum , tran, dispenseID,userid);
            if (kcs==0){
                // A goods row drained to 0 gets by6=0; cancelSameDispense sets by6=1 again on
                // reject.
                String sql =" update "+tab.get("office_goodslist", "RunInfo")+" set by6=0 where id="+goodsid;
               tran.addStmt(sql);
            }
            if (FFNum==0)
                break;
        }
        if (FFNum>0)
            throw new Exception("物品不够分！！ ");
    }

    /**
     * 增加一个新的分发信息到记录表
     * @param goodsID
     * @param dispenseNum
     */
    private void addDispenseRecord( int goodsID,int dispenseNum , Trans tran , int dispenseID , int userid )
    {
        // The new row copies the request row's form fields (gwzw, gwid, receiver, department, by1
        // to by3) through insert-select. It adds flag 1, the approving user, the current time and
        // the goods' own unit price.
        TableIndex index = new TableIndex( this.getCurPool());
        String unprice = this.querySingleData( "select unitprice from "+tab.get("office_goodslist","runinfo")+" where id="+goodsID );
        // A goods without a unit price gets no record at all, although the caller has already
        // subtracted its share from the stock counts.
        if( unprice == null || unprice.length() <= 0 ){
            return;
        }
        int maxid = index.getOkMaxID( "office_dispense", "RunInfo", "id" );

        String sql_ins = "insert into " + tab.get("office_dispense","runinfo")
                 + " (id,goodsid,receivecount,dispenseuser,flag, gwzw, workflowid," +
                 "gwid, gwnd, receiveuser, receivedept,receivedept_Hierarchy,receivedate," +
                 "by1,by2,by3,unitprice )"
                 +" select '"+maxid+"','"  + goodsID + "','" + dispenseNum+ "','" +
                 userid + "','1', gwzw, workflowid," +
                 "gwid, gwnd, receiveuser, receivedept,receivedept_Hierarchy,'"
                 + Md5.date("yyyy-MM-dd HH:mm:ss") +"',"+
                 "by1,by2,by3,'"+unprice+"'"+
                 " from "
                 + tab.get("office_dispense","runinfo") + " where id=" + dispenseID;

        tran.addStmt( sql_ins );
    }


    /**
     *
     * 执行同意或者拒绝
     * @param request
     * @param userid
     * @return
     */
    public boolean exec( HttpServletRequest request , int userid )throws Exception{
        // Each rowcheck value is comma-separated with the dispense row id first; a missing
        // rowcheck parameter throws.
        String fid  = Parm.getValueStr(request,"fid","");
        String[] rowcheck = Parm.getValues(request,"rowcheck");

        if( rowcheck == null )
            throw new Exception("Null");
        //add
        if( fid.equals("add") ){
            this.saveDispense( request , userid );
        }

        //同意分配
        if( fid.equals("okpass") )
        {
            String ids = "";
            // Ids pass through formatInt before joining, for example "12,15", and then go into the
            // in() lists below.
            for( int i = 0; i < rowcheck.length; i++ )
            {
                String []tempArr = Md5.split( rowcheck[i] , "," );
                if( tempArr == null || tempArr.length == 0 )
                    throw new Exception("格式不对！！ ");
                String id = String.valueOf( IncString.formatInt( tempArr [0] ) );
                if ( ids.equals( "" ) )
                    ids = id;
                else
                    ids += ","+id;
            }
            // One transaction covers the whole approval batch: every new record and the final
            // delete.
            Trans tran = new Trans(this.getCurPool());
            tran.begin();
            String sql = "select goodsid,receivecount,id from " + tab.get("office_dispense","runinfo")
                         + " where id in(" + ids +")";
            String[][] goodsArr = this.queryRowAndCol( sql  );
            if( goodsArr == null )
                throw new Exception("系统错误，没有分发对象！！ ");
            // Maps goods id to the stock left after earlier lines in this batch.
            // getALLGoodsOfSameModelNotZero sees only stored approved counts, so without this two
            // lines would each see the full stock. For example, with stock 5 and lines of 3 and 4,
            // the second sees 2 and fails.
            HashMap remain = new HashMap();
            for( int k = 0; k<goodsArr.length; k++ )
            {
                int goodsID     = IncString.formatInt( goodsArr[k][0] );
                int fenfaNum    = IncString.formatNull(goodsArr[k][1],0);
                int dispenseID  = IncString.formatInt( goodsArr[k][2]);

                String [][] sameGoodsArr = this.getALLGoodsOfSameModelNotZero( goodsID );
                for( int j = 0; sameGoodsArr != null && j < sameGoodsArr.length; j++ )
                    if( remain.containsKey( sameGoodsArr[j][0] ) )
                        sameGoodsArr[j][3] = (String)remain.get( sameGoodsArr[j][0] );
                this.distributeToGoods( sameGoodsArr , tran , fenfaNum , dispenseID,userid );
                // No null check is needed here, because distributeToGoods already throws when the
                // array is null.
                for( int j = 0; j < sameGoodsArr.length; j++ )
                    remain.put( sameGoodsArr[j][0] , sameGoodsArr[j][3] );
            }
            // The request rows are removed in the same transaction, since the flag=1 rows inserted
            // above replace them.
            sql = "delete from " + tab.get("office_dispense","runinfo")
                  + " where id in(" + ids + ")";
            tran.addStmt( sql );
            tran.ExecTrans();
            String result = tran.end();
            // Any status from tran.end other than "success" is raised as an exception carrying
            // that text.
            if( !result.equalsIgnoreCase("success") )
                throw new Exception(result);
        }

        //拒绝分配
        if( fid.equals("nopass") ){
            String []totalNumberArr = Parm.getValues(request,"totalNumber");
            for( int i = 0; i<rowcheck.length; i++ )
            {
                // Each selected row is rejected in its own transaction, so rows handled before a
                // failing one stay rejected.
                String id = Md5.split( rowcheck[i] , "," )[0];
                String []SqIDArr = Md5.split( rowcheck[i] , "," );

                if( SqIDArr == null || SqIDArr.length == 0 )
                    throw new Exception("格式不对！！ ");
                Trans tran = new Trans(this.getCurPool());
                tran.begin();

                this.cancelSameDispense( IncString.formatInt(id) , tran );

                tran.ExecTrans();
                String result = tran.end();

                if( !result.equalsIgnoreCase("success") )
                    throw new Exception(result);
            }
        }
        return true;
    }

    /**
     * 如果拒绝分发,则将同一申请中相同型号和类型的数据合并处理，
     * 拒绝后只保留当前这一条分发信息，数量为合计，其他的删除
     * @param DispenseID
     * @param tran
     */
    private void cancelSameDispense( int DispenseID , Trans tran ){
        // Rejects a line by folding all lines of the same request with equal by2 (model) and by3
        // (typeid) into this one. The kept line gets the summed count, flag 0 and an empty
        // receivedate, and the others are deleted. The affected goods get by6=1.
        String _tab   = tab.get("office_dispense","runinfo");
        String _goodTab = tab.get("office_goodslist","RunInfo");

        //1.取得同一申请中相同型号和类型的其他物品分发记录，当前记录进行更新，其他的则删除
        String sql = "select distinct d2.id from "+_tab+" d2,"+_tab+" d3" +
                     " where d3.id="+DispenseID +" and d2.gwid=d3.gwid and d2.by2=d3.by2"
                     + " and d2.by3=d3.by3 and "+" d2.id<>"+DispenseID;

        HrDB db = new HrDB( this.getCurPool() );
        String setFlagSql = "";
        try{
            String []arr = db.myCol(sql);
            // When there is no sibling line, only this row is reset and its goods re-flagged.
            if( arr == null ){
                sql ="update "+_tab+" set flag=0,receivedate='' where id="+DispenseID;
                tran.addStmt( sql );

                sql = "update "+_goodTab+" set by6=1 where id in(select goodsid from "+
                      _tab+" where id="+DispenseID+")";
                tran.addStmt(sql);
            }else{
                //将在其他的数量的总数加在一个上面，其他的删除。
                String otherIDs = Parm.getDbQueryStr(arr,"int");
                // For example, rows 8 (count 2) and 9 (count 3) with DispenseID 8 leave row 8 with
                // count 5 and delete row 9.
                String allIDs = otherIDs+","+DispenseID;
                sql = " select sum(receivecount) from "+_tab+" where id in("+allIDs+")";
                int sum = IncString.formatNull(db.myOne( sql ),0);

                sql = "update "+_tab+" set flag=0,receivecount='"+sum+"',receivedate='' where id="+DispenseID;
                tran.addStmt( sql );

                sql = "update "+_goodTab+" set by6=1 where id in(select goodsid from "+
                      _tab+" where id in("+allIDs+"))";
                tran.addStmt(sql);

                sql = "delete from "+_tab+" where id in("+otherIDs+")";
                tran.addStmt(sql);
            }
        }
        catch( Exception ex ){
            // Read failures are logged and the transaction is marked for forced rollback instead
            // of being thrown.
            Log.error( ex );
            tran.setForceRollback(true);
        }
    }


    /**
     * 当在申请中执行了添加操作，就执行这个添加方法
     * @param request
     */
    private void saveDispense( HttpServletRequest request , int userid )
    {
        // Reads parallel arrays objid, totalNumber, unitPrice and goodsflag, all indexed by the
        // same position. Entry i of each must describe the same item, and the last three need at
        // least as many entries as objid.
        int gwid    = Parm.getValueInt(request,"gwid",0);
        int workflowid  = Parm.getValueInt(request,"workflowid",0);

        String zwname = Parm.getValueStr(request,"zwname","");

        String [] objids = Parm.getValues( request , "objid" );
        String [] totalNumbers = Parm.getValues(request,"totalNumber");

        String [] unitPrices = Parm.getValues(request,"unitPrice");

        String []  goodsflag  = Parm.getValues( request,"goodsflag" );

        String sql = null;

        //gwfj_年度表中数据处理
        if( gwid == 0 ){
           // While the form has no gwid, a row keyed by zwname is written to this year's gwfj
           // table, replacing any earlier one. This is the timeflag row that syncDispenseGwid
           // later matches against gwzw.
           SaveFormData sf = new SaveFormData( this.pool );
           String gwfjtname = "gwfj_" + Md5.date("yyyy");
           sf.CreateTab( gwfjtname , "GWFJ" );

           ExecSql("delete from " + gwfjtname
                   + " where timeflag=?", new String[]{ zwname });

		sql = "insert into " + gwfjtname + " values(" + workflowid + ","
                + gwid + ",-1,?,'',?,'用着跟物品领用关联','y',0)";

           this.ExecSql( sql , new String[]{ zwname , zwname } );
        }

        // All existing lines of the request are deleted first, so each save replaces the whole
        // list.
        if( gwid > 0 )
            this.ExecSql( "delete from " + this._tabname + " where gwid=" + gwid);
        else
            this.ExecSql( "delete from " + this._tabname + " where gwzw=?" , new String[]{ zwname });


        TableIndex tindex = new TableIndex( this.pool );
        int len = objids.length;
        if( len > 0 )
        {
            String nd = Md5.date("yyyy");
            String date = Md5.date( "yyyy-MM-dd HH:mm:ss" );

            String receiveuser = String.valueOf( userid );

            String receivedept   = "";
            String receivedept_Hierarchy = "";
            sql = "select d.id,d.hierarchy,d.name from " + tab.get("userinfo","runadmin") + " u"
                  + " ," + tab.get("deptinfo","runadmin") + " d"
                  + " where u.id=" + userid
                  + " and u.dept_id=d.id";
            // The department id and hierarchy come from the user's dept row; a missing user or
            // department ends the save with a RuntimeException.
            String[] tempval = queryLine( sql );
            try{
                receivedept   = tempval[0];
                receivedept_Hierarchy = tempval[1];
            }catch( Exception ex ){
                throw new RuntimeException("查询申请人和单位信息错误！");
            }
            for( int i = 0; i < len; i++ )
            {
                // Each line takes a fresh id from TableIndex.
                int id = tindex.getMaxID( "office_dispense" );
                if( id == 1 )
                    tindex.sysInfo("office_dispense","2");

                String goodsid      = objids[i];
                String receivecount = totalNumbers[i];
                String unitPrice    = unitPrices[i];
                String flag     = goodsflag[i];
                //保存型号和typeID
                sql = "select typeid,modelname from " + tab.get("office_goodslist","runinfo")
                + " where id=" + IncString.formatInt( goodsid );
                // The type and model are copied onto the line so that later grouping does not need
                // a join.
                String []rs = queryLine( sql );
                String typeid = rs[0];
                String model  = rs[1];

                sql = "insert into " + this._tabname + "("
                      +"id,goodsid,receivecount"
                      + ",unitPrice,flag,gwzw,workflowid,gwid,gwnd,receiveuser,receivedept,receivedept_Hierarchy"
                      + ",by1,by2,by3"
                      + ")"
                      + "values("
                      + id    +","   //id
                      + "?"   +","   //物品编号
                      + "?"   +","   //领用数量
                      + "?"   + "," //单价
                      + "?"   +","   //当前状态
                      + "?"   +","   //规位号
                      + "?"   +","   //业务流程模板ID
                      + "?"   +","   //申请编号
                      + "?"   +","   //申请年度
                      + "?"   +","   //领用人ID
                      + "?"   +","   //领用人所在单位ID
                      + "?"   +","   //领用人所在单位hierarchy
                      + "?"   +","   //申请日期
                      + "?"   +","   //型号 --便于查询
                      + "?"          //typeID -- 便于查询
                      + ")" ;

               // The order matches the placeholders: date goes into by1, model into by2 and typeid
               // into by3, which cancelSameDispense compares.
               String []vals = {goodsid,receivecount,unitPrice,
                    flag,zwname,String.valueOf(workflowid),String.valueOf(gwid),
                    nd,receiveuser,receivedept,
                    receivedept_Hierarchy,date,model,typeid};
                this.ExecSql( sql , vals );
            }
        }
    }



     /**
     * 根据Goods表中的goodsId得到其型号名称和其typeid来确定的一种物品的库存量
     * @param goodsId
     * @return
     */
    public int getKcs(String goodsId) {
        // Stock for all goods sharing this goods' typeid and modelname: summed totalnumber minus
        // approved receivecount, with null sums read as 0.
        String sql = "select sum(totalnumber) from " + tab.get("office_goodslist", "runinfo") +
                     " where typeid=(select typeid from " +
                     tab.get("office_goodslist", "runinfo") +
                    " where id=" + goodsId + ") and modelname=(select modelname from " +
                     tab.get("office_goodslist", "runinfo") + " where id=" + goodsId + ")";
         int rks = IncString.formatNull( querySingleData( sql ), 0 );
         sql = "select sum(receivecount) from " + tab.get("office_dispense","runinfo")
                   + " where goodsid in(select id from " + tab.get("office_goodslist","runinfo")
                   + " where typeid=(select typeid from " + tab.get("office_goodslist","runinfo")
                   + " where id=" + goodsId + ") and modelname=(select modelname from " + tab.get("office_goodslist","runinfo")
                   + " where id=" + goodsId + ")) and flag=1";
         int lys = IncString.formatNull( querySingleData( sql ), 0 );
         return rks - lys;

  }

    //办公用品类别(office_goodstype)、物品库存(office_goodslist)、领用(office_dispense)：{字段名,类型,长度,可为空,主键}
    private static final String I = Constants.fieldTypeInt, V = "varchar";
    public static String[][] office_goodstype = {{"id",I,"10","0","1"},{"superid",I,"10","0","0"},{"name",V,"100","0","0"},
        {"codestr",V,"50","1","0"},{"tabindex",I,"10","1","0"}};
    public static String[][] office_goodslist = {{"id",I,"10","0","1"},{"typeid",I,"10","0","0"},{"name",V,"200","0","0"},
        {"codestr",V,"50","1","0"},{"modelname",V,"200","1","0"},{"totalnumber",I,"10","1","0"},
        {"unitPrice",Constants.fieldTypeNumber,"18,2","1","0"},{"scope",I,"10","1","0"},{"tabindex",I,"10","1","0"},
        {"writetime",V,"30","1","0"},{"writeuser",I,"10","1","0"},{"by1",V,"100","1","0"},{"by2",V,"100","1","0"},
        {"by3",V,"100","1","0"},{"by4",V,"100","1","0"},{"by5",V,"100","1","0"},{"by6",I,"10","1","0"}};
    /**
     * saveDispense stores the request date in by1, the model in by2 and the typeid in by3.
     */
    public static String[][] office_dispense = {{"id",I,"10","0","1"},{"goodsid",I,"10","0","0"},{"receivecount",I,"10","0","0"},
        {"unitPrice",Constants.fieldTypeNumber,"18,2","1","0"},{"dispenseuser",I,"10","1","0"},{"flag",I,"10","1","0"},
        {"gwzw",V,"100","1","0"},{"workflowid",I,"10","1","0"},{"gwid",I,"10","1","0"},{"gwnd",I,"10","1","0"},
        {"receiveuser",I,"10","1","0"},{"receivedept",I,"10","1","0"},{"receivedept_Hierarchy",V,"255","1","0"},
        {"receivedate",V,"30","1","0"},{"by1",V,"30","1","0"},{"by2",V,"200","1","0"},{"by3",V,"50","1","0"}};

    //分类节点(NodeInfo)与叶子(LeafInfo)，按sysid区分各系统(固定资产为2)
    public static String[][] NodeInfo = {{"id",I,"10","0","1"},{"superid",I,"10","0","0"},{"sysid",I,"10","0","0"},
        {"orgid",I,"10","1","0"},{"tabindex",I,"10","1","0"},{"nodename",V,"100","0","0"},{"descstr",V,"500","1","0"},
        {"by1",V,"100","1","0"},{"by2",V,"100","1","0"},{"by3",V,"100","1","0"}};
    public static String[][] LeafInfo = {{"id",I,"10","0","1"},{"superid",I,"10","0","0"},{"sysid",I,"10","0","0"},
        {"orgid",I,"10","1","0"},{"tabindex",I,"10","1","0"},{"leafname",V,"100","0","0"},{"descstr",V,"500","1","0"},
        {"price",V,"50","1","0"},{"by1",V,"100","1","0"},{"by2",V,"100","1","0"},{"by3",V,"100","1","0"},
        {"by4",V,"100","1","0"},{"by5",V,"100","1","0"}};

    /** 安装时建办公用品与分类用表，已有的表不变 */
    public static void createTabs(BaseDataOP op) {
        // Each entry is {database, table, columns}; a table is created only when ifExistsTab
        // reports it missing.
        Object[][] tabs = {{"runinfo", "office_goodstype", office_goodstype}, {"runinfo", "office_goodslist", office_goodslist},
            {"runinfo", "office_dispense", office_dispense}, {"runoffice", "NodeInfo", NodeInfo}, {"runoffice", "LeafInfo", LeafInfo}};
        for (int i = 0; i < tabs.length; i++) {
            if (!op.ifExistsTab((String) tabs[i][1], (String) tabs[i][0]))
                TabField.createTab((String) tabs[i][0], (String) tabs[i][1], (String[][]) tabs[i][2], op);
        }
    }
      public static void main( String[] args )throws Exception{
        // Manual entry point that calls exec with no request and a fixed user id.
        OfficeGoodsDispense se = new OfficeGoodsDispense(null);

        se.exec( null , 10006 );
    }
}
