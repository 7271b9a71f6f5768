/*
 * Maintains entries of the p_ProvinceInfo table, each with an id, a ProvinceName and a sysid
 * group. Adding replaces a whole group, deleting removes one entry from group 1, and reading lists
 * one group ordered by id.
 */
package com.hr.message;

import com.hr.util.BaseDataOP;
import com.hr.util.tab;

/**
 * 省份信息管理
 */
public class ProvinceOP extends BaseDataOP {

    public ProvinceOP(Object pool) {
        super(pool);
    }

    public static void main(String[] args) {
        Object pool =null;
        new ProvinceOP(pool);
    }

    /**
     * 加入省份信息
     * @param value 省份的名称
     * @param sysid 如果是省的话,则为0,如果是县乡,村则为省的SYSID
     */
    public void addProviceinfo(String[] value,int sysid){
        String tablename = tab.get("p_ProvinceInfo", "runinfo");
        if(value!=null){
            // The group is emptied first, then names are inserted with ids 1, 2, 3 in array order;
            // a null array leaves the table unchanged.
            String sql = "delete "+tablename+" where sysid='"+ sysid +"'";
            ExecSql(sql);


            for(int i=0;i<value.length;i++){
                sql = "insert into "+tablename+"(id,ProvinceName,sysid) values('"+(i+1)+"','"+ sqlStr(value[i]) +"','"+ sysid +"')";
                ExecSql(sql);
            }
        }
    }

    /**
     * 删除省份中的一个城市
     * @param id   省份或城市ID号
     */
    public void delProviceInfo(String id){
        String tablename = tab.get("p_ProvinceInfo", "runinfo");
        // Only entries in group 1 are removed.
        String sql = "delete "+tablename+" where sysid='1' and id='"+ sqlStr(id) +"'";
        ExecSql(sql);
    }

    private static String sqlStr(String s){
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * 得到所有的省份或者城市的信息.
     * @param sysid 省份和城市信息类别.0:省份名称;1:城市名称
     * @return
     */
    public String[][] getAllProviceInfo(int sysid){
        String tablename = tab.get("p_ProvinceInfo", "runinfo");
        String sql = "select id,ProvinceName from "+tablename+" where sysid='"+ sysid +"' order by id";
        return queryRowAndCol(sql);
    }
}
