/*
 * Immutable holder of one cell configuration entry: a row style, a cell style, a cell value and an
 * expression. All four are set once by the constructor and only read afterwards; CellAttribute
 * keeps these entries in its list.
 */
package com.hr.plat.common;

class CellAttributeConfig {
    private String rowstyle=null;       //行格式
    private String cellstyle=null;
    private String cellvalue=null;
    private String attExpress=null;     //单元格表达式
    public CellAttributeConfig(String rowstyle,String cellstyle,String cellvalue,String attExpress) {
        this.rowstyle=rowstyle;
        this.cellstyle=cellstyle;
        this.cellvalue=cellvalue;
        this.attExpress=attExpress;
    }
    public String getRowstyle(){
        return rowstyle;
    }
    public String getCellstyle(){
        return cellstyle;
    }
    public String getCellvalue(){
        return cellvalue;
    }
    public String getAttExpress(){
        return attExpress;
    }
}
