/*
 * Holds the pieces that a paged list query and its table display are built from: select fields,
 * tables, where clauses, order-by and count fields as string arrays, plus a row count and a choice
 * of what fills the first column. The setters only store the references they are given. getTable
 * also marks the set as used through isSet, and nothing here resets that flag.
 */
package com.hr.plat.common;

public class StrusDataSet {

    private   String[]  selectField=null;
    private   String[]  table=null;
    private   String[]  whereSQL=null;
    private   String[]  orderby=null;
    private   String[]  countField=null;
    /**
     * Starts false and only setIsSet changes it, so once true it stays true for the object's life.
     */
    private boolean isSet=false;
    public  boolean isSet(){
        return isSet;
    }
    public  void setIsSet(){
        isSet=true;
    }

    public String[] getSelectField() {
        return selectField;
    }
    /**
     * Numbering the first column is the default. Each of the three setters below leaves at most
     * one of these two flags true.
     */
    private boolean fillNoAtFirstCol=true;
    private boolean fillCheckboxAtFirstCol=false;
    /**
     * 第一列填充方式: 1 序号, 2 复选框, 0 不填充
     */
    public int getWhatFillAtFirstCol(){
        // The number flag is checked first, so it would win if both flags were ever true.
        if(fillNoAtFirstCol)return 1;
        if(fillCheckboxAtFirstCol)return 2;
        return 0;
    }
    public void setFillNothingAtFirstCol(){
        this.fillNoAtFirstCol=false;
        this.fillCheckboxAtFirstCol=false;
    }
    public void setFillNoAtFirstCol(){
        this.fillNoAtFirstCol=true;
        this.fillCheckboxAtFirstCol=false;
    }
    public void setFillCheckboxAtFirstCol(){
        this.fillCheckboxAtFirstCol=true;
        this.fillNoAtFirstCol=false;
    }

    private String[][] titleWidthClassNameAlign=null;
    private String[][] dataCurClassNameAlign=null;
    public String[][] getData_cur_className_align_action(){
        return this.dataCurClassNameAlign;
    }

    public String[][] getTitle_width_className_align() {
        return titleWidthClassNameAlign;
    }
    public void setTitle_width_className_align(String[][] myTitleArr){
        this.titleWidthClassNameAlign=myTitleArr;
    }
    public void setData_cur_className_align(String[][] myDataArr){
        this.dataCurClassNameAlign=myDataArr;
    }

    public void setSelectField(String[] mySelectField) {
        this.selectField = mySelectField;
    }

    public String[] getTable() {
        // Side effect: reading the tables counts as configuring the set, so a caller that checks
        // isSet afterwards sees true.
        this.setIsSet();
        return table;
    }
    /**
     * Defaults to 15 until setRows is called. There is no range check, so zero or negative values
     * are stored as given.
     */
    int _rows=15;
    public void setRows(int myRows){
        this._rows=myRows;
    }
    public int getRows(){
        return _rows;
    }
    public void setTable(String[] myTable) {
        this.table = myTable;
    }

    public String[] getWhereSQL() {
        return whereSQL;
    }

    public void setWhereSQL(String[] myWhereSQL) {
        this.whereSQL = myWhereSQL;
    }

    public String[] getOrderby() {
        return orderby;
    }

    public void setOrderby(String[] myOrderby) {
        this.orderby = myOrderby;
    }

    public String[] getCountField() {
        return countField;
    }

    public void setCountField(String[] myCountField){
        this.countField = myCountField;
    }

    public static void main(String[] args) {

    }
}
