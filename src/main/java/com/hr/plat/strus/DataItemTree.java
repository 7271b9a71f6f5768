/*
 * Builds the HTML for a tree of application items. getNodeValue and getLeafValue read branch and
 * leaf rows from the developing table, merge in the current user's checked-out copies from the
 * matching _develop table, and sort them by type. getNodeEventArray and getLeafEventArray then
 * turn each row into a clickable span plus an icon path. Each row carries a source flag in its
 * last column, 1 for formal and 2 for not checked in, and flag 2 greys out the label.
 */
package com.hr.plat.strus;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;

import java.util.Arrays;
import java.util.Comparator;

public class DataItemTree extends TreeDataImpl {
	/**
	 * Query helper built in the constructor over the pool from getPool and used by the lookups
	 * below.
	 */
	protected BaseDataOP op=null;
	
	public DataItemTree(){
		op =new BaseDataOP(getPool());		
	}
	
	/**
	 * 取得叶子节点需要的事件
	 * @param 0:AppUniqueID;1:cname;2:ParentID;3:type;4:by1;5:ename
	 *        6:数据来源(1:正式,2:未签入)
	 */
	public String getLeafEvent(String[] item){
		String id=item[0];
		String cname=item[1];
		String parentid=item[2];
		int type=IncString.formatInt(item[3]);
		int datatype=IncString.formatInt(item[6]);
		
		String appUniqueID="";
		// Only types 151 to 158 get an extra lookup for the id of the data-list row whose parentId
		// is this item. Other types pass an empty string as the third argument of
		// displayRightMouse.
		if(type==151||type==152||type==153||type==154
				||type==155||type==156||type==157
				||type==158){
			String tabName=CommonParm.getDevelopingDataListAppTab();
			// Leaves with flag 2 are looked up in the _develop copy of that table, limited to the
			// current checkout user, so the id matches the user's working copy.
			if(datatype==2){
				appUniqueID=IncString.formatNull(op.querySingleData(
						"select id from "+tabName+"_develop where parentId='"+id+"' and checkoutuser="+userid
				));
			}else{
				appUniqueID=IncString.formatNull(op.querySingleData(
						"select id from "+tabName+" where parentId='"+id+"'"
				));
			}			
		}
			
			// The span opens the item for editing on click and passes type, id, data-list id and
			// parent id to the context menu. Flag 2 adds a grey style and a tooltip.
			return "<span onclick=\"parent.modifySysItem("+type+",'"+id+"')\""
			+" oncontextmenu=\"displayRightMouse('"+type+"','"+id+"','"+appUniqueID+"','"+parentid+"');return false;\""
			+((datatype==2)?" style='color:buttonshadow' title='未签入' ":"")
			+">"
			+cname
			+"</span>";
	}
	
	/**
	 * 取得子节点数组
	 */
	public String[][] getNodeValue(String parentid){
		// The tree's root id -1 maps to the stored parent id 0, the same id that getRootNode's
		// span passes to displaymember.
		if(parentid.equals("-1")) parentid="0";
		// Each single quote is doubled so the value stays inside the quoted SQL literal, e.g. a'b
		// becomes a''b.
		parentid=parentid.replaceAll("'", "''");
		// The constant fifth column tags every formal row with source flag 1, and the _develop
		// query below tags its rows with 2.
		String sql="select id,cname,parentid,type,'1' from "+CommonParm.getDevelopingTab()
			+" where parentid='"+parentid
			+"' "
			+" and isLeaf<>1";
		
		String[][] tempArr=op.queryRowAndCol(sql);
		
		sql="select id,cname,parentid,type,'2' from "+CommonParm.getDevelopingTab()+"_develop"
			+" where parentid='"+parentid
			+"' "
			+" and isLeaf<>1"
			+" and checkoutuser="+userid;
		
		String[][] tempArr_develop=op.queryRowAndCol(sql);
		int tempArrLen=tempArr==null?0:tempArr.length;
		int tempArr_developLen=tempArr_develop==null?0:tempArr_develop.length;
		// A develop row whose id already exists overwrites that row's name and source flag, so the
		// checked-out version shows once. Otherwise the row is passed with the current array to
		// IncString.copyArray, whose result replaces tempArr. tempArrLen is fixed before the loop,
		// so only formal rows are compared.
		for(int i=0;i<tempArr_developLen;i++){
			String id1=tempArr_develop[i][0];
			boolean ifcopy=true;
			for(int j=0;j<tempArrLen;j++){
				String id2=tempArr[j][0];
				if(id1.equals(id2)){
					tempArr[j][1]=tempArr_develop[i][1];	//中文名称
					tempArr[j][4]=tempArr_develop[i][4];	//是否未签入
					ifcopy=false;
					break;
				}
			}
			if(ifcopy){
				tempArr=IncString.copyArray(tempArr, new String[][]{tempArr_develop[i]});
			}
		}
		
		//将数组根据type排序
		Arrays.sort(tempArr, new Comparator(){
			public int compare(Object o1, Object o2) {
				return IncString.formatInt(((String[])o1)[3])-IncString.formatInt(((String[])o2)[3]);
			}			
		});
		return tempArr;
	}
	
	/**
	 * 取得每一行的数据
	 * @param 0:AppUniqueID;1:cname;2:ParentID;3:type;
	 */
	public String[] getNodeEventArray(String[] val){
		
		// Empty input yields null instead of an event/icon pair.
		if(val==null||val.length==0) return null;
		
		String[] imgArr=new String[2];
		imgArr[0]=getNodeEvent(val);
		// The icon path is the prefix plus the type, e.g. type 12 gives ../Img/p_db12.
		imgArr[1]="../Img/p_db"+val[3];
		
		return imgArr;
	}
	
	/**
	 * 取得每一行的数据
	 * @param val:0:id;1:cname;2:parentid;3:type;4:by1;5:ename;6:是否未签入
	 */
	public String[] getLeafEventArray(String[] val){
		
		if(val==null||val.length==0) return null;
		
		String[] imgArr=new String[2];
		imgArr[0]=getLeafEvent(val);
		// The leaf icon adds _open.gif, e.g. type 151 gives ../Img/p_db151_open.gif.
		imgArr[1]="../Img/p_db"+val[3]+"_open.gif";
		
		return imgArr;
	}
	
	/**
	 * 取得节点需要的事件
	 * @param 0:AppUniqueID;1:cname;2:ParentID;3:type;4:(数据来源 1：正式；2：未签入)
	 */
	public String getNodeEvent(String[] item){
		String id=item[0];
		String cname=item[1];
		String parentid=item[2];
		int type=IncString.formatInt(item[3]);
		// Branch rows keep the source flag in column 4, while leaf rows keep it in column 6.
		int datatype=IncString.formatInt(item[4]);
		
		String onclickEvent=null;
		// Types 12 and 122 show the tables for the id, and every other type shows members.
		if(type==12)
			onclickEvent="parent.displaytables('"+id+"')";
		else if(type==122)
			onclickEvent="parent.displaytables('"+id+"')";
		else 
			onclickEvent="displaymember('"+id+"')";
		
		return "<span onclick=\""+onclickEvent+"\""
			+" oncontextmenu=\"displayRightMouse('"+type+"','"+id+"','','"+parentid+"');return false;\""
			+((datatype==2)?" style='color:buttonshadow' title='未签入' ":"")
			+">"
			+cname
			+"</span>";
	}
	
	/**
	 * 取得叶子节点的数组
	 */
	public String[][] getLeafValue(String parentid){
		parentid=parentid.replaceAll("'", "''");
		// Leaf rows have seven columns, including by1 and ename, with the source flag last at
		// index 6.
		String[][] tempArr=op.queryRowAndCol("select id,cname,parentid,type,by1,ename,'1' from "+CommonParm.getDevelopingTab()
				+" where parentid='"+parentid
				+"' and isLeaf=1");
		
		String sql="select id,cname,parentid,type,by1,ename,'2' from "+CommonParm.getDevelopingTab()+"_develop"
			+" where parentid='"+parentid
			+"' "
			+" and isLeaf=1"
			+" and checkoutuser="+userid;
		
		String[][] tempArr_develop=op.queryRowAndCol(sql);
		int tempArrLen=tempArr==null?0:tempArr.length;
		int tempArr_developLen=tempArr_develop==null?0:tempArr_develop.length;
		// Same merge as in getNodeValue, but here the flag is copied from column 6.
		for(int i=0;i<tempArr_developLen;i++){
			String id1=tempArr_develop[i][0];
			boolean ifcopy=true;
			for(int j=0;j<tempArrLen;j++){
				String id2=tempArr[j][0];
				if(id1.equals(id2)){
					tempArr[j][1]=tempArr_develop[i][1];
					tempArr[j][6]=tempArr_develop[i][6];
					ifcopy=false;
					break;
				}
			}
			if(ifcopy){
				tempArr=IncString.copyArray(tempArr, new String[][]{tempArr_develop[i]});
			}
		}		
		
		//对叶子节点排序
		Arrays.sort(tempArr, new Comparator(){
			public int compare(Object o1, Object o2) {
				return IncString.formatInt(((String[])o1)[3])-IncString.formatInt(((String[])o2)[3]);
			}			
		});
			
		return tempArr;
	}

	/**
	 *  取得根节点
	 */
	public String getRootNode(){
		
		// The session property isDevelop chooses the button label. When it is "true" the button
		// offers the formal environment, otherwise the development one.
		String sign=bean_sess.getOtherPro("isDevelop");
		boolean isDevelop=(sign.equals("true"));
		String cn="进入开发环境";
		if(isDevelop)cn="进入正式环境";
		String styleString=" style='valign:top;width:90;height:18px;font-size:12px;padding-top:1px;padding-left:1px;padding-right:1px;background-color: buttonface; color: #000000;border-left: 1 solid #000000; border-right: 1 solid #000000;border-top: 1 solid #000000; border-bottom: 1 solid #000000' ";
		String javascriptString="<script language='javascript'>var envs='正式';";
		javascriptString+="function clkme(obj){";
		// The client-side clkme flips the label and envs between the two environments. It creates
		// the hidden iframeSET only on the first click, then loads setStatus.jsp with the new
		// status into it, so the page itself is not left.
		javascriptString+="    if(obj.innerHTML.indexOf('开发')!=-1){obj.innerHTML='进入正式环境';envs='开发';}else{obj.innerHTML='进入开发环境';envs='正式';}";
		javascriptString+="    if(document.all.iframeSET==null){";
		javascriptString+="       document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<iframe id='iframeSET' style='display:none;' ></iframe>\");";
		javascriptString+="    }";
		javascriptString+="    document.frames(\"iframeSET\").location.replace(\"../RunPlat/setStatus.jsp?status=\"+envs); ";
		javascriptString+="}";
		javascriptString+="</script>";
		// The root span calls displaymember with id 0 and opens the context menu with type and id
		// 0.
		return "<span onclick='displaymember(0)' oncontextmenu=\"displayRightMouse('0','0','0');return false;\" target='dataItemMain'>应用开发平台</span>"
		+javascriptString+
		"<button "+styleString+" onclick='clkme(this)'>"+cn+"</button>";
	}	

}
