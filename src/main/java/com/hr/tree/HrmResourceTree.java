/*
 * Renders a resource picker in which resource types from resourceType form the nodes and resources
 * from resourceinfo form the leaves, each leaf drawn as a readonly input keyed by its codekey. The
 * request parameters rootid, leafid, fieldName and selectType drive it. getRootNode must run
 * first, because it records the path from rootid down to the preselected leafid in extractedIds,
 * which isExtractNode then reads. The root also emits these values as page script variables and
 * loads event.js.
 */
package com.hr.tree;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;

public class HrmResourceTree extends TreeDataImpl {
    BaseDataOP op = null;
    private String extractedIds =  "";//保存从根到被选资源的全部节点ID -> 用来判断节点的可展开性
    private int selectType=1;//1只能选择叶节点，其他值时节点也可选择

    public HrmResourceTree() {
        op = new BaseDataOP(pool);
    }

    public String getLeafEvent(String[] line) {

        // line[3] is the codekey, so the input id becomes control_<codekey> and resourceid holds
        // the codekey. setValue receives 1 for a leaf.
        String resourceid = line[3];
        StringBuffer rSb = new StringBuffer();
        rSb.append(
            "<input type='text' onclick='setValue(this,1)' "+
            " style='border:none;font-size:12px;cursor:hand' onmouseover='setbackcolor(this)' readonly "+
            "id='control_"+resourceid+"' resourceid='"+resourceid+"' name='control_"+resourceid+"' "+
            "value='"+line[1]+"'>");
        return rSb.toString();
    }

    public String[][] getNodeValue(String parentid) {
        // -1 requests the top level, which starts at the rootid parameter.
        if (parentid.equals("-1")) {
            parentid = parmHash.getIgnoreCase("rootid");
        }
        String sql =
            "select id,name,Superior_ID,codekey from resourceType where Superior_ID="
            + IncString.formatInt(parentid) + " order by tabindex";
        return op.queryRowAndCol(sql);
    }

    public String getNodeEvent(String[] line) {
        // With selectType 1, types render as plain names. Otherwise they get the same input as
        // leaves, but with setValue flag 0 and their own codekey from line[3].
        if(IncString.formatNull(parmHash.getIgnoreCase("selectType"),1)==1){
            return line[1];
        }
         String resourceid = line[3];
        StringBuffer rSb = new StringBuffer();
        rSb.append(
            "<input type='text' onclick='setValue(this,0)' "+
            " style='border:none;font-size:12px;cursor:hand' onmouseover='setbackcolor(this)' readonly "+
            "id='control_"+resourceid+"' resourceid='"+resourceid+"' name='control_"+resourceid+"' "+
            "value='"+line[1]+"'>");
        return rSb.toString();
    }

//判断当前节点展开后会显示被选资源
    public boolean isExtractNode(String idStr) {
        // Ids are stored wrapped in commas, so searching for ",7," matches id 7 but not 17 or 70.
        return  extractedIds.indexOf(","+idStr+",") != -1;
    }

    public String getRootNode() {
          String rootid = parmHash.getIgnoreCase("rootid");
          String  leafid = parmHash.getIgnoreCase("leafid");
          String  fieldName = parmHash.getIgnoreCase("fieldName");
          selectType=IncString.formatNull(parmHash.getIgnoreCase("selectType"),1);
         String rootname = op.querySingleData(
            "select name from resourceType where id=" + IncString.formatInt(rootid));
         // Must run before any isExtractNode call, since it fills extractedIds.
         extractedIds = buildIdPath(rootid,leafid);
        rootname= rootname +"<script> var selectType='"+selectType+"'; var activeobj='"+TreeServlet.jsString(leafid)+"'; var fieldName='"+TreeServlet.jsString(fieldName)+"' </script> ";

        return rootname+" <script src='"+contextpath+"RunHR/subadd/event.js'></script>";
    }

    public String[][] getLeafValue(String parentid) {
       if (parentid.equals("-1")) {
           parentid = parmHash.getIgnoreCase("rootid");
       }
        return op.queryRowAndCol(
            "select id,name,WZTypeId,codekey from resourceinfo where WZTypeId=" +
            IncString.formatInt(parentid));

    }
//查询被选资源的父亲ID:（id + codekey->controlID）
    private String buildIdPath(String rootid,String resourceid) {
        // Looks up the resource by codekey, starts from its type, and climbs superior_id until
        // rootid or -1 is reached, appending each type id. For example, with root 5 and a resource
        // in type 30 under 12 under 5: type 30 gives ",30", supid 12 gives ",30,12", and supid 5
        // stops the loop. The closing comma then makes ",30,12,". The root itself is never added.
        String ids ="";
        // 转义单引号，防止SQL注入
        String codekey = resourceid == null ? null : resourceid.replace("'", "''");
        String sql = "select id from resourceinfo where codekey='"+codekey+"'";
        resourceid =  op.querySingleData(sql);
         sql = "select superior_id,id from resourceType where id =(select WZTypeId from resourceinfo where id="+resourceid+")";
         String[] temp = op.queryLine(sql);
       if(temp!=null && temp[0]!=null){
            String supid = temp[0];
            String id = temp[1];
            ids +=","+id;
            while (!supid.equals(rootid) && !supid.equals("-1")) {
                sql = "select superior_id,id from resourceType where id ="+supid;
                temp = op.queryLine(sql);
                supid = temp[0];
                id= temp[1];
                ids +=","+id;
            }

        }


        // The trailing comma completes the wrapping that isExtractNode depends on. If no path was
        // found the string stays empty, so no node counts as being on the path.
        if(!ids.equals("")){
            ids +=",";
        }

        return ids;
    }

    public static void main(String[] args) {
        System.out.println(">>"+new HrmResourceTree().buildIdPath("3","19"));
    }
}
