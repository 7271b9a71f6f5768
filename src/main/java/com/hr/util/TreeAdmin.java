/*
 * Builds an XML tree of departments, and optionally their users, for a tree page. getUserTree
 * writes the XML header and root element, then getDeptNode walks departments depth-first from
 * superior id "-1", issuing one query per department to find its children and, when asked, calling
 * getUserNode to list that department's users. Values placed in SQL go through quote, and values
 * placed in XML attributes go through attr.
 */
package com.hr.util;

/**
 * <p>Description: 树结构页面显示部门Class</p>
 */
public class TreeAdmin extends BaseDataOP {
    public TreeAdmin(Object pool)
    {
        super(pool);
    }

    // 转义SQL字符串字面量中的单引号
    private static String quote(String value) {
        // Doubles each single quote so the value stays inside the SQL string literal, e.g. O'Neil
        // becomes O''Neil; null stays null, which concatenation writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    // 转义XML属性值中的特殊字符
    private static String attr(String value) {
        if (value == null) {
            return null;
        }
        // Replaces the five XML special characters, e.g. a<b&'c becomes a&lt;b&amp;&apos;c; all
        // other characters are copied as is.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getUserNode(String strDeptId,String sChked){
    	// Users come back ordered by tabindex, so the XML keeps that display order.
    	String sql = "select * from "+tab.get("userinfo","runadmin") + " where dept_id='" + quote(strDeptId) + "' order by tabindex";
    	String UserId;
      String UserName;
      String sUserXml = "";
      String[][] sResult = queryRowAndCol(sql);

    	for(int i = 0; i < sResult.length; i++)
      {
        // Column 2 of each row is taken as the id and column 1 as the name, so this depends on the
        // column order of select *.
        UserId = sResult[i][2];
        UserName = sResult[i][1];

        // A user is checked when its id is one of the comma-separated entries in sChked. sChked
        // must not be null.
        if(("," + sChked + ",").indexOf("," + UserId + ",") == -1){
          // Example: with sChked "10002,10003", id 10003 is found in ",10002,10003," and is
          // checked, while id 1000 is not, because ",1000," does not occur.
          sUserXml += "<User id='" + attr(UserId) + "' name='" + attr(UserName) + "' checked='0'/>";
        }else{
          sUserXml += "<User id='" + attr(UserId) + "' name='" + attr(UserName) + "' checked='1'/>";
        }
      }
      return sUserXml;
    }


    public String getDeptNode(String strParentDeptId,String sChked,boolean ifDisplayUser, String url)
    {
      return getDeptNode(strParentDeptId,sChked,ifDisplayUser, url,0);
    }

    public String getUserTree(String sChked,boolean ifDisplayUser,String rootName,String url)
    {
      return getUserTree(sChked,ifDisplayUser,rootName,url,0);
    }

    /**
     * 得到部门xml
     * @param strParentDeptId String
     * @param sChked String
     * @param ifDisplayUser boolean
     * @param url String
     * @param mode int 0 normal(url); 1 url(#:javascript)
     * @return String
     */
    public String getDeptNode(String strParentDeptId,String sChked,boolean ifDisplayUser, String url,int mode){
      // Finds direct children of the given department by superior_id, ordered by tabindex.
      String sql = "select * from "+tab.get("deptinfo","runadmin") + " where superior_id='" + quote(strParentDeptId) + "' order by tabindex";
      String deptId,deptName;
      String sDeptXml = "";
      String[][] sResult = queryRowAndCol(sql);

      for(int i = 0; i < sResult.length; i++)
      {
          // Column 1 is the department id and column 3 its name, again relying on the column order
          // of select *.
          deptId = sResult[i][1];
          deptName = sResult[i][3];
          // Mode 0 gives a link such as show?id=7 for url "show" and id 7; any other mode gives
          // javascript:show(7);. Departments are always written with checked='0'.
          if (mode == 0) {
              sDeptXml += "<Dept id='" + attr(deptId) + "' name='" + attr(deptName) + "' checked='0' url='" + attr(url + "?id=" +
                      deptId) +"'>";
          } else {
              sDeptXml += "<Dept id='" + attr(deptId) + "' name='" + attr(deptName) + "' checked='0' url='" + attr("javascript:" + url + "(" + deptId +
                      ");") + "'>";
          }
          // Children are nested inside the open Dept element before it is closed; recursion stops
          // at departments that have no children.
          sDeptXml += getDeptNode(deptId, sChked,ifDisplayUser, url,mode);
          if(ifDisplayUser){
              // Users come after sub-departments inside the same Dept element.
              sDeptXml += getUserNode(deptId, sChked);
          }
          sDeptXml += "</Dept>";
      }
      return sDeptXml;
    }

    /**
     *  生成树XML
     * @param sChked String 选择
     * @param ifDisplayUser boolean 是否显示用户
     * @param rootName String 根名称
     * @param url String 链接
     * @param mode int 链接类型（0 url 1 javascript）
     * @return String
     */
    public String getUserTree(String sChked, boolean ifDisplayUser, String rootName,
                              String url,int mode) {
        // The root name is escaped but the rest of the header is fixed text.
        String s = "<?xml version='1.0'?><root name='" + attr(rootName) + "'>";
        StringBuffer UserTree = new StringBuffer(s);

        // Top-level departments are those whose superior_id is "-1".
        UserTree.append(getDeptNode("-1", sChked, ifDisplayUser, url,mode));
        UserTree.append("</root>");

        return UserTree.toString();
    }

    public static void main(String[] args){
    	ConnectionPool pool = com.hr.util.ConnectionPool.getPool();
  		TreeAdmin userInfo = new TreeAdmin(pool);
      // Marks users 10002 and 10003 as checked and uses an empty url, so mode-0 links read
      // ?id=<dept>.
      System.out.println("::::::" + userInfo.getUserTree("10002,10003",true,"单位列表",""));
    }
}
