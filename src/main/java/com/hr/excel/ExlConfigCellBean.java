/*
 * Holds the configuration of one column for an Excel import: the program variable name, the
 * expected data type, whether empty values are allowed, the column title, a format value, and the
 * column index found in a sheet. A caller builds the bean from its config values. It then calls
 * parseExcelCellIndex with the title-row cells, which moves excelCellIndex from -1 to the matching
 * column. It calls checkValue on each value read for that column to check emptiness and type.
 */
package com.hr.excel;

import com.hr.util.MyHash;

import java.util.List;

/**
 * 描述：对应Excel的二维表格的一个单元数据<br>
 * 和配置文件对应的Bean
 */
public class ExlConfigCellBean {
    /**
     * 程序变量名(如：varname)
     */
    private String varname;

    /**
     * 数据类型(如：array(一维数组)、arrays(二维数组)、hash(MyHash)、int(整数)、number(double))
     */
    private String type;

    /**
     * 是否允许为空(0:不允许；其他:允许)
     */
    private int isnull;

    /**
     * 列标题名称
     */
    private String titlename;

    /**
     * 格式化值
     */
    private String formatvalue;

    /**
     * Excel列的索引(未找到时为-1)
     */
    private int excelCellIndex;

    /**
     * 构造函数
     * @param varname 程序变量名
     * @param type 数据类型(如：array(一维数组)、arrays(二维数组)、hash(MyHash)、int(整数)、number(double))
     * @param isnull 是否允许为空(0:不允许；其他:允许)
     * @param titlename 列标题名称
     * @param formatvalue 格式化值
     */
    public ExlConfigCellBean(String varname, String type, int isnull,
					String titlename, String formatvalue) {
        this.varname = varname;
        this.type = type;
        this.isnull = isnull;
        this.titlename = titlename;
        this.formatvalue = formatvalue;
        // Starts at -1 so that a column not yet matched by parseExcelCellIndex can be told apart
        // from column 0.
        this.excelCellIndex = -1;
    }

    //测试方法
    public static void main(String[] args)
    {

    }

    public String getFormatvalue()
    {
        return formatvalue;
    }

    public int getIsnull()
    {
        return isnull;
    }

    public String getTitlename()
    {
        return titlename;
    }

    public String getType()
    {
        return type;
    }

    /**
     * Checks one cell value against isnull and type, and throws an Exception whose message names
     * titlename and varname; it returns normally when the value passes. A value counts as empty
     * when it is null or its String.valueOf form trims to "". Type names other than array, arrays,
     * hash, int and number are not checked.
     */
    public void checkValue(Object cellvalue) throws Exception
    {
        // 如果不允许为空，则抛出异常
        if (this.isnull == 0) {
            if (cellvalue == null || String.valueOf(cellvalue).trim().equals("")) {
                throw new Exception(this.titlename + "(" + this.varname + ")数据不能为空！");
            }
        }
        else {
            // When empty values are allowed, an empty one returns here and gets no type check.
            // This also keeps cellvalue non-null for the getClass calls below.
            if (cellvalue == null || String.valueOf(cellvalue).trim().equals("")) {
                return;
            }
        }
        if ("array".equals(this.type)) {
            if (!(cellvalue instanceof String[])) {
                throw new Exception(this.titlename + "(" + this.varname + ")数据要求是一维数组！cellvalue=" + cellvalue.getClass());
            }
        }
        else if ("arrays".equals(this.type)) {
            if (!(cellvalue instanceof String[][])) {
                throw new Exception(this.titlename + "(" + this.varname + ")数据要求是一维数组！cellvalue=" + cellvalue.getClass());
            }
        }
        else if ("hash".equals(this.type)) {
            if (!(cellvalue instanceof MyHash)) {
                throw new Exception(this.titlename + "(" + this.varname + ")数据要求是MyHash！cellvalue=" + cellvalue.getClass());
            }
        }
        else if ("int".equals(this.type)) {
            // Only parseability is tested and the parsed value is thrown away. For example "12"
            // passes, but "12.5" or " 12" with a leading space fails, because the value is not
            // trimmed before parsing.
            try {
                Integer.parseInt(String.valueOf(cellvalue));
            }
            catch (Exception ex) {
                throw new Exception(this.titlename + "(" + this.varname + ")数据要求是数字类型！cellvalue=" + cellvalue);
            }
        }
        else if ("number".equals(this.type)) {
            // Double.parseDouble accepts forms such as "12.5" or "1e3" and ignores leading and
            // trailing whitespace, so this check is looser than the int branch.
            try {
                Double.parseDouble(String.valueOf(cellvalue));
            }
            catch (Exception ex) {
                throw new Exception(this.titlename + "(" + this.varname + ")数据要求是double类型！cellvalue=" + cellvalue);
            }
        }
    }

    public String getVarname()
    {
        return varname;
    }

    /**
     * 返回Excel列的索引
     * @return int Excel列的索引
     */
    public int getExcelCellIndex()
    {
        return excelCellIndex;
    }

    public void setFormatvalue(String formatvalue) {
        this.formatvalue = formatvalue;
    }

    public void setIsnull(int isnull) {
        this.isnull = isnull;
    }

    /**
     * This setter writes titlename, which is the text parseExcelCellIndex matches against header
     * cells.
     */
    public void setName(String titlename) {
        this.titlename = titlename;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVarname(String varname) {
        this.varname = varname;
    }

    /**
     * 初始化excelCellIndex
     * @param excelCells ArrayList excelCells
     */
    public void parseExcelCellIndex(List excelCells)
    {
        // A blank title cannot match any header, so excelCellIndex keeps its current value.
        if (this.titlename == null || this.titlename.trim().equals(""))
        {
            return;
        }
        // A null list is treated as empty. Each element is cast to ExlCell, so any other element
        // type raises a ClassCastException.
        int exlCellLen = (excelCells == null ? 0 : excelCells.size());
        for (int i = 0; i < exlCellLen; i++)
        {
            ExlCell cell = (ExlCell)excelCells.get(i);
            String cellValue = cell.getCellValue();
            int cellIndex = cell.getCellIndex();
            // The match is exact and case-sensitive, with no trimming. The first matching cell
            // wins, and its own getCellIndex value is stored, not the list position i.
            if (this.titlename.equals(cellValue))
            {
                this.excelCellIndex = cellIndex;
                return;
            }
        }
    }
}
