/*
 * Defines the column names and display labels for team records on top of BaseDataOP.
 */
package com.hr.hrm;

import com.hr.util.BaseDataOP;
import com.hr.util.MyHash;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Description:   管理班组信息类</p>
 */

public class ClassAdmin extends BaseDataOP{

    public ClassAdmin(Object pool) {
        super(pool);
    }

    /**
     * Each row pairs a column name with its display label; id has an empty label.
     */
    public static String[][] classFieldArr = {
        {"id", ""},
        {"name", "班组名称"},
        {"by", "班组编码"},
        {"beizhu", "描述"}

    };

    public void toDeal(HttpServletRequest request) throws Exception{
        MyHash vals=new MyHash();
    }

    public void save(MyHash vals) throws Exception{
    }

    public void delete(MyHash vals) throws Exception{
    }

}
