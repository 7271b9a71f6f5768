/*
 * Loads the document-list row for the session's current workflow, list id and sort number, and
 * writes its step, status, task, owner and form/role values back into the same session bean. The
 * constructor takes the ids from the session, resolves the document year, then calls
 * resetSessionBean, which gets the row through getGwListInfo. getGwListInfo caches the row in
 * gwListRow and tries three queries in turn; the last one switches gwlist to a year-suffixed
 * table, and later queries use that table. The other methods read the form's control labels and
 * the year's snapshot control values.
 */
package com.hr.kgj;

import com.hr.data.Session_Bean;
import com.hr.data.SubReadDataOP;
import com.hr.oa.ManagerOfDept;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.RowBean;
import com.hr.util.WordUitl;
import com.hr.util.tab;

public class DealGW extends BaseDataOP
{
    private Object dbPool = null;
    private RowBean gwListRow = null;

    private Session_Bean sessionBean = null;
    private int workflowId = -1;
    private int listId = -1;
    private int unusedCount1 = 0; // unused
    private int sortNum = 0;
    private int unusedCount2 = 0; // unused
    private String unusedText = null; // unused

    public  String gwlist   = "GWLIST";
    public  String Current  = "todeal";
    public  int    gwnd     = IncString.formatInt( Md5.date( "yyyy" ) );

    public DealGW( Session_Bean bean, Object pool )
    {
        super( pool );
        dbPool = pool;
        workflowId = bean.getCurrentWorkflowID_Sess();
        listId = bean.getCurrentListID_Sess();
        // The year comes from the session's "gwyear" property; any value under 1900 makes the code
        // read the year column from the list table instead.
        gwnd = IncString.formatInt( bean.getOtherPro( "gwyear" ) );// 只有是前台取过来的公文年度数据,否测没有必要去取值
        if( gwnd < 1900 )
        {
            gwnd = IncString.formatInt( getGWyear() );
        }
        sortNum = bean.getCurrentSortnum_Sess();
        sessionBean = bean;
        // This must run after sessionBean is assigned, because resetSessionBean writes into it; if
        // no row is found, the RuntimeException from getGwListInfo escapes the constructor.
        resetSessionBean();
    }

    /**
     * 重置session数据.
     */
    public void resetSessionBean()
    {
        if( gwListRow == null )
        {
            // The row is loaded once and reused; getGwListInfo throws when no table holds the
            // document.
            gwListRow = getGwListInfo();
        }

        int step = IncString.formatInt( gwListRow.Vals.getIgnoreCase( "step" ) );
        int actorID = IncString.formatInt( gwListRow.Vals
                .getIgnoreCase( "actorid" ) );
        int CurrentTaskID = IncString.formatInt( gwListRow.Vals
                .getIgnoreCase( "currenttaskid" ) );
        int CurrentStatus = IncString.formatInt( gwListRow.Vals
                .getIgnoreCase( "status" ) );

        
        SubReadDataOP read=new SubReadDataOP(dbPool);
        // Only the first three entries of the returned array are used, in the order form id, role
        // id, status.
        int[] attriArr=read.queryIdOfStartNewNot0(workflowId,listId,step,sortNum,0);
        int formId=attriArr[0];
        int roleId=attriArr[1];
        int status=attriArr[2];
        
        sessionBean.setCurrentFormID_Sess( formId );
        sessionBean.setCurrentStatus_Sess( CurrentStatus );
        sessionBean.setCurrentRoleID_Sess( roleId );
        sessionBean.setCurrentManagerID_Sess( actorID );
        sessionBean.setCurrentSortnum_Sess( sortNum );
        // The mode is set to "todeal" only when it is empty, so the "toSearch" set by a fallback
        // in getGwListInfo is kept.
        if( sessionBean.getCurrent_Sess().equals( "" ) )
            sessionBean.setCurrent_Sess( Current );
        sessionBean.setCurrentStep_Sess( step );
        sessionBean.setCurrentTaskID_Sess( CurrentTaskID );

        // The owner is recorded before actorID may be replaced by the manager lookup below.
        sessionBean.setCurOwnerID( actorID );
        // Ids below 10000 are mapped through ManagerOfDept; an id above 10000 (for example 12345)
        // has its email read from the user table and stored as the session user name. An id of
        // exactly 10000 matches neither branch.
        if( actorID < 10000 )
        {
        	ManagerOfDept dept = new ManagerOfDept(pool);
        	actorID=dept.getManagerIdOnlyOnce(actorID);        	
        }        
        if( actorID > 10000 )
        {
            String sql = "select email from "
                    + tab.get( "userInfo", "Runadmin" ) + " where id="
                    + actorID;
            String userName = querySingleData( sql );
            if( userName != null )
            {
                sessionBean.setUsername_Sess( userName );
            }
        }
    }

    /**
     * 获取公文的年度
     * 
     * @ return String 公文的年度
     */
    public String getGWyear()
    {
        // This queries whatever table gwlist names at call time; getCurData treats a null result
        // as a missing document.
        return querySingleData( "select year as gwnd from " + gwlist
                + " where workflowid=" + workflowId + " and id=" + listId );

    }

    /**
     * 获取公文在gwList表中的LISTINFO
     * 
     * @return RowBean
     * @throws RuntimeException 已经不存在了
     */
    @SuppressWarnings( "deprecation" )
    public RowBean getGwListInfo()
    {
        // The cached row is reused only when its id parses to a number above zero.
        if( gwListRow != null
                && ( IncString.formatInt( gwListRow.Vals
                        .getIgnoreCase( "id" ) ) > 0 ) )
            return gwListRow;

        // 正常
        String sql = "select * from " + gwlist + " where sortnum=" + sortNum
                + " and workflowid=" + workflowId + " and id=" + listId;
        // "1>2" matches no rows, so the query yields only column names; each name becomes a
        // one-element row of colarry, which is the column list passed to RowBean.
        String[] colnames = queryColumnNames( "select * from " + gwlist
                + " where 1>2" );
        String colarry[][] = new String[colnames.length][1];
        for( int kkk = 0; kkk < colnames.length; kkk++ )
            colarry[kkk][0] = colnames[kkk];

        gwListRow = new RowBean( sql, colarry, this );
        // 1.用最新的sql取不到value那么用草稿的sql来取
        if( ( gwListRow == null )
                || ( IncString.formatInt( gwListRow.Vals
                        .getIgnoreCase( "id" ) ) < 1 ) )
        {
            // 不正常的
            sessionBean.setCurrent_Sess( "toSearch" );
            // Second attempt: the draft row with sortnum 0. The session mode has just been
            // switched to "toSearch".
            sql = "select * from " + gwlist
                    + " where  workflowid=" + workflowId + " and id="
                    + listId + " and sortnum=0";
            gwListRow = new RowBean( sql, TabField.GWLIST, this );
            // 2.如果都取不出来则转入公文年度的表中寻找
            if( ( gwListRow == null )
                    || ( IncString.formatInt( gwListRow.Vals
                            .getIgnoreCase( "id" ) ) < 1 ) )
            {
                // Third attempt: the year table, for example gwnd 2006 gives "GWLIST2006". The
                // field keeps this name for every later query on this object.
                gwlist = "GWLIST" + gwnd;
                sql = "select * from " + gwlist + " where  workflowid="
                        + workflowId + " and id=" + listId;
                gwListRow = new RowBean( sql, TabField.GWLIST, this );
            }
        }

        // The error is logged with the last SQL tried before the exception is thrown.
        if( ( gwListRow == null )
                || ( IncString.formatInt( gwListRow.Vals
                        .getIgnoreCase( "id" ) ) < 1 ) )
        {
            Log.error( "文件不存在！" + sql );
            throw new RuntimeException( "文件不存在，目标文件已被删除！" + sql );
        }
        return gwListRow;
    }

    /**
     * 获取控件中代码与注释的MyHash
     * 
     * @return MyHash
     */
    public MyHash getCtrlMap()
    {
        MyHash mh = new MyHash();
        String sql = "select controlname,controlcnname from "
                + tab.get( "gwFormPermit", "runoffice" ) + " where workflowid="
                + workflowId + " and formid in(select formid from "
                + tab.get( "workflow", "runoffice" ) + " where id="
                + workflowId + ")";
        // This selects the controls of the form that the workflow table assigns to this workflow.
        sql = "select controlname,controlcnname from "
                + tab.get( "gwFormPermit", "runoffice" )
                + " where  formid =(select formid from "
                + tab.get( "workflow", "runoffice" ) + " where id="
                + workflowId + ")";

        String[][] arr = queryRowAndCol( sql );
        for( int i = 0; i < arr.length; i++ )
        {
            String tempCtrl = arr[i][0];
            String tempCnname = arr[i][1];
            // Rows with a blank control name are skipped; a blank label maps the name to itself,
            // so ("title", "") is stored as title→title.
            if( ( tempCtrl == null ) || ( tempCtrl.trim().equals( "" ) ) )
                continue;
            if( ( tempCnname == null ) || ( tempCnname.trim().equals( "" ) ) )
                mh.set( tempCtrl, tempCtrl );
            else
                mh.set( tempCtrl, tempCnname );
        }
        return mh;
    }

    /**
     * 获取当前公文的CONTROL数据
     * 
     * @return String[][] 获取当前公文的CONTROL数据
     * @throws Exception 公文不存在
     */
    public String[][] getCurData() throws Exception
    {
        //公文年度
        String yearnd = getGWyear();

        if( yearnd == null )
        {
            throw new Exception( "公文不存在!!! " );
        }

        // 截图每年份
        String TableShotName = "GWBROWSESHOT_" + yearnd;
        // Snapshots are split by year, for example year 2006 reads GWBROWSESHOT_2006 through
        // tab.get; only rows with snlist=0 are returned.
        String sql = "select controlname,controlvalue from "
                + tab.get( TableShotName, "runoffice" ) + " where listid="
                + listId + " and workflowid=" + workflowId + " and snlist=0";
        return queryRowAndCol( sql );
    }

    /**
     * 修改后的session
     * 
     * @return Session_Bean
     */
    public Session_Bean getResetSessionBean()
    {
        // This is the bean passed to the constructor, already updated in place by
        // resetSessionBean.
        return sessionBean;
    }

    /**
     * for test..
     * 
     * @param args
     */
    public static void main( String args[] )
    {
        Session_Bean bn = new Session_Bean();
        bn.setCurrentWorkflowID_Sess( 44 );
        bn.setCurrentListID_Sess( 4521 );
        bn.setCurrentSortnum_Sess( 0 );
        
        System.out.println( WordUitl.WordReadStatic("d:\\gpk\\gwfj\\2006\\20063qB6cCJtkN62CaqqAzO9L9nOy.dat"));
    }

}
