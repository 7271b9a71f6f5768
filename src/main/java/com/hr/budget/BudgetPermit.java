/*
 * Builds one user's granted roles and menu list from an XML file. The constructor names the
 * permission checker after the application, loads the file and then runs initMenu, which reads the
 * menuSet, cnRoleSet and roleSet sections. A role is granted when the permission check at the
 * application path for that role's name passes for the user. Menus of granted roles are merged
 * without duplicates, in first-seen order. isRole and getMenu only read what initMenu stored.
 */
package com.hr.budget;

import com.hr.hrm.HRPermit;
import com.hr.util.BaseDataOP;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyXml;
import com.hr.util.d;

import java.io.File;

public class BudgetPermit extends BaseDataOP{
	HRPermit permit = null;
	MyXml xml = null;	
	/**
	 * Maps each granted role id, as text, to "true".
	 */
	MyHash role = new MyHash();
	/**
	 * Menu name to the value given for it under root/menuSet.
	 */
	MyHash menuToJavascript = new MyHash();
	int userid = -1;
	/**
	 * One row per merged menu: name, then its menuSet value; stays null when no granted role lists
	 * a menu.
	 */
	String[][] hismenu = null;
	String xmlName="menu.xml";
	public BudgetPermit(int UserId_sess,String xmlf,Object pool)throws Exception{
		super(pool);
		this.userid = UserId_sess;
		permit = new HRPermit(pool);
		permit.HRname = BudgetConfig.appFullName;
		this.xmlName = xmlf;
		initXml();
		initMenu();
	}
	//cnRoleSet
	private void  initMenu()throws Exception{
		String arr[][] = xml.ChildNodeAndValueArr("root/cnRoleSet");
        String menuArr[][] = xml.ChildNodeAndValueArr("root/menuSet");
        for(int i=0;i<menuArr.length;i++){
        	String tempM = menuArr[i][0];
        	menuToJavascript.set(tempM,menuArr[i][1]);
        }
        String menuS = "";
        // Stays true unless a granted role other than "5" is found; if it stays true, role "3" is
        // granted too, including when no role was granted at all.
        boolean exec = true;
        for(int i=0;i<arr.length;i++){
	        String tempCN = arr[i][0];
	        String tempRole =  arr[i][1];
	      
	        if(permit.getPermitByXml("root/"+BudgetConfig.appFullName+"/"+tempCN+"/处理",userid)){
	        	role.set(tempRole,"true");
	        	if(!tempRole.equals("5"))
	        		exec = false;
	        	String roleStr = "role"+tempRole;
		        String[][] tempMenu = xml.ChildNodeAndValueArr("root/roleSet/"+roleStr);
		        if(tempMenu!=null){	        	
			        for(int j=0;j<tempMenu.length;j++){
			        	String tempM = tempMenu[j][0];
			        	if(menuS.equals("")){
			        		menuS = tempM;
			        	}else{
			        		// Wrapping in commas makes the test match whole entries: with menuS
			        		// "a,ab", testing "b" searches ",b," in ",a,ab," and finds nothing, so
			        		// "b" is appended.
			        		String comps = ","+menuS+",";
			        		if(comps.indexOf(","+tempM+",")==-1){
			        			menuS += ","+tempM;
			        		}
			        	}
			        }
		        }
	        }
        }
        if(exec){
        	role.set("3","true");
        }
        if(!menuS.equals("")){
        	String[] mArr = Md5.splitOnly(menuS,",");
        	if(mArr!=null&&mArr.length>0){
        		hismenu = new String[mArr.length][2];
        		for(int k=0;k<mArr.length;k++){        			
        			String te = mArr[k];
        			hismenu[k][0]=te;
        			hismenu[k][1]=menuToJavascript.get(te);
        			
        		}
        	}
        }
	}
	private void initXml()throws Exception{
		// A name not containing the text from d.fgh() is resolved against the current working
		// directory under RunMoney; otherwise it is used as given.
		if(xmlName.indexOf(d.fgh())==-1){
			String rootpath = new File("").getAbsolutePath();
			xmlName = d.addPath(rootpath,"RunMoney"+d.fgh()+xmlName);
		}
		File fn = new File(xmlName);
		if(fn.exists())
			xml = new MyXml(fn);
		else{
			// A missing file makes the constructor fail, so no instance exists without a loaded
			// XML.
			throw new Exception(xmlName+"文件不存在！ ");		
		}		
	}
	/**
	 * Looks up the role id as text in the set built by initMenu.
	 */
	public boolean isRole(int roleID){
		
		return role.getB(roleID+"");
	}	
	public String[][] getMenu(){		
		return hismenu;
	}
	public static void main(String[] args)throws Exception {
		String xmlName = "D:\\1Web\\1MyResin\\webapps\\Ora\\RunMoney\\menu.xml";
		BudgetPermit budgetPermit = new BudgetPermit(10006,xmlName,null);
		Log.debug(budgetPermit.getMenu());
	}
}
