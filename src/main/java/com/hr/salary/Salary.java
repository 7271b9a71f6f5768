/*
 * Imports a payroll spreadsheet into three database tables and reads the stored data back for each
 * upload. The file constructor loads the first sheet of a jxl workbook. getExcelContent drives the
 * import: importEmployee, through getUserInfo and getFieldsName, finds the table name, header row
 * and first column. It then matches each name on the sheet against the user and department tables
 * and stores one gzUser row per name. Each uniquely matched person's sheet row is then copied cell
 * by cell into contentTab. Every stored row carries the upload id passed to getExcelContent (by5
 * in gzUser, by2 in contentTab), and the query methods filter on it.
 */
package com.hr.salary;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public class Salary extends BaseDataOP {
    public String excelFile = "";
    private int rowCount = 0; //总行数
    /**
     * Set by getFieldsName: titleRow is the header row and firstCol the column of its first
     * non-blank cell. Data rows start at titleRow + 1, with the serial number read at firstCol and
     * the name at firstCol + 1.
     */
    private int titleRow = 0, firstCol = 0; //标题行,第一个字段所在列
    private Workbook    workbook    = null;
    private Sheet       sheet       = null;
    public  String      tabName     = "";
    public  String[]    fieldsName  = null;
    /**
     * Upload id that importEmployee writes into gzUser.by5; it stays -1 until getExcelContent sets
     * it.
     */
    private int         curUpid     = -1;
    
    public Salary(String excelFile, Object pool){
        super(pool);
        this.excelFile = excelFile;
        try {
            // The stream is closed in the finally block once jxl has parsed it, and any read or
            // parse failure is rethrown as a RuntimeException, so no half-built object is
            // returned.
            FileInputStream in = new FileInputStream(excelFile);
            try {
                this.workbook = Workbook.getWorkbook(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        // Only the first sheet is used; rowCount fixes the range that getUserInfo scans.
        this.sheet = workbook.getSheet(0);
        rowCount = sheet.getRows();
        createUserTable(); 
         
    }

    /**
     * Leaves workbook and sheet null, so this instance has data only for the methods that read the
     * tables.
     */
    public Salary(Object pool){
        super(pool);
        createUserTable(); 
         
    }
    /**
     * Counts the upload's gzUser rows whose flag is not 1. importEmployee stores the match count
     * as flag, so these are names that matched no user or more than one.
     */
    public int getErrorcount(int _upid){
        String sql = "SELECT count(id) FROM " + tab.get("gzUser","runAdmin") +" where by5="+_upid+" and flag<>1";
        return IncString.formatNull(querySingleData(sql),0);
    }
    /**
     * Builds an instance on the shared pool, which only creates any missing tables.
     */
    public static void main(String[] args) {
        String excelFile = "c:\\财政统发工资系统总表（单位）(1-1)_1.xls";
        new Salary(ConnectionPool.getPool());
        
    }
    /**
     * Each table is created only when ifExistsTab reports it absent, so constructing the class
     * again leaves existing data alone.
     */
    public void createUserTable() {
        if(!ifExistsTab("upSalaryExcel","runAdmin")){
            String sql = "create table " + tab.get("upSalaryExcel","runAdmin") + "(" +
                    "id " + Constants.fieldTypeNumber +"(15,0)," +
                    "cname varchar(200)," +
                    "by1 varchar(50)," +
                    "by2 varchar(50)," +
                    "by3 varchar(100)," +
                    "by4 varchar(100)," +
                    "by5 " + Constants.fieldTypeNumber +"(15,0)," +
                    "primary key(id)" +
                ")";
            ExecSql(sql);
        }
        createContentTable();
        if(!ifExistsTab("gzUser","runAdmin")){
            String sql = "create table " + tab.get("gzUser","runAdmin") + "(" +
                    "id " + Constants.fieldTypeNumber +"(15,0)," +
                    "xh varchar(15)," +
                    "cname varchar(30)," +
                    "email varchar(30)," +
                    "deptName varchar(40)," +
                    "type varchar(80)," +
                    "rowIndex " + Constants.fieldTypeNumber +"(9,0)," +//所在excel行的行号，用于查找
                    "flag " + Constants.fieldTypeNumber +"(1,0)," +
                    "by1 varchar(50)," +
                    "by2 varchar(50)," +
                    "by3 varchar(100)," +
                    "by4 varchar(100)," +
                    "by5 " + Constants.fieldTypeNumber +"(15,0)," +
                    "primary key(id)" +
                ")";
            ExecSql(sql); 
        }
    }
    /**
     * Calls getFieldsName first so titleRow and firstCol are known, then scans each following row
     * up to rowCount. A row counts only if its serial cell is non-blank, and a name already seen
     * keeps its first row. Example: rows 3 and 7 with the same name and serials 1 and 5 give one
     * entry, "1:3". The result order follows HashMap iteration, not sheet order.
     */
    public String[][] getUserInfo(){
        getFieldsName();
        String[][] info = null;
        Map map = new HashMap();
        try {
            //从titleRow+1 行开始，第一列为序号,第2列姓名
            String xh, cname;
            for(int i = titleRow + 1; i < rowCount; i++) {
                xh = IncString.formatNull(sheet.getCell(firstCol,i).getContents()).trim();
                cname = IncString.formatNull(sheet.getCell(firstCol + 1,i).getContents()).trim();
                if(!xh.equals("") && !map.containsKey(cname)){
                    map.put(cname,xh+":"+i+"");
                }
            }
            // Each entry is {"serial:row", name}.
            info = new String[map.size()][2];//xh:row,cname
            Iterator it = map.keySet().iterator();
            int n = 0;
            while (it .hasNext()){
                String key = (String)it.next();
                String value = (String)map.get(key);
                info[n][0] = value;
                info[n][1] = key;
                n++;
            }
        }
        catch (Exception e) {
            // Closes the workbook before rethrowing so a failed scan does not hold it open.
            if(workbook != null){
                workbook.close();
            }
            throw new RuntimeException(e);
        }
        return info;
        
    
    }
    /**
     * For each distinct name, looks up users with exactly that name, joined to their department,
     * and inserts one gzUser row whose flag is the number of matches. Only rows with flag 1 are
     * later copied into contentTab; 0 and counts above 1 are what getErrorcount reports.
     */
    public void importEmployee(){
        String[][] userInfo = getUserInfo();
        if(userInfo == null || userInfo.length == 0) return;
        
        // xh:row=0,cname=1
        String sql = null;
        for (int i = 0; i < userInfo.length; i++) {
            // Splits the "serial:row" string built by getUserInfo; index 0 is stored as xh and
            // index 1 as rowIndex.
            String[] xh = Md5.split(userInfo[i][0],":");
            String cname = userInfo[i][1].trim();
            sql = "select u.email,d.name from " + tab.get("userinfo","runAdmin") + " u," + tab.get("deptinfo","runAdmin") +" d" +
                   " where u.name='"+quote(cname)+"' and u.dept_id=d.id";
            String[][] val = queryRowAndCol(sql);
            int flag = 0;
            if(val == null || val.length == 0) flag = 0;else flag=val.length;
            
            
            
            
            // A fresh id is taken from getOkMaxID before every insert.
            TableIndex index = new TableIndex(getCurPool());
            int maxid = index.getOkMaxID("gzUser","runAdmin","id");
            sql = "insert into " + tab.get("gzUser","runAdmin") + "(id,xh,cname,";
            // With no match, only the serial, name, table name, flag 0 and upload id are stored.
            // rowIndex stays empty, and getExcelContent never reads this person's row.
            if(val == null || val.length==0) //未找到匹配用户
            {
                sql = sql + "type,flag,by5) values("+maxid+",'"+quote(xh[0])+"','"+quote(cname)+"','"+quote(tabName)+"',"+flag+","+curUpid+")";
                runSql(sql);
            }
            else
            {
                
                // With several users of the same name, the first match's email is still stored but
                // the department is blanked. flag holds the count, for example 2, so the content
                // import skips the row.
                if(val.length > 1) val[0][1] = "";  //有多个匹配值
                sql = "insert into " + tab.get("gzUser","runAdmin") + "(id,xh,cname,email,deptName,type,rowIndex,flag,by5) values("+maxid+",'"+quote(xh[0])+"','"+quote(cname)+"','"+quote(val[0][0])+"','"+quote(val[0][1])+"','"+quote(tabName)+"',"+IncString.formatInt(xh[1])+","+flag+","+curUpid+")";
                     
                runSql(sql);
            }
           
        }
    }
    private void runSql(String sql){
        ExecSql(sql);
    }
    /**
     * Doubles single quotes so a value can sit inside an SQL string literal; O'Neil becomes
     * O''Neil, and null is returned unchanged.
     */
    private static String quote(String value){
        return value == null ? null : value.replaceAll("'", "''");
    }
    /**
     * contentTab holds one row per person and column: xh is the gzUser id, tabIndex the 1-based
     * column position and by2 the upload id. The statement is built on every call but run only
     * when the table is absent.
     */
    public void createContentTable() {
        String sql = "create table " + tab.get("contentTab","runAdmin") + "(" +
                "id " + Constants.fieldTypeNumber +"(15,0)," +
                "xh " + Constants.fieldTypeNumber +"(15,0)," +//对应gzUser的id
                "fieldName varchar(30)," +
                "fieldValue varchar(30)," +
                "tabIndex " + Constants.fieldTypeNumber +"(9,0),"+
                "by1 varchar(50)," +
                "by2 " + Constants.fieldTypeNumber +"(15,0)," +
                "primary key(id)" +
            ")";
        if(!ifExistsTab("contentTab","runAdmin")){
            ExecSql(sql);
        }
    }
    //把每行中的记录导入数据库
    public boolean getExcelContent(int upid){
        curUpid = upid;
        String sql = null;
        try{
           importEmployee();
           sql = "select id,rowIndex from " + tab.get("gzUser","runAdmin") + " where flag=1 and by5="+upid+" order by id"; 
           String[][] val = queryRowAndCol(sql);
           if(val == null || val.length == 0) {
               if(workbook != null) workbook.close();
               return true;
           }
           TableIndex index = new TableIndex(getCurPool());
           for(int i=0;i<val.length;i++){
               String lsh = val[i][0];

               int row = IncString.formatInt(val[i][1]); //人员行号
               
               Cell cellArr[] = sheet.getRow(row);
               for(int j = 0; j < fieldsName.length; j++){
                   int maxid = index.getOkMaxID("contentTab","runAdmin","id");
                   // Field j is paired with the cell at firstCol + j. With firstCol 1 and five
                   // fields, cells 1 to 5 are read and stored with tabIndex 1 to 5; a shorter row
                   // yields empty strings for the missing cells.
                   String cellValue = firstCol + j < cellArr.length ? IncString.formatNull(cellArr[firstCol + j].getContents()) : "";

                   sql = "insert into " + tab.get("contentTab","runAdmin") + "(id,xh,fieldName,fieldValue,tabIndex,by2)"+
                            " values("+maxid+","+lsh+",'"+quote(fieldsName[j])+"','"+quote(cellValue)+"',"+(j+1)+","+upid+")";
                   ExecSql(sql);
               }
           }
           //read one time
           workbook.close();
        }catch(Exception e){
            e.printStackTrace();
            if(workbook != null){
                workbook.close();
            }
            return false;
        }
        return true;
    }

    /**
     * Sets tabName, titleRow, firstCol and fieldsName from the sheet. The first row with any
     * non-blank cell gives tabName, and the next such row is taken as the header. Example:
     * "Payroll" in row 0, an empty row 1 and headings in row 2 give tabName "Payroll" and titleRow
     * 2. Errors are only logged, so fields not yet reached keep their previous values.
     */
    public void getFieldsName() {
        Workbook book = null;
        boolean isEnd = false;
        
        try {
            int rows = sheet.getRows();
            boolean isTitle = false;
            List list = new ArrayList();
            //记录表名
            for (int i = 0; i < rows; i++) {
                Cell cellArr[] = sheet.getRow(i);
                for(int j = 0; j < cellArr.length; j++){
                    Cell cell = cellArr[j];
                    String cellValue = IncString.formatNull(cell.getContents()).trim();
                    if (cellValue.equals("")) continue;
                    if (!isTitle) {
                        tabName = cellValue;
                        isTitle = true;
                    } else {
                        titleRow = i;
                        isEnd = true;
                    }
                    // Only the first non-blank cell of a row is looked at.
                    break;
                }
                if (isEnd && !tabName.equals("")) {//表名结束
                    break;
                }
            }
            //记录标题
            list.clear();
            isEnd = false;
            //如果列没有填字段名，防止字段名存在第二列
            boolean flag = false;
            Cell cellArr[] = sheet.getRow(titleRow); 
            for(int i = 0; i < cellArr.length; i++){
                Cell cell = cellArr[i];
                String cellValue = IncString.formatNull(cell.getContents()).trim();
    
                if (!cellValue.equals("")) {
                    if(!flag){
                        firstCol = i; 
                        flag = true;
                    }
                    
                    // A repeated heading moves the header to the next row. That row is re-read in
                    // full below without a duplicate check, and firstCol is recomputed.
                    if(list.contains(cellValue)){ //标题重复时改用下一行
                        titleRow++;
                        isEnd = true;
                        flag = false;
                        break;
                    }
                    
                    list.add(cellValue); 
                }
            }
            if(isEnd){
                flag = false;
                list.clear();
                cellArr = sheet.getRow(titleRow);
                for(int i = 0; i < cellArr.length; i++){
                    Cell cell = cellArr[i];
                    String cellValue = IncString.formatNull(cell.getContents()).trim();
                    if (!cellValue.equals("")) {
                        if(!flag){
                            firstCol = i;
                            flag = true;
                        }
                        list.add(cellValue); 
                    }
                }
                
                
            }
            // fieldsName keeps only non-blank headings, in column order.
            fieldsName = new String[list.size()];
            for (int i = 0; i < fieldsName.length; i++)
                fieldsName[i] = (String) list.get(i);
            
        } catch (Exception e) {
            Log.debug(e.getMessage());
            if(book != null){
                book.close(); 
            }
        }
    }
    /**
     * Returns one gzUser id's stored field name and value pairs for this upload, in column order,
     * or an empty array if there are none.
     */
    public String[][] getOneRow(String id,int _upid){
        String sql = "select fieldName,fieldValue from " + tab.get("contentTab","runAdmin") + " where by2="+_upid+" and xh="+id+" order by tabindex";
            
        String val[][] = queryRowAndCol(sql);
        if(val == null || val.length == 0) {
            return new String[0][0];
        }
        return val;
    }
    //id,cname,email,deptname,type
    public String[][] getEmails(int _upid){
        // Lists only uniquely matched people (flag 1), sorted by the serial number stored as text,
        // so "10" sorts before "2".
        String sql = "select id,cname,email,deptname,type from " + tab.get("gzUser","runAdmin") + " where by5="+_upid+" and flag=1 order by xh";
        String val[][] = queryRowAndCol(sql);
        if(val == null || val.length == 0) {
            return new String[0][0];
        }
        return val; 
    }
    /**
     * Takes the first uniquely matched person of the upload by xh, sets tabName from their type
     * and returns their field names in column order. When both returned values are null, tabName
     * comes from any gzUser row of the upload and an empty array is returned.
     */
    public String[] getFields(int _upid){
        String sql = "select id,type from " + tab.get("gzUser","runAdmin") + " where by5="+_upid+" and flag=1 order by xh";
          
        String val[] = queryLine(sql);
        if(val[0] == null && val[1] == null){//没有合法用户，取得tabName
            sql = "select type from " + tab.get("gzUser","runAdmin") + " where by5="+_upid+"";
            val = queryLine(sql);
            tabName = val[0];
            return new String[0];
        } 
        tabName = val[1];
        sql = "select fieldName from " + tab.get("contentTab","runAdmin") + " where by2="+_upid+" and xh="+ val[0] +" order by tabindex"; 
            
        String val2[] = queryColumn(sql);
        if(val2 == null || val2.length == 0) {
            return new String[0];
        }
        return val2;
    }
    //取得所有导入记录
    public String[][] getupSalaryExcel(){
        // Lists every upload record, with no filter.
        String sql = "select id,cname,by1,by2,by3,by4,by5 from " + tab.get("upSalaryExcel","RunAdmin");
        return queryRowAndCol(sql);
    }
}
