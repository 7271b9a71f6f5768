/*
 * Sets up test data shared by several test classes. ensure() starts the server, then inserts one
 * department and two users, but only on the first call per run, and keeps their ids in static
 * fields. grant() finds a service, an action class and an item by name, creates whichever is
 * missing, and then inserts a grant row linking them to a user.
 */
package com.hr;

import com.hr.util.BaseDataOP;

/** A department (办公室) with two staff (张三, 李四) for the office-service tests; made once per test run. */
public class OfficeSeed {

    /**
     * These stay zero until ensure() has run, and a positive dept marks that seeding is already
     * done.
     */
    public static int dept, zhang, li;

    public static synchronized void ensure() throws Exception {
        // The server is started first because its start installs the database these inserts write
        // to.
        OaServer.start();
        if (dept > 0) return;
        BaseDataOP op = new BaseDataOP(null);
        op.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,hierarchy,name,tabindex) values(1,'00000001',?,2)",
            new String[] {"办公室"});
        // The new department's id is read back as the largest id in the table.
        dept = Integer.parseInt(op.querySingleData("select max(id) from runadmin.dbo.deptinfo"));
        String[] names = {"张三", "李四"};
        for (int i = 0; i < names.length; i++) {
            op.ExecSql("insert into runadmin.dbo.userinfo(dept_id,name,email,tabindex,worktime) values(?,?,?,?,?)",
                new String[] {String.valueOf(dept), names[i], "office" + i, String.valueOf(i + 1), i == 0 ? "1995-03-01" : "2012-09-01"});
        }
        zhang = Integer.parseInt(op.querySingleData("select id from runadmin.dbo.userinfo where email='office0'"));
        li = Integer.parseInt(op.querySingleData("select id from runadmin.dbo.userinfo where email='office1'"));
    }

    /** Gives the user the right className on item itemName of service serviceName (made if missing). */
    public static void grant(String serviceName, String itemName, String className, int userId) {
        BaseDataOP op = new BaseDataOP(null);
        // querySingleData returns null when no row matches, and that null is what triggers
        // creation.
        String sid = op.querySingleData("select service_id from runadmin.dbo.functioninfo where name='" + serviceName + "'");
        if (sid == null) {
            // A new service takes the current largest service_id plus one, and the same number is
            // used as its tabindex.
            sid = String.valueOf(Integer.parseInt(op.querySingleData("select max(service_id) from runadmin.dbo.functioninfo")) + 1);
            op.ExecSql("insert into runadmin.dbo.functioninfo(service_id,name,tabindex) values(?,?,?)", new String[] {sid, serviceName, sid});
        }
        String cls = op.querySingleData("select class_id from runadmin.dbo.useractioninfo where service_id=" + sid + " and name='" + className + "'");
        if (cls == null) {
            op.ExecSql("insert into runadmin.dbo.useractioninfo(service_id,name) values(?,?)", new String[] {sid, className});
            cls = op.querySingleData("select class_id from runadmin.dbo.useractioninfo where service_id=" + sid + " and name='" + className + "'");
        }
        String item = op.querySingleData("select id from runadmin.dbo.sysinfo where service_id=" + sid + " and name='" + itemName + "'");
        if (item == null) {
            op.ExecSql("insert into runadmin.dbo.sysinfo(service_id,superior_id,name,tabindex) values(?,0,?,1)", new String[] {sid, itemName});
            item = op.querySingleData("select id from runadmin.dbo.sysinfo where service_id=" + sid + " and name='" + itemName + "'");
        }
        // The grant is inserted on every call with no check for an existing one, so granting the
        // same right twice stores two rows.
        op.ExecSql("insert into runadmin.dbo.grantinfo(type,id,isservice,item_id,class_id,fromemployee,fromdepartment,fromgroup,fromsupervise)"
            + " values(0,?,0,?,?,0,0,0,0)", new String[] {String.valueOf(userId), item, cls});
    }
}
