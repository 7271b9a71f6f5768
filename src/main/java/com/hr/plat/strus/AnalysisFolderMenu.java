/*
 * Reads, edits and writes back a folder's menu XML, a `<menu>` holding `<childMenu>` entries kept
 * in the menuXml column of the data-list application table. Edits work on the copy checked out by
 * the current user in the "_develop" table. getMenuXml fetches the text and getMenuArr parses it
 * into rows of six strings. updateFolderMenus and deleteMenu change those rows, getStringXml turns
 * them back into XML, and ExecClob stores it. setUserId should be called first, because every
 * "_develop" query filters on checkoutuser.
 */
package com.hr.plat.strus;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.MyXml;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;

public class AnalysisFolderMenu  extends HrDB {
	
	/**
	 * Matched against the checkoutuser column in every "_develop" query, so it must be set before
	 * querying.
	 */
	private int userId=-1;//修改人
	private MyXml myXml;
	public AnalysisFolderMenu(Object pool)
	{
		super(pool);
	}
	public void setUserId(int userid)
	{
		userId= userid;
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; null passes
	 * through.
	 */
	private static String sqlLiteral(String value)
	{
		return value==null?null:value.replaceAll("'", "''");
	}
	
	/**
	 * Escapes the five XML special characters so the value is valid both as element text and
	 * inside a quoted attribute.
	 */
	private static String xmlText(String value)
	{
		return value==null?null:value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Splits any "]]>" so the text can sit inside a CDATA section; for example "a]]>b" becomes
	 * "a]]]]><![CDATA[>b", which closes the section and reopens it around the ">".
	 */
	private static String cdataText(String value)
	{
		return value==null?null:value.replace("]]>", "]]]]><![CDATA[>");
	}
	
	 /**
	  * With no table name, it first looks for the row checked out by userId in the "_develop"
	  * table and falls back to the base table. With a table name, it reads that table and adds the
	  * checkoutuser filter only when the name ends in "_develop".
	  */
	 private String getMenuXml(String id,String tabname){
		if(tabname==null)
		{
		 	String menuSQL = new StringBuffer()
			 		.append("select menuXml from ")
			 		.append(CommonParm.getDevelopingDataListAppTab())
			 		.append("_develop")
			 		.append(" where id='")
			 		.append(sqlLiteral(id))
			 		.append("' and checkoutuser=")
			 		.append(userId)
				.toString();
			 String menuXml=null;
			 String[][] temp = queryRowAndCol(menuSQL);
			 // queryRowAndCol can yield null when no row matches, so null counts as zero rows.
			 int tempLen=temp==null?0:temp.length;
			 if(tempLen>0)
				 menuXml=IncString.formatNull(temp[0][0]);
			// No checked-out copy for this user, so the base table's menu is read instead.
			if(menuXml==null)
			{
			 	menuSQL = new StringBuffer()
			 				.append("select menuXml from ")
			 				.append(CommonParm.getDevelopingDataListAppTab())
			 				.append(" where id='")
			 				.append(sqlLiteral(id))
			 				.append("'")
			 			.toString();
			 	menuXml = IncString.formatNull(querySingleData(menuSQL));
			}
			return menuXml;
			 
		}
		else
		{
		
			String menuSQL = new StringBuffer()
	 				.append("select menuXml from ")
	 				.append(tabname)
	 				.append(" where id='")
	 				.append(sqlLiteral(id))
	 				.append("'")
	 				.append(tabname.endsWith("_develop")?new StringBuffer()
	 				.append(" and checkoutuser=")
			 		.append(userId).toString():"")
	 			.toString();
			 return IncString.formatNull(querySingleData(menuSQL));
		}
	}
	
	/**
	 * 修改更新访问关系
	 * */
	
	public boolean updateFolderMenus(HttpServletRequest request,String appUniqueID){
		
		// If the request names an existing menu (menuName), that entry is replaced field by field.
		// Otherwise the new `<childMenu>` fragment built below is appended, and false is returned
		// if the name already exists, compared ignoring case. Every other path returns true.
		String tabName=CommonParm.getDevelopingDataListAppTab();
		String tempMenuString="<childMenu>";
		String menuXml="";
		String F_name= Parm.sVar(request,"F_name");
		
		String[][] menuNameArr=getMenuArr(appUniqueID);
		
		String F_actiontype= Parm.sVar(request,"F_actiontype");
		String F_jump=Parm.sVar(request,"F_jump");
		String F_target=Parm.sVar(request,"F_target");
		String displayCondition="";	
		StringBuffer sBuffer=new StringBuffer(tempMenuString);
		sBuffer.append("<name>").append(xmlText(F_name)).append("</name>");
		sBuffer.append("<displayCondition>").append(displayCondition).append("</displayCondition>");
		sBuffer.append("<actiontype>").append(xmlText(F_actiontype)).append("</actiontype>");
		
		// Actiontype "javascript", in any case, puts the jump text into the javascript element;
		// any other value puts it into href with the target attribute.
		if(F_actiontype.equalsIgnoreCase("javascript")){
			sBuffer.append("<javascript>").append(new StringBuffer().append("<![CDATA[").append(cdataText(F_jump)).append("]]>").toString()).append("</javascript>");
			sBuffer.append("<href></href>");
		}else{
			sBuffer.append("<javascript></javascript>");
			sBuffer.append(new StringBuffer().append("<href target='").append(xmlText(F_target)).append("'>").toString()).append(new StringBuffer().append("<![CDATA[").append(cdataText(F_jump)).append("]]>").toString()).append("</href>");
		}
		sBuffer.append("</childMenu>");
		// With no application id nothing is written, yet the call still reports success.
		if(appUniqueID.equals(""))
			return true;
		else{
		if(!Parm.sVar(request,"menuName").equals("")){
			
			if(menuNameArr==null)
				return true;
			// Only the exact value "href" keeps the target; for example "HREF" or "javascript"
			// clears it.
			if(!F_actiontype.equals("href"))
				F_target="";
			for(int i=0;i<menuNameArr.length;i++)
			{	
				if(menuNameArr[i][0].equals(Parm.sVar(request,"menuName")))
				{
					menuNameArr[i][0]=F_name;
					menuNameArr[i][1]=displayCondition;
					menuNameArr[i][2]=F_actiontype;
					// The jump text goes into both the javascript and the href column;
					// getStringXml later keeps only the one that matches the actiontype.
					menuNameArr[i][3]=F_jump;
					menuNameArr[i][4]=F_jump;
					menuNameArr[i][5]=F_target;
				}
			}
			String tempMenuXml=getStringXml(menuNameArr);
			// Writes the rebuilt menu to the menuXml column of this user's checked-out row in the
			// "_develop" table.
			super.ExecClob(new StringBuffer().append(" where id='").append(sqlLiteral(appUniqueID)).append("' and checkoutuser=").append(userId).toString(),new StringBuffer().append(tabName).append("_develop").toString(),"menuXml",tempMenuXml);
		}
		else{
			if(menuNameArr!=null){
				for(int i=0;i<menuNameArr.length;i++){
					if(menuNameArr[i][0].equalsIgnoreCase(F_name)){
						return false;
					}
				}
			}
			// Appending reads only the user's checked-out copy, so the result is based on the
			// "_develop" row.
			menuXml=getMenuXml(appUniqueID, new StringBuffer().append(tabName).append("_develop").toString());
			// Drops the last seven characters, the length of "</menu>", so the new fragment lands
			// before a re-added closing tag.
			if(!menuXml.equals(""))
				menuXml=menuXml.substring(0,menuXml.trim().length()-7);
			else
				menuXml="<menu>";
			menuXml=new StringBuffer().append(menuXml).append(sBuffer.toString()).append("</menu>").toString();
			super.ExecClob(new StringBuffer().append(" where id='").append(sqlLiteral(appUniqueID)).append("' and checkoutuser=").append(userId).toString(),new StringBuffer().append(tabName).append("_develop").toString(),"menuXml",menuXml);
			}
		}
		return true;
	}
	
	/**
	 * 获得访问关系的数组
	 * */
	public String[][] getMenuArr(String appUniqueID){
		
		return getMenuArr(appUniqueID,null);
		
	}
	
	/**
	 * 获得访问关系的数组
	 * */
	public String[][] getMenuArr(String appUniqueID,String tableName){
		
		// Wraps the menu in `<root>` so the path root/menu/childMenu can select the entries.
		// Column i of a row takes the trimmed text of child i: name, displayCondition, actiontype,
		// javascript, href, as getStringXml writes them. The href child's target attribute goes
		// into column 5. Returns null when the stored menu is "".
		String menuXml = getMenuXml(appUniqueID,tableName);
		
		if(menuXml.equals(""))
			return null;
		menuXml = new StringBuffer("<root>").append(menuXml).append("</root>").toString();
		myXml = new MyXml(menuXml);		
		List items=myXml.getNodeObjS("root/menu/childMenu");		
		
		String[][] arr = new String[items.size()][6];		
		for(int j=0;j<items.size();j++){
			Element el = (Element)items.get(j);
			List childItem=el.getChildren();
			for(int i=0;i<childItem.size();i++){
				Element itemEl = (Element)childItem.get(i);
				String tempF=itemEl.getName();
				arr[j][i] = itemEl.getTextTrim();
				if(tempF!=null&&tempF.equalsIgnoreCase("href"))
				{
						arr[j][5]=IncString.formatNull(itemEl.getAttributeValue("target"));
				}
			}
		}
		return arr;
	}
	/**
	 *得到相应的名称的访问关系 
	 * */
	public String[] getMenus(String menuName,String appUniqueID){
		
		// Copies the last row whose name matches exactly; when nothing matches, all six slots stay
		// null.
		String[] returnVal=new String[6];
		String[][] arr=getMenuArr(appUniqueID);
		if(arr!=null&&arr.length>0){
			for(int i=0;i<arr.length;i++){
				if(arr[i][0].equals(menuName)){
					for(int j=0;j<arr[i].length;j++){
						returnVal[j]=arr[i][j];
					}
				}
			}
		}
		return returnVal;
	}

	/**
	 * 删除文件夹下某个访问关系
	 * */
	public void deleteMenu(String menuName,String appUniqueID){
		// Matching rows are blanked rather than removed; getStringXml skips rows with an empty
		// name, so they disappear from the stored XML. Nothing is written when no menu exists.
		String tabName=CommonParm.getDevelopingDataListAppTab();
		String[][] tempMenuArr=getMenuArr(appUniqueID);
		String[][] newMenuArr=new String[tempMenuArr==null?0:tempMenuArr.length][6];
		if(tempMenuArr!=null){
			for(int i=0;i<tempMenuArr.length;i++){
				for(int j=0;j<tempMenuArr[i].length;j++){
					if(tempMenuArr[i][0].equals(menuName)){
						tempMenuArr[i][j]="";
					}
					newMenuArr[i][j]=tempMenuArr[i][j];
				}
			}
			String menuXml=getStringXml(newMenuArr);
			ExecClob(new StringBuffer().append(" where id='").append(sqlLiteral(appUniqueID)).append("' and checkoutuser=").append(userId).toString(),new StringBuffer().append(tabName).append("_develop").toString(),"menuXml",menuXml);
		}
	}

	/**
	 *拼出相应的string字符串的menu内容
	 * */
	
	public String getStringXml(String[][] tempMenuArr){
		// Each row needs a non-null name and actiontype. Actiontype "href", in any case, writes
		// column 4 as a CDATA href with column 5 as its target. Any other actiontype writes column
		// 3 as CDATA javascript. A fully blanked array yields "<menu></menu>".
		String tempMenuXml="<menu>";
		StringBuffer ssBuffer = new StringBuffer();
		for(int i=0;i<tempMenuArr.length;i++){
			if(!tempMenuArr[i][0].equals("")){
				ssBuffer.append("<childMenu>");
				ssBuffer.append("<name>").append(xmlText(tempMenuArr[i][0])).append("</name>");				
				ssBuffer.append("<displayCondition>").append(xmlText(tempMenuArr[i][1])).append("</displayCondition>");				
				ssBuffer.append("<actiontype>").append(xmlText(tempMenuArr[i][2])).append("</actiontype>");
				if(tempMenuArr[i][2].equalsIgnoreCase("href")){
					ssBuffer.append("<javascript></javascript>");
					ssBuffer.append(new StringBuffer().append("<href target=\"").append(xmlText(tempMenuArr[i][5])).append("\">").toString()).append(new StringBuffer().append("<![CDATA[").append(cdataText(tempMenuArr[i][4])).append("]]>").toString()).append("</href>");
				}
				else{
					ssBuffer.append("<javascript>").append(new StringBuffer().append("<![CDATA[").append(cdataText(tempMenuArr[i][3])).append("]]>").toString()).append("</javascript>");
					ssBuffer.append("<href></href>");
				}
				ssBuffer.append("</childMenu>");
			}
		}
		tempMenuXml=new StringBuffer().append(tempMenuXml).append(ssBuffer.toString()).append("</menu>").toString();
		return tempMenuXml.toString();
	}

	/**
	 * Manual check that builds a connection pool and loads the menu rows for one id.
	 */
	public static void main(String[] args) {
		BaseDataOP op=new BaseDataOP(ConnectionPool.getPool());
		AnalysisFolderMenu menu = new AnalysisFolderMenu(op.getCurPool());
		System.out.println(menu.getMenuArr("2009tempid"));
		
	}

	

}
