/*
 * Keeps one named list of text options in the selectValue table of runoffice and renders it as
 * HTML rows. Rows are keyed by ctrlName = f_sysName, and also by orgId when orgId is above zero.
 * by1 holds each row's 1-based position. saveInfo and delRow rebuild the whole list by deleting it
 * and reinserting rows numbered from 1. moveRow swaps the text at two adjacent positions.
 */
package com.hr.oa;

import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.TableIndex;
import com.hr.util.tab;

public class TableEdit extends BaseDataOP
{
  public String f_sysName = "";
  /**
   * Written to by3 of the list's rows after saveInfo and delRow, unless it is null or the text
   * "null".
   */
  public String f_sysCn = "";
  public int selIndex = 0;
  
  /**
   * Filters queries only when above zero, but inserts always write it, so the default -1 is stored
   * on new rows.
   */
  public int orgId = -1;

  public TableEdit(Object pool)
  {
    super(pool);
  }

  public static void main(String[] args)
  {
    Object pool = null;
    new TableEdit(pool);
  }

  /**
   * Gives the largest by1 plus one, so a maximum of 4 gives 5. With no result, or a sum of zero,
   * it gives 1.
   */
  public int getMaxIndex()
  {
    String sql = "select max(by1) from " + tab.get("selectValue", "runoffice") + " where ctrlName='" + String.valueOf(this.f_sysName).replace("'", "''") + "'" + ((this.orgId > 0) ? " and orgId=" + this.orgId : "") + "";
    String[] value = queryLine(sql);
    if (value == null) return 1;
    if (value[0] == null) return 1;
    int n = IncString.formatInt(value[0]) + 1;
    if (n == 0) n = 1;
    return n;
  }

  /**
   * Only renders an empty row numbered as the next free position; nothing is stored until the list
   * is saved.
   */
  public String addNewRow()
  {
    String objid = "" + getMaxIndex();

    String objname = "";
    StringBuffer str = new StringBuffer();

    str.append("<TR class='bgcolor1'>\r\n<TD><input type='radio' name='objid' id='objid' value='" + objid + "' onclick='setRow(\"" + objid + "\")'></TD>\r\n" + "<TD align='center' >" + objid + "</TD>\r\n" + "<TD><input type='text' class='text'  size=50 name='objname' value='" + objname + "'></TD>\r\n" + "</TR>\r\n");

    return str.toString();
  }

  public String InfoList()
  {
    StringBuffer str = new StringBuffer();
    String[][] value = getAllValue();
    for (int i = 0; i < value.length; ++i) {
      String objname = SendForm.escapeHtml(value[i][1]);
      String sysName = value[i][0];
      String objid = value[i][2];

      str.append("<TR class='bgcolor1' >\r\n<TD><input type='radio' name='objid' id='objid' value='" + objid + "' onclick='setRow(\"" + objid + "\")'></TD>\r\n" + "<TD align='center' >" + objid + "</TD>\r\n" + "<TD><input type='text' class='text'   size=50 name='objname' value='" + objname + "'></TD>\r\n" + "</TR>");
    }

    return str.toString();
  }

  /**
   * Column 1 is the text and column 2 the position. A null result becomes an empty array so
   * callers can loop without checking.
   */
  public String[][] getAllValue()
  {
    String sql = "select ctrlName,textList,by1 from " + tab.get("selectValue", "runoffice") + " where ctrlName='" + String.valueOf(this.f_sysName).replace("'", "''") + "'" + ((this.orgId > 0) ? " and orgId=" + this.orgId : "") + " order by by1";
    String[][] value = queryRowAndCol(sql);
    if (value == null) {
      return new String[0][0];
    }
    return value;
  }

  /**
   * A null array leaves the list deleted and empty. Otherwise element i is stored with by1 = i + 1
   * and as both textList and ctrlValue.
   */
  public void saveInfo(String[] value) {
    String sql = "delete from " + tab.get("selectValue", "runoffice") + " where ctrlName=?" + ((this.orgId > 0) ? " and orgId=" + this.orgId : "") + "";
    ExecSql(sql, new String[] { this.f_sysName });
    if (value == null) return;
    for (int i = 0; i < value.length; ++i) {
      // Database type 2 inserts without an id; otherwise each row first takes an id from
      // TableIndex.getOkMaxID.
      if (ConfigInfo.currentDBType == 2)
      {
        sql = "insert into " + tab.get("selectValue", "runoffice") + " (ctrlName,textList,ctrlValue,by1,orgId)" + "values(?,?,?,?," + this.orgId + ") ";
        ExecSql(sql, new String[] { this.f_sysName, value[i], value[i], String.valueOf(i + 1) });
      }
      else
      {
        int vid = new TableIndex(this.pool).getOkMaxID("selectValue", "runoffice", "id");
        sql = "insert into " + tab.get("selectValue", "runoffice") + " (id,ctrlName,textList,ctrlValue,by1,orgId)" + "values(?,?,?,?,?," + this.orgId + ") ";
        ExecSql(sql, new String[] { String.valueOf(vid), this.f_sysName, value[i], value[i], String.valueOf(i + 1) });
      }
      try {
        if ((this.f_sysCn == null) || (this.f_sysCn.equals("null"))) continue; sql = "update " + tab.get("selectValue", "runoffice") + " set by3=? where ctrlName=?" + ((this.orgId > 0) ? " and orgId=" + this.orgId : "") + "";
        ExecSql(sql, new String[] { this.f_sysCn, this.f_sysName }); continue;
      }
      catch (Exception ex)
      {
      }
    }
  }

  /**
   * value must be the list in its shown order. For example, rownum "3" with "up" writes value[2]
   * at by1 2 and value[1] at by1 3.
   */
  public void moveRow(String rownum, String action, String[] value)
  {
    int t_rownum = IncString.formatInt(rownum) - 1;
    if (t_rownum < 0) return;

    int t_rownum1 = -1;

    String sql = "";
    if (action.equals("up")) {
      t_rownum1 = t_rownum - 1;
    } else if (action.equals("down")) {
      t_rownum1 = t_rownum + 1;
    }

    // Returns for an action other than up or down, because the neighbour stays -1, and also for
    // the first row going up or the last row going down.
    if ((t_rownum >= value.length) || (t_rownum1 >= value.length) || (t_rownum < 0) || (t_rownum1 < 0)) {
      return;
    }

    sql = "update " + tab.get("selectValue", "runoffice") + " set textList=?,ctrlValue=? where ctrlName=? and by1=?" + ((this.orgId > 0) ? " and orgId=" + this.orgId : "") + "";
    ExecSql(sql, new String[] { value[t_rownum], value[t_rownum], this.f_sysName, String.valueOf(t_rownum1 + 1) });

    sql = "update " + tab.get("selectValue", "runoffice") + " set textList=?,ctrlValue=? where ctrlName=? and by1=?" + ((this.orgId > 0) ? " and orgId=" + this.orgId : "") + "";
    ExecSql(sql, new String[] { value[t_rownum1], value[t_rownum1], this.f_sysName, String.valueOf(t_rownum + 1) });
  }

  /**
   * Rebuilds the list without the row whose 1-based number equals rownum. With four values and
   * rownum "2", values 0, 2 and 3 get by1 1, 2 and 3.
   */
  public void delRow(String rownum, String[] value)
  {
    String sql = "delete from " + tab.get("selectValue", "runoffice") + " where ctrlName=?" + ((this.orgId > 0) ? " and orgId=" + this.orgId : "") + "";
    ExecSql(sql, new String[] { this.f_sysName });
    int t_m = 1;
    for (int i = 0; i < value.length; ++i) {
      if (rownum.equals((i + 1) + ""))
      {
        continue;
      }if (ConfigInfo.currentDBType == 2)
      {
        sql = "insert into " + tab.get("selectValue", "runoffice") + " (ctrlName,textList,ctrlValue,by1,orgId)" + "values(?,?,?,?," + this.orgId + ") ";
        ExecSql(sql, new String[] { this.f_sysName, value[i], value[i], String.valueOf(t_m) });
      }
      else
      {
        int vid = new TableIndex(this.pool).getOkMaxID("selectValue", "runoffice", "id");

        sql = "insert into " + tab.get("selectValue", "runoffice") + " (id,ctrlName,textList,ctrlValue,by1,orgId)" + "values(?,?,?,?,?," + this.orgId + ") ";
        ExecSql(sql, new String[] { String.valueOf(vid), this.f_sysName, value[i], value[i], String.valueOf(t_m) });
      }

      ++t_m;
    }
		try 
		{
    	// Exceptions from this by3 update are caught and ignored.
    	if (this.f_sysCn == null || this.f_sysCn.equals("null")) return ;
	      sql = "update " + tab.get("selectValue", "runoffice") + " set by3=? where ctrlName=?" +((this.orgId > 0) ? " and orgId=" + this.orgId : "") + "";
  	    ExecSql(sql, new String[] { this.f_sysCn, this.f_sysName });
    }
    catch(Exception ex)
    {
    	
    }
    
  }
}
