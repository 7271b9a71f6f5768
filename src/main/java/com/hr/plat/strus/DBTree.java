/*
 * Supplies the rows and link HTML for a database tree drawn by TreeDataImpl, using the component
 * table from CommonParm.getDevelopingTab. Rows of type 12 are database nodes. Non-leaf rows become
 * branches through getNodeValue, and leaf rows come from getLeafValue joined to their parent
 * database row. The event methods turn each row into an anchor and an icon path, and getDbInfo
 * climbs the parents to find a leaf's database. All queries go through the op field built in the
 * constructor.
 */
package com.hr.plat.strus;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;

/**
 * <p>Title:数据库树形列表</p>
 */
public class DBTree extends TreeDataImpl {

  /**
   * Built from the base class pool when the tree is constructed.
   */
  protected BaseDataOP op = null;
  public DBTree() {
    op = new BaseDataOP(getPool());
  }

  private String getTableNameParm(){
      return getParmHash().getIgnoreCase("tableName");
  }

  private static String sqlLiteral(String value){
      return value==null?null:value.replaceAll("'", "''");
  }


  /**
   * "-1" and "0" both mean the root, which lists every type-12 non-leaf row whatever its parent.
   * Any other id lists the non-leaf children of that parent. The columns are id, cname, parentid
   * and type.
   */
  public String[][] getNodeValue(String parentid){
      if(parentid.equals("-1")) parentid="0";
      String[][] tempArr=(String[][])null;
      if(parentid.equals("0"))
      {            
          String sql= new StringBuffer()
                          .append("select id,cname,parentid,type from ")
                          .append(CommonParm.getDevelopingTab())
                          .append(" where  type=12 and isLeaf<>1 order by type,id").toString();
          tempArr = op.queryRowAndCol(sql);
      }
      else
      {
          String sql = new StringBuffer()
                          .append("select id,cname,parentid,type from ")
                          .append(CommonParm.getDevelopingTab())
                          .append(" where parentid='").append(sqlLiteral(parentid)).append("'  and isLeaf<>1 order by type,id").toString();
          tempArr = op.queryRowAndCol(sql);
      }

      return tempArr;
  }
  
  /**
   * The link calls displaymember with the row id, and the label is the cname column.
   */
  public String getNodeEvent(String[] parm1) {		

		String childID = "";
		String href= new StringBuffer().append("javascript:displaymember('").append(parm1[0]).append("')").toString();

		String type = parm1[3];
		return new StringBuffer().append("<a href=\"").append(href).append("\" >").append(parm1[1]).append("</a>").toString();
	}
    
    /**
     * Returns the anchor and an icon path built from the type column, for example type 12 gives
     * "../Img/p_db12"; null or empty input returns null.
     */
    public String[] getNodeEventArray(String[] val) {
    	
        if (val==null||val.length == 0){ return null; }

        String[] imgArr = new String[2];
        imgArr[0] = getNodeEvent(val);
        imgArr[1] = new StringBuffer().append("../Img/p_db").append(val[3]).toString();

        return imgArr;
    }
    
    /**
     * Same as for branches, but the icon path ends in "_open.gif".
     */
    public String[] getLeafEventArray(String[] val) {
    	
        if (val==null||val.length == 0){ return null; }

        String[] imgArr = new String[2];
        imgArr[0] = getLeafEvent(val);
        imgArr[1] = new StringBuffer().append("../Img/p_db").append(val[3]).append("_open.gif").toString();

        return imgArr;
    }

  /**
   * Columns are id, cname, parentid, type, ename, the parent database's by1, cname and type, then
   * by2 and by3. The parent columns are null when the direct parent is not type 12.
   */
  public String[][] getLeafValue(String parentid){
    	String sql = new StringBuffer()
						.append("SELECT de1.id,de1.cname,de1.parentid,de1.type,de1.ename,de2.by1,de2.cname,de2.type,de1.by2,de1.by3 FROM ") 
						.append(CommonParm.getDevelopingTab())
						.append(" de1")
						.append(" left join(select id,by1,cname,type from ") 
						.append(CommonParm.getDevelopingTab())
						.append(" where type=12) de2 on de2.id=de1.parentid")
                        .append(" where de1.parentid='")
						.append(sqlLiteral(parentid))
                        .append("' and de1.isLeaf=1")
						.append(" order by de1.type,de1.id")
                    .toString();
    	
        return op.queryRowAndCol(sql);
  }
  
  public String getLeafEvent(String[] parm1) {

	    String tableId = parm1[0];
	    String parentid = parm1[2];
		String tableename = parm1[4];
		String tablecname = parm1[1];  
		String dbename = parm1[5];
		String dbcname = parm1[6];
		int dbtype = IncString.formatInt(parm1[7]);		
		// by2 defaults to 1 and is passed unquoted as the last argument of showtablefields.
		int tableType_by2 = IncString.formatNull(parm1[8],1);
		String tablesignstr = IncString.formatNull(parm1[9]);
		// 父节点不是数据库时，向上查找所属数据库信息
		if (dbtype!=12) {
			String[] dbinfo = getDbInfo(parentid);
			if (dbinfo!=null) {
			    dbename = dbinfo[0];
			    dbcname = dbinfo[1];	
			    parentid = dbinfo[2];
			}
		} 
	   
		String href = null;
		// Without a database name the link only shows an alert, so an empty by1 on the database
		// row disables the table link.
		if ((dbename!=null)&&(!dbename.equals("")))
			href = new StringBuffer().append("javascript:parent.showtablefields('").append(tablesignstr).append("','").append(tableename).append("','").append(tablecname).append("','").append(dbename).append("','").append(dbcname).append("','").append(parentid).append("',").append(tableType_by2).append(")").toString();
		else
			href = "javascript:alert('没有取到数据库信息！')";
	   	    
	    return new StringBuffer().append("<a href=\"").append(href).append("\">").append(parm1[1]).append("</a>").toString();
  }
  
  /**
   * Returns by1, cname and id of the given row if it is type 12. Otherwise it returns those of
   * that row's parent without checking the parent's type, so it climbs at most two levels. For
   * example, a table in a folder under a database resolves through the folder to the database row.
   * Returns null when a lookup finds no row.
   */
  public String[] getDbInfo(String tableparentid) {
	  String sql= new StringBuffer()
      				  .append("select id,by1,cname,parentid,type from ")
					  .append(CommonParm.getDevelopingTab())
	                  .append(" where id='").append(sqlLiteral(tableparentid)).append("'")
	          	  .toString();
	  String[][] vals = op.queryRowAndCol(sql);
	  int len = vals==null?0:vals.length;
	  if (len > 0) {
		  String dbid = vals[0][0];
		  int type = IncString.formatInt(vals[0][4]);		  
		  String parentid = vals[0][3];
		  String by1 = IncString.formatNull(vals[0][1]);
		  String cname = IncString.formatNull(vals[0][2]);
		  if (type==12)
			  return new String[] {by1,cname,dbid};
		  else {
			  sql= new StringBuffer()
        				.append("select id,by1,cname,parentid,type from ")
  						.append(CommonParm.getDevelopingTab())
		                .append(" where id='").append(sqlLiteral(parentid)).append("'")
		   	   	   .toString();
			  vals = op.queryRowAndCol(sql);
			  len = vals==null?0:vals.length;
			  if (len > 0) {
				  dbid = vals[0][0];
				  by1 = IncString.formatNull(vals[0][1]);
				  cname = IncString.formatNull(vals[0][2]);
				  return new String[] {by1,cname,dbid};			  
			  }
		  }
	  }
	  return null;
  }

  public String getRootNode() {
	  // The root label links nowhere and targets the dataItemMain frame.
	  return "<a href='javascript:void(0)'    target='dataItemMain'>"+"数据库列表"+"</a>";
  }
  
}
