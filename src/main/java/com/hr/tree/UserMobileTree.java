/*
 * Supplies a department and staff tree in which each staff member with a mobile number is a
 * clickable entry that calls parent.addrole with that number. Child departments are read from
 * deptinfo by Superior_ID and staff from userinfo by dept_id, both through one BaseDataOP. Every
 * leaf rendered with a mobile adds its number to the mobiles field. getLeafall turns the collected
 * numbers into one link, so it only has content after getLeafEvent has run.
 */
package com.hr.tree;

import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class UserMobileTree extends TreeDataImpl{
    
    private BaseDataOP dataOp=null;
    /**
     * Collects numbers across getLeafEvent calls, joined with ':'. This class never resets it.
     */
    private String mobiles = "";
    public UserMobileTree(){    	
        dataOp=new BaseDataOP(pool);
    }
   /**
    * 重载树，根据节点值返回显示值
    * @param val 一个Strin[]型，包括id,name,mobile(数据库字段)
    * @return String
    */
    public String getLeafEvent(String[] val){
        String name=val[1];
        String mobile = IncString.formatNull(val[2]);
        // Numbers of length 0 or 1 after trimming show the plain name and are not collected.
        if (mobile.trim().length()>1){
        	mobiles=mobiles!=null&&!mobiles.equals("")?(mobiles+":"+mobile):mobile;
        	return "<span style='color:blue;cursor:hand' onclick=parent.addrole('"+mobile+"') >"+name+"("+mobile+")</span>";
        }else{
        	return name;
        }     
    }
    
    public String getLeafall(){
		String str = null;
		// Returns null unless at least two numbers were collected. For example, "123:456" yields
		// the link, while "123" alone yields null.
		if (mobiles!=null&&mobiles.indexOf(":")!=-1){
	    	str="<span style='color:red;cursor:hand' onclick=parent.addrole('"+mobiles+"')>所有人员</span>";
	    }
	    return str;
    }
    
   /**
    * 重载树，用父亲节点值取得叶标记的值
    * @param parentid String
    * @return string[][]
    */
    public String[][] getLeafValue(String parentid){
    	
        // Excludes users whose dept_id is -1 and users whose email holds the deleted-user flag, in
        // tabindex order.
        return dataOp.queryRowAndCol("select id,name,mobile from "+tab.get("userinfo","runadmin")+" where dept_id="+IncString.formatInt(parentid)+" and dept_id!=-1"+" and  email<>'"+GwSign.getdeleteManFlag()+"' order by tabindex");
    }
    
    
   /**
    * 重载树，根据节点值返回显示值
    * @param val String [] 型，包括id,name(数据库字段)
    * @return String
    */
    public String getNodeEvent(String[] val){
        return val[1];
    }
    
    /**
    * 重载树，用父亲节点值取得节点标记的值
    * @param parentid String
    * @return string[][]
    */
     public String[][] getNodeValue(String parentid){
     	// The root id -1 is read as department 1.
     	if (parentid.equals("-1")) parentid = "1" ;
        return dataOp.queryRowAndCol("select id,name from "+tab.get("deptinfo","runadmin")+" where Superior_ID="+IncString.formatInt(parentid)+" order by tabindex");
  	}
    
   /**
    * 返回根节点
    * @return String
    */
    public String getRootNode(){
        return UserVar.oaaaa_user;
    }   
    
    public static void main(String[] args){
       new UserMobileTree();
    }
}
