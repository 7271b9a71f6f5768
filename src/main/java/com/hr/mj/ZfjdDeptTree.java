/*
 * Supplies a department tree's root label, child nodes, user leaves and the clickable HTML for
 * each, all shaped by the role type that ZfjdAdmin reports for the session user. Role type 1
 * browses the whole hierarchy, with each department's role-6 holder shown beside it, and gets no
 * user leaves. Role type 6 is limited to its own comma-separated department list and can expand
 * those departments down to their users. Node and leaf queries look the role up again on each call
 * and run through a BaseDataOP built on the shared connection pool.
 */
package com.hr.mj;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.oa.SqlSet;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.tab;

public class ZfjdDeptTree extends TreeDataImpl{
    private BaseDataOP baseDataOp;
    private Object pool;
    
    /**
     * Built in the constructor on the same pool as baseDataOp; it answers every role-type and
     * department-list lookup in this class.
     */
    ZfjdAdmin zfjd=null;
	public ZfjdDeptTree() {
        pool=ConnectionPool.getPool();
		baseDataOp=new BaseDataOP(pool); 
        zfjd=new ZfjdAdmin(pool);
	}
	
	/**
	 * The label defaults to UserVar.oaaaa_user. Role 6 with exactly one department gets that
	 * department's name in a span that calls parent.selectdept with the id, the escaped name and
	 * the role. Role 1 gets a span calling parent.getrootlist. Any other role, and role 6 with
	 * zero or several departments, gets the plain default.
	 */
	public String getRootNode(){
		String returnstr=UserVar.oaaaa_user;
		int userid_sess=getUserid();
		int roletype=zfjd.getAdminRoleType(userid_sess);
		if(roletype==6){
    		String[] deptArr=IncString.allSplit(zfjd.getAdminDeptHash(userid_sess).get("deptid"),",");
    		// allSplit can return null, so a null result is counted as zero departments.
    		int deptArr_len=deptArr==null ? 0 : deptArr.length;
    		if(deptArr_len==1){
    			int deptid_temp=IncString.formatInt(deptArr[0]);
    			returnstr=SqlSet.MyDept(deptid_temp,zfjd);
    			returnstr="<span onclick=\"parent.selectdept('"+deptid_temp+"','"+ReceiveAdmin.escapeJsString(returnstr)+"','"+roletype+"')\">"+Parm.htmlEncode(returnstr)+"</span>";
    		}
    	}else if(roletype==1){
            returnstr="<span onclick=\"parent.getrootlist()\">"+returnstr+"</span>"; 
    	}
		return returnstr;
	}

	public String[][] getNodeValue(String superiorid){
    	String[][] dataArr=null;
    	String sql=null;
    	int userid_sess=getUserid();
    	int roletype=zfjd.getAdminRoleType(userid_sess);
    	int superior_id=IncString.formatInt(superiorid);
    	// A value of -1 from formatInt is treated as the top level, department id 1.
    	if(superior_id==-1){
    		superior_id=1;    	
    	}
    	// The fourth column is the username of the department's role-6 holder, taken from the left
    	// join, and getNodeEvent reads it as val[3]; type '1' makes each row a selectable
    	// department.
    	if(roletype==1){
           sql = "select d.id,d.name,'1' as type,r.username from "+tab.get("deptinfo","runadmin")+" d "
	       +"left join (select deptid,username from "+tab.get("zfjd_roleset","runinfo")+" where roleid='6') r "
	       +"on r.deptid=d.id where superior_id='"+superior_id+"' order by d.superior_id,d.tabindex";     
    	}else if(roletype==6){
    		// At the top level, a single department lists its children as type '0'. Several
    		// departments list those entries that are not a child of another listed entry, as type
    		// '1'. For example, with "3,7,9" where 7's superior is 3, only 3 and 9 are shown.
    		if(superior_id==1){
    			String[] deptArr=IncString.allSplit(zfjd.getAdminDeptHash(userid_sess).get("deptid"),",");
        		int length=deptArr==null ? 0 : deptArr.length;
        		if(length==1){
        			sql ="select id,name,'0' as type from "+tab.get("deptinfo","runadmin")+
    	        	    " where superior_id='"+deptArr[0]+"' order by superior_id,tabindex";    
        		}else{
    			    sql ="select id,name,'1' as type from "+tab.get("deptinfo","runadmin")+
    			        " where id in("+zfjd.util.convertArrayToString(deptArr,",")+") "+
    			        "and id not in(select id from "+tab.get("deptinfo","runadmin")+
    			        " where superior_id in("+zfjd.util.convertArrayToString(deptArr,",")+
    			        ")) order by superior_id,tabindex";
        		}
    		}else{
    			sql ="select id,name,'0' as type from "+tab.get("deptinfo","runadmin")+
    	        	" where superior_id='"+superior_id+"' order by superior_id,tabindex";
    		}
    	}else{
    		return null;
    	}
    	if(sql!=null){
    		dataArr=baseDataOp.queryRowAndCol(sql);
    		// For role 6, a result of exactly one row is returned as null, so no child node is
    		// produced.
    		if(roletype==6){
    			int dataArr_len=dataArr==null ? 0 : dataArr.length;
    			if(dataArr_len==1){
    				return null;
    			}
    		}
    	}
    	return dataArr;
    } 
    
    /**
     * val holds id, name and type, plus the role-6 username for role 1. Type 1 gives a selectdept
     * span, and role 6 also chains displayorcolosemember. Any other type gives a span that calls
     * displaymember.
     */
    public String getNodeEvent(String[] val){
    	int userid_sess=getUserid();
    	int roletype=zfjd.getAdminRoleType(userid_sess);
    	String id=val[0];
    	String name=val[1];
    	int type=IncString.formatInt(val[2]);
    	String deptadministrator="";
    	if(roletype==1){
    		deptadministrator=val[3];
            // A non-empty username is appended in red brackets after the department name.
            if(deptadministrator.length()>0){
        	   deptadministrator="[<font style='color:#FF0000'>"+Parm.htmlEncode(deptadministrator)+"</font>]";       	
            }
    	}
        if(type==1){
           String displayorcolosemember="";
           if(roletype==6){
        	  displayorcolosemember="parent.displayorcolosemember('"+id+"')";
           }
           return "<span onclick=\"parent.selectdept('"+id+"','"+ReceiveAdmin.escapeJsString(name)+"','"+roletype+"');"+
           displayorcolosemember+"\">"+Parm.htmlEncode(name)+deptadministrator+"</span>";
        }else{
    	   return "<span onclick=\"displaymember("+id+")\">"+Parm.htmlEncode(name)+"</span>";
        }
    }    
	
    public String getLeafImg(){
    	return "img/d2.gif";
    }
    
    // 部门下的用户
    public String[][] getLeafValue(String parentid){
    	String[][] dataArr=null;
    	int userid_sess=getUserid();
    	int roletype=zfjd.getAdminRoleType(userid_sess);
    	int dept_id=IncString.formatInt(parentid);
    	if(roletype==1){
    		return dataArr;
    	}else if(roletype==6){
    		if(dept_id==-1){
    			String[] deptArr=IncString.allSplit(zfjd.getAdminDeptHash(userid_sess).get("deptid"),",");
        		int deptArr_len=deptArr==null ? 0 : deptArr.length;
        		if(deptArr_len==1){
           			dept_id=IncString.formatInt(deptArr[0]);
        		}
    		}	
    		if(dept_id>0){	    		
	    		String sql="select id,name,dept_id from "+tab.get("userinfo","runadmin")+
	    		    " where dept_id='"+dept_id+"' and dept_id>0 and email<>'delete^^flag' order by tabindex";
	    		dataArr=baseDataOp.queryRowAndCol(sql);
    		}
    	}
    	return dataArr;
    }
    
    /**
     * The three columns come from getLeafValue's query: id, name and dept_id. The name is
     * JS-escaped inside the handler and HTML-encoded as the text.
     */
    public String getLeafEvent(String[] val){
    	if(val==null){
    		return null;
    	}
    	String userid=IncString.formatNull(val[0]);
    	String username=IncString.formatNull(val[1]);
    	String deptid=IncString.formatNull(val[2]);
    	
    	return "<div onclick=\"window.parent.adduser('"+userid+"','"+ReceiveAdmin.escapeJsString(username)+"','"+deptid+"')\">"+
    	Parm.htmlEncode(username)+"</div>";
    }
    
	public static void main(String[] args) {

	}

}
