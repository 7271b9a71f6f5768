/*
 * Supplies tree data for select-control names. The root is a clickable label that calls querylist
 * with id -1, and there are no intermediate nodes. Leaves come from selecttype rows for the
 * current userid and parent. For a userid of zero or less, distinct ctrlnames found only in
 * selectvalue are appended with generated ids. getLeafEvent renders each id,ctrlname,ctrlvalue row
 * as a clickable span.
 */
package com.hr.mj;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.tab;

public class SelectValueTree extends TreeDataImpl
{
  private BaseDataOP baseDataOP;
  private Object pool = ConnectionPool.getPool();
  SzhbjUtil util = null;
  public SelectValueTree()
  {
    baseDataOP = new BaseDataOP(pool);
    util = new SzhbjUtil(pool);
  }
  public String getRootNode()
  {
    String objtypename = "表单选择项名称";
    return "<span onclick=\"window.parent.querylist('-1','','')\">"+objtypename+"</span>";
  }
  public String[][] getNodeValue(String superiorid)
  {
    return (String[][])null;
  }
  public String getNodeEvent(String[] val)
  {
    return null;
  } 
  public String getLeafImg()
  { 
    return "img/file.gif";
  }
  public String[][] getLeafValue(String parentid)
  {
    String dataArr[][] = (String[][])null;
    // The parent id goes through formatInt before it enters the query.
    int superioridTemp = IncString.formatInt(parentid);
    MyHash parmHash = getParmHash();
    // The userid comes from the inherited parameter hash, defaulting to -1 when absent.
    int userid = parmHash.get("userid",-1);
    String sql = "select id,ctrlname,ctrlvalue"
        +" from "+tab.get("selecttype","runadmin")
        +" where userid='"+userid+"' and superiorid='"+superioridTemp+"' order by tabindex";
    dataArr = baseDataOP.queryRowAndCol(sql);
    
    // A positive userid returns the selecttype rows alone, possibly null.
    if(userid>0)
    {
      //如果是用户自定义的，只需显示selecttype表的记录就行
      return dataArr;
    }
    //如果是系统的，需要从selectvalue表的记录中合并过来
    MyHash selectHash = util.getMyHash(dataArr,2,1);  //dataArr中已经存在的控件名称列表
    //如当initiator不存在selecttype表中时，需要从selectvalue表中合并过来
    String sql_temp = "select distinct ctrlname from "+tab.get("selectvalue","runadmin")
                    +" where ctrlname not in(select ctrlname from "+tab.get("selecttype","runadmin")+")";
    String dataArrTemp[][] = baseDataOP.queryRowAndCol(sql_temp);
    int dataArrTempLen = (dataArrTemp==null)?0:dataArrTemp.length;
    for(int i=0;i<dataArrTempLen;i++)
    {
      // The id comes from the result position: the third row gets 100002, even if earlier rows
      // were skipped.
      String selecttype_id = String.valueOf(i+100000);
      String selecttype_ctrlvalue = dataArrTemp[i][0];
      if(!selectHash.containsParmName(selecttype_ctrlvalue))
      {
        // The ctrlname fills both the name and value columns of the appended row.
        dataArr = IncString.copyArray(dataArr,new String[][]{{selecttype_id,selecttype_ctrlvalue,selecttype_ctrlvalue}});
      }
    }
    return dataArr;
  }
  /**
   * The array must follow the getLeafValue column order: id, ctrlname, ctrlvalue.
   */
  public String getLeafEvent(String[] val)
  {
    //val: id,ctrlname,ctrlvalue
    String id = val[0];
    String ctrlname = val[1];
    String ctrlvalue = val[2];
    String returnstr = "window.parent.querylist('"+id+"','"+ctrlname+"','"+ctrlvalue+"')";
    return "<span onclick=\""+returnstr+"\">"+ctrlname+"</span>";
  }
}
