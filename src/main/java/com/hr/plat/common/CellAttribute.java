/*
 * Holds the configuration of one report cell: its sheet and address, the data source and fields it
 * reads, its expansion direction, its neighbouring parent and data cells, and a list of
 * CellAttributeConfig entries. Row values for the cell are looked up in a MyHash under keys of the
 * form tab_ plus result name, a dot and the field name. The config type and the data-set string
 * classify the cell, and isTypeFunc, isDsDataCell and isDsEquals test them. toString dumps every
 * declared field by reflection.
 */
package com.hr.plat.common;

import com.hr.util.MyHash;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

 class CellAttribute {
    private String sheetName = null;
    private String cellId;              //单元格标示ID
    private String cellAddress;         //单元格地址编码

    private String displayField;        //单元格对应显示字段
    private String displayFieldRs;      //单元格对应显示取值字段  rstable
    private String parentField;         //单元格父字段
    private String parentFieldRs;       //单元格父字段取值字段  rstable
    private String cellDsName;          //单元格对应数据配置名称
    private String cellDsNameField;     //单元格对应数据配置字段
    private String cellDsNameResult;    //单元格对应数据配置rs
    private String cellDataSet;         //单元格对应数据配置格式
    private String cellExpand;          //单元格扩展方向 up down left right
    private String cellLeftParentCell;
    private String cellTopParentCell;
    private String cellRightDsCell;
    private String cellBottomDsCell;
    private String cellContidionExprecess;

    /**
     * The value 1 marks a cell bound to a data source, as isDsDataCell tests; other values are
     * given no meaning here.
     */
    private int configType;
    /**
     * Created in the constructor so that addCellAttributeConfig never meets a null list; entries
     * keep insertion order.
     */
    private List cellConfigList = null;

    public CellAttribute() {
        cellConfigList = new ArrayList();
    }

    public void addCellAttributeConfig(CellAttributeConfig cellconf) {
        cellConfigList.add(cellconf);
    }

    /**
     * Returns the live list, so changes made by the caller show up in this cell.
     */
    public List getCellAttributeConfigList(){
        return cellConfigList;
    }

    public void setCellSheetName(String _sheetName) {
        this.sheetName = _sheetName;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public void setCellAddress(String cellAddress) {
        this.cellAddress = cellAddress;
    }

    /**
     * The field and result name are set as a pair because getCellDsNameParentFieldValue needs both
     * to build its key.
     */
    public void setCellFieldParent(String parentfield, String parentfieldrs) {
        this.parentField = parentfield;
        this.parentFieldRs = parentfieldrs;
    }

    public void setCellFieldDisplay(String displayfield, String displayfieldrs) {
        this.displayField = displayfield;
        this.displayFieldRs = displayfieldrs;
    }
    public void setCellExpand(String cellExpand) {
        this.cellExpand = cellExpand;
    }
    public void setCellLeftParentCell(String cellLeftParentCell) {
        this.cellLeftParentCell = cellLeftParentCell;
    }
    public void setCellTopParentCell(String cellTopParentCell) {
        this.cellTopParentCell = cellTopParentCell;
    }

    public void setCellRightDsCell(String cellRightDsCell) {
        this.cellRightDsCell = cellRightDsCell;
    }
    public void setCellBottomDsCelll(String cellBottomDsCell) {
        this.cellBottomDsCell = cellBottomDsCell;
    }
    public void setCellContidionExprecess(String cellContidionExprecess) {
        this.cellContidionExprecess = cellContidionExprecess;
    }

    public void setCellDataSet(String cellDataSet) {
        this.cellDataSet = cellDataSet;
    }

    public void setCellDsName(String cellDsName) {
        this.cellDsName = cellDsName;
    }

    public void setCellDsNameField(String cellDsNameField) {
        this.cellDsNameField = cellDsNameField;
    }

    public void setCellDsNameResult(String cellDsNameResult) {
        this.cellDsNameResult = cellDsNameResult;
    }
    public void setCellConfigtype(int configtype) {
        this.configType = configtype;
    }

    public String getCellSheetName()
    {
        return sheetName;
    }

    public String getCellId() {
        return cellId;
    }

    public String getCellAddress() {
        return cellAddress;
    }

    public int getCellConfigtype() {
        return this.configType;
    }

    public String getCellExpand() {
        return cellExpand;
    }

    public String getCellLeftParentCell() {
        return cellLeftParentCell;
    }
    public String getCellTopParentCell() {
        return cellTopParentCell;
    }
    public String getCellRightDsCell() {
        return cellRightDsCell;
    }
    public String getCellBottomDsCelll() {
        return cellBottomDsCell;
    }

    public String getCellContidionExprecess() {
        return cellContidionExprecess;
    }

    public String getCellDataSet() {
        return cellDataSet;
    }

    public String getCellDsName() {
        return cellDsName;
    }

    public String getCellDsNameField() {
        return cellDsNameField;
    }

    /**
     * Key example: result r1 and field name give tab_r1.name. There is no blank check here, so a
     * null part goes into the key as the text null.
     */
    public String getCellDsNameFieldValue(MyHash rowHash) {
        return rowHash.get("tab_" + cellDsNameResult + "." + this.cellDsNameField);
    }
    public String getCellDsNameDisplayFieldValue(MyHash rowHash) {
        // A null or empty field or result name means the cell has no display field, and null is
        // returned without a lookup.
        if(displayFieldRs==null||displayField==null||displayFieldRs.equals("")||displayField.equals("")){
            return null;
        }
        return rowHash.get("tab_" + displayFieldRs + "." + displayField);
    }
    public String getCellDsNameParentFieldValue(MyHash rowHash) {
        // Same rule as for the display field: without both parent parts there is no key to look
        // up, so null is returned.
        if(parentFieldRs==null||parentField==null||parentFieldRs.equals("")||parentField.equals("")){
            return null;
        }
        return rowHash.get("tab_" + parentFieldRs + "." + parentField);
    }

    public String getCellDsNameResult() {
        return cellDsNameResult;
    }

    /**
     * Compares cellDataSet ignoring case: code 1 matches g, 2 matches s, 3 matches any of count,
     * sum, max, min or avg, 4 matches tree, and any other code gives false. For codes 1 to 4,
     * cellDataSet must be set, or equalsIgnoreCase on null throws NullPointerException.
     */
    public boolean isTypeFunc(int funcType){
        boolean result = false;
        switch(funcType){
            case 1:
                result = this.cellDataSet.equalsIgnoreCase("g");
                break;
            case 2:
                result = this.cellDataSet.equalsIgnoreCase("s");
                break;
            case 3:
                result = this.cellDataSet.equalsIgnoreCase("count")||
                        this.cellDataSet.equalsIgnoreCase("sum")||
                        this.cellDataSet.equalsIgnoreCase("max")||
                        this.cellDataSet.equalsIgnoreCase("min")||
                        this.cellDataSet.equalsIgnoreCase("avg");
                break;
            case 4:
                result = this.cellDataSet.equalsIgnoreCase("tree");
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public boolean isDsDataCell(){
        return this.configType==1;
    }

    /**
     * True only when both cells are data-source cells whose names are equal ignoring case, e.g.
     * Emp and EMP. This cell's name must not be null in that case, while a null name on the other
     * cell yields false.
     */
    public boolean isDsEquals(CellAttribute cellAttribute)
    {
        if(this.isDsDataCell()&&cellAttribute.isDsDataCell()){
            if(this.getCellDsName().equalsIgnoreCase(cellAttribute.getCellDsName()))
                return true;
        }
        return false;
    }
    public String toString(){
        StringBuffer sb=new StringBuffer();
        // getDeclaredFields includes private fields, and reading them from inside this class needs
        // no setAccessible. Each field prints as name--->value on its own line, with the config
        // list shown through its own toString.
        Field[] fields=this.getClass().getDeclaredFields();
        int len=fields==null?0:fields.length;
        for(int i=0;i<len;i++){
          // A field that cannot be read is reported and skipped, so the remaining fields still
          // print.
          try{
            sb.append(fields[i].getName()+"--->"+fields[i].get(this)+"\n");
          }catch(Exception ex){
            ex.printStackTrace();
          }
        }
        return sb.toString();
      }

}
