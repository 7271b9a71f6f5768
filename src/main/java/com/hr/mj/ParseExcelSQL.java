/*
 * Imports the data rows of one Excel sheet into a database table. The column mapping and formulas
 * come from the `import_<sysid>` section of an XML config. The constructor opens the workbook with
 * jxl, picks the sheet and caches its row count; `ParseExcelConfigXML` supplies the title row,
 * target table, primary key and the `canAddNew` formula. `parse()` runs the whole import: it
 * matches configured cells to sheet columns by title and reads the variable formulas. It then
 * builds one `MyHash` per data row from `parmHash`, the variables and the cell values, and turns
 * each accepted row into an INSERT. All INSERTs are built before any is executed. Callers should
 * set `parmHash` before calling `parse()` and read the accumulated messages afterwards through
 * `getReturnMessage()`.
 */
package com.hr.mj;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.dom4j.Element;

public class ParseExcelSQL {
    /** pecx:用于获取xml的配置信息*/
    ParseExcelConfigXML pecx = null;
    /** workbook:导入的Excelworkbook*/
    private Workbook workbook = null;
    /** sheet:导入的Excel的标签*/
    private Sheet sheet = null;
    /**
     * Cached once in the constructor; it bounds the data-row loop and the index clamp in
     * `getExcelRowValue`.
     */
    private int rowCount = 0;
    Object pool = null;
    BaseDataOP op = null;
    private String xmlFile;
    private String excelFile;
    /**
     * Selects the `root/import_<sysid>` section read from the XML config.
     */
    int sysid;
    /**
     * External values copied into every row hash first, so a variable or cell with the same key
     * overwrites them.
     */
    private MyHash parmHash;
    /**
     * Messages are only appended here and never cleared, so one instance reports everything from
     * its lifetime.
     */
    private StringBuffer returnMessage = null;

    /**
     *
     * @param xmlFile String
     * @param excelFile String
     * @param sysid int
     * @param sheetindex int
     */
    public ParseExcelSQL(String xmlFile, String excelFile, int sysid, int sheetindex) {
        this.xmlFile = xmlFile;
        this.excelFile = excelFile;
        this.sysid = sysid;
        pool = ConnectionPool.getPool();
        pecx = new ParseExcelConfigXML(xmlFile, sysid);
        op = new BaseDataOP(pool);
        parmHash = new MyHash();
        returnMessage = new StringBuffer("");
        // The stream is closed in `finally` whether or not reading succeeded. The sheet is then
        // taken from the workbook object, not from the stream.
        FileInputStream in = null;
        try {
            in = new FileInputStream(excelFile);
            workbook = Workbook.getWorkbook(in);
        } catch (BiffException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The sheet index is zero-based in jxl, so 0 selects the first sheet.
        sheet = workbook.getSheet(sheetindex);
        rowCount = sheet.getRows();
    }

    public MyHash getParmHash() {
        return parmHash;
    }

    public void setParmHash(MyHash parmHash) {
        this.parmHash = parmHash;
    }

    public String getReturnMessage() {
        return returnMessage.toString();
    }

    /**
     * 转义SQL字符串常量中的单引号
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public void setReturnMessage(String message) {
        // Appends rather than replaces, so several errors and the final summary end up together in
        // call order.
        returnMessage = returnMessage.append(message);
    }

    /**
     * 获取指定行的数据
     *
     * @param :
     *            rowIndex Excel的行索引(从零开始)
     * @return String[]
     *---------------
     */
    public String[] getExcelRowValue(int rowindex) {
        // Builds the row array by appending each trimmed cell text through `BaseDataOP.copyArr`.
        // The result is null when the row has no cells, e.g. cells `" a "` and `"b"` give
        // `{"a","b"}`.
        String[] excellValueArr = null;
        Cell[] cellArr = null;
        // A negative index is moved up to row 0.
        if (rowindex < 0) { //如果行数小于0那么就从第0行开始计算
            rowindex = 0;
        } else if (rowindex > rowCount) {
            rowindex = rowCount;
        }
        try {
            // Any error while reading is printed, and whatever cells were collected so far are
            // returned.
            cellArr = sheet.getRow(rowindex);

            int cellArr_len = cellArr == null ? 0 : cellArr.length;
            for (int i = 0; i < cellArr_len; i++) {
                Cell cell = cellArr[i];
                String cellvalue = IncString.formatNull(cell.getContents().
                        trim());
                excellValueArr = BaseDataOP.copyArr(excellValueArr, new String[] {cellvalue});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return excellValueArr;
    }

    /**
     * 读取配置文件中的变量定义
     * @return ArrayList
     * @throws Exception
     */
    private ArrayList getVarBeanList() throws Exception {
        // Each `var` element becomes a `VarBean` holding its `name` and `fieldName` attributes,
        // with the element text as the formula; document order is kept.
        ArrayList varList = new ArrayList();
        Dom4jReadXML dom4j = new Dom4jReadXML(xmlFile, "gb2312");
        List cell_list = dom4j.getElementList(new StringBuffer().append("root/import_").append(sysid)
                                              .append("/Cells/var").toString());
        int cell_list_len = cell_list == null ? 0 : cell_list.size();
        for (int i = 0; i < cell_list_len; i++) {
            Element element_cell = (Element) cell_list.get(i);
            Hashtable cellHash = dom4j.getElementAttributeNameAndValue(element_cell);
            String name = IncString.formatNull((String) cellHash.get("name"));
            String fieldName = IncString.formatNull((String) cellHash.get("fieldName"));
            String fieldValue = IncString.formatNull(element_cell.getStringValue());
            VarBean varBean = new VarBean();
            varBean.setFieldName(fieldName);
            varBean.setFieldValue(fieldValue);
            varBean.setName(name);
            varList.add(i, varBean);
        }
        // Releases the XML reader after all elements have been read.
        dom4j.closeAll();
        return varList;
    }

    /**
     * 读取配置文件中的列定义
     * @return ArrayList
     * @throws Exception
     */
    private ArrayList getCellBeanList() throws Exception {
        // Builds the title map first, so each configured cell can be tied to its sheet column by
        // name.
        ArrayList cellBeanList = new ArrayList();
        MyHash titleHash = getTitleHash();
        Dom4jReadXML dom4j = new Dom4jReadXML(xmlFile, "gb2312");
        List cell_list = dom4j.getElementList(new StringBuffer().append("root/import_").append(sysid)
                                              .append("/Cells/cell").toString());

        int cell_list_len = cell_list == null ? 0 : cell_list.size();
        for (int i = 0; i < cell_list_len; i++) {
            Element element_cell = (Element) cell_list.get(i);

            Hashtable cellHash = dom4j.getElementAttributeNameAndValue(element_cell);
            // An element whose reading throws is logged and not added.
            try {
                String name = IncString.formatNull((String) cellHash.get("name"));
                String isNull = IncString.formatNull((String) cellHash.get("isNull"));
                String fieldType = IncString.formatNull((String) cellHash.get("fieldType"));
                String fieldName = IncString.formatNull((String) cellHash.get("fieldName"));
                String cellValue = element_cell.getStringValue();
                XMLCellsBean cellBean = new XMLCellsBean();
                cellBean.setName(name);
                cellBean.setNull(isNull);
                cellBean.setFieldType(fieldType);
                cellBean.setFieldName(fieldName);
                cellBean.setCellValue(cellValue);
                // The `name` attribute is looked up in the title row: a title found at column 3
                // gives index 3, and a name not present gives -1, which later sends the cell down
                // the formula path.
                int cellIndex = titleHash.get(name, -1);
                cellBean.setCellIndex(cellIndex);
                cellBeanList.add(i, cellBean);
            } catch (Exception e) {
                e.printStackTrace();
                Log.debug(e, "");
            }
        }
        dom4j.closeAll();
        return cellBeanList;
    }

    /**
     * 处理从配置文件中获取的替换值(转换成Excel中的真实值)
     * eg.{csrq}='1987-8-8' 那么其中的csrq 将用Excel中的真实值进行替换
     * @param varBeanList ArrayList
     * @param value_hash MyHash
     */
    public void setVarToExcelValueHash(ArrayList varBeanList, MyHash value_hash) {
        // Evaluates each variable formula against the current hash and stores the result under its
        // `fieldName`. Vars run in list order, so a later var can read an earlier var's result; a
        // var whose formula throws is printed and left unset.
        int varLen = varBeanList == null ? 0 : varBeanList.size();
        for (int j = 0; j < varLen; j++) {
            VarBean varbean = (VarBean) varBeanList.get(j);
            String varName = varbean.getFieldName();
            String varValue = null;
            try {
                varValue = varbean.parseformula(value_hash);
                value_hash.set(varName, varValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将外部传递的参数传送给Excel式的值Hash
     * @param parmHash MyHash
     * @param value_hash MyHash
     */
    public void setParmToExcelValueHash(MyHash parmHash, MyHash value_hash) {
        // Copies every external parameter unchanged into the row hash.
        Enumeration en = parmHash.getKeys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            String val = parmHash.get(key);
            value_hash.set(key, val);
        }
    }

    /**
     * 将Excel数据处理为MyHash对应关系
     *
     * @param cellBeanList ArrayList 列定义
     * @param varBeanList ArrayList 变量定义
     * @return ArrayList 每行数据的MyHash,出错时为null
     * @throws Exception
     */
    public ArrayList getExcelValueHash(ArrayList cellBeanList, ArrayList varBeanList) throws Exception {
        // Processes sheet rows from just below the title row to the last row, e.g. title row 0
        // with 5 rows gives four hashes for rows 1 to 4. Any cell formula error ends the whole
        // call with null after recording a message.
        ArrayList cellValue = new ArrayList();
        int index = 0;
        int cellLen = cellBeanList == null ? 0 : cellBeanList.size(); //获取XML配置信息行数
        for (int i = pecx.titleRowIndex + 1; i < rowCount; i++) {
            MyHash value_hash = new MyHash(); //替换Excel列之间的相关值,使之成为完整合法的SQL语句值
            // Parameters go in first, then a first pass of variables, so cell formulas below can
            // refer to both.
            setParmToExcelValueHash(parmHash, value_hash);
            setVarToExcelValueHash(varBeanList, value_hash);
            String[] value_temp = getExcelRowValue(i); //获取每一行Excel数据

            for (int j = 0; j < cellLen; j++) {
                XMLCellsBean cellBean = (XMLCellsBean) cellBeanList.get(j);
                int cell_index = cellBean.getCellIndex(); //获取指定index
                String fieldName = cellBean.getFieldName(); //--字段
                // Matched titles read from the sheet; unmatched names (-1) take the formula path.
                if (cell_index >= 0) {
                    String parmValue = "";
                    try {
                        // A row with no cells, or one shorter than the mapped column, leaves the
                        // field as an empty string.
                        parmValue = IncString.formatNull(value_temp[cell_index]);
                    } catch (Exception e) {
                        parmValue = "";
                    }
                    value_hash.set(fieldName, parmValue);
                } else {
                    try {

                        // For a cell with no matching title, the value comes from its configured
                        // formula, evaluated over what the hash holds so far.
                        value_hash.set(fieldName, cellBean.parseCellValue(value_hash));
                    } catch (Exception e) {
                        // `i + 1` converts the zero-based sheet index into the row number shown in
                        // Excel.
                        String message = new StringBuffer().append("\u6570\u636e\u5217[").append(
                                cellBean.getName()).append("]\u7684\u503c\u4e3a\u7a7a\u6216\u6570\u636e\u7c7b\u578b\u9519\u8bef,\u8bf7\u68c0\u67e5Excel\u8868\u683c\u4e2d\u7b2c").append(
                                i + 1).append("\u884c\u7684\u6570\u636e\u662f\u5426\u5408\u6cd5\u3002\n").toString();
                        setReturnMessage(message);
                        Log.error(fieldName, e);
                        return null;
                    }
                }
            }
            // Variables are evaluated a second time so that formulas referring to this row's cell
            // values now see them.
            setVarToExcelValueHash(varBeanList, value_hash);
            cellValue.add(index, value_hash);
            index++;
        }
        return cellValue;
    }

    /**
     * String[] -->myhash 如果title有重复则index会替换（后者替换前者）
     * @return MyHash
     */
    private MyHash getTitleHash() {
        // Blank titles are skipped, and each title maps to its zero-based column as text, e.g.
        // titles `""`, `"a"`, `"b"` give a→1 and b→2.
        MyHash hash = new MyHash();
        String[] titleArr = getExcelRowValue(pecx.titleRowIndex);
        int titleArr_len = titleArr == null ? 0 : titleArr.length;
        for (int i = 0; i < titleArr_len; i++) {
            String title = IncString.formatNull(titleArr[i]).trim();
            if (title.length() > 0) {
                hash.set(title, String.valueOf(i));
            }
        }
        return hash;
    }


    /**
     * 判断该数据是否应该保存(主要用于处理确定性数据插入的情况)
     * @param rowhash MyHash
     * @return boolean
     */
    public boolean getCanAddNew(MyHash rowhash) throws Exception {
        // Evaluates the configured `canAddNew` formula against the row; only the exact result
        // `"true"` lets the row be saved.
        boolean isadd = false;
        VarBean varbean = new VarBean();
        varbean.setFieldValue(IncString.formatNull(pecx.canAddNew));
        String addNewValue = varbean.parseformula(rowhash);
        if (addNewValue != null && "true".equals(addNewValue)) {
            isadd = true;
        }
        return isadd;
    }

    /**
     * 根据Excel获得sql记录插入数据库
     * @throws Exception
     */
    public void parse() throws Exception {
        ArrayList sqlList = new ArrayList();
        ArrayList cellBeanList = getCellBeanList(); //获取导入配置文件标签
        ArrayList varBeanList = getVarBeanList(); //获取导入配置变量文件标签
        ArrayList excelDataList = getExcelValueHash(cellBeanList, varBeanList); //excelDataList表格前半部分Excel数据列,varList:变量列
        // A null result from `getExcelValueHash` means zero rows, so no INSERT is built, but the
        // summary message is still appended.
        int rowLen = excelDataList == null ? 0 : excelDataList.size();
        int cellLen = cellBeanList == null ? 0 : cellBeanList.size(); //获取XML配置信息行数
        String tablename = tab.get(pecx.tabName, pecx.dbName);
        TableIndex tabindex = new TableIndex(pool);
        for (int i = 0; i < rowLen; i++) {
            // Each INSERT starts with the primary-key column and a quoted id from
            // `TableIndex.getOkMaxID`. The id is requested for every row, including rows later
            // skipped.
            String fileds = pecx.primarykey;
            String valstr =
                    new StringBuffer().append("'").append(tabindex.getOkMaxID(pecx.tabName, pecx.dbName, pecx.primarykey)).append("'").toString();
            MyHash rowhash = (MyHash) excelDataList.get(i);
            boolean canaddnew = false; //判断该数据是否应该保存(主要用于处理确定性数据插入的情况)
            try {
                canaddnew = getCanAddNew(rowhash);
            } catch (Exception e) {
                e.printStackTrace();
                // `titleRowIndex + i + 2` is the Excel row number: the first data row sits at
                // sheet index `titleRowIndex + 1`, plus one for one-based display. For example,
                // title row 0 and i 0 give row 2.
                this.setReturnMessage(new StringBuffer().append("Excel\u8868\u683c\u4e2d\u7b2c").append(
                        pecx.titleRowIndex + i + 2).append("\u884c\u7684\u5bfc\u5165\u6761\u4ef6\u8ba1\u7b97\u51fa\u9519\uff0c\u8be5\u884c\u672a\u5bfc\u5165\u3002\n").
                                      toString());
            }
            if (canaddnew) {
                for (int j = 0; j < cellLen; j++) {
                    XMLCellsBean cellBean = (XMLCellsBean) cellBeanList.get(j);
                    // Only cells flagged as database fields become columns; the others only feed
                    // the values of other formulas.
                    if (cellBean.isDBField()) { //判断是否为数据库字段
                        String fieldName = cellBean.getFieldName(); //--字段
                        String fieldValue = "";
                        try {
                            fieldValue = cellBean.parseCellValue(rowhash);
                            fileds = new StringBuffer().append(fileds).append(",").
                                     append(fieldName).toString();
                            // Values are quoted after `escapeSql`, so a cell `O'Neil` is written
                            // as `'O''Neil'`.
                            valstr = new StringBuffer().append(valstr).append(",'").
                                     append(escapeSql(fieldValue))
                                     .append("'").toString();
                        } catch (Exception e) {
                            String message = new StringBuffer().append("\u6570\u636e\u5217[").append(
                                    cellBean.getName()).append("]\u7684\u503c\u4e3a\u7a7a\u6216\u6570\u636e\u7c7b\u578b\u9519\u8bef,\u8bf7\u68c0\u67e5Excel\u8868\u683c\u4e2d\u7b2c").append(
                                    pecx.titleRowIndex + i + 2).append("\u884c\u7684\u6570\u636e\u662f\u5426\u5408\u6cd5\u3002\n").
                                             toString();
                            this.setReturnMessage(message);
                            // Returning here abandons the whole import before any statement runs,
                            // because execution only starts after every row has been built.
                            return;
                        }
                    }
                }
                String sql = new StringBuffer().append("insert into ").append(tablename).append(
                        "(").
                             append(fileds).append(") values(").append(valstr).append(")").
                             toString();
                sqlList.add(sql);

            }
        }
        int countnumber = sqlList.size();
        int count = 0;
        // Each statement runs on its own; a false result only keeps that statement out of the
        // success count.
        for (int i = 0; i < countnumber; i++) {
            String sql = (String) sqlList.get(i);
            boolean bool = op.ExecSql(sql);
            if (bool) {
                count++;
            }
        }
        // The summary reports how many statements were built (`countnumber`) against how many
        // succeeded (`count`).
        String message = new StringBuffer().append("Excel\u8868\u683c\u4e2d\u5171").append(countnumber).append(
                "\u6761\u6570\u636e\uff0c\u5df2\u6210\u529f\u5bfc\u5165\u4e86").
                append(count).append("\u6761\u6570\u636e\u3002\n").toString();
        this.setReturnMessage(message);
    }


    /**
     * Empty entry point with no behaviour.
     */
    public static void main(String[] args) {
    }
}
