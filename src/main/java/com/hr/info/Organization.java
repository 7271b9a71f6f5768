/*
 * Searches, reads and updates user records. execFind joins users to their departments and adds one
 * LIKE clause for each non-empty search parameter among email, cname, Mobile and OfficePhone.
 * getName resolves a user or department name from an ID. execUpdate and getInfo move the
 * TabField.USERINFO columns between a request or the table and a DataBean.
 */
package com.hr.info;

import com.hr.basic.Parm;
import com.hr.data.DataBean;
import com.hr.table.TabField;
import com.hr.util.BaseDataDAO;
import com.hr.util.BaseDataOP;
import com.hr.util.Md5;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class Organization extends BaseDataOP {
    /**
     * Comma-separated list split in execUpdate; each entry is read from the request parameter of
     * the same name.
     */
    private String userFields = "id,Name,Sex,birthday,PoliticStatus,Nation,BirthPlace,Province,City,EducationRecord," +
                                "OfficePhone,OfficeZipCode,Fax,HomeAddress,HomePhone,Mobile,BP,Headship,ProfessionalTitle,Birthday";

    public Organization(Object pool) {
        super(pool);
    }

    public String[][] execFind(HttpServletRequest request) {
        String email = Parm.getValueStr(request, "email", "");
        String name = Parm.getValueStr(request, "cname", "");
        String Mobile = Parm.getValueStr(request, "Mobile", "");
        String userinfo = tab.get("UserInfo", "runadmin");
        String deptinfo = tab.get("DeptInfo", "runadmin");
        String OfficePhone = Parm.getValueStr(request, "OfficePhone", "");
        // Result columns are, in order: department name, user name, mobile, by6, department id,
        // user id. An email of abc adds "and u.email like '%abc%'".
        String sql = "SELECT d.Name, u.Name AS Expr1, u.Mobile, u.by6,d.id,u.id FROM " + userinfo +
                     " u," + deptinfo + " d " +
            " where u.Dept_ID = d.ID";
        if (email.length() > 0) {
            sql += " and u.email like '%" + quoteLiteral(email) + "%'";
        }
        if (name.length() > 0) {
            sql += " and u.name like '%" + quoteLiteral(name) + "%'";
        }
        if (Mobile.length() > 0) {
            sql += " and u.Mobile like '%" + quoteLiteral(Mobile) + "%'";
        }
        if (OfficePhone.length() > 0) {
            sql += " and u.OfficePhone like '%" + quoteLiteral(OfficePhone) + "%'";
        }
        return queryRowAndCol(sql);
    }

    /**
     * Doubles single quotes for use inside a literal; null becomes an empty string so the caller's
     * concatenation still works.
     */
    private static String quoteLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * Type 1 looks in the user table and type 2 in the department table; a missing row or a null
     * column gives an empty string.
     */
    public String getName(String id, int type) {
        String sql = "";
        if (type == 1) {
            sql = "select Name from " + tab.get("UserInfo", "runadmin") + " where id ='" + quoteLiteral(id) + "'";
        } else if (type == 2) {
            sql = "select Name from " + tab.get("DeptInfo", "runadmin") + " where id ='" + quoteLiteral(id) + "'";
        }
        String[] value = queryLine(sql);
        if (value == null)
            return "";
        if (value[0] == null)
            return "";
        return value[0];
    }

    /**
     * Acts only when fid is "add". The ID falls back to -1, every userFields entry is copied from
     * the request (missing ones as empty strings), and the bean is passed to dao.update.
     */
    public void execUpdate(HttpServletRequest request) {
        if (Parm.getValueStr(request, "fid", "").equals("add")) {
            BaseDataDAO dao = new BaseDataDAO(tab.get("UserInfo", "RunAdmin"), pool);
            String[] farry = Md5.split(userFields, ",");
            DataBean dbbean = DataBean.getUpdateDataBean(TabField.USERINFO);
            dbbean.setVal("id", Parm.getValueInt(request, "id", -1) + "");
            for (int i = 0; i < farry.length; i++) {
                String key = farry[i];
                dbbean.setVal(key, Parm.getValueStr(request, key, ""));
            }
            dao.update(dbbean);
        }
    }

    /**
     * Selects the bean's fieldList columns in list order, so setVals can assign the returned
     * values by position.
     */
    public DataBean getInfo(HttpServletRequest request) {
        DataBean dbbean = DataBean.getEmptyDataBean(TabField.USERINFO);
        String sql = "select " + dbbean.ListToString(dbbean.fieldList, ",") + " from " +
                     tab.get("UserInfo", "RunAdmin") + " where id='" + Parm.getValueInt(request, "id", -1) + "'";
        String[] value = queryLine(sql);
        dbbean.setVals(value);
        return dbbean;
    }

}
