/*
 * Builds a picker of salary fields. Salary field sets (issalary=1, sysid=1) are the nodes, and
 * their field items are leaves drawn as readonly inputs whose resourceid is the table-qualified
 * column. getLeafValue stores the set's name and subset table in fields that getLeafEvent reads,
 * so leaves must be rendered after the getLeafValue call for their own set. The root emits page
 * script variables and loads event.js.
 */
package com.hr.tree;

import com.hr.hrm.tools.HrmTool;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

/**
 * <p>Title: 工资子集树</p>
 */

public class HrmSalaryItemTree extends TreeDataImpl {
    BaseDataOP op = null;
    private String extractedIds = "";
    private static int selectType = 1; //1只能选择叶节点，其他值时节点也可选择

    public HrmSalaryItemTree() {
        op = new BaseDataOP(pool);
    }

    private String setName = "";
    private String subsetTable="";
    public String[][] getLeafValue(String parentid) {
          // setName and subsetTable carry over to getLeafEvent for the rows returned here. Calling
          // getLeafValue for another set overwrites them.
          setName = op.querySingleData("select name from "+
                           tab.get("HRMFieldset","runinfo") +" where id=" +
                           IncString.formatInt(parentid));
          subsetTable="subset_"+parentid;
        return op.queryRowAndCol("select id,cname,parentid,fieldType,appendMode,resourceId from " +
                                 tab.get("HRMFieldItem","runinfo") +
                                 " where parentid=" + IncString.formatInt(parentid));

    }

    public String getLeafEvent(String[] line) {
        String resourceid = line[0];
        // The columns are id, cname, parentid, fieldType, so this passes the fieldType, set id and
        // item id to HrmTool.getFieldName. resourceid then reads subset_<set>.<column>, for
        // example subset_4.<column> for set 4.
        String itemField = HrmTool.getFieldName(line[3],line[2],line[0]);
        return
          ("<input type='text' onclick='setSalaryField(this,1)' templname='"+setName+"' "+
           " style='border:none;font-size:12px;cursor:hand' onmouseover='setbackcolor(this)' readonly "+
           "id='control_"+resourceid+"' resourceid='"+subsetTable+"."+itemField+"' name='control_"+resourceid+"' "+
           "value='"+line[1]+"'>");
    }

    public String[][] getNodeValue(String parentid) {
      // -1 requests the top level, which is parentid 0.
      if (parentid.equals("-1")) {
          parentid = "0";
      }
      return op.queryRowAndCol("select id,name,parentid from " +
                         tab.get("HRMFieldset","runinfo") +
                         " where parentid=" +
                         IncString.formatInt(parentid) + " and issalary=1 and sysid=1 order by tabindex");
    }

    public String getNodeEvent(String[] line) {
           // selectType starts at 1, so a set renders as its plain name and only items carry a
           // clickable input.
           if (selectType == 1) {
               return line[1];
           }
           String resourceid = line[3];
           StringBuffer rSb = new StringBuffer();
           rSb.append(
               "<input type='text' onclick='setValue(this,0)' " +
               " style='border:none;font-size:12px;cursor:hand' onmouseover='setbackcolor(this)' readonly " +
               "id='control_" + resourceid + "' resourceid='" + resourceid +
               "' name='control_" + resourceid + "' " +
               "value='" + line[1] + "'>");
           return rSb.toString();
    }

    public String getRootNode() {
        String rootname = "<script> var selectType='" + selectType +
           "'; var activeobj=''; var fieldName='' </script> ";
        rootname= rootname +" <script src='" + contextpath +
                  "RunHR/subadd/event.js'></script>";
        return " 工资标准模版 " +rootname;
    }
}
