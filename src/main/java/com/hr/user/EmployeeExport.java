/*
 * Builds Excel workbooks of employee data with the jxl library from two tables, UserInfo (alias u)
 * and UserInfoDetail (alias ui), matched on id. exportBaseData writes one row per selected
 * employee. exportCount writes a headcount table filled by count1 (one row per category value) or
 * count2 (one row per category value and age band). The counting methods run one count query per
 * cell through totalDetailNum or countPeopersByDetailAndAge, split by sex and by formal versus
 * contract staff. Both exports keep the open workbook, sheet, current cell and cell format in
 * instance fields, so calls on one instance must not overlap.
 */
package com.hr.user;

import com.hr.util.ConnectionPool;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.PoolConfig;
import com.hr.util.tab;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * <p>
 * Title: 人事资料导出
 * </p>
 */

public class EmployeeExport extends HrDB {

    /**
     * SQL condition added to every count query for formal staff. It matches the three listed
     * isNormal statuses and needs the alias ui in the query it is appended to.
     */
    private String normalEmpCond = "ui.isNormal in('在职在编','在职不在编','在职不在岗')";
    /**
     * Condition for contract staff; every count whose employment type is not 1 gets this one. A
     * person whose isNormal value is in neither list is counted in neither column.
     */
    private String contractEmpCond = "ui.isNormal in('合同工')";

    /**
     * 构造函数
     *
     * @param pool
     *            Object
     */
    public EmployeeExport(Object pool) {
        // The pool object goes straight to HrDB, whose inherited query helpers (queryRowAndCol,
        // querySingleData, queryColumn) all later methods rely on.
        super(pool);
    }


    /**
     * Format applied to the next cells written; each export swaps it between title and body styles
     * before writing a block of cells.
     */
    private WritableCellFormat labelFormat = null;
    private Label cell = null;
    /**
     * Open output workbook, set by each export and closed in that export's finally block.
     */
    private WritableWorkbook workbook = null;
    private WritableSheet sheet = null;
    /**
     * Passed to jxl setRowView, which measures height in 1/20 of a point, so 400 gives 20-point
     * rows.
     */
    private int rowHeight = 400; // 设置行高

    /**
     * 导出人员基本资料
     *
     * @param whereSql
     *            String
     * @param orderbys
     *            String
     * @param saveFile
     *            String
     * @throws Exception
     */
    public void exportBaseData(String whereSql, String orderbys, String saveFile) throws Exception {

        // The "入局站时间" column joins two dates with a comma inside SQL, so the concatenation
        // operator depends on the configured database type: "||" when currentDBType is 1, "+"
        // otherwise.
        String linkStr = PoolConfig.currentDBType == 1 ? "||" : "+";
        // Each entry is {header text, column width in characters as text, select expression}. The
        // select list is built in this order, so result column j always lands under header j. The
        // fifth expression yields one text value "A,B" from toLocalBureauDate and toLocalDeptDate,
        // aliased bd.
        String[][] fieldsArr = { { "姓名", "15", "u.name" }, { "性别", "8", "u.sex" }, { "出生年月", "15", "u.birthday" },
                { "参加工作时间", "18", "ui.toWorkbeginDate" },
                { "入局站时间", "28", "ui.toLocalBureauDate" + linkStr + "','" + linkStr + "ui.toLocalDeptDate as bd" },
                { "文化程度", "20", "ui.diploma" }, { "专业", "15", "ui.specialities" }, { "职称", "15", "ui.professionalTitle" },
                { "评定时间", "15", "ui.professionalTitleGainDate" }, { "职务", "12", "ui.duties" },
                { "任职时间", "15", "ui.dutiesBeginDate" }, { "家庭住址", "20", "u.HomeAddress" },
                { "身份证号码", "22", "ui.IdentityNo" },
                { "社保电脑号", "20", "ui.InsuranceNo" },
                { "住宅电话", "15", "u.HomePhone" }, { "手机", "15", "u.mobile" } };

        int len = fieldsArr.length;
        String fields = "";
        // Joins the select expressions with commas; the empty-string test only drops the comma
        // before the first one, giving "u.name,u.sex,...".
        for (int i = 0; i < len; i++) {
            if (fields.equals("")) {
                fields = fieldsArr[i][2];
            }
            else {
                fields += "," + fieldsArr[i][2];
            }
        }

        // whereSql and orderbys are appended verbatim after the two-table list. whereSql must
        // therefore start with WHERE (or be empty) and carry the ui.id=u.id join itself; without
        // it each u row pairs with every ui row. orderbys must likewise include its ORDER BY
        // keyword.
        String tabs = tab.get("UserInfo", "RunAdmin") + " u," + tab.get("UserInfoDetail", "RunAdmin") + " ui";
        String sql = "select " + fields + " from " + tabs + " " + whereSql + " " + orderbys;
        String[][] val = queryRowAndCol(sql);

        try {
            // Creating the workbook opens the target file; nothing reaches disk until write()
            // below.
            workbook = Workbook.createWorkbook(new File(saveFile));
            sheet = workbook.createSheet("人员基本信息", 0);

            labelFormat = createTitleFormat();
            // Row 0 is the header: a row-number column 0 of width 8, then one column per fieldsArr
            // entry shifted right by one.
            sheet.setRowView(0, rowHeight);
            sheet.setColumnView(0, 8); // 设置列宽
            cell = new Label(0, 0, "序号");
            cell.setCellFormat(labelFormat);
            sheet.addCell(cell);

            for (int i = 0; i < len; i++) {
                String titleName = fieldsArr[i][0];
                // jxl setColumnView takes the width in characters.
                int colWidth = IncString.formatInt(fieldsArr[i][1]);
                sheet.setColumnView(i + 1, colWidth); // 设置列宽
                cell = new Label(i + 1, 0, titleName);
                cell.setCellFormat(labelFormat);
                sheet.addCell(cell);
            }

            // 填充数据内容
            if (val != null) {
                // When the query returns null, only the header row is written. Result row i goes
                // to sheet row i+1, with its 1-based sequence number in column 0.
                labelFormat = createBodyFormat();
                for (int i = 0; i < val.length; i++) {
                    sheet.setRowView(i + 1, rowHeight); // 设置行高

                    // 序号
                    cell = new Label(0, i + 1, String.valueOf(i + 1));
                    cell.setCellFormat(labelFormat);
                    sheet.addCell(cell);

                    // 数据内容
                    for (int j = 0; j < len; j++) {

                        // Nulls are turned into text by IncString.formatNull. Every value, numbers
                        // and dates included, is stored as a text label.
                        String cellval = IncString.formatNull(val[i][j]);

                        // Only the birthday column is shortened: a value longer than 10
                        // characters, such as a date followed by a time, keeps its leading ten
                        // characters. Other date columns are written as returned.
                        if ((cellval.length() > 10) && ((fieldsArr[j][2]).equalsIgnoreCase("u.birthday"))) {
                            cellval = cellval.substring(0, 10);
                        }

                        sheet.setRowView(i + 1, rowHeight); // 设置行高
                        cell = new Label(j + 1, i + 1, cellval);
                        cell.setCellFormat(labelFormat);
                        sheet.addCell(cell);
                    }
                }
            }

            // write() must run before close() for the cells to be saved; close() in finally then
            // releases the file.
            workbook.write();

        }
        catch (Exception e) {
            // Failures are rethrown unchanged. The finally block still closes the workbook and
            // swallows any close error so it cannot replace the original exception.
            throw e;
        }
        finally {
            try {
                if (workbook != null) {
                    workbook.close();
                }
            }
            catch (Exception e) {
            }
        }
    }


    /**
     * 创建表头格式
     *
     * @return WritableCellFormat
     * @throws Exception
     */
    private WritableCellFormat createTitleFormat() throws Exception {

        // Header style: 12-point bold 宋体 font, centred both ways, a thin border on every side and
        // wrapped text.
        WritableFont fontNorma = new WritableFont(WritableFont.createFont("宋体"), 12, WritableFont.BOLD);

        WritableCellFormat cellFormat = new WritableCellFormat(fontNorma);
        cellFormat.setAlignment(Alignment.CENTRE);
        cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
        cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        cellFormat.setWrap(true);

        return cellFormat;
    }


    /**
     * 创建body格式
     *
     * @return WritableCellFormat
     * @throws Exception
     */
    private WritableCellFormat createBodyFormat() throws Exception {

        // Same as the header style but not bold and not centred horizontally. exportCount centres
        // its own instances of it afterwards.
        WritableFont fontNorma = new WritableFont(WritableFont.createFont("宋体"), 12, WritableFont.NO_BOLD);

        WritableCellFormat cellFormat = new WritableCellFormat(fontNorma);
        cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
        cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        cellFormat.setWrap(true);

        return cellFormat;
    }

    /**
     * 合计各种类别的人群数量
     *
     * @return String[][]
     * @throws Exception
     */
    public String[][] count1() throws Exception {
        // Category fields counted row by row. Each name also forms the dropdown list key "tab_sz_"
        // + name read by getDetailList.
        String[] parms = { "professionalTitle", "diploma", "xuewei", "duties" };
        String[] tmpArr = null;
        List list = new ArrayList();

        // 根据职称、文化程度、学位、职务来统计
        for (int i = 0; i < parms.length; i++) {
            String detailField = parms[i];
            // A null list skips the category; an empty list yields no rows either, since the inner
            // loop never runs.
            String[] val = getDetailList("tab_sz_" + detailField);

            if (val == null) {
                continue;
            }

            // The degree category is stored in the detail table's by3 column, so the list key uses
            // "xuewei" but the count query uses by3.
            if (detailField.equals("xuewei")) {
                detailField = "by3";
            }

            for (int j = 0; j < val.length; j++) {
                String detailVal = IncString.formatNull(val[j]);
                // 统计正式工
                int manNormalNums = totalDetailNum(detailField, detailVal, 1, 1); // 男性正式工数量
                int manNoNormalNums = totalDetailNum(detailField, detailVal, 1, 0); // 男性合同工数量
                int womanNormalNums = totalDetailNum(detailField, detailVal, 2, 1); // 女性正式工数量
                int womanNoNormalNums = totalDetailNum(detailField, detailVal, 2, 0); // 女性合同工数量
                int totalNormalNums = manNormalNums + womanNormalNums; // 合计正式工数量
                int totalNoNormalNums = manNoNormalNums + womanNoNormalNums; // 合计合同工数量

                tmpArr = new String[] { detailVal, String.valueOf(manNormalNums), String.valueOf(manNoNormalNums), String.valueOf(womanNormalNums), String.valueOf(womanNoNormalNums),
                        String.valueOf(totalNormalNums), String.valueOf(totalNoNormalNums) };
                list.add(tmpArr);
            }
        }

        String userTab = tab.get("UserInfo", "RunAdmin");
        String detailTab = tab.get("UserInfoDetail", "RunAdmin");
        int n1, n2, n3, n4;
        // The sections below repeat the same four queries (sex × employment type) with birthday
        // bounds computed from the current date. A section row is added only when its four counts
        // sum above zero.
        Date currDate = Md5.getCurDate();
        // Lower bound for age 25 or younger: the current date shifted back 26 years, then forward
        // one day. A person whose 26th birthday is today was born exactly 26 years back, falls
        // below this bound, and is counted in the next band. Bounds go into the SQL as yyyy-MM-dd
        // text literals.
        String beginDate = Md5.formatDate( Md5.getDate(Md5.getDate(currDate, 26, "year", "before"), 1, "day", "after"),"yyyy-MM-dd");
        String sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.sex='男' and "+normalEmpCond;
        n1=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.sex='男' and "+contractEmpCond;
        n2=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.sex='女' and "+normalEmpCond;
        n3=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.sex='女' and "+contractEmpCond;
        n4=IncString.formatInt(querySingleData(sql));
        if((n1+n2+n3+n4)>0){
            tmpArr = new String[] { "25岁以下", String.valueOf(n1), String.valueOf(n2), String.valueOf(n3), String.valueOf(n4),  String.valueOf(n1+n3), String.valueOf(n2+n4) };
            list.add(tmpArr);
        }


        // Age 26 to 35: birthdays from 36 years back plus one day through 26 years back inclusive.
        // The upper end meets the previous band's lower bound with no gap or overlap.
        beginDate = Md5.formatDate( Md5.getDate(Md5.getDate(currDate, 36, "year", "before"), 1, "day", "after"),"yyyy-MM-dd");
        String endDate = Md5.formatDate( Md5.getDate(currDate, 26, "year", "before"),"yyyy-MM-dd");
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.birthday<='" +endDate +"' and u.sex='男' and "+normalEmpCond;
        n1=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.birthday<='" +endDate +"' and u.sex='男' and "+contractEmpCond;
        n2=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.birthday<='" +endDate +"' and u.sex='女' and "+normalEmpCond;
        n3=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.birthday<='" +endDate +"' and u.sex='女' and "+contractEmpCond;
        n4=IncString.formatInt(querySingleData(sql));
        if((n1+n2+n3+n4)>0){
            tmpArr = new String[] { "26－35岁", String.valueOf(n1), String.valueOf(n2), String.valueOf(n3), String.valueOf(n4),  String.valueOf(n1+n3), String.valueOf(n2+n4) };
            list.add(tmpArr);
        }

        // Age 36 to 40, built the same way from 41 and 36 years back.
        beginDate = Md5.formatDate( Md5.getDate(Md5.getDate(currDate, 41, "year", "before"), 1, "day", "after"),"yyyy-MM-dd");
        endDate = Md5.formatDate( Md5.getDate(currDate, 36, "year", "before"),"yyyy-MM-dd");
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.birthday<='" +endDate +"' and u.sex='男' and "+normalEmpCond;
        n1=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.birthday<='" +endDate +"' and u.sex='男' and "+contractEmpCond;
        n2=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.birthday<='" +endDate +"' and u.sex='女' and "+normalEmpCond;
        n3=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.birthday<='" +endDate +"' and u.sex='女' and "+contractEmpCond;
        n4=IncString.formatInt(querySingleData(sql));
        if((n1+n2+n3+n4)>0){
            tmpArr = new String[] { "36－40岁", String.valueOf(n1), String.valueOf(n2), String.valueOf(n3), String.valueOf(n4),  String.valueOf(n1+n3), String.valueOf(n2+n4) };
            list.add(tmpArr);
        }

        // Age 41 to 50, built from 51 and 41 years back.
        beginDate = Md5.formatDate( Md5.getDate(Md5.getDate(currDate, 51, "year", "before"), 1, "day", "after"),"yyyy-MM-dd");
        endDate = Md5.formatDate( Md5.getDate(currDate, 41, "year", "before"),"yyyy-MM-dd");
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.birthday<='" +endDate +"' and u.sex='男' and "+normalEmpCond;
        n1=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.birthday<='" +endDate +"' and u.sex='男' and "+contractEmpCond;
        n2=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.birthday<='" +endDate +"' and u.sex='女' and "+normalEmpCond;
        n3=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday>='" +beginDate +"' and u.birthday<='" +endDate +"' and u.sex='女' and "+contractEmpCond;
        n4=IncString.formatInt(querySingleData(sql));
        if((n1+n2+n3+n4)>0){
            tmpArr = new String[] { "40-50岁", String.valueOf(n1), String.valueOf(n2), String.valueOf(n3), String.valueOf(n4), String.valueOf(n1+n3), String.valueOf(n2+n4) };
            list.add(tmpArr);
        }


        // Everyone born on or before the date 51 years back, that is aged 51 or more, with no
        // lower bound.
        beginDate = Md5.formatDate( Md5.getDate(currDate, 51, "year", "before"),"yyyy-MM-dd");
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday<='" +beginDate +"' and u.sex='男' and "+normalEmpCond;
        n1=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday<='" +beginDate +"' and u.sex='男' and "+contractEmpCond;
        n2=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday<='" +beginDate +"' and u.sex='女' and "+normalEmpCond;
        n3=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.birthday<='" +beginDate +"' and u.sex='女' and "+contractEmpCond;
        n4=IncString.formatInt(querySingleData(sql));
        if((n1+n2+n3+n4)>0){
            tmpArr = new String[] { "51岁以上", String.valueOf(n1), String.valueOf(n2), String.valueOf(n3), String.valueOf(n4),  String.valueOf(n1+n3), String.valueOf(n2+n4) };
            list.add(tmpArr);
        }

        //共产党员
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.PoliticStatus='共产党员' and u.sex='男' and "+normalEmpCond;
        // Communist Party members are matched on u.PoliticStatus with no age limit. As with the
        // age bands, the row appears only when its counts sum above zero.
        n1=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.PoliticStatus='共产党员' and u.sex='男' and "+contractEmpCond;
        n2=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.PoliticStatus='共产党员' and u.sex='女' and "+normalEmpCond;
        n3=IncString.formatInt(querySingleData(sql));
        sql="select count(ui.id) from "+detailTab+" ui,"+userTab+" u where ui.id=u.id and u.PoliticStatus='共产党员' and u.sex='女' and "+contractEmpCond;
        n4=IncString.formatInt(querySingleData(sql));
        if((n1+n2+n3+n4)>0){
            tmpArr = new String[] { "共产党员", String.valueOf(n1), String.valueOf(n2), String.valueOf(n3), String.valueOf(n4),  String.valueOf(n1+n3), String.valueOf(n2+n4) };
            list.add(tmpArr);
        }

        // Copies the list into the array. Each row is replaced by the list's own 7-element array,
        // so row width comes from the rows, not from the String[len][7] allocation.
        int len = list.size();
        String[][] returnVal = new String[len][7];
        for (int i = 0; i < len; i++) {
            returnVal[i] = (String[]) list.get(i);
        }

        return returnVal;
    }


    /**
     * 导出统计数据
     *
     * @param saveFile
     *            String
     * @throws Exception
     */
    public void exportCount(int totalType, String saveFile) throws Exception {

        String[][] titleArr = null;

        // totalType selects the layout: 1 gives 7 columns for count1's rows, and 2 gives 8 because
        // count2 adds an age-band column. Any other value throws before any file is created.
        if (totalType == 1) { // 合计
            titleArr = new String[][] { { "", "18" }, { "男性正式工", "15" }, { "男性合同工", "15" }, { "女性正式工", "15" }, { "女性合同工", "15" }, { "合计正式工", "15" }, { "合计合同工", "15" } };
        } else if (totalType == 2) { // 详细
            titleArr = new String[][] { { "", "21" }, { "", "15" }, { "男性正式工", "15" }, { "男性合同工", "15" }, { "女性正式工", "15" }, { "女性合同工", "15" }, { "合计正式工", "15" }, { "合计合同工", "15" } };
        } else {

            throw new RuntimeException("分类汇总导出类型错误！");
        }

        try {
            workbook = Workbook.createWorkbook(new File(saveFile));
            sheet = workbook.createSheet("分类汇总" + totalType, 0);

            String titleStr = "";
            if (totalType == 1) {
                titleStr = "市监测站基本情况统计表（合计）";
            } else if (totalType == 2) {
                titleStr = "市监测站基本情况统计表（详细）";
            }

            labelFormat = createTitleFormat();

            // Column widths come from titleArr, whose length also fixes the merge span of the
            // title row.
            for (int i = 0; i < titleArr.length; i++) {
                int cellWidth = IncString.formatInt(titleArr[i][1]);
                sheet.setColumnView(i, cellWidth); // 设置列宽
            }

            // Row 0 holds the table title in bold, merged across columns 0 through titleArr.length
            // - 1 (0–6 for type 1, 0–7 for type 2).
            sheet.setRowView(0, rowHeight); // 设置行高
            cell = new Label(0, 0, titleStr);
            cell.setCellFormat(labelFormat);
            sheet.addCell(cell);
            sheet.mergeCells(0, 0, titleArr.length - 1, 0);

            // Row 1 is the column header, using a fresh body format that is centred and shaded
            // grey. A new format is built for the data rows afterwards, so the shading stays on
            // this row only.
            labelFormat = createBodyFormat();
            labelFormat.setAlignment(Alignment.CENTRE);
            labelFormat.setBackground(Colour.GRAY_25); // 表头加阴影
            sheet.setRowView(1, rowHeight); // 设置行高
            for (int i = 0; i < titleArr.length; i++) {
                String titleName = titleArr[i][0];
                cell = new Label(i, 1, titleName);
                cell.setCellFormat(labelFormat);
                sheet.addCell(cell);
            }

            // 填充数据内容

            labelFormat = createBodyFormat();
            labelFormat.setAlignment(Alignment.CENTRE);
            String[][] dataArr = null;

            if (totalType == 1) { // 合计
                // The counts are computed only after the workbook file is created, so a failing
                // query ends the export through the catch and finally blocks below.
                dataArr = count1();

            } else if (totalType == 2) { // 详细
                dataArr = count2();
            }

            // Data starts at sheet row 2: array row i goes to sheet row i+2, with column j
            // unchanged.
            if (dataArr != null) {
                for (int i = 0; i < dataArr.length; i++) {

                    for (int j = 0; j < dataArr[i].length; j++) {
                        String cellVal = dataArr[i][j];

                        // Zero counts are shown as empty cells, and the leading label columns are
                        // skipped by the index test: column 0 for type 1, columns 0 and 1 for type
                        // 2. A type-1 cell "0" at j=3 becomes "", while label text at j=0 is kept
                        // whatever formatInt makes of it.
                        if (totalType == 1) {
                            if (j > 0 && IncString.formatInt(cellVal) < 1) {
                                cellVal = "";
                            }
                        } else if (totalType == 2) {
                            if (j > 1 && IncString.formatInt(cellVal) < 1) {
                                cellVal = "";
                            }
                        }

                        sheet.setRowView(i + 2, rowHeight); // 设置行高

                        // 数据内容
                        cell = new Label(j, i + 2, cellVal);
                        cell.setCellFormat(labelFormat);
                        sheet.addCell(cell);
                    }
                }
            }

            workbook.write();
        }
        catch (Exception e) {
            // Same handling as exportBaseData: rethrow, then close in finally with close errors
            // ignored.
            throw e;
        }
        finally {
            if (workbook != null) {
                try {
                    workbook.close();
                }
                catch (Exception e) {
                }
            }
        }
    }


    /**
     * 提取下拉框资料
     *
     * @param detailName
     *            String
     * @return String[]
     */
    public String[] getDetailList(String detailName) {
        // Reads one dropdown list's values from selectvalue in by1 order, and that order sets the
        // row order within each category section of count1 and count2. detailName is spliced into
        // the SQL as a quoted literal.
        String sql = "select ctrlValue from selectvalue where ctrlName='" + detailName + "' order by by1";
        return queryColumn(sql);
    }


    /**
     * 计算各种类别的人群数量
     *
     * @param detailField
     *            String
     * @param detailval
     *            String
     * @param sexType
     *            int
     * @param empType
     *            int
     * @return int
     */
    public int totalDetailNum(String detailField, String detailval, int sexType, int empType) {

        // Counts employees whose ui.detailField equals detailval for one sex and one employment
        // type. sexType 1 means 男 and any other value means 女; empType 1 picks the formal-staff
        // condition and any other value the contract condition.
        String userTab = tab.get("UserInfo", "RunAdmin");
        String detailTab = tab.get("UserInfoDetail", "RunAdmin");
        String sex = sexType == 1 ? "男" : "女";

        // detailField is inserted as a column name after "ui." and detailval as a quoted literal,
        // so both must be plain text without quotes.
        String sql = "select count(ui.id) from " + detailTab + " ui," + userTab + " u where ui.id=u.id and ui." + detailField + "='" + detailval + "' and u.sex='" + sex + "'";
        if (empType == 1) {
            sql += " and " + normalEmpCond;
        }
        else {
            sql += " and " + contractEmpCond;
        }
        int num = IncString.formatInt(querySingleData(sql));
        // A negative parsed count is clamped to zero so the tables never show a negative number.
        if (num < 0) {
            num = 0;
        }

        return num;
    }


    /**
     * 获取年龄
     */
    public static int getAge(String birthDay) throws Exception {
        // birthDay must be yyyy-MM-dd text; a date later than the current moment is rejected.
        Date birthDate = Md5.formatDate(birthDay, "yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        if (cal.getTime().before(birthDate)) {
            throw new IllegalArgumentException("出生日期在当前日期之前!");
        }
        // The current year, month and day are read before the same Calendar is reset to the birth
        // date, so this order must be kept.
        int yearNow = cal.get(Calendar.YEAR); // 当前年份
        int monthNow = cal.get(Calendar.MONTH); // 当前月份
        int dayOfMonthNow = cal.get(Calendar.DATE);// 日期
        cal.setTime(birthDate);
        int yearBirth = cal.get(Calendar.YEAR);// 出生年份
        int monthBirth = cal.get(Calendar.MONTH); // 出生月份
        int dayOfMonthBirth = cal.get(Calendar.DATE);// 日期
        // Starts from the year difference and subtracts one if this year's birthday is still
        // ahead. With now at month 3 day 10: birth month 3 day 15 gives one less, birth month 5
        // gives one less, and birth month 3 day 10 keeps the full difference, so the age rises on
        // the birthday itself.
        int age = yearNow - yearBirth;
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) { // 如果日子还没过的话年龄减1
                    age--;
                }
            }
            else {
                age--;
            }
        }
        return age;
    }


    /**
     * 按照年龄段来统计各种类型的人数
     *
     * @param detailField
     *            String
     * @param detailVal
     *            String
     * @param sex
     *            String
     * @param empType
     *            int
     * @param agePeriod
     *            int
     * @return int
     */
    public int countPeopersByDetailAndAge(String detailField, String detailVal, String sex, int empType, int agePeriod) {
        // Builds one count query from three filters: the category match, the employment type and
        // an age band.
        String userTab = tab.get("UserInfo", "RunAdmin");
        String detailTab = tab.get("UserInfoDetail", "RunAdmin");

        String sql = null;
        // For PoliticStatus the category value is ignored and the fixed Party-member status is
        // matched on u, which is why count2 passes null for detailVal here. Any other field is
        // matched on ui with detailVal quoted.
        if (detailField.equalsIgnoreCase("PoliticStatus")) {
            sql = "select count(ui.id) from " + detailTab + " ui," + userTab + " u where ui.id=u.id and u.PoliticStatus='共产党员' and u.sex='" + sex + "'";
        }
        else {
            sql = "select count(ui.id) from " + detailTab + " ui," + userTab + " u where ui.id=u.id and ui." + detailField + "='" + detailVal + "' and u.sex='" + sex + "'";
        }

        // empType 1 selects formal staff; any other value selects contract staff.
        if (empType == 1) {
            sql += " and " + normalEmpCond;
        }
        else {
            sql += " and " + contractEmpCond;
        }

        Date currDate = Md5.getCurDate();
        String beginDate = "";
        String endDate = "";

        // agePeriod 1–5 adds the same birthday bounds as count1; case 2, for example, runs from 36
        // years back plus one day to 26 years back, inclusive. Any other value adds no birthday
        // filter, so the count covers all ages.
        switch (agePeriod) {
            case 1: // 25岁以下
                beginDate = Md5.formatDate(Md5.getDate(Md5.getDate(currDate, 26, "year", "before"), 1, "day", "after"), "yyyy-MM-dd");
                sql += " and u.birthday>='" + beginDate + "'";
                break;
            case 2: // 26-35岁
                beginDate = Md5.formatDate(Md5.getDate(Md5.getDate(currDate, 36, "year", "before"), 1, "day", "after"), "yyyy-MM-dd");
                endDate = Md5.formatDate(Md5.getDate(currDate, 26, "year", "before"), "yyyy-MM-dd");
                sql += " and u.birthday>='" + beginDate + "' and u.birthday<='" + endDate + "'";
                break;
            case 3: // 36-40岁
                beginDate = Md5.formatDate(Md5.getDate(Md5.getDate(currDate, 41, "year", "before"), 1, "day", "after"), "yyyy-MM-dd");
                endDate = Md5.formatDate(Md5.getDate(currDate, 36, "year", "before"), "yyyy-MM-dd");
                sql += " and u.birthday>='" + beginDate + "' and u.birthday<='" + endDate + "'";
                break;
            case 4: // 41-50岁
                beginDate = Md5.formatDate(Md5.getDate(Md5.getDate(currDate, 51, "year", "before"), 1, "day", "after"), "yyyy-MM-dd");
                endDate = Md5.formatDate(Md5.getDate(currDate, 41, "year", "before"), "yyyy-MM-dd");
                sql += " and u.birthday>='" + beginDate + "' and u.birthday<='" + endDate + "'";
                break;
            case 5: // 51岁以上
                beginDate = Md5.formatDate(Md5.getDate(currDate, 51, "year", "before"), "yyyy-MM-dd");
                sql += " and u.birthday<='" + beginDate + "'";
                break;
            default:
                break;
        }

        // Negative parsed counts are clamped to zero, as in totalDetailNum.
        int num = IncString.formatInt(querySingleData(sql));
        if (num < 0) {
            num = 0;
        }

        return num;
    }


    /**
     * 分类汇总（专业技术职称、文化程度、学位、行政职务）
     *
     * @return String[][]
     */
    public String[][] count2() {

        // Same four categories and dropdown keys as count1, with the degree field again mapped to
        // by3.
        String[] parms = { "professionalTitle", "diploma", "xuewei", "duties" };
        // Band labels indexed by k - 1, matching agePeriod codes 1–5 in
        // countPeopersByDetailAndAge.
        String[] agePeriodArr = { "25岁以下", "26－35岁", "36－40岁", "41－50岁", "51岁以上" };
        int len = parms.length;
        List list = new ArrayList();
        String[] tmpArr = null;
        String detailField = null;

        for (int i = 0; i < parms.length; i++) {
            detailField = parms[i];
            String[] val = getDetailList("tab_sz_" + detailField);
            // Null or empty lists skip the category.
            if (val == null || val.length == 0) {
                continue;
            }

            for (int j = 0; j < val.length; j++) {
                String detailVal = val[j];

                // detailField is reassigned on the first value of the xuewei list. Later values
                // see by3 and keep it, and the next outer iteration resets detailField from parms.
                if (detailField.equals("xuewei")) {
                    detailField = "by3";
                }

                // Every value gets five band rows even when all counts are zero, at four queries
                // each, so a list of 6 values costs 120 count queries. Each 8-element row is
                // {value, band, male formal, male contract, female formal, female contract, formal
                // total, contract total}.
                for (int k = 1; k <= 5; k++) {
                    String agePeriodName = agePeriodArr[k - 1];

                    int n1 = countPeopersByDetailAndAge(detailField, detailVal, "男", 1, k); // 男性正式工数量
                    int n2 = countPeopersByDetailAndAge(detailField, detailVal, "男", 0, k); // 男性合同工数量
                    int n3 = countPeopersByDetailAndAge(detailField, detailVal, "女", 1, k); // 女性正式工数量
                    int n4 = countPeopersByDetailAndAge(detailField, detailVal, "女", 0, k); // 女性合同工数量

                    tmpArr = new String[] { detailVal, agePeriodName, String.valueOf(n1), String.valueOf(n2), String.valueOf(n3), String.valueOf(n4), String.valueOf(n1 + n3), String.valueOf(n2 + n4) };
                    list.add(tmpArr);
                }
            }
        }

        // Party-member rows follow the category sections, one per band, added whatever the counts.
        detailField = "PoliticStatus"; // 共产党员

        for (int i = 1; i <= 5; i++) {
            int n1 = countPeopersByDetailAndAge(detailField, null, "男", 1, i); // 男性正式工数量
            int n2 = countPeopersByDetailAndAge(detailField, null, "男", 0, i); // 男性合同工数量
            int n3 = countPeopersByDetailAndAge(detailField, null, "女", 1, i); // 女性正式工数量
            int n4 = countPeopersByDetailAndAge(detailField, null, "女", 0, i); // 女性合同工数量

            tmpArr = new String[] { "党员", agePeriodArr[i - 1], String.valueOf(n1), String.valueOf(n2), String.valueOf(n3), String.valueOf(n4), String.valueOf(n1 + n3), String.valueOf(n2 + n4) };
            list.add(tmpArr);
        }

        // As in count1, the rows are the list's own arrays; the result fills exportCount's
        // 8-column layout.
        len = list.size();
        String[][] returnVal = new String[len][8];
        for (int i = 0; i < len; i++) {
            returnVal[i] = (String[]) list.get(i);
        }

        return returnVal;

    }

    /**
     * 程序入口、测试用
     *
     * @param args
     *            String[]
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        // Runs a type-1 summary export with the shared connection pool, writing to a fixed path on
        // the C: drive.
        EmployeeExport exp = new EmployeeExport(ConnectionPool.getPool());
        exp.exportCount(1, "c:\\emp.xls");
    }
}
