/*
 * Builds the JavaScript that a workflow form page runs on load to apply each control's stored
 * value and its permission (0 hidden, 1 read-only, 2 writable). It also holds static helpers that
 * format advice text, signature images and CA seal markup. getCtrlIndenfy copies the session into
 * instance fields and fetches one ten-column row per control. SetCtrlValue then adds rows for form
 * controls that have no snapshot row yet, resolves each row's permission through getCtrlPermit,
 * and appends script by control type. Side results such as CurrentDocReadonly, fjpermit, md5id and
 * the project fields are left on public fields. The two DealNews methods copy the attachments of
 * info-type flows into the yearly attachment table.
 */
package com.hr.oa;

import com.hr.admin.OrgnizationImpl;
import com.hr.basic.ItemVar;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.Session_Bean;
import com.hr.gw.WFAdvancedConfig;
import com.hr.io.BinaryIO;
import com.hr.message.MsgMapping;
import com.hr.oa.expand.WFormLoadEvent;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyXml;
import com.hr.util.SortArray;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.win32.Word;
import com.hr.workflow.AddButton;

import java.io.File;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Database access goes through the inherited queryRowAndCol, querySingleData and ExecSql. Most
 * instance fields are filled by getCtrlIndenfy and then read by the rendering and permission
 * methods, so those methods depend on it having run first.
 */
public class FormSpecail extends BaseDataOP {
    
    /**
     * The pool is handed to the superclass before d.getGpkSavePath(this) runs. gpkSavePath is the
     * root under which the gwglfile, gwfj and info attachment folders are resolved later in this
     * class.
     */
    public FormSpecail( Object pool ) {
        super( pool );
        gpkSavePath = d.getGpkSavePath(this);
		
    }
    
    
    public static void main( String[] arg ) {
        
    }

    /**
     * Splits a title into the terms of the ztck table that occur in it and returns them
     * space-separated, in the order they appear in the title. The first match found is always
     * kept. A later match is kept only when it is not already a substring of the text gathered so
     * far. Example: title "AB" with rows "AB" and "A": "AB" matches at index 3 of "lasAB" and is
     * kept. "A" is then found inside "lasAB" and dropped, so the result is "AB".
     */
    public String FindZTC( String wjbt ) {
    	int ztc_num=0;
    	String s_wj="las" + wjbt;
    	String ztc="";
    	String s_ztc="";
    	String s_ztc2="";
    	String s_ztc3="";
    	String s_buff="";
    	String sql12="";
    	int beg=0;
    	int second=0;
    	Properties hash = new Properties();
        if( !ifExistsTab( "ztck", "zhda" ) ) { return ""; }// 如果不存在帐套库，则直接返回

        	// Rows are tested longest first. A short term that lies inside a longer term already
        	// taken is therefore rejected by the substring check below instead of being listed
        	// twice.
        	String sql1 = "select * from " + tab.get( "ztck", "zhda" )+ " order by ztc_len DESC";
        	String[][] ztcRows = queryRowAndCol( sql1 );
        	String valStr="";
        	//标题拆分子帐套
        	for(int pp=0;pp<ztcRows.length;pp++){
        		// Only the first column of each row is used as the term.
        		s_ztc=ztcRows[pp][0];
        		// indexOf finds only the first occurrence, so a term that repeats in the title is
        		// recorded once, at its earliest position.
        		beg=s_wj.indexOf(s_ztc);
        		if(beg!=-1)
        		{
        			// The first hit seeds s_ztc2 with the "las" prefix plus the term. Later hits
        			// are checked against this accumulated text, not against the title.
        			if(ztc_num==0)
        			{
        				s_ztc2="las" + s_ztc;
    					// Keys are character positions in s_wj. Two kept terms that start at the
    					// same position would leave only the later one in the map.
    					hash.put(String.valueOf(beg),s_ztc);
        			}
        			else
        			{
        				s_buff=s_ztc;
        				// A term already contained in the gathered text is skipped, even if it
        				// also occurs elsewhere in the title.
        				second=s_ztc2.indexOf(s_buff);
        				if(second==-1){
        					s_ztc2 = s_ztc2 +s_buff;
        					hash.put(String.valueOf(beg), s_buff);
        				}
        			}
        			ztc_num++;
        		}
        		
        	}
        	
			ztc="";//赋值确保为空
        	// Every key is a position below s_wj.length(), so the scan below fills exactly
        	// hash.size() rows and j never passes arrLen.
        	int arrLen = hash.size();
        	String[][] dataArr = new String[arrLen][2];
        	int j=0;
        	// Walking the positions 0..length-1 lists the entries in ascending position order.
        	for(int kk=0;kk<s_wj.length();kk++){
        		String tempKey = String.valueOf(kk);
                if ( hash.containsKey( tempKey ) ) {
                    dataArr[j][0
                    ] = tempKey;
                    dataArr[j][1] = hash.getProperty( tempKey );
                    j++;
                }
        	}
        	if(dataArr.length>0){
        		// Sorts on column 0 as integers. Plain string order would put "10" before "9".
        		String[][] istr=SortArray.sortBy(dataArr,0, "int");
        		for(int i=0;i<istr.length;i++){
        			s_ztc3=istr[i][1];
        			// The terms are joined with single spaces and no leading separator. When
        			// nothing matches, the result is "".
        			if(ztc.equals("")){
        				ztc=s_ztc3;
        			}else{
        				ztc=ztc+" "+s_ztc3;
        			}
        		}
        	}
        	return ztc;
    }
    /**
     * The user id is not used; the call gives the same result as the one-argument form.
     */
    public String FindZTC(String wjbt,int UserId_sess) {
		return FindZTC(wjbt);
		
    }
    
    /**
     * Loads the current session into instance fields and returns one row per form control. The
     * columns are: type, permission string, name, value, writer name, write time, writer id, year,
     * list id and caption. For an existing document the values come from the year's snapshot table
     * or, when tracking a step, from the process table. A new document gets empty value columns.
     * If bean_sess is null, the fields keep their defaults or the values from an earlier call.
     */
    public String[][] getCtrlIndenfy( Session_Bean bean_sess, String gwlist,
            String ProcessStep, String workflowtype ) {
        // 初始化 操作标识
        if ( bean_sess != null ) {
            operType = bean_sess.getCurrent_Sess();
            taskId = bean_sess.getCurrentTaskID_Sess();
            workflowId = bean_sess.getCurrentWorkflowID_Sess();
            roleId = bean_sess.getCurrentRoleID_Sess();
            listId = bean_sess.getCurrentListID_Sess();
            status = bean_sess.getCurrentStatus_Sess();
            userFromWhere = bean_sess.getUserfromwhere_Sess();
            formId = bean_sess.getCurrentFormID_Sess();
            stepNo = bean_sess.getCurrentStep_Sess();
            cnName = bean_sess.getCnname_Sess();
            userName = bean_sess.getUsername_Sess();
            sortNum = bean_sess.getCurrentSortnum_Sess();
            managerId = bean_sess.getCurrentManagerID_Sess();
            historyYear = bean_sess.getHistoryYear_Sess();
            CurrentDocReadonly = bean_sess.getCurrentDocReadonly_Sess();
            workflowType = bean_sess.getWorkFlowType_Sess();
            ftpUrl = bean_sess.getCurrentFtpUrl_Sess();
            InfoSign = bean_sess.getInfoSign();
            userId = bean_sess.getUserid_Sess();
            deptId = bean_sess.getDeptId_Sess();
            // A missing department id is looked up once and written back to the session, so later
            // calls skip the lookup.
            if ( deptId < 1 ) {
                deptId = SqlSet.DeptOfMan( userId, this );
                bean_sess.setDeptId_Sess( deptId );
            }
            // The organisation id is taken from the session's "orgId" property. If it is below 1,
            // it is resolved from the company of the department and stored back. When the company
            // lookup returns null, the stored value stays below 1 and is looked up again next
            // time.
            orgId = IncString.formatInt( bean_sess.getOtherPro( "orgId" ) );
            if ( orgId < 1 ) {
                OrgnizationImpl orgop = new OrgnizationImpl( pool );
                // The absolute value is passed, so a negative department id still resolves to a
                // company.
                String[] companyinfo = orgop.getDeptCompany( Math.abs( deptId ) );
                if ( companyinfo != null ) {
                    orgId = IncString.formatInt( companyinfo[1] );
                }
                bean_sess.setOtherPro( "orgId", orgId + "" );
            }
            // Any list name other than "gwlist" sets the session's history year from the text at
            // index 4 onward, parsed with IncString.formatInt.
            if ( !gwlist.equalsIgnoreCase( "gwlist" ) ) {
                bean_sess.setHistoryYear_Sess( IncString.formatInt( gwlist
                        .substring( 4 ) ) );
            }
        }
        // canModify is computed only here and only for toModify. getCtrlPermit reads it to decide
        // between writable and read-only.
        if ( operType.equals( "toModify" ) ) {
            canModify = SqlSet.isCanModi( workflowId, listId, userId, pool );
        }
        String[][] rVar = null;
        String sql_v = "";
        // 控制值
        int permit = 1;
        String ctrltype = "";
        String allpermit = "";
        String ctrlname = "";
        String ctrlvalue = "";
        String ctrlwriter = "";
        String ctrlwritetime = "";
        int adviceFlag = 0;
        // 公文行数据结构
        String[][] aVar1 = null;
        int size1 = 0;
        int kkkk = 0;
        // An existing document has a positive listId. Its start year picks the yearly tables, and
        // its limit date feeds the limit-date script at the end of SetCtrlValue.
        if ( listId > 0 ) {
            String _sql = "select year,limitdate from " + gwlist
                    + " where workflowid=" + workflowId + " and id=" + listId
                    + ( sortNum > 0 ? "and sortnum=" + sortNum : "" );
            String[][] _val = queryRowAndCol( _sql );
            int _vallen = _val == null ? 0 : _val.length;
            // If no list row is found, the limit date is cleared and the current year is used for
            // the table names.
            if ( _vallen > 0 ) {
                gwStartNd = IncString.formatInt( _val[0][0] );
                limitDate = _val[0][1];
            } else {
                limitDate = "";
                gwStartNd = IncString.formatInt( Md5.date( "yyyy" ) );
            }
            // Both table names carry the start year. The process table also carries the workflow
            // id, for example GWPROCESS_<workflowId>_<year>.
            String TableShotName0 = "GWBROWSESHOT_" + gwStartNd;
            String TableProcessName0 = "GWPROCESS_" + workflowId + "_"
                    + gwStartNd;
            // Tracking with a given step reads the values recorded for that step in the process
            // table instead of the current snapshot.
            if ( operType.equals( "toTrack" ) && ProcessStep != null
                    && !ProcessStep.equals( "" ) ) {
                sql_v = "select fp.controltype,    fp.permission,  tpn.controlname,  tpn.controlvalue, c.name,  tpn.writetime,  c.id, "
                        + gwStartNd
                        + " as yearnd, "
                        + " tpn.listid,fp.controlcnname "
                        + " from "
                        + TableProcessName0
                        + " tpn,"
                        + " gwformpermit fp,          "
                        + " workflow wf,              "
                        + " "
                        + tab.get( "UserInfo", "runAdmin" )
                        + " c   "
                        + " where tpn.workflowid="
                        + workflowId
                        + " and "
                        + " tpn.listid="
                        + listId
                        + " and "
                        + " tpn.workflowid=wf.id   and         "
                        + " wf.formid=fp.formid    and         "
                        + " tpn.controlname=fp.controlname and "
                        + " c.id=tpn.writerid and              "
                        + " tpn.step=" + ProcessStep;
            } else {
                // snlist selects which snapshot copy to read and is 0 by default. When status is 9
                // and Copy_TYPE is 1, it becomes the current step, with step 0 mapped to -1.
                // Example: stepNo 3 gives snlist 3, and stepNo 0 gives -1.
                int snlist = 0;
                if ( status == 9 ) {
                    if ( ConfigInfo.Copy_TYPE == 1 ) {
                        snlist = stepNo;
                        if ( snlist == 0 ) {
                            snlist = -1;
                        }
                    }
                }
                sql_v = "select fp.controltype,  fp.permission,       ss.controlname,      ss.controlvalue,     c.name,              ss.writetime,        c.id,               "
                        + gwStartNd
                        + " as yearnd, "
                        + " ss.listid,fp.controlcnname           "
                        + " from "
                        + TableShotName0
                        + " ss,               "
                        + " gwformpermit fp,                      "
                        + " workflow wf,                          "
                        + " "
                        + tab.get( "UserInfo", "runAdmin" )
                        + " c               "
                        + " "
                        + " where ss.workflowid="
                        + workflowId
                        + " and "
                        + "        ss.listid="
                        + listId
                        + " and "
                        + "        ss.workflowid=wf.id  and             "
                        + "        wf.formid=fp.formid and              "
                        + "        ss.controlname=fp.controlname and    "
                        + "        c.id=ss.writerid and                 "
                        + "        ss.snlist=" + snlist;
            }
        } else {
            // A new document has no stored values, so the query returns the same ten columns as
            // literals. This lets callers index every row the same way.
            sql_v = "select fp.controltype,      fp.permission,          fp.controlname,"//
                    + "         '' as controlvalue,     '' as name,"//
                    + "         '' as writetime,        '' as writeid,"//
                    + "          '' as yearnd ,         '' as listid,"//
                    + "fp.controlcnname       "//
                    + "from                            gwformpermit fp,"//
                    + "           workflow wf           "//
                    + "where wf.id=" + workflowId + " and "//
                    + "      wf.formid=fp.formid ";
        }
        // With the modiFormPermit option on, permission rows must also belong to this workflow,
        // not just to its form. The same condition is applied in every query shape above.
        if(UserVar.getbVal(ItemVar.modiFormPermit)){
            sql_v = sql_v + " and fp.workflowid=wf.id ";
        }
        // The row layout read by SetCtrlValue is: [0] type, [1] permission string, [2] name, [3]
        // value, [4] writer name, [5] write time, [6] writer id, [7] year, [8] list id, [9]
        // caption.
        aVar1 = queryRowAndCol( sql_v );
        // 记录长度
        size1 = aVar1.length;
        String[] str = null;
        int permitDouHao = 0;
        int permitroleid = -1;
        String fen = "";
        String tempStr = "";

        return aVar1;
    }

    /**
     * Applied when status is 18. Types starting with "gw", and names starting with personaladvice
     * or departmentadvice, keep the permission passed in. Every other control is forced to 1
     * (read-only). Example: ("input","title",2) gives 1, while ("textarea","departmentadvice1",2)
     * gives 2.
     */
    public int getCtrlPermitOfHuiqian( String ctrltype, String ctrlname,
            int setPermit ) {
        String tempLower = ctrltype.toLowerCase();
        String tempctrlname = ctrlname.toLowerCase();
        if ( tempLower.startsWith( "gw" ) ) { return setPermit; }
        if ( tempctrlname.startsWith( "personaladvice" )
                || tempctrlname.startsWith( "departmentadvice" ) ) {
            return setPermit;
        } else {
            return 1;
        }
    }

    /**
     * A comma-delimited list of control names with a leading and a trailing comma, so that
     * ",name," matches a whole name only. It is built on the first call to collectControlPermits
     * and never reset. Names are removed as snapshot rows are seen, so what remains are the
     * controls that still need a placeholder row.
     */
    private String ctrlNameList = null;
    /**
     * For each control name, holds the values under the keys name.permit, name.id and
     * name.controltype. These are used when a placeholder row is created for that control.
     */
    private MyHash permitMap = new MyHash();

    // 记录表单中定义但尚未出现在快照中的控件
    private void collectControlPermits( String ctrolname, int workid ) {
        if ( ctrlNameList == null ) {
            ctrlNameList = "";
            // controltype is selected twice. Column 1 is used only to skip div rows, and column 4
            // is the value stored in permitMap.
            String sql = "SELECT gp.controlname,gp.controltype,gp.permission,gp.controlid,gp.controltype FROM GWFORMPERMIT gp,WORKFLOW wl where wl.formid=gp.formid And wl.id='"
                    + workid + "'";
            if (UserVar.getbVal(ItemVar.modiFormPermit)) {
                sql += " and gp.workflowid=wl.id ";
            }
            String[][] v = queryRowAndCol( sql );
            for ( int i = 0; i < v.length; i++ ) {
                String _ctrolname = IncString.formatNull( v[i][0] );
                String hisType = v[i][1];
                String _ctrolpermit = IncString.formatNull( v[i][2] );
                String _ctrolid = IncString.formatNull( v[i][3] );
                String _controltype = IncString.formatNull( v[i][4] );
                // div controls (menus) never enter the list, so they never get a placeholder
                // snapshot row.
                if ( hisType != null && hisType.equalsIgnoreCase( "div" ) ) {
                    continue;
                }
                permitMap.set( _ctrolname + ".permit", _ctrolpermit );
                permitMap.set( _ctrolname + ".id", _ctrolid );
                permitMap.set( _ctrolname + ".controltype", _controltype );
                ctrlNameList += "," + _ctrolname;
            }
            // The closing comma makes the last name removable. With no rows, the list is just ",",
            // which SetCtrlValue treats as nothing missing because it needs a length above 1.
            ctrlNameList = ctrlNameList + ",";
        }
        if ( ctrlNameList.indexOf( "," + ctrolname + "," ) != -1 ) {
            ctrlNameList = IncString.str_Replace( ctrlNameList, "," + ctrolname
                    + ",", "," );
        }
    }

    public MyXml getFormPicControl(){
        return null;
    }
    /**
     * Without a request, the form-load event is never applied, because SetCtrlValue only uses it
     * when request is non-null.
     */
    public String SetCtrlValue( Session_Bean bean_sess, String gwlist,
            String ProcessStep, String workflowtype ) {
        return SetCtrlValue(bean_sess,gwlist,ProcessStep,workflowtype,null);
    }
    /**
     * Returns one script string for the page. It contains the form-load event script first, then a
     * guarded block per control that sets its value or replaces it by permission, then the
     * limit-date and menu set-up. It also inserts empty snapshot rows for form controls that have
     * none yet, and sets the public flags about documents, scans, attachments and project fields.
     */
    public String SetCtrlValue( Session_Bean bean_sess, String gwlist,
            String ProcessStep, String workflowtype,HttpServletRequest request ) {
        StringBuffer returnVar = new StringBuffer();
        // 公文行数据结构
        String[][] aVar1 = getCtrlIndenfy( bean_sess, gwlist, ProcessStep,
                workflowtype );
        String sql_v = "";
        // 控制值
        int permit = 1;
        String ctrltype = "";
        String allpermit = "";
        String ctrlname = "";
        String ctrlvalue = "";
        String ctrlwriter = "";
        String ctrlwritetime = "";
        String ctrlwriterId = "";
        int gwID = -1;
        String gwND = "";
        
        int size1 = aVar1.length;
        int kkkk = 0;

        String fontStyle = "";
        // A workflow whose sortnum is "0" uses fontStyle1. Any other value, including a missing
        // row, uses fontStyle2.
        String workflowfl = querySingleData( "select sortnum from "
                + tab.get( "workflow" ) + " where id=" + workflowId );
        if ( workflowfl != null && workflowfl.equals( "0" ) ) {
            fontStyle = UserVar.getVal( "fontStyle1" );
        } else {
            fontStyle = UserVar.getVal( "fontStyle2" );
        }
        WFormLoadEvent formLoadEvent = null;
        MyHash eventControlValues = null;
        // When the configured load event yields a WFormLoadEvent and a request is present, that
        // event gets the request, pool and session. Its control values later override stored
        // values and permissions, and its script goes at the very start of the output.
        WFAdvancedConfig wfconfop = new WFAdvancedConfig(pool,workflowId,listId,0,userId);
        Object eventImplObj = wfconfop.execWFEvent("表单加载",1,-1);
        if(eventImplObj!=null&&eventImplObj instanceof WFormLoadEvent&&request!=null)
        {
            formLoadEvent = (WFormLoadEvent)eventImplObj;
            formLoadEvent.setRequest(request);
            formLoadEvent.setPool(pool);
            formLoadEvent.setSession_Bean(bean_sess);
            eventControlValues = formLoadEvent.getControlValues();
            String eventScript = formLoadEvent.getScript();
            if(eventScript!=null){
                returnVar.append(eventScript);
            }
        }
        boolean isHandSign = UserVar.getbVal("signNameByHand");
        boolean isCASign = UserVar.getbVal("isUseCASignInForm");
        boolean piShiUseHandWrite = UserVar.getbVal("piShiUseHandWrite");
        boolean isHaveMenu = false;
        MyHash caHash = new MyHash();
        // The CA map is only queried when CA signing is enabled. Otherwise it stays empty and
        // hasCASign finds nothing.
        if(isCASign) caHash = getCASignHash(workflowId);
        // 第一步更新 部门意见 变量
        for ( kkkk = 0; kkkk < size1; kkkk++ ) {
            ctrlname = aVar1[kkkk][2];
            ctrlvalue = aVar1[kkkk][3];
            if ( ctrlname.startsWith( "departmentadvice" ) ) {
                departmentAdviceHash.set( ctrlname, ctrlvalue );
            }
        }
        // 第二步根据权限赋值
        for ( kkkk = 0; kkkk < size1; kkkk++ ) {
            ctrltype = aVar1[kkkk][0];
            allpermit = aVar1[kkkk][1];
            ctrlname = aVar1[kkkk][2];
            ctrlvalue = aVar1[kkkk][3];
            ctrlwriter = aVar1[kkkk][4];
            ctrlwritetime = aVar1[kkkk][5];
            ctrlwriterId = aVar1[kkkk][6];
            gwND = aVar1[kkkk][7];
            gwID = IncString.formatInt(aVar1[kkkk][8] );
            collectControlPermits( ctrlname, workflowId );
        }
        // For each form control still pending, an empty snapshot row is inserted with snlist 0,
        // the current user as writer and the current time. A matching row is added to aVar1 so it
        // is rendered below. The year, list id and writer id are copied from aVar1[0], so this
        // needs at least one row.
        if ( ctrlNameList != null && ctrlNameList.length() > 1 ) {
            String currdate = Md5.date( "yyyy年MM月dd日HH时mm分" );
            String[] cn = Md5.split( ctrlNameList, "," );
            for ( int i = 0; i < cn.length; i++ ) {
                String _ctrolname = cn[i];
                String _ctrolpermit = permitMap.get( _ctrolname + ".permit" );
                String _ctrolid = permitMap.get( _ctrolname + ".id" );
                String _controltype = permitMap.get( _ctrolname
                        + ".controltype" );
                gwND = aVar1[0][7];
                gwID = IncString.formatInt( aVar1[0][8] );
                // The placeholder row follows the ten-column layout with an empty value, writer
                // name, time and caption. Its permission comes from permitMap.
                String[][] temp = { { _controltype, _ctrolpermit, _ctrolname,
                        "", "", "", aVar1[0][6], aVar1[0][7], aVar1[0][8], "" } };
                // 插入空 值
                String sql = "insert into GWBROWSESHOT_" + gwND
                        + "(workflowid,listid,snlist,controlid,controlname,controlvalue,writerid,writetime)"
                        + "values(" + workflowId + "," + gwID + ",0," + _ctrolid
                        + ",'" + _ctrolname + "','',"+userId+",'" + currdate + "')";
                ExecSql( sql );
                // aVar1 is replaced by the copy that includes the placeholder, and size1 is
                // recomputed afterwards. This lets the rendering loop cover the added rows.
                aVar1 = IncString.copyArray( aVar1, temp );
            }
            size1 = aVar1.length;
        }
        // The third pass works out each row's final permission and appends the script for its
        // type. One row can match several of the type checks below only if its type string matches
        // several of them; otherwise exactly one branch runs.
        for ( kkkk = 0; kkkk < size1; kkkk++ ) {
            ctrltype = aVar1[kkkk][0];
            allpermit = aVar1[kkkk][1];
            ctrlname = aVar1[kkkk][2];
            ctrlvalue = aVar1[kkkk][3];
            ctrlwriter = aVar1[kkkk][4];
            ctrlwritetime = aVar1[kkkk][5];
            ctrlwriterId = aVar1[kkkk][6];
            gwND = aVar1[kkkk][7];
            gwID = IncString.formatInt( aVar1[kkkk][8] );
            String fpcontrolcnname = aVar1[kkkk][9];

            permit = getCtrlPermit( allpermit, workflowtype );
            // Backslashes are doubled before quotes are escaped. Example: a"b\ becomes a"b\\ and
            // then a\"b\\. In the reverse order, the backslash added for the quote would be
            // doubled too and would break the JavaScript string.
            ctrlvalue = IncString.str_Replace( IncString.str_Replace( ctrlvalue, "\\", "\\\\" ), "\"", "\\\"" );//转义
            // Status 18 narrows the role permission through getCtrlPermitOfHuiqian, so only advice
            // and "gw" controls can stay writable.
            if ( status == 18 ) {
                permit = getCtrlPermitOfHuiqian( ctrltype, ctrlname, permit );
            }
            // Form-load event values win over both the stored value and the computed permission. A
            // ".permit" entry that cannot be read falls back to 1.
            if(eventControlValues!=null){
                if(eventControlValues.containsParmName(ctrlname)){
                        ctrlvalue = eventControlValues.get(ctrlname);
                }
                if(eventControlValues.containsParmName(ctrlname+".permit")){
                    permit = eventControlValues.get(ctrlname+".permit",1);
                }
            }
            if ( ctrltype.equalsIgnoreCase( "input" ) ) {
                // These inputs copy their values into public fields that are checked at the end to
                // set ifspxm.
                if ( ctrlname.equalsIgnoreCase( "SQSPMC" ) ) {
                    spxmname = ctrlvalue;
                }
                if ( ctrlname.equalsIgnoreCase( "DWMC" ) ) {
                    spdwname = ctrlvalue;
                }
                if ( ctrlname.equalsIgnoreCase( "DWJGDM" ) ) {
                    DWJGDM = ctrlvalue;
                }
                // SJPTSPBH gets the last 16 characters of the title when the title is longer than
                // 16 characters. Example: a 20-character title gives characters 4 to 19. A title
                // of exactly 16 characters, or a shorter one, gives "".
                if ( ctrlname.equalsIgnoreCase( "biaoti" ) ) {
                    if ( ctrlvalue == null ) {
                        SJPTSPBH = "";
                    } else {
                        int ctrlLen = ctrlvalue.length();
                        if ( ctrlLen > 16 ) {
                            SJPTSPBH = ctrlvalue.substring( ctrlLen - 16 );
                        } else {
                            SJPTSPBH = "";
                        }
                    }
                }
                // Input controls named gongwen... (except gongwenzhutici) act as buttons. They get
                // a Show<name> click handler instead of a value. Tracking and archiving force them
                // to read-only, and history or search views downgrade writable to read-only.
                if ( ctrlname.toLowerCase().startsWith( "gongwen" )
                        && !ctrlname.equalsIgnoreCase( "gongwenzhutici" ) ) {
                    if ( operType.equals( "toTrack" )
                            || operType.equals( "toArchive" ) ) {
                        permit = 1;
                    }
                    if ( ( operType.equals( "toQueryHistory" ) || operType
                            .equals( "toSearch" ) )
                            && permit == 2 ) {
                        permit = 1;
                    }
                    // Each control's script is wrapped in a null check, so a control that the
                    // page's form lacks is skipped in the browser without an error.
                    returnVar.append( "if(form1." + ctrlname + "!=null){\r\n" );
                    switch ( permit ) {
                    case 0:
                        returnVar.append( "form1." + ctrlname
                                + ".style.backgroundColor='#ffffff';" );
                        returnVar.append( "form1." + ctrlname
                                + ".outerHTML='&nbsp;';" );
                        break;// 不可见
                    case 1:
                        returnVar.append( "try{form1." + ctrlname
                                + ".onclick=Show" + ctrlname + ";}catch(e){}" );
                        returnVar.append( "form1." + ctrlname
                                + ".style.backgroundColor='#ffffff';" );
                        break;// 只读
                    case 2:
                        returnVar.append( "try{form1." + ctrlname
                                + ".onclick=Show" + ctrlname + ";}catch(e){}" );
                        break;// 可写
                    }
                    returnVar.append( "}\r\n" );
                    // specialGongwen records the final permission of each gongwen control.
                    specialGongwen.set( ctrlname, permit + "" );
                } else {
                    // For ordinary inputs, 0 removes the element, 1 replaces it with formatted
                    // text, and 2 sets its value.
                    returnVar.append( "if(form1." + ctrlname + "!=null){" );
                    switch ( permit ) {
                    case 0:
                        returnVar.append( "form1." + ctrlname
                                + ".outerHTML=\"&nbsp;\";" );
                        break;// 不可见
                    case 1:
                        // A read-only input with an empty value is replaced by a non-breaking
                        // space instead of an empty font element.
                        if ( ctrlvalue.equals( "" ) ) {
                            returnVar.append( "form1." + ctrlname
                                    + ".outerHTML=\"&nbsp;\";" );
                        } else {
                            // The tooltip shows the writer and time. The separate "\\" and "n"
                            // pieces put a backslash-n into the emitted JavaScript string, which
                            // becomes a line break in the tooltip.
                            returnVar.append( "form1."
                                    + ctrlname
                                    + ".outerHTML=\"<font  id='"
                                    + ctrlname
                                    + "_textvalue' "
                                    + fontStyle
                                    + " title='填写: "
                                    + ctrlwriter
                                    + "\\"
                                    + "n时间: "
                                    + ctrlwritetime
                                    + "' >"
                                    + readOnlyJavaScriptSetValue( ctrlvalue ) + "</font>\";" );
                            if(isHandSign&&ctrlname.endsWith("_self")){

                            }
                        }
                        break;// 只读
                    case 2:
                    	
                        // Blank writable inputs get defaults from their name suffix. _selfdept
                        // takes the user's department, _self the user's Chinese name and _date
                        // today as yyyy-MM-dd. A name ending in _selfdept does not end in _self,
                        // so the two never overlap.
                        if ( ctrlvalue != null
                                && ctrlvalue.trim().length() == 0 ) {
                            if ( ctrlname.endsWith( "_selfdept" ) ) {
                                ctrlvalue = SqlSet
                                        .getDeptOfMan( userId, this );
                            }
                            if ( ctrlname.endsWith( "_self" ) ) {
                                ctrlvalue = bean_sess.getCnname_Sess();
                            }
                            if ( ctrlname.endsWith( "_date" ) ) {
                                ctrlvalue = Md5.date( "yyyy-MM-dd" );
                            }
                        }
                        // Replacing "</" with "<\/" keeps the value from closing an enclosing
                        // script element early. The browser still reads the result as the same
                        // text.
                        returnVar.append( "form1." + ctrlname + ".value=\""
                                + IncString.str_Replace( ctrlvalue, "</", "<\\/" ) + "\";" );
                        if(isHandSign&&ctrlname.endsWith("_self")){

                        }
                        
                        break;// 可写
                    }
                    returnVar.append( "}\r\n" );
                }
            }
            // Textareas carry the advice controls, so their read-only form may combine several
            // people's advice and show signature images.
            if ( ctrltype.equalsIgnoreCase( "textarea" ) ) {
                returnVar.append( "if(form1." + ctrlname + "!=null){" );
                String otherhtm2 = "";// 其它htm
                switch ( permit ) {
                case 0:
                    returnVar.append( "form1." + ctrlname
                            + ".outerHTML=\"&nbsp;\";" );
                    break;// 不可见
                case 1:
                    boolean exec = true;
                    // Stays "&nbsp;" when the value is empty, and also for _pishi/_yijian controls
                    // whose writer id is 10000 or less under hand signing.
                    String __controlValue = "&nbsp;";
                    if ( exec ) {
                        // 部门会签意见还有个人建议意见
                        if ( !ctrlvalue.equals( "" ) ) {
                            // A department advice control whose caption contains "领导" or "批示" is
                            // passed on with the "领导_" prefix. getFormatReadOnlyMutiAdvice strips
                            // that prefix and uses it to order the advice by user tabindex.
                            if ( ctrlname.startsWith( "departmentadvice" ) ) {
                                String _tempctrlname = ctrlname;
                                if ( fpcontrolcnname.indexOf( "领导" ) != -1
                                        || fpcontrolcnname.indexOf( "批示" ) != -1 ) {
                                    _tempctrlname = "领导_" + _tempctrlname;
                                }
                                __controlValue = getFormatReadOnlyMutiAdvice(
                                        gwND, workflowId, gwID, _tempctrlname,
                                        ctrlvalue, this );
                                // With hand signing, the advice div, the signature image script
                                // and any CA seals are emitted here. The break leaves the switch,
                                // so the generic outerHTML replacement below is skipped, while the
                                // closing brace after the switch is still appended.
                                if(isHandSign){
                                    returnVar.append( "form1." + ctrlname + ".outerHTML=\"<div "+fontStyle+">"+__controlValue+"</div>\";" );
                                    returnVar.append(getShowPicScript(4,ctrlname+""+"_sign",-1));
                                    if(isCASign) returnVar.append(getCASignHtml(bean_sess,caHash,ctrlname,"html",1));
                                    break;
                                }
                            } else if(isHandSign&&(ctrlname.endsWith("_pishi")||ctrlname.endsWith("_yijian"))){
                                int IntCtrlwriterId = IncString.formatInt(ctrlwriterId);
                                if(IntCtrlwriterId>10000){
                                    int _woffset = ctrlvalue.indexOf(ctrlwriter);
                                    if(_woffset!=-1){
                                        ctrlvalue = ctrlvalue.substring( 0, _woffset );
                                    }
                                    // The write time goes through Md5.formatDate twice: the inner
                                    // call uses the stored minute-level pattern and the outer call
                                    // the day-level one.
                                    ctrlwritetime = Md5.formatDate(Md5.formatDate(ctrlwritetime, "yyyy年MM月dd日HH时mm分"),"yyyy年MM月dd日");
                                    __controlValue = "<div id='"
                                            + ctrlname
                                            + "_textvalue' title='填写: "
                                            + ctrlwriter
                                            + "\\n时间: "
                                            + ctrlwritetime + "'>"
                                            + readOnlyJavaScriptSetValue( ctrlvalue )
                                            + "</div>";
                                    __controlValue = __controlValue+"<div align='right'"+fontStyle+" ><span id='"+ctrlname+"_sign' >"+ctrlwriter+"</span>" + ctrlwritetime+"</div>";
                                    returnVar.append( "form1." + ctrlname + ".outerHTML=\"<div "+fontStyle+">"+__controlValue+"</div>\";" );
                                    returnVar.append(getShowPicScript(3,ctrlname+""+"_sign",IntCtrlwriterId));
                                    break;
                                }
                            } else {
                                __controlValue = readOnlyJavaScriptSetValue( ctrlvalue );
                            }
                            // otherhtm2 is the fallback markup, used if the browser rejects the
                            // div built below. It stays "" when the value is empty.
                            otherhtm2 = "<font id='"
                                    + ctrlname
                                    + "_textvalue' "
                                    + fontStyle
                                    + "  title='填写: "
                                    + ctrlwriter
                                    + "\\n时间: "
                                    + ctrlwritetime + "'>" + __controlValue
                                    + "</font>";
                            String otherhtml = "";//此处样式均为右键改变大小做修改
                            // Normal views get a writer/time tooltip. With status 9 or when
                            // printing, the div instead gets an id and a right-click handler.
                            if ( status != 9&&!isPrint ) {
                                otherhtml = " title='填写: " + ctrlwriter
                                        + "\\n时间: " + ctrlwritetime + "'";
                            } else {
                                otherhtml = " id='div_"
                                        + ctrlname
                                        + "' oncontextmenu='try{return showModifyFontSizeMenu(this.id);}catch(ex){return true;}' ";
                            }
                            __controlValue = "<div stylebak='width:100%;height:100%' id='"
                                    + ctrlname
                                    + "_textvalue' "
                                    + otherhtml
                                    + " "
                                    + fontStyle
                                    + " >"
                                    + __controlValue + "</div>";
                        }
                        // The first assignment tries the div markup, and the catch falls back to
                        // the font markup. With an empty value, the first writes a non-breaking
                        // space and the fallback writes "".
                        returnVar.append( "try{" );
                        returnVar.append( "form1." + ctrlname + ".outerHTML=\""
                                + __controlValue + "\";" );
                        returnVar.append( "}catch(ex){" );
                        returnVar.append( "form1." + ctrlname + ".outerHTML=\""
                                + otherhtm2 + "\";" );
                        returnVar.append( "}" );

                    }
                    break;// 只读
                case 2:
                    // Writable advice controls (department advice, _pishi, _yijian) may get a
                    // toolbar div before them with a hand-write button and CA seals.
                    if ( ctrlname.toLowerCase().startsWith( "departmentadvice" )
                            || ctrlname.endsWith( "_pishi" )
                            || ctrlname.endsWith( "_yijian" ) ) {
                        if((piShiUseHandWrite&&isPishiHandWrite(ctrlname))||isCASign){
                            returnVar.append("try{form1."+ctrlname+".insertAdjacentHTML(\"beforeBegin\"" +
                            		",\"<div controlname='"+ctrlname+"' style='margin:0;padding:0;text-align:right;'>");
                            if(piShiUseHandWrite&&isPishiHandWrite(ctrlname)){
                                returnVar.append("<input type='button' style='font-size:12px;color:navy;border:1px outset;width:60' onclick=gosign() value='手写批注'>");
                            }
                            if(isCASign) returnVar.append(getCASignHtml(bean_sess,caHash,ctrlname,"html",2));
                            returnVar.append("</div>\");}catch(e){alert(e)}");
                        }
                        // 只写部门意见
                        if(ctrlname.endsWith("_pishi")||ctrlname.endsWith("_yijian")){
                            returnVar.append( "form1." + ctrlname + ".value=\""
                                    + convToJavaScriptEnter( ctrlvalue ) + "\";" );
                        }else{
                            // Department advice is shown as a read-only summary of other people's
                            // personal advice, and the current user's own draft goes into the
                            // matching personaladvice control. Under toModify, sortnum is set to
                            // 1, so no row is treated as the user's draft.
                            String current = bean_sess.getCurrent_Sess();
                            int listid = bean_sess.getCurrentListID_Sess();// 案卷id
                            int sortnum = bean_sess.getCurrentSortnum_Sess();
                            int gwstep = bean_sess.getCurrentStep_Sess();// 步骤
                            int userid = bean_sess.getUserid_Sess();
                            if("toModify".equalsIgnoreCase(current))sortnum =1;
                            returnVar.append(getHQControlJavaScriptSetValue(
                                    gwStartNd, ctrlname, ctrlvalue, listid,
                                    sortnum, gwstep, userid, 1, this ));
                            if(isHandSign){
                                returnVar.append(getShowPicScript(4,ctrlname+""+"_sign",-1));
                                if(isCASign) returnVar.append(getCASignHtml(bean_sess,caHash,ctrlname,"html",1));
                            }
                        }
                    } else {// 只写会签意见
                    	// A writable personaladvice control gets no script here, because its value
                    	// is set by the matching departmentadvice control through
                    	// getHQControlJavaScriptSetValue.
                    	if(ctrlname.toLowerCase().startsWith("personaladvice"))
                    	{
                    		//Nothing to do
                    	}
                    	else 
                    	{
                    		returnVar.append( "form1." + ctrlname + ".value=\""
                                    + convToJavaScriptEnter( ctrlvalue ) + "\";" );
                    	}
                    }
                    break;// 可写
                }
                returnVar.append( "}\r\n" );
            }
            // Select controls either become formatted text (read-only) or get their stored option
            // selected (writable).
            if ( ctrltype.equalsIgnoreCase( "select" ) ) {
                String curStyle = fontStyle;
               
                returnVar.append( "if(form1." + ctrlname + "!=null){" );
                switch ( permit ) {
                case 0:
                    returnVar.append( "form1." + ctrlname
                            + ".outerHTML=\"&nbsp;\";" );
                    break;// 不可见
                case 1:
                    if ( ctrlvalue.equals( "" ) ) {
                        returnVar.append( "form1." + ctrlname
                                + ".outerHTML=\"&nbsp;\";" );
                    } else {
                        // The read-only text keeps the select's CSS class when it has one. Only a
                        // select without a class gets the workflow font style. The class is
                        // checked in the browser at run time.
                        returnVar.append( " var cssName =form1." + ctrlname
                                + ".className;\r\n" );
                        returnVar.append( "if(cssName==null || cssName==''){\r\n" );
                        returnVar.append( "   form1." + ctrlname
                                + ".outerHTML = \"<font " + fontStyle
                                + " title='填写: " + ctrlwriter + "\\"
                                + "n时间: " + ctrlwritetime + "' >"
                                + readOnlyJavaScriptSetValue( ctrlvalue ) + "</font>\";\r\n" );
                        returnVar.append( "}else{\r\n" );
                        returnVar.append( " form1." + ctrlname
                                + ".outerHTML = \"<font class='\"+cssName+\"' title='填写: "
                                + ctrlwriter + "\\" + "n时间: "
                                + ctrlwritetime + "' >" + readOnlyJavaScriptSetValue( ctrlvalue )
                                + "</font>\";" );
                        returnVar.append( "}\r\n" );
                    }
                    break;// 只读
                case 2:
                    // tab_ 开头的下拉框从 SelectValue 表补充选项
					if (ctrlname.startsWith("tab_")) {
						// Options for tab_ selects are looked up for the user's organisation
						// first. Only when that returns no rows are the rows of organisation 1
						// used.
						String sql_sel = "select textList from SelectValue where orgid="
								+ orgId
								+ " and ctrlname='"
								+ ctrlname
								+ "' order by by1";
						String[][] rArray = queryRowAndCol(sql_sel);
						int rArrayLen = rArray == null ? 0 : rArray.length;
						if (rArrayLen == 0) {
							sql_sel = "select textList from SelectValue where orgid=1 and ctrlname='"
									+ ctrlname + "' order by by1";
							rArray = queryRowAndCol(sql_sel);
							rArrayLen = rArray == null ? 0 : rArray.length;
						}
						for (int gg = 0; gg < rArrayLen; gg++) {
							returnVar.append("\r\n    newoption=document.createElement('option');\r\n");
							returnVar.append("    newoption.value='"
									+ rArray[gg][0] + "';\r\n");
							returnVar.append("    newoption.text='"
									+ rArray[gg][0] + "';\r\n");
							returnVar.append("    form1." + ctrlname + ".options.add(newoption);\r\n");
						}
					}
                	// found is reset in the page script before any matching loop runs.
                	returnVar.append( "    found=0;\r\n" );
                    // With no stored value, only a tab_fawen select under the configured unit gets
                    // a preselection by department. The emitted loop picks the first option whose
                    // last character starts the department name, or else one containing the
                    // department's first character. The break then skips the exact-match loop.
                    if ( ctrlvalue == null || ctrlvalue.equals( "" ) ) {
                        if ( ctrlname.startsWith( "tab_fawen" )&&ConfigInfo.oaaaa_user.equals("示例用户单位")) {
                            String sql_vv = "select dept.name from "
                                    + tab.get( "deptInfo", "runadmin" )
                                    + " dept,"
                                    + tab.get( "userInfo", "runadmin" )
                                    + " ui where ui.Email='" + userName
                                    + "' and dept.id=ui.dept_id";
                            String deptName = querySingleData( sql_vv );                            
                            returnVar
                            .append( "   for(i=0;i< form1." + ctrlname
                                    + ".length;i++) \r\n" );
                            returnVar.append( "   {\r\n" );                            
                            returnVar.append("    var deptName='"+ deptName+"';\r\n"  );
                            returnVar .append("    var str =form1." + ctrlname + ".options[i].text;\r\n");                                
                            returnVar .append("    if(deptName.indexOf(str.substring(str.length -1))==0) \r\n")                                
                            .append("    {\r\n")
                            .append("      form1." + ctrlname
                                    + ".selectedIndex=i;\r\n" )
                            .append("      found=1;\r\n")                            
                            .append("      break;\r\n")
                            .append("      }else{\r\n" )
                            .append("      if(str.indexOf(deptName.substring(0,1))!=-1) \r\n")
                            .append("       {\r\n" )
                            .append("       form1." + ctrlname
                                    + ".selectedIndex=i;\r\n" )
                            .append("       found=1;\r\n")
                            .append("       break;\r\n")
                            .append("      }\r\n")
                            .append("    }\r\n")
                            .append("    }\r\n" );
                            
                        }
                        break;
                    }
                    // With a stored value, the first option whose text equals that value exactly
                    // is selected. If none matches, the selection is left unchanged.
                    returnVar.append( "   for(i=0;i< form1." + ctrlname
                            + ".length;i++) \r\n" );
                    returnVar.append( "   {\r\n" );
                    returnVar.append( "    if(form1." + ctrlname
                            + ".options[i].text==\"" + ctrlvalue + "\") \r\n" );
                    returnVar.append( "    {\r\n" );
                    returnVar.append( "   form1." + ctrlname
                            + ".selectedIndex=i;\r\n" );
                    returnVar.append( "   found=1;\r\n" );
                    returnVar.append( "   break;\r\n" );
                    returnVar.append( "     }\r\n" );
                    returnVar.append( "   }\r\n" );
                    break;// 可写
                default:
                    break;
                }
                returnVar.append( "}\r\n" );
            }
            // Any non-blank value checks the box. The read-only form also disables it, so the user
            // cannot toggle it.
            if ( ctrltype.equalsIgnoreCase( "checkbox" ) ) {
                returnVar.append( "if(form1." + ctrlname + "!=null){" );
                switch ( permit ) {
                case 0:
                    returnVar.append( "form1." + ctrlname
                            + ".outerHTML=\"&nbsp;\";" );
                    break;// 不可见
                case 1:
                    if ( ctrlvalue != null && !ctrlvalue.trim().equals( "" ) ) {
                        returnVar.append( "form1." + ctrlname + ".checked=true;" );
                    } else {
                        returnVar.append( "form1." + ctrlname
                                + ".checked=false;" );
                    }
                    returnVar.append( "form1." + ctrlname + ".disabled=true;" );
                    break;// 只读
                case 2:
                    if ( ctrlvalue != null && !ctrlvalue.trim().equals( "" ) ) {
                        returnVar
                                .append( "form1." + ctrlname + ".checked=true;" );
                    } else {
                        returnVar.append( "form1." + ctrlname
                                + ".checked=false;" );
                    }
                    break;// 可写
                }
                returnVar.append( "}\r\n" );

            }
            String yearnd2 = gwStartNd + "";
            // For gwdoc, downdoc starts as the stored value. When sortNum is above 0, md5id is
            // year_list_sort_step.doc, for example Y_12_2_3.doc for list 12, sort 2 and step 3. If
            // that file exists under gwglfile/<year>, it is used for download instead. Otherwise
            // md5id is the year followed by Md5.md5(20).
            if ( ctrltype.equalsIgnoreCase( "gwdoc" ) ) {
                downdoc = ctrlvalue;
                ifhavezw = "have";
                FileType = "doc";
                if ( sortNum > 0 ) {
                    md5id = yearnd2 + "_" + listId + "_" + sortNum + "_"
                            + stepNo + "." + FileType;
                    String hqzwpath = Parm.addPath( gpkSavePath,
                            "gwglfile" + Parm.fgh() + yearnd2 + Parm.fgh()
                                    + md5id );
                    File fn = new File( hqzwpath );
                    if ( fn.exists() ) {
                        downdoc = md5id;
                    }
                } else {
                    md5id = yearnd2 + Md5.md5( 20 ) + "." + FileType;
                }
                if ( operType.equals( "toTrack" )
                        || operType.equals( "toArchive" ) ) {
                    permit = 1;
                }
                if ( ( operType.equals( "toQueryHistory" ) || operType
                        .equals( "toSearch" ) ) //
                        && permit == 2 ) {
                    permit = 1;
                }
                // The script targets the fixed element gongwenzhengwen whatever the control is
                // named. The resulting permission is stored both in CurrentDocReadonly and in the
                // session.
                returnVar.append( "if(form1.gongwenzhengwen!=null){" );
                switch ( permit ) {
                case 0:
                    returnVar.append( "   form1.gongwenzhengwen.outerHTML='&nbsp;';" );
                    CurrentDocReadonly = 0;
                    bean_sess.setCurrentDocReadonly_Sess( 0 );
                    break;// 不可见
                case 1:
                    returnVar.append( "\r\n    form1.doccontent.value='"
                            + md5id + "';\r\n" );
                    returnVar.append( "    form1.gongwenzhengwen.onclick=openWord;\r\n" );
                    returnVar.append( "    form1.gongwenzhengwen.style.backgroundColor='#ffffff';\r\n" );
                    CurrentDocReadonly = 1;
                    bean_sess.setCurrentDocReadonly_Sess( 1 );
                    break;// 只读
                case 2:
                    returnVar.append( "\r\n    form1.doccontent.value='"
                            + md5id + "';\r\n" );
                    returnVar
                            .append( "       form1.gongwenzhengwen.onclick=openWord;\r\n" );
                    CurrentDocReadonly = 2;
                    bean_sess.setCurrentDocReadonly_Sess( 2 );
                    break;// 可写
                }
                returnVar.append( "}\r\n" );
            }
            // 扫描控件有上面一个控制的东西是显示，扫描一个是保存的。
            if ( ctrltype.equalsIgnoreCase( "gwscan" ) ) {
                ifhaveTif = "have";
                FileType = "tif";
                md5id = yearnd2 + Md5.md5( 20 ) + "." + FileType;

                if ( operType.equals( "toTrack" )
                        || operType.equals( "toArchive" ) ) {
                    permit = 1;
                }
                if ( ( operType.equals( "toQueryHistory" ) || operType
                        .equals( "toSearch" ) ) //
                        && permit == 2 ) {
                    permit = 1;
                }
                returnVar.append( "if(form1.gongwenscan!=null){\r\n" );
                switch ( permit ) {
                case 0:
                    returnVar.append( "form1.gongwenscan.outerHTML='&nbsp;';" );
                    CurrentDocReadonly = 0;
                    break;// 不可见
                case 1:
                    returnVar.append( "form1.gongwenscan.onclick=showTif;" );
                    returnVar
                            .append( "form1.gongwenscan.style.backgroundColor='#ffffff';" );
                    CurrentDocReadonly = 1;
                    break;// 只读
                case 2:
                    returnVar.append( "form1.gongwenscan.onclick=showTif;" );
                    CurrentDocReadonly = 2;
                    break;// 可写
                }
                returnVar.append( "}\r\n" );
            }

            // 是否使用菜单
            if ( ctrltype.equalsIgnoreCase( "div" ) ) {
                isHaveMenu = true;
            }
            // The attachment permission is kept in fjpermit, using the same 0/1/2 meaning as the
            // other controls.
            if ( ctrltype.equalsIgnoreCase( "gwfj" ) ) {
                if ( operType.equals( "toTrack" )
                        || operType.equals( "toArchive" ) ) {
                    permit = 1;
                }
                if ( ( operType.equals( "toQueryHistory" ) || operType
                        .equals( "toSearch" ) ) //
                        && permit == 2 ) {
                    permit = 1;
                }
                returnVar.append( "if(form1.gongwenfujian!=null){\r\n" );
                switch ( permit ) {
                case 0:
                    returnVar
                            .append( "form1.gongwenfujian.style.backgroundColor='#ffffff';" );
                    returnVar.append( "form1.gongwenfujian.outerHTML='&nbsp;';" );
                    fjpermit = 0;
                    break;// 不可见
                case 1:
                    returnVar.append( "form1.gongwenfujian.onclick=ShowFJ;" );
                    returnVar
                            .append( "form1.gongwenfujian.style.backgroundColor='#ffffff';" );
                    fjpermit = 1;
                    break;// 只读
                case 2:
                    returnVar.append( "form1.gongwenfujian.onclick=ShowFJ;" );
                    fjpermit = 2;
                    break;// 可写
                }
                returnVar.append( "}\r\n" );
            }
        }
        // While handling a live task, the limit-date field gets today as its start. If the
        // document already has a limit date, the field shows it. When the current task is not the
        // one that first set the limit, the end date is fixed to it and the clear button is
        // hidden. A missing firstSetLimitdateTask key reads as -1.
        if ( "toDeal".equals( operType ) && status != 9 ) {
            returnVar.append( "if(form1.gwdellimitdateval!=null){" );
            returnVar.append( "form1.gwdellimitdateval.limitstartdate='"
                    + Md5.date( "yyyy-MM-dd" ) + "';" );
            if ( limitDate != null && !limitDate.equals( "" ) ) {
                returnVar.append( "form1.gwdellimitdateval.value='" + limitDate
                        + "';" );
                MyHash _hash = SaveFormData.getGWLimitInfo( this, workflowId,
                        listId, gwStartNd );
                if ( _hash != null ) {
                    int firstSetLimitdateTask = _hash.get(
                            "firstSetLimitdateTask", -1 );
                    if ( taskId != firstSetLimitdateTask ) {
                        returnVar.append( "form1.gwdellimitdateval.limitenddate='"
                                + limitDate + "';" );
                        returnVar
                                .append( "if(form1.clsgwdellimitdatevalbut!=null){form1.clsgwdellimitdatevalbut.style.display='none';}" );
                    }
                }
            }
            returnVar.append( "}\r\n" );
        }
        // Menu rows with a blank script in column 2 are skipped. For the others, column 1 and
        // column 0 are passed to addTag, and column 0 is the element id that receives the script
        // as its click handler.
        if ( isHaveMenu ) {
            AddButton ab = new AddButton( getCurPool() );
            String[][] menuArr = ab.getMenuAndJavaScriptArr( workflowId,
                    taskId );
            if ( menuArr != null && menuArr.length > 0 ) {
                for ( int j = 0; j < menuArr.length; j++ ) {
                    String jas = menuArr[j][2];
                    if ( jas == null || jas.trim().equals( "" ) ) {
                        continue;
                    }
                    returnVar.append( "try{ addTag('" + menuArr[j][1]
                            + "','" + menuArr[j][0] + "');\r\n" );
                    returnVar
                            .append( "document.all." + menuArr[j][0]
                                    + ".onclick=function(){" + jas + ";}\r\n" );
                    returnVar.append( "}catch(e){}\r\n" );
                }
                returnVar
                        .append( "try{menuInfoDiv.style.display='';}catch(e){}\r\n" );
            }
        }
        // 用于是否导入电子文件使用
        if ( ifhaveTif.equals( "have" ) || ifhavezw.equals( "have" ) ) {
            ifHaveDmtZw = "yes";
        }
        // 项目审批目录项目状态同步上报
        if ( spxmname != null && spdwname != null && DWJGDM != null ) {
            ifspxm = true;
        }
        return returnVar.toString();
    }
    /**
     * 生成显示签名图片的脚本
     */
    public static String getShowPicScript(int permit,String ctrlname,int userid){
        return "try{showUserSignImg("+permit+",'"+ctrlname+"',"+userid+");}catch(ex){}";
    }
    /**
     * Builds the image tag for the signature User<id>.gif. Example: id 42 without an HTTP path
     * gives ../RunOffice/Photo/User42.gif. With a path, "Photo" is joined to it through
     * d.addHttpPath.
     */
    public static String getSignHtml( String ctrlwriterId, String addHttpPath ) {
        String path = "Photo";
        if ( addHttpPath != null && !addHttpPath.equals( "" ) ) {
            path = d.addHttpPath( addHttpPath, path );
        } else {
            path = "../RunOffice/Photo";
        }
        return "<img class='handSignImg' src='" + path + "/User"
                + ctrlwriterId + ".gif'>";
    }
    /**
     * Built once on the first isPishiHandWrite call, from the gwformpermit rows whose by1 contains
     * "2".
     */
    private MyHash pishiHash  = null;
    /**
     * 判断批示控件是否是手写
     * @param controlname 控件名称
     * @return 如果是手写的返回true，否则返回false
     */
    private boolean isPishiHandWrite(String controlname){
        if(pishiHash == null){
            pishiHash = buildSignHash(workflowId,2);
        }
        if(pishiHash.get(controlname).equals("1")){
            return true;
        }else{
            String pishiControls = UserVar.getVal("pishiControls_"+workflowId);
            return pishiControls.indexOf(","+controlname+",")!=-1?true:false;
        }
    }
    /**
     * Returns caSignHash when it is set. Otherwise it builds a new map from the rows whose by1
     * contains "1", and does not keep that map.
     */
    private MyHash getCASignHash(int workflowid){
        if(caSignHash!=null) return caSignHash;
        return buildSignHash(workflowid,1);
    }
    /**
     * Reads by2 for the named control, limited to this workflow and to the form that the workflow
     * uses.
     */
    public static String getSignContentOfCA(String controlName,int workflowid,BaseDataOP op){
        String sql = "select by2 from gwformpermit where controlname='"+controlName+"'"+
                    " and workflowid="+workflowid+" and formid in"+
                    "(select formid from workflow where id="+workflowid+")";
        return op.querySingleData(sql);
    }
    private MyHash caSignHash = null;
    /**
     * Maps each matching control name to "1". The like '%sign%' test is a substring match, so a
     * by1 value such as "1,2" is found for both sign 1 and sign 2.
     */
    private MyHash buildSignHash(int workflowid,int sign){
        MyHash signHash = new MyHash();
        String sql = "select controlname from gwformpermit where by1 like '%"+sign+"%' and workflowid="+workflowid+
                " and formid in"+
                "(select formid from workflow where id="+workflowid+")";
        String[][]arr = queryRowAndCol(sql);
        int len = 0;
        if(arr!=null) len = arr.length;
        for(int i=0; i<len;i++){
            String tempCtrl = arr[i][0];
            signHash.set(tempCtrl, "1");
        }
        return signHash;
    }
    private  boolean hasCASign(MyHash caHash,String controlname){
        return caHash.get(controlname).equals("1");
    }
    public static String getCAsignContent(String controlName){
        return null;
    }
    /**
     * Column layout of the yearly CA seal table: name, type, size and two flags, passed to
     * Constants.BuildCreateTabSql when the table is missing. Only the id row has the flag pair
     * "0","1"; every other row has "1","0".
     */
    public static String[][] CAtabTemple = {
        {"id","varchar","50","0","1"},
        {"workflowid",Constants.fieldTypeNumber,"9","1","0"},
        {"listid",Constants.fieldTypeNumber,"9","1","0"},
        {"step",Constants.fieldTypeInt,"4","1","0"},
        {"sortnum",Constants.fieldTypeInt,"4","1","0"},
        {"taskid",Constants.fieldTypeInt,"4","1","0"},
        {"nd",Constants.fieldTypeInt,"4","1","0"},
        {"userid",Constants.fieldTypeNumber,"9","1","0"},
        {"usercn","varchar","100","1","0"},
        {"isdelete",Constants.fieldTypeNumber,"9","1","0"},
        {"isvalid",Constants.fieldTypeNumber,"9","1","0"},
        {"writetime","varchar","50","1","0"},
        {"contentxml",Constants.fieldTypetext,"16","1","0"},
        {"controlname","varchar","200","1","0"},
        {"controlcname","varchar","200","1","0"},
        {"caleft","varchar","50","1","0"},
        {"catop","varchar","50","1","0"},
        {"caemail","varchar","200","1","0"}
    };
    /**
     * One seal table per year, for example CAsign_<year>, matching the year suffix of the other
     * yearly tables.
     */
    public static String getCAsignTabName(String nd){
        return "CAsign_"+nd;
    }
    /**
     * Builds CA seal markup for one control. type 1 shows existing seals in place of the signature
     * placeholders. type 2 places the user's own seals at their stored positions and may add an
     * insert button. With addString "html" it returns markup for embedding in a string; any other
     * value makes it return DOM-building script. Personal advice controls and controls without a
     * CA flag give "".
     */
    private String getCASignHtml(Session_Bean bean_sess,MyHash caHash,String ctrlname,String addString,int type){
        StringBuffer s_buff = new StringBuffer();
        boolean isAddCAButton = false;
        // The random suffix keeps the JavaScript variable names of separate calls from clashing on
        // one page.
        String radomString = Md5.md5(12);
        if(ctrlname!=null&&ctrlname.startsWith("personaladvice")) return "";
        if(hasCASign(caHash,ctrlname)){
            //存在电子签章
            String tempCAtab = getCAsignTabName(gwStartNd+"");
            String[][] caInfo = null;
            // 处理是否存在我的电子签章信息
            HrDB hr = new HrDB(getCurPool());
            // A failing query is taken to mean that the year's seal table does not exist. The
            // table is created if missing, and "" is returned for this render.
            try {
                // 测试电子印章表是否存在
                String CASQL = " select  isvalid,caemail,caleft,catop,userid,step,sortnum,taskid,id from "+tempCAtab+
                               " where isdelete<>'1' and workflowid="+workflowId+
                               " and listid="+listId+" and controlname='"+ctrlname+"'";
                caInfo = hr.myRC(CASQL);
            } catch (Exception ex) {
                //建立CA印章表
                ex.printStackTrace();
                String casignTab = tempCAtab;
                if(!ifExistsTab(tempCAtab)) {
                    String createSQL = Constants.BuildCreateTabSql(casignTab, CAtabTemple);
                    ExecSql(createSQL);
                }
                return "";
            }
            if(caInfo!=null&&caInfo.length>0){
                for(int pp=0;pp<caInfo.length;pp++){
                    int signManID = IncString.formatInt(caInfo[pp][4]);
                    int signID = IncString.formatInt(caInfo[pp][8]);
                    int isvalid = IncString.formatInt(caInfo[pp][0]);
                    String gifN = "User"+signManID;
                    int _sign = 2;
                    // An invalid seal (isvalid 0) shows the "invalid" image and menu mode 3. A
                    // valid seal shows User<id>.gif with mode 2.
                    if( isvalid==0) {
                        _sign = 3;
                        gifN = "invalid";
                    }
                    int myUserID = bean_sess.getUserid_Sess();
                    boolean isSelf = true;
                    if( signManID != myUserID ) {
                        isSelf = false;
                    }
                    // In display mode (type 1), no seal counts as the user's own, so the menu
                    // never offers owner actions there.
                    if(type==1) isSelf = false;//不是自已的
                    if("html".equals(addString)){
                        // Display mode replaces the element <ctrlname>_sign_<userid>_pic with a
                        // clickable span. The catch ignores a page without that element.
                        if(type==1){
                            s_buff.append("try{document.all('"+ctrlname+"_sign_"+signManID+"_pic').outerHTML=\"<span style='cursor:pointer;'"+//
                            			 " onclick='displayMenu(this,"+_sign+","+isSelf+",true)'"+
                                         " oncontextmenu='displayMenu(this,"+_sign+","+isSelf+",true)'"+
                                         " id='div_"+ctrlname+"_"+gwStartNd+"_"+signID+"' name='div_"+ctrlname+"_"+gwStartNd+"_"+signID+"'>"+
                                         "<img oncontextmenu='return false;' src='CAimg.jsp?img="+gifN+".gif'>"+
                                         "</span>\"}catch(ex){}");
                        }else{
                            // In editing mode only the current user's seals are drawn, positioned
                            // absolutely at their stored left and top values.
                            if(isSelf)s_buff.append("<div style='position:absolute;top:"+caInfo[pp][3]+";left:"+caInfo[pp][2]+";z-Index:999997;cursor:pointer;'"+//
                                         " onclick='displayMenu(this,"+_sign+","+isSelf+",true)'"+
                                         " oncontextmenu='displayMenu(this,"+_sign+","+isSelf+",true)'"+
                                         " id='div_"+ctrlname+"_"+gwStartNd+"_"+signID+"' name='div_"+ctrlname+"_"+gwStartNd+"_"+signID+"'>"+
                                         "<img oncontextmenu='return false;' src='CAimg.jsp?img="+gifN+".gif'>"+
                                         "</div>");
                        }
                    }else{
                        // The script path creates the seal div from an HTML string and inserts it
                        // right after the control.
                        s_buff.append("var oDivNode_"+signID+"=document.createElement(\"" +
                                      "<div style='position:absolute;top:"+caInfo[pp][3]+";left:"+caInfo[pp][2]+";z-Index:999997;cursor:pointer;'"+//
                                      " onclick='displayMenu(this,"+_sign+","+isSelf+",true)'"+
                                      " oncontextmenu='displayMenu(this,"+_sign+","+isSelf+",true)'"+
                                      "  id='div_"+ctrlname+"_"+gwStartNd+"_"+signID+"'"+
                                      " name='div_"+ctrlname+"_"+gwStartNd+"_"+signID+"'></div>"+
                                      "\");\r\n"
                        );
                        s_buff.append( " var oNewNodeImg"+radomString+" =document.createElement(\"<img oncontextmenu='return false;' src='CAimg.jsp?img="+gifN+".gif'>\");\r\n");
                        s_buff.append(" oDivNode_"+signID+".appendChild(oNewNodeImg"+radomString+");\r\n");
                        s_buff.append("   form1."+ctrlname+".insertAdjacentElement(\"afterEnd\",oDivNode_"+signID+");\r\n");
                        
                    }
                }
                // The insert button is offered in editing mode for department advice that already
                // has seals, and for any control that has no seal rows yet.
                if(ctrlname.startsWith("departmentadvice")&&type==2) isAddCAButton = true;
            }else if(type==2) isAddCAButton = true;
        }
        if(isAddCAButton){
            // In "html" mode the button is returned as plain markup, to be embedded in the toolbar
            // div built by SetCtrlValue.
            if("html".equals(addString)){//手写印章
                s_buff.append("<input type='button' style='font-size:12px;color:navy;border:1px outset;width:60' id='handpishiBtn' onclick=insertNullPic('"+ctrlname+"',"+bean_sess.getUserid_Sess()+
                ")  value='插入签名'>");
            }else{
                //手写印章
                String myString = Md5.md5(10);
                boolean isNotHaveHandWrite = false;
                // A non-empty addString names the suffix of an existing oNewNode variable. The
                // button is appended to that node, and nothing new is inserted after the control.
                if(addString!=null&&!addString.equals("")){
                    isNotHaveHandWrite = true;
                }else{
                    // With no addString, a new container div <ctrlname>_sign is created. Its
                    // generated suffix becomes addString, so the lines below append to it and
                    // insert it after the control.
                    s_buff.append("   \r\n var oNewNode"+myString+"=document.createElement(\"<div  controlname='"+ctrlname+"'  style='width:150;height:10;z-Index:999998;cursor:default' id='"+ctrlname+"_sign' name='"+ctrlname+"_sign'  ></div>\");\r\n");
                    addString = myString;
                }
                s_buff.append(" var oNewNodeSign"+radomString+" =document.createElement(\"<input type='button' style='font-size:12px;color:navy;background-color:#F8A78F;cursor:default' id='handpishiBtn' onclick=insertNullPic('"+ctrlname+"',"+bean_sess.getUserid_Sess()+
                ")  value='插入签名'>\");\r\n");
                
                s_buff.append(" oNewNode"+addString+".appendChild(oNewNodeSign"+radomString+");\r\n");
                if(!isNotHaveHandWrite) s_buff.append("   form1."+ctrlname+".insertAdjacentElement(\"afterEnd\",oNewNode"+addString+");\r\n");
            }
        
        }
        return s_buff.toString();
    }

    // 获取领导批示或个人建议
    public static String getFormatReadOnlyMutiAdvice( String gwnd,
            int WorkflowID, int GWID, String deptAdviceControlName,
            String deptAdviceControlvalue, BaseDataOP op ) {
        boolean isldcontrol = false;
        // The "领导_" prefix is three characters. Stripping it restores the real control name and
        // switches the query to leader ordering.
        if ( deptAdviceControlName.startsWith( "领导_" ) ) {
            isldcontrol = true;
            deptAdviceControlName = deptAdviceControlName.substring( 3 );
        }
        if ( deptAdviceControlName == null || deptAdviceControlName.length() < 16 ) {
            return null;
        }
        String personAdviceCtrname = "personaladvice"
                + deptAdviceControlName.substring( 16 );
        String perAdviceTab = "GWPersonAdvice_" + gwnd;
        if ( GWID <= 0 || WorkflowID <= 0 ) {
            return deptAdviceControlvalue;
        }
        if ( gwnd == null || gwnd.length() != 4 ) {
            return deptAdviceControlvalue;
        }
        String sql = null;
        // Plain department controls list advice in write order (lsh). Leader controls, and names
        // ending in pishi or _ldps, sort by the writer's tabindex first.
        if ( !isldcontrol
                && !deptAdviceControlName.endsWith( "pishi" )
                && !deptAdviceControlName.endsWith( "_ldps" ) ) {
            //不按领导个人意见排序
            sql = "SELECT gw.controlvalue,gw.writerid,gw.writetime,u.name,u.tabindex FROM "
                    + perAdviceTab
                    + " gw"
                    + " left join(select id,name,tabindex,dept_id from userinfo) u on u.id=gw.writerid"
                    + " where gw.listid=" + GWID
                    + " and controlname='" + personAdviceCtrname + "'" + " order by gw.lsh";
        } else {
          //按领导个人意见排序
            sql = "SELECT gw.controlvalue,gw.writerid,gw.writetime,u.name,u.tabindex FROM "
                    + perAdviceTab
                    + " gw"
                    + " left join(select id,name,tabindex,dept_id from userinfo) u on u.id=gw.writerid"
                    + " where gw.listid=" + GWID
                    + " and controlname='" + personAdviceCtrname + "'" + " order by u.tabindex,gw.lsh";
        }
        boolean isHandSign = UserVar.getbVal("signNameByHand");
        StringBuffer advicestr = new StringBuffer();
        String[][] vals = op.queryRowAndCol( sql );
        int len = vals == null ? 0 : vals.length;
        for ( int i = 0; i < len; i++ ) {
            String gw_controlvalue = IncString.formatNull( vals[i][0] )
                    .trim();
            String gw_writerid = vals[i][1];
            String gw_writetime = vals[i][2];
            String gw_name = vals[i][3];
            // With hand signing, only writers with ids above 10000 appear. Each gets their text
            // cut at their name and a signature span with a date-only time. Rows from lower ids
            // are left out of the result entirely.
            if(isHandSign){
                int IntCtrlwriterId = IncString.formatInt(gw_writerid);
                if(IntCtrlwriterId>10000){
                    int _woffset = gw_controlvalue.indexOf(gw_name);
                    if(_woffset!=-1){
                        gw_controlvalue = gw_controlvalue.substring( 0, _woffset );
                    }
                    advicestr.append( "<div style='margin:2px;' title='填写: "
                            + gw_name
                            + "\\n时间: "
                            + gw_writetime + "'>" + readOnlyJavaScriptSetValue( gw_controlvalue )
                            + "</div>" );
                    String ctrlwritetime = Md5.formatDate(Md5.formatDate(gw_writetime, "yyyy年MM月dd日HH时mm分"),"yyyy年MM月dd日");
                    advicestr.append("<div align='right'><span id='"+deptAdviceControlName+"_sign' signwriteid='"+gw_writerid+"' >"+gw_name+"</span>"
                            +ctrlwritetime+"</div>");
                }
            }else{
                advicestr.append( "<div style='margin:2px;' title='填写: "
                        + gw_name
                        + "\\n时间: "
                        + gw_writetime + "'>" + readOnlyJavaScriptSetValue( gw_controlvalue )
                        + "</div>" );
            }
        }
        return advicestr.toString();
    }

    // 获取审批意见(只读)(签名版)DepartmentAdviceReadOnly_2_3_2_2_8
    public static String getReadOnlyMutiAdvice( String gwND,
            int CurrentWorkflowID, int gwID, String ctrlname, String imgPath,
            BaseDataOP op ) {
        String adviceTotal = "";
        String[][] adviceArr = SaveFormData.getMutiAdvice( gwND,
                CurrentWorkflowID, gwID, ctrlname, op );
        if ( adviceArr == null ) { return ""; }
        int len = adviceArr.length;
        String advice = "";
        String writerTime = "";
        boolean setFormat = false;
        int perRow = 1;
        int spacing = 2;
        String addSpace = "";
        // A name such as x_notbr_3_2 puts 3 entries per line with 3 non-breaking spaces between
        // them (spacing + 1). The layout applies only when the second part is "notbr", there are
        // at least four parts, and both numbers are positive.
        if ( ctrlname.toLowerCase().indexOf( "_notbr" ) != -1 ) {
            String[] ctrlArr = Md5.split( ctrlname, "_" );
            if ( ctrlArr.length > 3 && ctrlArr[1].equalsIgnoreCase( "notbr" ) ) {
                perRow = IncString.formatInt( ctrlArr[2] );
                spacing = IncString.formatInt( ctrlArr[3] );
                if ( perRow > 0 && spacing > 0 ) {
                    setFormat = true;
                    for ( int i = 0; i <= spacing; i++ ) {
                        addSpace += "&nbsp;";
                    }
                }
            }
        }
        int addNum = 0;
        for ( int p = 0; p < len; p++ ) {
            advice = adviceArr[p][0];
            int writerid = IncString.formatInt( adviceArr[p][1] );
            writerTime = adviceArr[p][2];
            advice = readOnlyJavaScriptSetValue( advice );
            advice = deleteEndBR( advice );
            writerTime = Md5.formatDate(Md5.formatDate(writerTime, "yyyy年MM月dd日HH时mm分"),"yyyy年MM月dd日");
            // In the grid layout, addNum counts entries on the current line. Example with perRow
            // 3: entries 1 to 3 share a line with spaces between them, a <br> comes before entry
            // 4, and the count restarts.
            if ( setFormat ) {
                if ( addNum == perRow ) {
                    adviceTotal = adviceTotal + "<br>";
                    addNum = 0;
                } else {
                    if ( addNum > 0 ) {
                        adviceTotal += addSpace;
                    }
                }
                adviceTotal = adviceTotal + advice + getSignHtml( writerid + "", null );
                if ( !UserVar.getbVal( "handSignNotAddTime" ) ) {
                    adviceTotal += writerTime;
                }
                addNum++;
            } else {
                // In the list layout, each entry is followed by <br> and four spaces before the
                // signature, unless handSignNotBr is set. Entries are separated by <br>, with none
                // after the last.
                if ( !UserVar.getbVal( "handSignNotBr" ) ) {
                    advice += "<br>";
                    adviceTotal = adviceTotal + advice
                            + "&nbsp;&nbsp;&nbsp;&nbsp;" + getSignHtml( writerid + "", null );
                } else {
                    adviceTotal = adviceTotal + advice
                            + getSignHtml( writerid + "", null );
                }
                if ( !UserVar.getbVal( "handSignNotAddTime" ) ) {
                    adviceTotal += writerTime;
                }
                if ( p != len - 1 ) {
                    adviceTotal += "<br>";
                }
            }
        }
        return adviceTotal;
    }

    /**
     * Removes every trailing <br>, in any letter case, along with whitespace after it. Example:
     * "ok<BR><br> " gives "ok<br>" and then "ok". null gives "".
     */
    public static String deleteEndBR( String advice ) {
        if ( advice == null ) { return ""; }
        String endString = "<br>";
        while ( advice.trim().toLowerCase().endsWith( endString ) ) {
            int posi = advice.toLowerCase().lastIndexOf( endString );
            advice = advice.substring( 0, posi );
        }
        return advice;
    }
    /**
     * Removes carriage returns and line feeds entirely. Example: "a\r\nb" gives "ab".
     */
    public static String rePlaceNull(String s){
        return replaceLineBreaks(s,true);
    }
    /**
     * Turns carriage returns and line feeds into the two-character sequences \r and \n for a
     * double-quoted JavaScript string. Quotes and backslashes are left alone; SetCtrlValue escapes
     * those before calling this.
     */
    public static String convToJavaScriptEnter( String s ) {
        return replaceLineBreaks(s,false);
    }
 // 根据数据库中的值，返回在页面中只读控件中显示的值（html格式、javascript值）
    public static String getHQControlJavaScriptSetValue( int gwStartNd,
            String controlname, String dbValue, int listid, int sortnum,
            int gwstep, int userid, int returntype, BaseDataOP op ) {
        String htmljavascript = "";
        StringBuffer hzadvice = new StringBuffer();
        StringBuffer hzadvicehtml = new StringBuffer();
        if ( controlname.toLowerCase().startsWith( "departmentadvice" ) ) {
            String hzcontrol = "personaladvice"
                    + controlname.substring( "departmentadvice".length() );
            String sql = "SELECT g.snlist,g.writerid,g.controlvalue,g.lsh,g.writetime,u.name FROM GWPersonAdvice_"
                    + gwStartNd
                    + " g"
                    + " left join(select id,name from UserInfo) u on u.id=g.writerid"
                    + " where g.listid="
                    + listid
                    + " and controlid>0 and g.controlname='"
                    + hzcontrol
                    + "'" + " order by g.lsh";
            String[][] vals = op.queryRowAndCol( sql );
            int len = vals == null ? 0 : vals.length;
            int index = 0;
            int currentlsh = -1;
            String crrentUserAdvice = null;
            boolean isHandSign = UserVar.getbVal("signNameByHand");
            for ( int i = 0; i < len; i++ ) {
                int lsh = IncString.formatInt( vals[i][3] );
                int snlist = IncString.formatInt( vals[i][0] );
                int writerid = IncString.formatInt( vals[i][1] );
                String controlvalue = IncString.formatNull( vals[i][2] ).trim();
                String ctrlwritetime = vals[i][4];
                String ctrlwritename = vals[i][5];
                // The draft is kept out of the combined text so that the user edits it separately
                // in the personaladvice control.
                if ( sortnum == 0 && gwstep == snlist && writerid == userid ) {
                    crrentUserAdvice = controlvalue;
                    currentlsh = lsh;
                } else {
                    if ( index > 0 ) {
                        hzadvice.append( "\r\n" );
                    }
                    hzadvice.append( controlvalue );
                    // With hand signing, writers of 10000 or less still add to the plain text but
                    // are left out of the HTML.
                    if(isHandSign){
                        if(writerid>10000){
                            int _woffset = controlvalue.indexOf(ctrlwritename);
                            if(_woffset!=-1){
                                controlvalue = controlvalue.substring( 0, _woffset );
                            }
                            hzadvicehtml.append("<div>"+readOnlyJavaScriptSetValue( controlvalue )+"</div>");
                            String gw_writetime = Md5.formatDate(Md5.formatDate(ctrlwritetime, "yyyy年MM月dd日HH时mm分"),"yyyy年MM月dd日");
                            hzadvicehtml.append("<div align='right'><span id='"+controlname+"_sign' signwriteid='"+writerid+"' >"+ctrlwritename+"</span>"
                                    +gw_writetime+"</div>");
                        }
                    }else{
                        hzadvicehtml.append("<div>"+readOnlyJavaScriptSetValue( controlvalue )+"</div>");
                    }
                    index++;
                }
            }
            // With returntype 2, the user's stored rows for this step are deleted when the draft's
            // lsh is positive. The script built just below is then replaced by the joined text.
            if ( crrentUserAdvice != null ) {
                if ( currentlsh > 0 && returntype == 2 ) {
                    // 从GW保存的会签意见中删除本用户的数据
                    sql = "delete FROM GWPersonAdvice_" + gwStartNd
                            + " where listid=" + listid + " and controlname='"
                            + hzcontrol + "'" + " and snlist=" + gwstep
                            + " and writerid=" + userid;
                    op.ExecSql( sql );
                }
                htmljavascript = htmljavascript + "form1." + hzcontrol
                        + ".value = \""
                        + convToJavaScriptEnter( crrentUserAdvice ) + "\";";
            }
        } else {
            hzadvice.append( dbValue );
            hzadvicehtml.append( readOnlyJavaScriptSetValue( dbValue ) );
        }
        // 2 返回意见文本，其它返回只读控件的JS语句
        if ( returntype == 2 ) {
            htmljavascript = hzadvice.toString();
        } else {
            htmljavascript = htmljavascript + "form1." + controlname
                    + ".outerHTML = \"<font id='"
                    + controlname
                    + "_textvalue' "
                    + UserVar.getVal( "fontStyle2" ) + ">"
                    + hzadvicehtml.toString() + "</font>\";";
        }
        return htmljavascript;
    }
    /**
     * 把字符串中的回车符转成<br>，生成只读文件时的文件内容转换
     */
    public static String readOnlyJavaScriptSetValue( String dbValue ) {
        if ( dbValue == null ) { return ""; }
        char[] Arr = dbValue.toCharArray();
        StringBuffer sb = new StringBuffer( "" );
        for ( int i = 0; i < Arr.length; i++ ) {
            char c = Arr[i];
            if ( c == '\r' ) {
                sb.append( "" );
            } else if ( c == '\n' ) {
                sb.append( "<br>" );
            } else if ( c == '&' ) {
                sb.append( "&amp;" );
            } else if ( c == '<' ) {
                sb.append( "&lt;" );
            } else if ( c == '>' ) {
                sb.append( "&gt;" );
            } else if ( c == '"' ) {
                sb.append( "&quot;" );
            } else if ( c == '\'' ) {
                sb.append( "&#39;" );
            } else {
                sb.append( c );
            }
        }
        return sb.toString();
    }
    /**
     * Both line-break characters are either dropped or written as backslash sequences, depending
     * on the flag. Every other character is copied unchanged.
     */
    private static String replaceLineBreaks(String s,boolean isReplaceToNull){
        if ( s == null ) { return ""; }
        char[] Arr = s.toCharArray();
        StringBuffer sb = new StringBuffer( "" );
        for ( int i = 0; i < Arr.length; i++ ) {
            char c = Arr[i];
            if ( c == '\r' ) {
                if(isReplaceToNull){
                }else{
                    sb.append( "\\r" );
                }
            } else if ( c == '\n' ) {
                if(isReplaceToNull){
                }else{
                    sb.append( "\\n" );
                }
            }else {
                sb.append( c );
            } 
        }
        return sb.toString();
    }
    /**
     * 处理信息类流程的正文和附件
     * @param localfilename 下载的必发文件名称
     */
    public boolean oldtoDealNewsZwAndFj( String localfilename )throws Exception{
        String fjdir = "";
        int len = InfoSign.indexOf( "_" );
        if ( len != -1 ) {
            String systype = InfoSign.substring( 0, len );
            if(systype.equals("xxbsworkflow")){
                fjdir = "infosubmitfj";
            }
            else if(systype.equals("xxspworkflow"))
            {
                fjdir = "infosubmitfj";
            }
            else if(systype.equals("zbglworkflow"))
            {
                fjdir = "zhibanxxfj";
            }
            else if(systype.equals("dcdbworkflow"))
            {
                fjdir = "dcdbxxfj";
            }
            else if(systype.equals("dctbworkflow"))
            {
                fjdir = "dcdbxxfj";
            }
        }else{
            return true;
        }
        MsgMapping map = new MsgMapping(pool);
        String[][] fjArr = map.getfj(InfoSign);
        
        SaveFormData sf = new SaveFormData(pool);
        //系统附件表
        String gwfjtname = "gwfj_"+ Md5.date("yyyy");
        //计算存储路径
        String savePath = Parm.addPath(this.gpkSavePath,"gwfj"+Parm.fgh()+Md5.date("yyyy"));
        String baosongepath = d.addPath(this.gpkSavePath,fjdir);
        // 必发文通道中的附件目录
        String oaZW = d.addPath(ftpUrl,"docfile"+Parm.fgh()+"newdoc.doc");
        String targetFile = d.addPath(ftpUrl,"docfile"+Parm.fgh()+localfilename);
        boolean isOk = BinaryIO.copy(oaZW,targetFile);
        String zwpaths = "";
        sf.CreateTab( gwfjtname,"GWFJ");
        for (int j = 0; j < fjArr.length; j++) {
            String fjFullPath = d.addPath(baosongepath,fjArr[j][2]);
            File fn = new File(fjFullPath);
            if(fn.exists()){
                String gwfj_name = fjArr[j][0]+"："+fjArr[j][1];
                // Rows flagged "1" in column 3 are body text, except for xxbsworkflow flows. They
                // are gathered only when the template copy succeeded, and are never stored as
                // attachments themselves.
                if(fjArr[j][3].equals("1")&&!InfoSign.startsWith("xxbsworkflow")){//是正文
                    if (isOk) {
                        zwpaths = zwpaths+"?"+fjFullPath;
                    }
                    continue;
                }else{
                    // Each attachment is stored under a new random .dat name, while the display
                    // name is built from columns 0 and 1.
                    String fjename = Md5.date("yyyy") + Md5.md5(25) + ".dat";
                    String t_targetFile = Parm.addPath(savePath,fjename);
                    BinaryIO.copy(fjFullPath,t_targetFile);
                    sf.insertFj(gwfjtname,stepNo,workflowId,listId,localfilename,
                            fjename,gwfj_name);
                }
            }
        }
        if(!zwpaths.equals("")){
            Word.InsertFileToWrod(Md5.split(zwpaths, "?"), targetFile, true);
            sf.isZL = true;
            String fjename = Md5.date("yyyy") + Md5.md5(25) + ".dat";
            String t_targetFile = Parm.addPath(savePath,fjename);
            BinaryIO.copy(targetFile,t_targetFile);
            sf.insertFj(gwfjtname,999,workflowId,listId,localfilename,
                    fjename,"信息原文.doc");
        }
        return isOk;
    }
    /**
     * Works like the previous method, but takes its template from control/newdoc.doc and does not
     * merge body files into it. Each body file is copied to docfile/<localfilename><index>.doc.
     * The names that copied are joined with "/" into a removeJoinFile call. It returns "" when
     * InfoSign has no "_" or there are no body files.
     */
    public String toDealNewsZwAndFj( String localfilename ) throws Exception {
        String fjdir = "";
        int len = InfoSign.indexOf( "_" );
        if ( len != -1 ) {
            String systype = InfoSign.substring( 0, len );
            if ( systype.equals( "xxbsworkflow" ) ) {
                fjdir = "infosubmitfj";
            } else if ( systype.equals( "xxspworkflow" ) ) {
                fjdir = "infosubmitfj";
            } else if ( systype.equals( "zbglworkflow" ) ) {
                fjdir = "zhibanxxfj";
            } else if ( systype.equals( "dcdbworkflow" ) ) {
                fjdir = "dcdbxxfj";
            } else if ( systype.equals( "dctbworkflow" ) ) {
                fjdir = "dcdbxxfj";
            }
        } else {
            return "";
        }
        MsgMapping map = new MsgMapping( pool );
        String[][] fjArr = map.getfj( InfoSign );

        SaveFormData sf = new SaveFormData( pool );
        // 系统附件表
        String gwfjtname = "gwfj_" + Md5.date( "yyyy" );
        // 计算存储路径
        String savePath = Parm.addPath( this.gpkSavePath, "gwfj" + Parm.fgh()
                + Md5.date( "yyyy" ) );
        String baosongepath = d.addPath( this.gpkSavePath, fjdir );
        // 必发文通道中的附件目录
        String oaZW = d.addPath( ftpUrl, "control" + Parm.fgh() + "newdoc.doc" );
        String targetFile = d.addPath( ftpUrl,
                "docfile" + Parm.fgh() + localfilename );
        boolean isOk = BinaryIO.copy( oaZW, targetFile );
        String zwpaths = "";
        sf.CreateTab( gwfjtname, "GWFJ" );
        for ( int j = 0; j < fjArr.length; j++ ) {
            String fjFullPath = d.addPath( baosongepath, fjArr[j][2] );
            File fn = new File( fjFullPath );
            if ( fn.exists() ) {
                String gwfj_name = fjArr[j][0] + "：" + fjArr[j][1];
                if ( fjArr[j][3].equals( "1" )
                        && !InfoSign.startsWith( "xxbsworkflow" ) ) {// 是正文
                    if ( isOk ) {
                        zwpaths = zwpaths + "?" + fjFullPath;
                    }
                    continue;
                } else {
                    String fjename = Md5.date( "yyyy" ) + Md5.md5( 25 ) + ".dat";
                    String t_targetFile = Parm.addPath( savePath, fjename );
                    BinaryIO.copy( fjFullPath, t_targetFile );
                    sf.insertFj( gwfjtname, stepNo, workflowId, listId,
                            localfilename, fjename, gwfj_name );
                }
            }
        }
        StringBuffer javascript = new StringBuffer();
        if ( !zwpaths.equals( "" ) ) {
            String[] zwarray = Md5.split( zwpaths, "?" );
            int szLen = zwarray.length;
            if ( szLen > 0 ) {
                String zws = null;
                for ( int i = 0; i < szLen; i++ ) {
                    String remotefile = localfilename + i + ".doc";
                    if ( BinaryIO.copy( zwarray[i], d.addPath( ftpUrl,
                            "docfile" + Parm.fgh() + remotefile ) ) ) {
                        // zws stays null until a copy succeeds. If none succeeds, the emitted call
                        // receives the text null.
                        zws = zws == null ? remotefile : zws + "/"
                                + remotefile;
                    }
                }
                javascript.append( "removeJoinFile('" + localfilename + "','"
                        + zws + "');\r\n" );
            }

        }
        return javascript.toString();
    }
    /**
     * Picks the first ";"-separated entry that names the current role with 隐藏 (0), 只读 (1) or 可写
     * (2), and uses 1 when none matches. Printing returns 1 at once. The operation overrides then
     * run in order, and later ones win. Example: with role 5, "3,可写;5,隐藏" gives 0 under toDeal,
     * while a free workflow under toSearch goes to 2 and then back to 1.
     */
    public int getCtrlPermit( String allpermit, String workflowtype ) {
        String[] str = Md5.split( allpermit, ";" );
        int permit = 1;
        String fen = "";
        if ( isPrint ) { return 1; }
        String strhidden = roleId + ",隐藏";
        String strread = roleId + ",只读";
        String strwrite = roleId + ",可写";
        for ( int kk = 0; kk < str.length; kk++ ) {
            fen = str[kk].trim();
            if ( fen.equals( strhidden ) ) {
                permit = 0;
                break;
            } else if ( fen.equals( strread ) ) {
                permit = 1;
                break;
            } else if ( fen.equals( strwrite ) ) {
                permit = 2;
                break;
            }
        }
        if ( permit == -1 ) {
            permit = 1;
        }
        // Track, archive and search views cannot write.
        if ( ( operType.equals( "toTrack" )
                || operType.equals( "toArchive" ) || operType
                .equals( "toSearch" ) )
                && permit == 2 ) {
            permit = 1;
        }
        // Modify mode ignores the role entry. The result comes only from canModify, which
        // getCtrlIndenfy works out.
        if ( operType.equals( "toModify" ) ) {
            if ( canModify ) {
                permit = 2;
            } else {
                permit = 1;
            }
        }
        // 导入时权限为可写
        if ( operType.equals( "toImport" ) ) {
            permit = 2;
        }
        // A "free" workflow makes every control writable. The status and operation rules below can
        // still lower this back to 1.
        if ( workflowtype.equals( "free" ) ) {
            permit = 2;
        }
        // 历史续办、跟踪、归档时权限为只读
        if ( status == 9 ) {
            permit = 1;
        }
        if ( operType.equals( "toTrack" )
                || operType.equals( "toArchive" ) ) {
            permit = 1;
        }
        if ( ( operType.equals( "toQueryHistory" ) || operType
                .equals( "toSearch" ) ) //
                && permit == 2 ) {
            permit = 1;
        }

        return permit;
    }

    /**
     * Set only by getCtrlIndenfy under toModify, and read by getCtrlPermit.
     */
    private boolean canModify = false;
    public String errorInfo = ""; // 输入字段或转向错误信息
    public boolean isZL = false;
    public String sendToQueueError = "";
    /**
     * Stays null until getCtrlIndenfy runs with a session. Every string comparison on it depends
     * on that call.
     */
    private String operType = null;// 进入办理页面操作类型
    private MyHash sessionHash = new MyHash();
    private int taskId = -1;
    /**
     * Most of these identifiers start at -1 and are filled from the session by getCtrlIndenfy. The
     * queries built afterwards use their values directly.
     */
    private int workflowId = -1;
    private int roleId = -1;
    private int listId = -1;
    private int status = -1;
    private String userFromWhere = null;
    private int formId = -1;
    private int stepNo = -1;
    private String cnName = null;
    private String userName = null;
    private int userId = -1;
    private int deptId = -1;
    private int orgId = -1;
    private int sortNum = -1;
    private int managerId = -1;
    private int historyYear = -1;
    private String workflowType = "";// 工作流类型
    private String ftpUrl = "";
    public int CurrentDocReadonly = 1;// 判断正文是否可写，0：不可见，1：只读；2：可写
    public String InfoSign = "";// 必发文标志
    public boolean isNewsDraft = false;// 必发文
    /**
     * Starts as the current year and is replaced by the document's year when a list row is found.
     * It picks the yearly snapshot, advice and seal tables.
     */
    public int gwStartNd = IncString.formatInt( Md5.date( "yyyy" ) );// 公文的起始年度
    private String limitDate = null;
    public String photoPath = null;
    /**
     * Maps each gongwen button control to its final permission as text.
     */
    public MyHash specialGongwen = new MyHash();
    public boolean isPrint = false;// 是否是公文打印，打印时权限为只读
    private String gpkSavePath = "";
    public int adviceFlag = 0;
    public int secondAdviceFlag = 0;
    public int threeAdviceFlag = 0;
    public int fjpermit = 0;// 附件部分是否隐藏 0隐藏1只读2可写
    public String downdoc = "";
    public String FileType = "";// 电子件的种类，doc或tif
    /**
     * Set by the gwdoc and gwscan branches. The gwdoc branch also writes it into form1.doccontent.
     */
    public String md5id = "";// 随机分配的电子件md5号
    public String ifhaveTif = "";// 标志是否有tif文件
    public String ifhavezw = "";// 标志是否有doc正文文件
    public boolean ifspxm = false;// 判断是不是在项目审批
    public String ifHaveDmtZw = "";// 标志是否有doc正文/tif文件

    public String spdwname = null;// 申请单位名称
    public String spxmname = null;// 申请项目名称
    public String DWJGDM = null;// 单位机构代码
    public String SJPTSPBH = null;// 审批编号
    /**
     * Filled with the department advice values in the first pass of SetCtrlValue, keyed by control
     * name.
     */
    private MyHash departmentAdviceHash = new MyHash();// 部门意见
}
