/*
 * Drops database tables in bulk. SzhbjUtil, built over the shared connection pool, supplies the
 * table names for "%%". Each non-blank name is mapped through tab.get with "RunOffice", and a drop
 * table statement is run on the result.
 */
package com.hr.mj;

import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.tab;

/**
 * 批量删除表
 */
public class DropTable {

    /**
     * @param args
     */
    public static void main(String[] args) {
        SzhbjUtil util = new SzhbjUtil(ConnectionPool.getPool());
        String[] tabs = util.getTables("%%","");
        // A null result counts as zero tables.
        int tab_len = tabs==null? 0:tabs.length;
        for(int i=0;i<tab_len;i++){
            String tablename = IncString.formatNull(tabs[i]);
            if(tablename.length()>0){
                String tabname = tab.get(tablename,"RunOffice");
                String sql = "drop table "+tabname;
                boolean bool = false;
                try {
                    // Success prints the 1-based position; a failure is printed and the loop goes
                    // on.
                    bool = util.Exec(sql);
                    if(bool){
                        System.out.println((i+1)+">>已成功删除表["+tabname+"]");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
