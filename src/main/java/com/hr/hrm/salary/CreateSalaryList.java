/*
 * Builds monthly salary reports for one salary template and one year and month. Each template's
 * salary items are loaded into three parallel header arrays, each employee's values are read
 * through MonthSalary, and the result is rendered as an HTML table that can be saved as a
 * GBK-encoded .xls file. Helpers split user ids into IN lists of at most 1000, total money and int
 * items per department from the yearly table, map display field names to column positions, and
 * filter departments by code prefix. tableInit, or setSetID for getUserNotSetID, must run before
 * methods that read the header arrays or setID.
 */
package com.hr.hrm.salary;

import com.hr.hrm.HrmVar;
import com.hr.hrm.dept.DeptManagerNew;
import com.hr.hrm.dept.DeptSub;
import com.hr.io.BinaryIO;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.Folder;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;

public class CreateSalaryList {
    private BaseDataOP baseData;
    private MonthSalary monthSalary;
    private int setID, year, month;
    private String[] tableHead;//工资项目
    private String[] tableHeadID;//工资项目对应的ID
    private String[] tableHeadType;//工资项目对应的数据类型
    /**
     * Name of the yearly table that sumDeptSalary reads; it always ends with the year.
     */
    private String tableName;
    /**
     * Connection pool handed to every helper object this class creates.
     */
    private Object pool;
    public int getMonth() {
        return month;
    }

    public MonthSalary getMonthSalary() {
        return monthSalary;
    }

    public void setMonthSalary(MonthSalary monthSalary) {
        this.monthSalary = monthSalary;
    }

    public int getSetID() {
        return setID;
    }

    public void setSetID(int setID) {
        this.setID = setID;
    }

    public String[] getTableHead() {
        return tableHead;
    }

    public String[] getTableHeadID() {
        return tableHeadID;
    }

    public String[] getTableHeadType() {
        return tableHeadType;
    }

    public int getYear() {
        return year;
    }

    public CreateSalaryList(Object pool, int year, int month) {
        this.baseData = new BaseDataOP(pool);
        this.monthSalary = new MonthSalary(pool, year, month);
        this.month = month;
        this.year = year;
        this.pool = pool;
        // With year 2007 this gives hrmsalary2007.
        this.tableName = new StringBuffer().append("hrmsalary").append(year).toString();
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        // Appends the year to the given prefix, so callers pass a prefix and not a full name;
        // "abc" with year 2007 stores abc2007.
        this.tableName = new StringBuffer().append(tableName).append(year).toString();
    }

    /**
     * Joins obj[start] up to obj[min(end, length)-1] with splitStr and drops the trailing
     * separator; an invalid range (negative, start >= end, start past the array) or null obj gives
     * "". Example: {"1","2","3"}, ",", 0, 2 gives "1,2".
     */
    public String arrToStr(Object[] obj, String splitStr, int start, int end) {
        StringBuffer strBuffer = new StringBuffer();
        if (obj == null || obj.length < 0) {
            return strBuffer.toString();
        }
        if (start >= 0 && end >= 0 && start < end && start < obj.length) {
            for (int i = start; i < (end < obj.length ? end : obj.length); i++) {
                strBuffer.append(obj[i]).append(splitStr);
            }
        }
        // When nothing was appended the negative length is clamped to 0, giving an empty string.
        end = strBuffer.length() - splitStr.length();
        return strBuffer.substring(0, end < 0 ? 0 : end);
    }

    /**
     * Returns the one template id (ngw) shared by all users with ngw > 0 in the department, throws
     * when they use more than one template, and throws when there are no such users.
     */
    public int isSameTempleForDept(int deptID) throws Exception {
        DeptManagerNew deptManger = new DeptManagerNew(pool);
        String[] userid = deptManger.getDeptManUserID(deptID, " and (ngw>0 and ngw is not null) ");
        String sql = new StringBuffer().append(" select distinct(ngw) from ").append(tab.get("userinfo", "runadmin")).append(" where (ngw>0 and ngw is not null) and (").toString();
        if (userid.length > 0) {
            // One chunk per 1000 ids, rounding up; 2500 ids give 3 chunks covering 0-1000,
            // 1000-2000 and 2000-2500.
            String idArr[] = new String[((userid.length + 999) / 1000)];
            int start = 0;
            int end = 1000;
            for (int i = 0; i < ((userid.length + 999) / 1000); i++) {
                idArr[i] = arrToStr(userid, ",", start, end);
                start = end;
                end += 1000;
            }
            for (int i = 0; i < idArr.length; i++) {
                sql = new StringBuffer().append(sql).append(" id in (").append(idArr[i]).append(") or ").toString();
            }
            // Removes the trailing "or " and closes the parenthesis opened after the where clause.
            sql = new StringBuffer().append(sql.substring(0, sql.lastIndexOf("or"))).append(")").toString();
            String[] templeID = baseData.queryColumn(sql);
            if (templeID.length > 1) {
                // getUserNotSetID compares against the setID field, so the listed users are those
                // whose template differs from the one set by tableInit or setSetID.
                String[][] userinfo = getUserNotSetID(deptID);
                String Error = new StringBuffer().append(deptManger.getDeptName(String.valueOf(deptID))).append("部门人员不是用的统一的工资模板,请设置为统一的!!<br>").toString();
                for (int j = 0; j < userinfo.length; j++) {
                    Error = new StringBuffer().append(Error).append(userinfo[j][0]).append("<br>").toString();
                }
                throw new Exception(Error);
            }
            return Integer.parseInt(templeID[0]);
        } else {
            throw new Exception(new StringBuffer().append("编号为").append(deptID).append("部门下面没有人员!!或该部门下人员没有设置工资模板！！").toString());
        }
    }

    public String[][] getUserNotSetID(int deptID) {
        // Covers the department itself and departments whose superior_id is deptID; each row holds
        // name, id and ngw.
        String sql = new StringBuffer().append("select name,id,ngw from ").append(tab.get("userinfo", "runadmin")).append(" where dept_id in ").append(" (select id from ").append(tab.get("deptinfo", "runadmin")).append(" where superior_id = ").append(deptID).append(" or id = ").append(deptID).append(") and ngw<>").append(setID).toString();
        return baseData.queryRowAndCol(sql);
    }

    /**
     * Finds the basic-info subset table and its employee-number field, then returns that field's
     * value for user manID.
     */
    public static String getManBH(int manID, BaseDataOP op) {
        int setManID = HrmVar.getBasicInfoSetID(op);
        String fieldName = HrmVar.getSetFieldName(setManID, "编号", op);
        String sql = new StringBuffer().append("select ").append(fieldName).append(" from ").append(tab.get(new StringBuffer().append("subset_").append(setManID).toString(), "runinfo")).append(" where userid=").append(manID).toString();
        return op.querySingleData(sql);
    }

    /**
     * Prints each name/field pair of the named template to stdout and returns those pairs.
     */
    public String[][] getSalaryTempleField(String templeName) {
        int setTempleID = HrmVar.getSetIDforSetName(baseData, templeName);
        MyList list = HrmVar.getCnnameAndField(setTempleID, baseData);
        String temp[][] = list.getArr();
        for (int i = 0; i < temp.length; i++) {
            System.out.println(new StringBuffer().append(temp[i][0]).append("=").append(temp[i][1]).toString());
        }
        return list.getArr();
    }

    public void printArr(Object[][] obj) {
        for (int i = 0; i < obj.length; i++) {
            for (int j = 0; j < obj[i].length; j++) {
                System.out.println(new StringBuffer().append("obj[").append(i).append("]").append("[").append(j).append("]= ").append(obj[i][j].toString()).toString());
            }
        }
    }

    /**
     * Must be called before sumDeptSalary, indexOfField or displayField, which read setID and the
     * header arrays set here.
     */
    public void tableInit(int setID) {
        this.setID = setID;
        initTableHead();
    }

    private void initTableHead() {
        // Item rows are read as column 6 display name, column 1 item id and column 0 data type;
        // createHtml uses the same columns.
        String[][] items = monthSalary.getItemArr(setID);
        tableHead = new String[items.length];
        tableHeadID = new String[items.length];
        tableHeadType = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            tableHead[i] = items[i][6];
            tableHeadID[i] = items[i][1];
            tableHeadType[i] = items[i][0];
        }
    }

   /**
    * Returns one value per header column, aligned with tableHead: the month's sum of moneyValue
    * over the department's templated users for money and int items, "" for other types, and "0" in
    * every column when the department has no such users.
    */
   public String[] sumDeptSalary(int deptID)
   {
     DeptManagerNew deptManger = new DeptManagerNew(this.pool);
     String[] sumSalary = new String[this.tableHead.length];
     String[] userid = deptManger.getDeptManUserID(deptID, " and (ngw>0 and ngw is not null) ");
     if (userid.length > 0) {
       String[] idArr = new String[(userid.length + 999) / 1000];
       int start = 0;
       int end = 1000;
       for (int i = 0; i < (userid.length + 999) / 1000; i++) {
         idArr[i] = arrToStr(userid, ",", start, end);
         start = end;
         end += 1000;
       }
       // Restricts rows to this month and ORs the id chunks together, using the same batching as
       // isSameTempleForDept.
       String sqlsub = new StringBuffer().append(" and monthflag=").append(String.valueOf(this.month)).append(" and (").toString();
       for (int i = 0; i < idArr.length; i++) {
         sqlsub = new StringBuffer().append(sqlsub).append(" userid in (").append(idArr[i]).append(") or ").toString();
       }
       sqlsub = new StringBuffer().append(sqlsub.substring(0, sqlsub.lastIndexOf("or"))).append(" )").toString();
       for (int i = 0; i < this.tableHead.length; i++) {
         StringBuffer sql = new StringBuffer("select ");
         if ((this.tableHeadType[i].equalsIgnoreCase("money")) || (this.tableHeadType[i].equalsIgnoreCase("int")))
         {
           sql.append("sum(moneyValue)");
           sql.append(new StringBuffer().append(" from ").append(tab.get(this.tableName, "runinfo")).append(" where itemid=").append(this.tableHeadID[i]).toString()).append(sqlsub);
           sumSalary[i] = this.baseData.querySingleData(sql.toString());
         } else {
           sumSalary[i] = "";
         }
       }
     } else {
       for (int i = 0; i < sumSalary.length; i++) {
         sumSalary[i] = "0";
       }
     }
     return sumSalary;
    }


   /**
    * Exact, case-sensitive match on display name; returns the first matching index or -1.
    */
   public int indexOfField(String fieldName)
    {
        int index = -1;
        for (int i = 0; i < tableHead.length; i++) {
            if (fieldName.equals(tableHead[i])) {
                index = i;
                break;
            }

        }
        return index;
    }

    /**
     * Returns the comma-separated header positions of the template's display fields, skipping
     * names not in tableHead; "A＋C" with tableHead {A,B,C} gives "0,2".
     */
    public String displayField()
    {
      HrDB db = new HrDB(pool);
      String FieldList = HysPrintGZNew.getDisplayFieldList(this.setID, db);
      if ((FieldList == null) || (FieldList.equals(""))) {
        return "";
      }
      // Full-width plus signs are turned into ASCII ones so both separators split the list.
      FieldList = IncString.str_Replace(FieldList, "＋", "+");
      String[] arr = Md5.splitOnly(FieldList, "+");
      if (arr == null)
        return "";
      StringBuffer fieldPosition = new StringBuffer();
      int position = -1;
      for (int i = 0; i < arr.length; i++) {
        if ((position = indexOfField(arr[i])) != -1) {
          fieldPosition.append(position).append(',');
        }

      }

      // Drops the trailing comma, or returns "" when no field matched.
      return fieldPosition.substring(0, fieldPosition.length() > 0 ? fieldPosition.length() - 1 : 0);
    }

    /**
     * Keeps ids whose department code starts with a character found anywhere in rule; with rule
     * "AB", codes "A01" and "B2" pass and "C1" does not. Blank or null codes are dropped, and no
     * match gives an empty array.
     */
    public String[] filterDept(String[] deptID, String rule) throws Exception {
        StringBuffer temp = new StringBuffer();
        String deptBH = null;
        for (int i = 0; i < deptID.length; i++) {
            deptBH = DeptSub.getDeptJGDM(IncString.formatInt(deptID[i].trim()), baseData);
            if (deptBH != null && deptBH.trim().length() > 0 && rule.indexOf(deptBH.substring(0, 1)) != -1) {
                temp.append(deptID[i]).append(',');
            }
        }
        if (temp == null || temp.toString().trim().equals(""))
            return new String[0];
        return temp.substring(0, temp.length() - 1).split(",");
    }

   public String[] getUseridBySetID(int setID)
   {
     StringBuffer objSql = new StringBuffer("select id ");
     // Ordered by dept_id so report rows come grouped by department.
     objSql.append(new StringBuffer().append("from ").append(tab.get("userinfo", "runadmin")).append(" where ngw=").toString()).append(setID).append(" order by dept_id");

     return this.baseData.queryColumn(objSql.toString());
    }

    /**
     * Returns one value map per user in arrUserID order; Integer.parseInt throws on a non-numeric
     * id.
     */
    public MyHash[] getAllUserGZ(int setID, String[] arrUserID) {
        MyHash objHash[] = new MyHash[arrUserID.length];
        for (int i = 0; i < arrUserID.length; i++) {
            objHash[i] = monthSalary.getValueFromCurTab(Integer.parseInt(arrUserID[i]));
        }
        return objHash;
    }

   /**
    * Type 1 lists users on this template, any other type uses getManUseridForJJ, and an empty list
    * throws. The header has four fixed columns (name, employee number, department code, team code)
    * followed by one column per item.
    */
   public StringBuffer createHtml(int setID, int type) throws Exception
   {
     String[][] allItem = this.monthSalary.getItemArr(setID);
     String[] arrUserID = null;
     MyHash useridToBH = HrmVar.ManUserIDtoBH(this.baseData);
     if (type == 1)
     {
       arrUserID = getUseridBySetID(setID);
     } else {
       arrUserID = HrmVar.getManUseridForJJ(this.baseData);
     }if ((arrUserID == null) || (arrUserID.length == 0)) {
       throw new Exception(new StringBuffer().append("没有为一个人设置该模板,模板编号为").append(setID).toString());
     }
     MyHash[] objHash = new MyHash[arrUserID.length];
     for (int i = 0; i < arrUserID.length; i++)
     {
       objHash[i] = this.monthSalary.getValueFromCurTab(IncString.formatInt(arrUserID[i]));
     }
     StringBuffer objHtml = new StringBuffer();
     objHtml.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\">");
     objHtml.append("<table  border='0px' cellpadding='0' cellspacing='0'>").append("<tr align='center'>").append("<td width='55'  height='25' nowrap >姓名</td>").append("<td width='55'  nowrap>员工编号</td>").append("<td width='55'  nowrap>部门编号</td>").append("<td width='55'  nowrap>班组编号</td>");
     for (int i = 0; i < allItem.length; i++)
     {
       objHtml.append(new StringBuffer().append("<td width='55'  nowrap>").append(allItem[i][6]).append("</td>").toString());
     }
     objHtml.append("</tr>");
     DeptManagerNew deptManger = new DeptManagerNew(this.pool);
     String deptID = "";
     String deptFatherID = "";
     String deptBH = "";
     String classBH = "";
     for (int i = 0; i < objHash.length; i++)
     {
       objHtml.append("<tr>").append("<td width='55'  align='left' height='25' nowrap >").append(new StringBuffer().append(HrmVar.MyName(IncString.formatInt(arrUserID[i]), HrmVar.UserNameType, this.baseData)).append("</td>").toString()).append(new StringBuffer().append("<td width='55'  align='center' nowrap>").append(useridToBH.get(arrUserID[i])).append("</td>").toString());


       // When the parent department id is 1 the department's own code is used, otherwise the
       // parent's code.
       deptID = deptManger.getDeptIDByuserid(arrUserID[i]);
       deptFatherID = deptManger.getDeptIDforFather(IncString.formatInt(deptID));
       if (IncString.formatInt(deptFatherID) == 1)
         deptBH = DeptSub.getDeptJGDM(IncString.formatInt(deptID), this.baseData);
       else {
         deptBH = DeptSub.getDeptJGDM(IncString.formatInt(deptFatherID), this.baseData);
       }
       // Keeps the first two characters, so "0305" becomes "03".
       if ((deptBH != null) && (deptBH.length() > 2)) {
         deptBH = deptBH.substring(0, 2);
       }
       classBH = DeptSub.getDeptJGDM(IncString.formatInt(deptID), this.baseData);
       // Codes shorter than 4 characters get "00" appended, so "03" becomes "0300".
       if ((classBH != null) && (classBH.length() < 4)) {
         classBH = new StringBuffer().append(classBH).append("00").toString();
       }
       objHtml.append(new StringBuffer().append("<td width='55'  align='center' nowrap>").append(deptBH).append("</td>").toString()).append(new StringBuffer().append("<td width='55'  align='center' nowrap>").append(classBH).append("</td>").toString());

       for (int j = 0; j < allItem.length; j++)
       {
         // The value key is type_field_setID_itemID, for example money_field_73_12, looked up
         // case-insensitively.
         objHtml.append("<td align='right' width='60' nowrap >").append(objHash[i].getIgnoreCase(new StringBuffer().append(allItem[j][0]).append("_field_").append(setID).append("_").append(allItem[j][1]).toString())).append("</td>");
       }

       objHtml.append("</tr>");
     }
     return objHtml;
    }

   /**
    * Writes createHtml output as GBK bytes to an .xls file in the HrExcel folder under the save
    * path and returns the full file path.
    */
   public String ExprtToExcel(int set_ID, int type)
     throws Exception
   {
     String str = createHtml(set_ID, type).toString();
     String gpk = d.getGpkSavePath(this.baseData);
     String tempDir = d.addPath(gpk, "HrExcel");
     File f = new File(tempDir);
     // A missing folder is created; an existing one is passed to Folder.delete with a one-day
     // "before" argument before the new file is written.
     if (!f.exists()) f.mkdir(); else {
       Folder.delete(f, 1, "day", "before");
     }
     // The file name comes from Md5.md5(10) with .xls appended.
     tempDir = d.addPath(tempDir, String.valueOf(String.valueOf(Md5.md5(10))).concat(".xls"));
     BinaryIO.saveBytesToFile(str.getBytes("GBK"), tempDir);
     return tempDir;
    }

    //获得人员名称和对应的id
    public String[][] getManArr(int set_ID, int deptID) {
        // Matches only users whose dept_ID equals deptID, without child departments, unlike
        // getUserNotSetID.
        String sql = String.valueOf(String.valueOf(new StringBuffer("select id,name from ").append(tab.get("UserInfo", "runadmin")).append("  where dept_ID=").append(deptID)));
        return baseData.queryRowAndCol(sql);
    }
    /**
     * Builds the type 1 report for template 73, April 2007, and discards the result.
     */
    public static void main(String[] args) {
        Object pool = ConnectionPool.getPool();
        CreateSalaryList s = new CreateSalaryList(pool, 2007, 4);
        try {
            s.createHtml(73, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
