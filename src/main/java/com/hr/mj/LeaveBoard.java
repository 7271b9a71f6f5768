/*
 * Publishes, unpublishes and deletes message-board records in the "leaveboard" table, and checks
 * whether a user may handle a message type. Every database write and permission lookup goes
 * through a SzhbjUtil built on the pool the constructor receives. Publish and unpublish put a
 * publishdate condition in the where clause, so each one only matches records in the opposite
 * state. Deletion removes the records first and then their rows in "leaveboardreceived".
 */
package com.hr.mj;

import com.hr.util.BaseDataOP;
import com.hr.util.MyHash;

public class LeaveBoard extends BaseDataOP {
    SzhbjUtil util = null;

    public LeaveBoard(Object pool) {
        super(pool);
        util = new SzhbjUtil(pool);
    }
    /**
     * 对一条尚未发布的留言信息进行发布处理。
     * @param infoid 留言信息的ID。
     * @param hashValue 发布状态参数。
     * @return 是否处理成功。
     */
    public boolean publishMessage(int infoid, MyHash hashValue) {
        boolean bool = false;
        // Because the where clause also requires an empty or null publishdate, a second publish of
        // the same message matches no row; the method returns whatever updateData reports.
        String wheresql_temp = " where id='" + infoid +
                "' and (publishdate is null or publishdate='')";
        bool = util.updateData("leaveboard", "RunInfo", hashValue, wheresql_temp);
        return bool;
    }
    public boolean unPublishMessage(int infoid, MyHash hashValue) {
        boolean bool = false;
        // This is the reverse guard: only a record that already has a publishdate can be
        // unpublished.
        String wheresql_temp = " where id='" + infoid +
                "' and publishdate is not null";
        bool = util.updateData("leaveboard", "RunInfo", hashValue, wheresql_temp);
        return bool;
    }
    /**
     * 对留言信息进行删除。
     * @param idarr 留言信息的ID。
     * @return 是否删除成功。
     */
    public boolean deleteMessage(String[] idarr) {
        boolean bool = false;
        if (idarr != null) {
            // An empty array returns false without touching the database, and a null array also
            // falls through to false.
            if (idarr.length == 0) {
                return bool;
            }
            for (int i = 0; i < idarr.length; i++) {
                // Each non-null id must be an optional minus sign followed by digits, after
                // trimming. One bad entry rejects the whole batch before anything is deleted. Null
                // entries are not checked here.
                if (idarr[i] != null && !idarr[i].trim().matches("-?\\d*")) {
                    return bool;
                }
            }
            bool = util.deleteData("leaveboard", "RunInfo", " where id in(" +
                                   util.convertArrayToString(idarr, ",") + ")");
            // Received rows are removed only after the main delete reports success, and the method
            // then returns the result of this second delete.
            if (bool) {
                bool = util.deleteData("leaveboardreceived", "RunInfo",
                                       " where leaveid in(" +
                                       util.convertArrayToString(idarr, ",") + ")");

            }
        }
        return bool;
    }

    public boolean deleteMessage(int infoid) {
        return deleteMessage(new String[]{String.valueOf(infoid)});
    }

    /**
     * 获取对留言信息的处理权限。
     * @param user_sess Session用户id。
     * @param typename 留言信息的类型标示名称。
     * @return 是否有权限。
     */
    public boolean getLeavePermission(int user_sess, String typename) {
        boolean bool = false;
        // The permission path is built from typename; for typename "X" it becomes
        // "root/留言管理系统/X/处理".
        String typestring = "root/留言管理系统/" + typename + "/处理";
        bool = util.getPermission(user_sess, typestring);
        return bool;
    }

    public static void main(String[] args) {
    }
}
