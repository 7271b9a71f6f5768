/*
 * Builds a picker of personnel fields for text insertion. Non-salary field sets are nodes shown as
 * plain names, and clicking a field item calls parent.insertTxt with a $[set].[item] reference.
 * Each leaf looks up its own set name by item id when it is rendered.
 */
package com.hr.tree;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class HrmSetTree extends TreeDataImpl {

    protected BaseDataOP op = null;
    private String extraSql = "";

    public HrmSetTree() {
        op = new BaseDataOP(pool);
    }

    public String getLeafEvent(String[] line) {

        int itemID = IncString.formatInt(line[0]);
        // A negative item id produces no markup.
        if(itemID<0) return "";
        String sql = "select rset.name from  "+tab.get("HRMFieldset","runinfo")+" rset,"
                +tab.get("HRMFieldItem","runinfo")+" item"
                +" where rset.id=item.parentid and item.id="+itemID+"";
        String setName = op.querySingleData(sql);
    // For example, set Basic and item Age insert $[Basic].[Age].
    return new StringBuffer("<a href=\"javascript:parent.insertTxt('$[")
                               .append(setName).append("].[")
                               .append(line[1])
                .append("]')\">").append(line[1]).append("</a>")
                .toString();
    }

    public String[][] getNodeValue(String parentid) {

        if(parentid.equals("-1")) parentid="0";
        // -1 maps to the top level, parentid 0. Sets with issalary 1 are left out, while a null
        // issalary still counts as non-salary.
        return op.queryRowAndCol("select id,name,parentid from "+tab.get("HRMFieldset","runinfo")
                +" where parentid="+IncString.formatInt(parentid)+" and (issalary<>1 or issalary is null) order by tabindex");

    }

    public String getNodeEvent(String[] line) {
        return line[1];
    }


    public String[][] getLeafValue(String parentid){
        return op.queryRowAndCol("select id,cname,parentid from "+tab.get("HRMFieldItem","runinfo") +" where parentid="+IncString.formatInt(parentid));
    }


    public String getRootNode() {
      return "人员信息子集";
    }

}
