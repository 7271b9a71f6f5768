/*
 * Supplies tree data for region codes held in the regionalism table and keyed by six-digit szcode.
 * getNodeValue picks the children of a code by looking at which two-digit groups are zero. Each
 * row is returned as szcode,id,name,rome,zmcode in szcode order. getNodeEvent turns a row into a
 * link that calls window.parent.querylist. The tree has no leaves.
 */
package com.hr.mj;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.tab;

public class RegionalismTree extends TreeDataImpl
{
  private BaseDataOP baseDataOP;
  private Object pool = ConnectionPool.getPool();
  SzhbjUtil util = null;
  public RegionalismTree()
  {
    baseDataOP = new BaseDataOP(pool);
    util = new SzhbjUtil(pool);
  }
  public String getRootNode()
  {
    return "行政区域划分";
  }
  public String[][] getNodeValue(String superiorid)
  {
    // Column order matters: getNodeEvent reads szcode, id and name at indexes 0, 1 and 2.
    String fields = "szcode,id,name,rome,zmcode";
    String whereSql = " where 1=1 and name not in('市辖区') and name not in('县')";
    // A null id, or one that formatInt turns into -1, selects top-level codes ending in 0000.
    if(superiorid==null || IncString.formatInt(superiorid)==-1)
    {
      whereSql += " and szcode like'__0000'";
    }
    else
    {
      // Only digit strings go on, and the substrings below need at least six characters.
      if(!isDigits(superiorid))
      {
        return (String[][])null;
      }
      String code_1 = superiorid.substring(0,2);
      String code_2 = superiorid.substring(2,4);
      String code_3 = superiorid.substring(4,6);
      // Examples: 440000 gives '44__00' codes above 440000. 110000 has a listed prefix, so it
      // matches any '11____' code above it. 440100 gives '4401__' codes above 440100. 440105
      // returns null, with no children.
      if(code_2.equals("00") && code_3.equals("00"))
      {
        if(code_1.equals("11") || code_1.equals("12") || code_1.equals("50") || code_1.equals("31"))
        {
          whereSql += " and szcode like'"+code_1+"____' and szcode>"+superiorid+"";
        }
        else
        {
          whereSql += " and szcode like'"+code_1+"__00' and szcode>"+superiorid+"";
        }
      }
      else if(code_3.equals("00"))
      {
        whereSql += " and szcode like'"+code_1+code_2+"__' and szcode>"+superiorid+"";
      }
      else
      {
        // 表示到最后一级
        return (String[][])null;  //表示到最底层
      }
    }
    String orderbys = " order by szcode";
    String sql = "select "+fields
                +" from "+tab.get("regionalism", "runinfo")
                +" "+whereSql
                +" "+orderbys;
    return baseDataOP.queryRowAndCol(sql);
  }
  public String getNodeEvent(String[] val)
  {
    //szcode,id,name,rome,zmcode
    String szcode = val[0];
    String id = val[1];
    String name = val[2];
    String returnstr = "window.parent.querylist('"+id+"','"+name+"','"+szcode+"')";
    return "<a href=\"javascript:"+returnstr+"\">"+name+"</a>";
  }   
  public String[][] getLeafValue(String superiorid)
  {
    return (String[][])null;  //表示到最底层
  }
  /**
   * Accepts only ASCII 0-9; an empty string is rejected.
   */
  private static boolean isDigits(String s)
  {
    if(s.length()==0)
    {
      return false;
    }
    for(int i=0;i<s.length();i++)
    {
      char c = s.charAt(i);
      if(c<'0' || c>'9')
      {
        return false;
      }
    }
    return true;
  }
  public String getLeafEvent(String[] val)
  {
    return null;  //表示到最底层
  } 
}
