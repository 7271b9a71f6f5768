/*
 * Stores a workflow form's posted fields in the table wfInfo_<workflow id>, one row per document
 * id (gwid), and does nothing if that table does not exist. An abandon request deletes the
 * document's row. When the session state is StartNew or toDeal, the table's columns are matched to
 * request parameters. StartNew inserts a full row and toDeal updates only the posted columns.
 */
package com.hr.oa;

import com.hr.basic.Parm;
import com.hr.data.Session_Bean;
import com.hr.oa.expand.WFormSaveData;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class WFSaveDataImpl extends WFormSaveData
{
  public static void main(String[] args){
    new WFSaveDataImpl();
  }

  public void exec(Session_Bean bean_sess, HttpServletRequest _request, Object pool)throws Exception{
    int CurrentWorkflowID = bean_sess.getCurrentWorkflowID_Sess();
    int CurrentListID = bean_sess.getCurrentListID_Sess();
    int UserId_sess = bean_sess.getUserid_Sess();
    int orgId = IncString.formatInt(bean_sess.getOtherPro("orgId"));
    int deptId = bean_sess.getDeptId_Sess();
    int bAction = IncString.formatInt(bean_sess.getOtherPro("bAction"));
    int eAction = IncString.formatInt(bean_sess.getOtherPro("eAction"));
    int actiontype = Parm.getValueInt(_request,"actiontype",-1);
    BaseDataOP op = new BaseDataOP(pool);
    String sql;
    // True only when the session state is StartNew or toDeal.
    boolean isEditgw = !bean_sess.getCurrent_Sess().equals("StartNew") && !bean_sess.getCurrent_Sess().equals("toDeal") ? false : true;

    String tablename = "wfInfo_" + CurrentWorkflowID;
    if(!op.ifExistsTab(tablename))return ;

    // Deletes the document's row. sfForceAbandon also runs unless actiontype is 11.
    if ((bAction == 302) || (eAction == 302) ||(actiontype==11)) {
      sql = "delete from " + tablename + " where gwid=" + CurrentListID;
      op.ExecSql(sql);
      if(actiontype!=11) SaveFormData.sfForceAbandon(CurrentWorkflowID, CurrentListID, UserId_sess, pool);
    } else if (isEditgw) {
      // The condition matches no rows, so the query only yields the column names.
      sql = "select * from " + tablename + " where 1>2";
      String[] names = op.queryColumnNames(sql);
      int len = names.length;
      String _fieldname;
      String[] values = new String[len];
      String filesname = null;
      String wenhao = null;
      String upfields = null;
      // request values for the update, bound as parameters
      List<String> upvalues = new ArrayList<String>();
      for (int i = 0; i < len; ++i) {
        _fieldname = names[i].toLowerCase();
        String fieldvalue = null;
        if (_fieldname.equals("gwid"))
          fieldvalue = String.valueOf(CurrentListID);
        else if (_fieldname.equals("gwnd"))
          fieldvalue = Md5.date("yyyy");
        else if (_fieldname.equals("wfid"))
          fieldvalue = String.valueOf(CurrentWorkflowID);
        else {
          // Parameters are looked up by the lowercased column name. A missing parameter leaves
          // null for the insert and keeps the column out of the update.
          fieldvalue = _request.getParameter(_fieldname);
          if (fieldvalue != null) {
            if (upfields == null)
              upfields = _fieldname + "=?";
            else {
              upfields = upfields + "," + _fieldname + "=?";
            }
            upvalues.add(fieldvalue);
          }
        }

        filesname = (filesname == null) ? _fieldname : filesname + "," + _fieldname;
        wenhao = (wenhao == null) ? "?" : wenhao + ",?";
        values[i] = fieldvalue;
      }
      // The insert covers every column, with gwid, gwnd and wfid taken from the session and the
      // current year. The update returns early when no column was posted.
      if (bean_sess.getCurrent_Sess().equals("StartNew")) {
        sql = "insert into " + tablename + "(" + filesname + ")" + "values(" + wenhao + ")";
        op.ExecSql(sql, values);
      } else
      {
        if (upfields == null) return ;
        sql = "update " + tablename + " set " + upfields + " where gwid=" + CurrentListID;
        op.ExecSql(sql, upvalues.toArray(new String[0]));
      }
    }
  }
}
