/*
 * Stores and lists review comments on an info record, sharding them into tables named infops plus
 * the record ID divided by recordsPerTable. exec reads the record ID, comment text and
 * visible-user list from the request and inserts one row stamped with the current time. getpslist
 * creates the shard table if needed, selects the reviews the session user wrote or is listed in,
 * and renders them as HTML table rows with every value escaped by escapeHtml.
 */
package com.hr.info;

import com.hr.basic.Parm;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class InfoPS extends BaseDataOP {
    /*每个子表有多少记录行*/
    private int recordsPerTable = 1000;

    public InfoPS(Object pool) {
        super(pool);
    }
    /*添加评审*/
    public void exec(int UserId_sess, HttpServletRequest request) {
        String nID;
        int info_id = 0;
        nID = Parm.getValueStr(request, "nID", "0-0");
        try {
            // The record ID is the second element of nID split on "-"; any exception is swallowed,
            // so a malformed nID leaves info_id at 0 and the row goes to shard 0.
            info_id = IncString.formatInt(Md5.split(nID, "-")[1]);
        } catch (Exception e) {
        }
        if (info_id < 0) {
            return;
        }
        // Integer division picks the shard, e.g. 999 maps to infops0 and 1000 to infops1.
        int tabnum = info_id / recordsPerTable;
        String sql = "insert into " + tab.get("infops" + tabnum, "runinfo") + "(infoid,psUserid,pscontent,viewusers,addTime)values(?,?,?,?,?)";
        String pscontent = Parm.getValueStr(request, "pscontent", "");
        String viewusers = Parm.getValueStr(request, "scopestr", "");
        // Wrapping the list as " ," + list + ", " lets getpslist match any ID with LIKE '%,id,%':
        // "3,7" becomes " ,3,7, ", so user 7 matches even as the last entry. The timestamp pattern
        // sorts chronologically as text, which the descending order in getpslist relies on.
        String[] params = {info_id + "", UserId_sess + "", pscontent, " ," + viewusers + ", ", Md5.date("yyyy-MM-dd HH:mm:ss")};

        this.ExecSql(sql, params);
    }

    /*获取评审列表*/
    public String getpslist(int UserId_sess, String nID) {
        int info_id = 0;
        try {
            info_id = IncString.formatInt(Md5.split(nID, "-")[1]);
        } catch (Exception e) {
        }
        if (info_id < 0) {
            return "";
        }
        int tabnum = info_id / recordsPerTable;
        // Creating the shard first lets a record with no reviews yet return an empty list instead
        // of querying a table that does not exist.
        this.createTable(tabnum);
        // Columns come back as name, content, time; rows are limited to reviews by the session
        // user or ones whose viewusers list holds that user's ID.
        String sql = "select us.name,ps.pscontent,ps.addTime from " + tab.get("infops" + tabnum, "runinfo") + " ps," +
                tab.get("userinfo", "runadmin") + " us" + " where ps.psUserid=us.id and ps.infoid='" + info_id + "'" +
                " and (ps.psUserid='" + UserId_sess + "' or ps.viewusers like '%," + UserId_sess + ",%')" + " order by ps.addTime desc";
        String[][] value = queryRowAndCol(sql);
        StringBuffer html = new StringBuffer();
        for (int i = 0; i < value.length; i++) {
            html.append("<tr>");
            html.append("<td bgcolor='#ffffff' style='font-size:12px;TABLE-LAYOUT: fixed; WORD-BREAK: break-all' width='75%'>" + escapeHtml(value[i][1]) + "</td>");
            html.append("<td bgcolor='#ffffff' style='font-size:12px' width='25%'>" + escapeHtml(value[i][0]) + " " + escapeHtml(value[i][2]) + "</td>");
            html.append("</tr>");
        }
        return html.toString();
    }

    /**
     * Replaces the five HTML-special characters with entities, e.g. "a<b" becomes "a&lt;b"; null
     * gives an empty string.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void createTable(int tableNum) {
        String tabname = "infops" + tableNum;
        // The table is created only when ifExistsTab reports it missing, so calling this on every
        // read is harmless.
        if (!this.ifExistsTab(tabname, "runinfo")) {
            String sql = "CREATE TABLE " + tab.get(tabname, "runinfo") + " (" +
                    "infoid "+ Constants.fieldTypeNumber+" not NULL ," +
                    "psUserid "+Constants.fieldTypeInt+" not NULL  ," +
                    "pscontent varchar (4000)," +
                    "viewusers varchar (4000)," +
                    "addTime varchar (50)," +
                    "psby1 varchar (50)," +
                    "psby2 varchar (150)," +
                    "psby3 varchar (50)," +
                    "psby4 varchar (50)" +
                    " )";
            this.ExecSql(sql);
        }

    }

    public static void main(String args[]) {

    }
}
