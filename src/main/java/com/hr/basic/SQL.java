/*
 * Builds a WHERE clause fragment for archived workflow entries.
 */
package com.hr.basic;

public class SQL {
    public SQL() {
    }

    public static void main(String[] args) {
        SQL sql = new SQL();
    }

    public static String toArchive(int workflowId, String userIds) {
        String sql = " where l.workflowid=" + workflowId + " and wf.debug=0 and ";
        // userIds is a complete condition inserted as-is; the query's FROM must provide aliases l,
        // wf and c.
        sql += " wf.id=l.workflowid and c.id=l.senderid and " + userIds + " and l.sortnum=0 and ";
        sql += " l.status=6 ";
        return sql;
    }

}
