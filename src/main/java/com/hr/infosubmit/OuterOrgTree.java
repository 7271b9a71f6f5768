/*
 * Supplies department nodes for a tree view built on DETree, fetched from an outer database
 * through InfoOP using the outerdbid and sysid request parameters. The tree has no leaves.
 */
package com.hr.infosubmit;

import com.hr.admin.DETree;
import com.hr.util.IncString;

public class OuterOrgTree extends DETree
{
  private String[][] queryOrgDepts(int parentid)
  {
    int outerdbid = this.getParmHash().get("outerdbid", 0);
    int sysid = this.getParmHash().get("sysid", 0);
    InfoOP infoop = new InfoOP(this.getPool(), sysid, this.userid);
    return infoop.getOuterOrgDepts(outerdbid, parentid);
  }

  public String getLeafEvent(String[] val)
  {
    return "";
  }

  public String[][] getLeafValue(String parentid)
  {
    return null;
  }

  public String[][] getNodeValue(String parentid)
  {
    int parentidInt = IncString.formatInt(parentid);
    // Parent ids below 1 are clamped to 1 before querying.
    if (parentidInt < 1)
    {
      parentidInt = 1;
    }
    return queryOrgDepts(parentidInt);
  }

  public String getRootNode()
  {
    // Querying with -1 yields the root row, and its second column is the root label; an empty
    // result gives an error text instead.
    String[][] orgInfo = queryOrgDepts(-1);
    int len = orgInfo == null ? 0 : orgInfo.length;
    if (len > 0)
    {
      return orgInfo[0][1];
    }
    return "获取机构信息错误！ ";
  }

  public static void main(String[] args)
  {
    new OuterOrgTree();
  }
}
