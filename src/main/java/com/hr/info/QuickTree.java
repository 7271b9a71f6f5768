/*
 * Generates JavaScript statements that build a client-side directory tree from the file system
 * through DirTree, filling dir arrays and a nullNodes list. setRootPath gives DirTree its root.
 * childPath is the directory listed under the synthetic "-2" root. getDeptNewTree writes the root
 * entry and then one entry per child directory. getPeopleNewTree writes entries under a
 * caller-given index path, prefixed with parent.
 */
package com.hr.info;

import com.hr.basic.DirTree;
import com.hr.util.IncString;

import java.io.File;

public class QuickTree {
	private String     subDeptText="子部门";
	private String     peopleText="人员";
	private boolean    flag=false;
	private String 	  daflId="";
	private String 	  daflCname="";
	private boolean 	  resource=false;
	private DirTree      dirTree=new DirTree();
	private String 	  rootPath="";
	private String 	  childPath="";
	/**
	 * Guarantees a trailing separator, so with '/' the path /data becomes /data/.
	 */
	public void setRootPath(String RootPath){	
		if (!RootPath.endsWith(File.separator)) RootPath += File.separator;
		this.rootPath=RootPath;
		dirTree.rootPath = RootPath;            // 设置根路径。
	}
	public void setChildPath(String ChildPath){	 
		this.childPath=ChildPath;
	}
	public void setResource(boolean resource){	 
		this.resource=resource;
	}
	public void setDAflId(String daflid){	 
		this.daflId=daflid;
	}
	public void setDAflCname(String daflcname){	 
		this.daflCname=daflcname;
	}
	public static void main(String[] args) {
	}

	/**
	 * 查询指定目录下的所有目录。
	 * @param id String
	 * @return String[][]
	 */
	private String[][] queryDirs(String id){
		// Rows hold an id, a display name, a path and a flag in columns 0 to 3; "-2" returns a
		// single fixed root row pointing at childPath instead of reading the disk.
		String[][] returnArry=null;
        if(id.equals("-2")){
			returnArry=new String[][]{{"-2","资源管理",childPath,""}};
            return returnArry;
		}
		// Client-side paths use '>' in place of the separator and are turned back here, so a>b
		// becomes a/b on a system that uses '/'.
		id=IncString.str_Replace(id,">",File.separator);
		returnArry=dirTree.dir(id);
		return returnArry;
	}
	public String getDeptNewTree(){
		return buildTree(4, false, false);
	}  
    /**
     * The root line is written only when fromIdx is 4; an exception while writing it makes the
     * whole tree an empty string.
     */
    private String buildTree(int fromIdx, boolean hasChildBmNode, boolean isAddPeople)
    {
        StringBuffer returnValue=new StringBuffer();
        String[][] root = queryDirs("-2");
		try{
        	if (fromIdx == 4) {
        		returnValue.append( "var dir=new Array('" + root[0][1] + "','root',1,-1);\r\n");
        	}
		}catch(Exception e){
			return "";
		}
		if(resource){
			root[0][1]=daflId;
		}
        returnValue.append(buildNodes(root[0][2], "", true, hasChildBmNode, fromIdx, isAddPeople));
        return returnValue.toString();
    }

    /**
     * Lists a single directory level without recursing. peopleSize stays 0, so each index is
     * fromIdx+xx; with fromIdx 4 the entries are dir[4], dir[5] and so on, each holding name,
     * "path:id" when hasHref, 0, and name again.
     */
    private String buildNodes(String deptId, String other, boolean hasHref, boolean hasChildBmNode, int fromIdx, boolean isAddPeople)
    {
        StringBuffer returnValue=new StringBuffer();
        int ID = 1;
        int peopleSize = 0;
        String[][] result = queryDirs(deptId);
        String dept_ht = "";
		if (result != null) {
            String[] tempGetPeople = null;
            String tempOther = "";       
			for (int xx = 0; xx < result.length; xx++) {
                int yjadd = 0;
                if (!hasChildBmNode) {
                     if ( peopleSize > 0)  yjadd = peopleSize + 1;
                }
                tempOther = other + dept_ht + "[" + (yjadd + xx + fromIdx) + "]";
                if (fromIdx == 4) {
        			result[xx][2] = IncString.str_Replace(result[xx][2], File.separator, ">");
					String addPic=result[xx][1];	
					returnValue.append( "dir" + tempOther + "=new Array('" + result[xx][1] + "','" + (hasHref ? result[xx][2]+":"+result[xx][0]: "") + "',0,'"+addPic+"');\r\n" );
					// 非文件夹或标记为"0"的节点记为空节点
					int childcount=0;
					// Only entries whose id is "folder" count as having children, and a "0" flag
					// cancels even that; every other entry is listed in nullNodes.
					if(result[xx][0].equals("folder")) childcount=2;
					if(result[xx][3].equals("0")) childcount=0;
					if(childcount<1){
						returnValue.append(" nullNodes[nullNodes.length] ='"+result[xx][1]+"';\r\n" );
					}
				}
			}
		}
        return returnValue.toString();
	}
	
	/**
	 * Returns null when the directory has no entries. Otherwise indices start at 4 under
	 * idxConstruct, so "[4]" yields parent.dir[4][4], parent.dir[4][5] and so on; column 3 read
	 * through formatNull (default 0) decides nullNodes membership.
	 */
	public String getPeopleNewTree(String deptId, String idxConstruct) {
        String[][] userinfo = queryDirs(deptId);
        String returnValue = null;
		String peoplelist="";
        int len = (userinfo != null ? userinfo.length : 0);
        if (len > 0)
            returnValue = "";
		for (int i = 0; i < len; i++) {
			userinfo[i][2]=IncString.str_Replace(userinfo[i][2],File.separator,">");
			returnValue +=
						"parent.dir" + idxConstruct + "[" + (i + 4) + "] = new Array('" + userinfo[i][1] + "','" +
						 				userinfo[i][2] + ":" + userinfo[i][0] + "', 1 ,'" + userinfo[i][1] +
						 				"');\r\n";
                int childcount = IncString.formatNull(userinfo[i][3],0);
                if ( childcount < 1)
                    returnValue += "parent.nullNodes[parent.nullNodes.length] ='" + userinfo[i][1] + "';\r\n";
        }
        return returnValue;
    } 
}
