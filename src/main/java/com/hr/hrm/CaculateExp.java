/*
 * Extends Formula with three helpers that work on an expression string. One builds a select for
 * the subset column that a "$" variable refers to. One walks the runoffice table level by level to
 * fetch a code key. One evaluates an expression as a boolean. The methods share no state; each
 * uses the inherited op or the inherited Formula methods directly.
 */
package com.hr.hrm;

import com.hr.hrm.salary.Formula;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.tab;

/**
 * 计算公式类
 * 可以根据相关属性设置计算一个数学公式
 * 同时包括属性项的合并情况
 */

public class CaculateExp extends Formula{

    public CaculateExp(Object pool) {
        super(pool);
    }

    /**
     * Returns an empty string when exp has no "$". Otherwise the first variable resolves to a
     * subset id and an item name, and the item's info supplies the parts of the column name.
     */
    public String getSQLbyExp(String exp) throws Exception{
        /**
         * 根据对应的公式创建查询SQL
         * @param exp String
         * @return String
         */
        int i=exp.indexOf("$");
        String sql="";
        if(i!=-1){
            //取得变量条件
            String varName=getFirstOtherSet(exp);
            //根据条件获得属性项信息，返回取得的值为对应的表名和字段名
            String[] setAndItem=getSetAndItemOfVar(varName);
            String setName=setAndItem[0];
            String itemCname=setAndItem[1];
            String[] itemInfo=getItemInfo(setName,itemCname);
            int SetID=IncString.formatInt(setAndItem[0]);
            // itemInfo[2] and itemInfo[1] fill the type and item slots of DBControl.getFieldName's
            // pattern, so set 12 with int item 3 gives int_field_12_3.
            String itemFeildName=itemInfo[2]+"_field_"+SetID+"_"+itemInfo[1];
            //子集表名称
            String tabName = tab.get("subset_" + SetID, "runinfo");
            sql = "select " + itemFeildName + " from " + tabName;
        }
        return sql;
    }

    /**
     * The dot-separated segments of exp set how many levels are descended. The first reads a root
     * id, each later one moves to a child row of the current parentid, and the last child's
     * codekey is returned. "a.b.c" gives a root plus two child levels; an expression without a dot
     * returns an empty string.
     */
    public String getReplaceValueStr(String exp){
        /**
         * 根据公式返回替换的值
         * @param exp String
         * @return String
         */
        //根据编码和部门ID 获取部门编码关键字
        String[] arr=exp.split("\\.");
        int parentid=0;
        String codeKey="";
        for(int k=0;k<arr.length;k++){
            if(k==0){
                String sql="select id from "+tab.get("","runoffice");
                 parentid=IncString.formatInt(op.querySingleData(sql));
            }
            else{
                String sql="select id,codekey from "+tab.get("","runoffice")+" where parentid="+parentid;
                String[] row=op.queryLine(sql);
                parentid=IncString.formatInt(row[0]);
                if(k==arr.length-1)
                    codeKey=row[1];
            }
        }

        return codeKey;
    }

    /**
     * Runs check on exp before evalAsBool; an exception from either goes to the caller.
     */
    public boolean isItem(MyHash vals,String exp) throws Exception{
        /**
         * 判断数学表达式是一个项目还是计算式
         * @return boolean
         */
        boolean isItem=false;
        check(exp);
        isItem=evalAsBool(exp);
        return isItem;
    }
}
