/*
 * Emits JavaScript that assigns nested Array literals describing the department tree, starting
 * from the top department. Each node is an array of label, value and 0, and its child groups sit
 * at index 3 and beyond. buildDeptScript recurses through sub-departments, and for each department
 * it first calls buildPeopleScript, whose reported people count decides where the sub-department
 * group goes. The path of index suffixes passed down as other names each node's place in the dir
 * variable.
 */
package com.hr.oa;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.tab;

public class TreeManagerTemp extends BaseDataOP
{

    public TreeManagerTemp(Object pool)
    {
        super(pool);
    }

    public String getAllDeptScript()
    {
        String returnValue = "";

        String[][] root = (String[][]) null;

        // Uses only the first department whose Superior_id is -1, ordered by TabIndex, so at least
        // one such row must exist.
        String SQL_ROOT = "select Superior_id,id,Hierarchy,Name from " + tab.get("DeptInfo", "runadmin") + " where Superior_id=-1  order by TabIndex";
        root = queryRowAndCol(SQL_ROOT);

        returnValue = returnValue + "var dir=new Array('" + root[0][3] + "','',1);\r\n";

        returnValue = returnValue + buildDeptScript(IncString.formatNull(root[0][1], -8832), "");

        return returnValue;
    }

    /**
     * Returns the script for one department's people and sub-departments; other is the index path
     * of that department's array, such as "[3][3][4]".
     */
    private String buildDeptScript(int deptId, String other)
    {
        String returnValue = "";

        int ID = 1;
        int peopleSize = 0;

        String[] tempPeopleReturn = buildPeopleScript(deptId, other);
        returnValue = returnValue + tempPeopleReturn[0];
        peopleSize = Integer.parseInt(tempPeopleReturn[1]);

        String sql = "select Superior_id,id,Hierarchy,Name from " + tab.get("DeptInfo", "runadmin") + " where Superior_id=" + deptId + "  order by TabIndex";

        String[][] result = queryRowAndCol(sql);

        String dept_ht = "[3]";

        if (result != null)
        {
            // The sub-department group takes index 3 when the department has no people and index 4
            // when the people group already holds index 3.
            if ((result.length != 0) && (peopleSize == 0))
            {
                returnValue = returnValue + "dir" + other + "[3]=new Array('子部门','子部门:" + deptId + "',0);\r\n";
                dept_ht = "[3]";
            }

            if ((result.length != 0) && (peopleSize != 0))
            {
                returnValue = returnValue + "dir" + other + "[4]=new Array('子部门','子部门:" + deptId + "',0);\r\n";
                dept_ht = "[4]";
            }

            String[] tempGetPeople = (String[]) null;
            String tempOther = "";
            for (int xx = 0; xx < result.length; xx++)
            {
                // Child k of a group sits at index k + 3, after the group's own label, value and
                // flag.
                tempOther = other + dept_ht + "[" + (xx + 3) + "]";

                returnValue = returnValue + "dir" + tempOther + "=new Array('" + result[xx][3] + "','部门:" + result[xx][1] + "',0);\r\n";

                returnValue = returnValue + buildDeptScript(IncString.formatNull(result[xx][1], -8832), tempOther);
            }

        }

        return returnValue;
    }

    /**
     * Returns the people script and the person count as text, which is empty when the query gives
     * null.
     */
    private String[] buildPeopleScript(int deptId, String other)
    {
        String returnValue = "";
        String peopleCount = "";

        int ID = 1;

        String sql = "select Dept_ID,Name,ID from " + tab.get("UserInfo", "runadmin") + " where dept_id=" + deptId + " order by TabIndex";
        String[][] people = queryRowAndCol(sql);

        peopleCount = people != null ? String.valueOf(people.length) : "";

        String people_ht = "[3]";
        String peoplelist = "";

        if (people != null)
        {
            int peopleLen = people.length;
            if (peopleLen != 0)
            {
                returnValue = returnValue + "dir" + other + "[3]=new Array('人员','',0);\r\n";
                peoplelist = "";
                String tempOther = "";
                for (int xx = 0; xx < peopleLen; xx++)
                {
                    tempOther = other + people_ht + "[" + (xx + 3) + "]";

                    returnValue = returnValue + "dir" + tempOther + "=new Array('" + people[xx][1] + "','人员:" + people[xx][2] + "',0);\r\n";

                    if (peoplelist.equals(""))
                    {
                        // Builds the id:name pairs joined by colons, e.g. people (5, A) and (7, B)
                        // give "5:A:7:B".
                        peoplelist = people[xx][2] + ':' + people[xx][1];
                    }
                    else
                    {
                        peoplelist = peoplelist + ':' + people[xx][2] + ':' + people[xx][1];
                    }

                }

                returnValue = returnValue + "dir" + other + people_ht + "[3]=new Array('全部门人员','人员:" + peoplelist + "',0);\r\n";
            }
        }

        return new String[] { returnValue, peopleCount };
    }

    public static void main(String[] args)
    {
        TreeManagerTemp tree = new TreeManagerTemp(ConnectionPool.getPool());

        System.out.println(tree.getAllDeptScript());
        tree.close();
    }
}
