/*
 * Maintains the missiontype table from web requests, using the fid parameter to choose between
 * adding, deleting, reordering and editing rows. It also offers read methods that list the rows in
 * tabindex order or map them by id. Adding reads the table maxima to get the next id and tabindex,
 * and the insert runs under the same class lock. Only after that does it ask Mission to set up
 * fields and XML for the new id. Reordering swaps a row's tabindex with its nearest neighbour. The
 * map methods rely on the column order that getMissionTypeList returns.
 */
package com.hr.mission;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.d;

import javax.servlet.http.HttpServletRequest;

public class MissionType extends BaseDataOP {
    public MissionType(Object pool) {
        super(pool);
    }

    public static void main(String[] args) {
    }

    /**
     * A missing fid defaults to 0, and 0 or any value other than 1 to 4 does nothing.
     */
    public void exec(HttpServletRequest request) {
        int fid = Parm.getValueInt(request, "fid", 0);
        switch (fid) {
            case 1: //添加任务类别
                addMissionType(request);
                break;
            case 2: //删除任务类别
                deleteMissionType(request);
                break;
            case 3: //移动任务类别
                sortMissionType(request);
                break;
            case 4: //修改任务类型的名称
                updateMissionTypes(request);
                break;
        }
    }

    //新增任务类别
    private void addMissionType(HttpServletRequest request) {
        String typename = Parm.getValueStr(request, "newTypeName", "");
        int BY1 = Parm.getValueInt(request, "BY1", 0);
        // BY2 defaults to 15 when absent and is stored in column BY2, which getMissionTypeIdToName
        // later exposes under the "_defaulttime" key.
        int ProjectType = Parm.getValueInt(request, "BY2", 15);
        int enableStartUserXmlServlet = Parm.getValueInt(request, "BY3", 0);
        // An empty name inserts nothing and skips the Mission setup.
        if (!typename.equals("")) {
            String sql =
                    "insert into missiontype(id,name,tabindex,BY1,BY2,BY3)values(?,?,?,?,?,?)";
            int id;
            // Both max reads and the insert sit inside one lock on the class, so two adds in this
            // process cannot read the same maxima and insert the same id.
            synchronized (MissionType.class) {
            // The new row goes to the end of the order: if the largest tabindex is 7, it gets 8.
            int tabindex = IncString.formatNull(querySingleData(
                    "select max(tabindex) from missiontype"), 1) + 1;
            // The id is max id plus one, e.g. 12 becomes 13. It is declared outside the lock
            // because the Mission call below needs it.
            id = IncString.formatInt(querySingleData(
                    "select max(id) from missiontype")) + 1;
            String v[] = {
                    String.valueOf(id),
                    typename,
                    String.valueOf(tabindex),
                    String.valueOf(BY1),
                    String.valueOf(ProjectType),
                    String.valueOf(enableStartUserXmlServlet)};
            ExecSql(sql, v);
            }
            // Runs after the lock is released, passing the new id and the RunMission folder under
            // the web app's real path.
            Mission miss = new Mission(pool);
            String rootPath = request.getSession().getServletContext().getRealPath("");
            miss.AddFieldAndXml(id, d.addPath(rootPath, "RunMission" ));
        }
    }

    //删除任务类别
    private void deleteMissionType(HttpServletRequest request) {
        // A missing parameter yields -1, and then nothing is deleted.
        int missiontypeid = Parm.getValueInt(request, "missiontypeid", -1);
        if (missiontypeid != -1) {
            String sql =
                    "delete from missiontype where id='" + missiontypeid + "'";
            ExecSql( sql );
        }
    }

    //移动任务类别
    private void sortMissionType(HttpServletRequest request) {
        // A sorttype of -1, which is also the default, moves the row toward smaller tabindex
        // values (up). Any other value moves it down.
        int sorttype = Parm.getValueInt(request, "sorttype", -1);
        String sql = "";
        int missiontypeid = Parm.getValueInt(request, "missiontypeid", -1);
        sql = "select tabindex from missiontype where id=" + missiontypeid +
              "";
        int sourtabindex = IncString.formatInt(querySingleData(sql));
        if (sorttype == -1) {
            // Finds the nearest neighbour. With the source at 5 and other rows at 3 and 8, moving
            // up picks 3 and moving down picks 8.
            sql =
                    "select max(tabindex) from missiontype where tabindex<" +
                    sourtabindex;
        } else {
            sql =
                    "select min(tabindex) from missiontype where tabindex>" +
                    sourtabindex;
        }
        int tabindex = IncString.formatInt(querySingleData(sql));
        // The swap happens only when the neighbour's index read back is above zero.
        if (tabindex > 0) {
            // The order matters. The neighbour, matched by tabindex, first takes the source's
            // index, and then the source, matched by id, takes the neighbour's. Updating the
            // source first would give two rows the same tabindex, and the second statement would
            // then change both.
            sql = "update missiontype set tabindex=" + sourtabindex +
                  " where tabindex=" + tabindex;
            ExecSql(sql);
            sql = "update missiontype set tabindex=" + tabindex + " where id=" +
                  missiontypeid;
            ExecSql(sql);
        }
    }

    //修改任务类型的名称
    private void updateMissionTypes(HttpServletRequest request) {
        // The four arrays are parallel by position. The loop runs over typename, so typeids,
        // BY2val and BY3val must each be at least as long.
        String[] typename = Parm.getValues(request, "TypeName");
        String[] typeid = Parm.getValues(request, "typeids");
        String BY2val[] = Parm.getValues(request, "BY2val");
        String BY3val[] = Parm.getValues(request, "BY3val");
        if (typename != null && typeid != null) {
            for (int i = 0; i < typename.length; i++) {
                String sql = "update missiontype set name=?,by2=?,by3=? where id=?";
                String v[] = { typename[i],  BY2val[i],  BY3val[i], typeid[i] };
                ExecSql(sql, v);
            }
        }
    }

    //任务类别列表
    public String[][] getMissionTypeList() {
        // Column order id, name, tabindex, by1, by2, by3 is what the map methods index by
        // position.
        String sql =
		    "select id,name,tabindex,by1,by2,by3 from missiontype order by tabindex";
        return queryRowAndCol( sql );
    }

    /**
     * For id 3 the map holds "3" for the name, "3_havechild" for by1, and "3_defaulttime" for by2
     * formatted with 0 as the fallback.
     */
    public MyHash getMissionTypeIdToName() {
        String v[][] = getMissionTypeList();
        MyHash hs = new MyHash();
        if(v==null)return hs;
        for (int i = 0; i < v.length; i++) {
            hs.set(v[i][0], v[i][1]);
             hs.set(v[i][0]+"_havechild", v[i][3]);
             hs.set(v[i][0]+"_defaulttime",IncString.formatNull(v[i][4], 0) + "");
        }
        return hs;
    }

    /**
     * Selects no by3 column, and the row is passed through IncString.formatNull before being
     * returned.
     */
    public String[] getMissionTypeInfo(int id) {
        String sql =
                "select id,name,tabindex,by1,by2 from missiontype where id=" +
                id;
        return IncString.formatNull(queryLine(sql));
    }

    /**
     * Maps only id to name, with no extra keys.
     */
    public MyHash getMissionTypePro() {
        String v[][] = getMissionTypeList();
        MyHash hash = new MyHash();
        if (v == null) return hash;
        for (int i = 0; i < v.length; i++) {
            hash.set(v[i][0], v[i][1]);
        }
        return hash;
    }
}
