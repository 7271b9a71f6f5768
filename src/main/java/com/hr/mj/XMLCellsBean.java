/*
 * One column definition from the import config. Either it maps to an Excel column (cellIndex zero
 * or more) and takes its value from the row hash under fieldName, or it computes its value from
 * the cellValue formula through SzhbjUtil. parseCellValue(MyHash) then checks an empty value
 * against isNull and a non-empty one against fieldType, throwing on a violation.
 */
package com.hr.mj;

import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.MyHash;

/**
 * 导入配置中的一个 cell 定义: &lt;cell name="Excel列标题" fieldName="字段" fieldType="text|int|number|date|none"
 * isNull="true|false"&gt;值公式&lt;/cell&gt;。
 * 值公式可带 formula:// sql:// final:// booleanvalue:// 前缀及 ${变量}; fieldType 为 none 的列只给公式用, 不入库。
 */
public class XMLCellsBean {
    private String name;
    private String isNull;
    private String fieldType;
    private String fieldName;
    private String cellValue;
    /**
     * -1 means the definition has no Excel column, so the value always comes from the formula.
     */
    private int cellIndex = -1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNull(String isNull) {
        this.isNull = isNull;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setCellValue(String cellValue) {
        this.cellValue = cellValue;
    }

    public int getCellIndex() {
        return cellIndex;
    }

    public void setCellIndex(int cellIndex) {
        this.cellIndex = cellIndex;
    }

    /**
     * A null fieldType counts as a database field; only "none", in any case, excludes the column.
     */
    public boolean isDBField() {
        return !"none".equalsIgnoreCase(fieldType);
    }

    /** 计算值公式 */
    public String parseCellValue(String formula) throws Exception {
        // Evaluates the formula without any row data, unlike the overload below, which also passes
        // the row hash to SzhbjUtil.
        return new SzhbjUtil(ConnectionPool.getPool()).parseValue(formula);
    }

    /**
     * 本列在该行的值: 对应 Excel 列时取行中的值, 否则计算值公式; 不允许为空却为空、或不合字段类型时抛出异常
     */
    public String parseCellValue(MyHash rowhash) throws Exception {
        String value = cellIndex >= 0 ? IncString.formatNull(rowhash.get(fieldName))
                : new SzhbjUtil(ConnectionPool.getPool()).parseValue(rowhash, IncString.formatNull(cellValue).trim());
        if (value.trim().equals("")) {
            // Only "false" or "0" forbid an empty value; a null or any other isNull lets it pass
            // unchecked.
            if ("false".equalsIgnoreCase(isNull) || "0".equals(isNull)) {
                throw new Exception(name + " is empty");
            }
        } else if ("int".equalsIgnoreCase(fieldType)) {
            // The result is discarded because the parse is only a check: a value such as 12a makes
            // parseLong throw NumberFormatException, and the caller gets that exception rather
            // than a message naming the column.
            Long.parseLong(value.trim());
        } else if ("number".equalsIgnoreCase(fieldType)) {
            Double.parseDouble(value.trim());
        } else if ("date".equalsIgnoreCase(fieldType) && com.hr.util.Md5.formatDate(value, "yyyy-MM-dd") == null) {
            throw new Exception(name + " is not a date: " + value);
        }
        return value;
    }
}
