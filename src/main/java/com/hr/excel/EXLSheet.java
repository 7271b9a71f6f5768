/*
 * Holds one parsed worksheet: its position in the workbook, its name and the rows the parser
 * appends in order. The importer reads rows back by list position, so a row's place in the list
 * can differ from its sheet row number.
 */
package com.hr.excel;

import java.util.ArrayList;
import java.util.List;

public class EXLSheet {
    private int index = -1;
    private String name = null;
    private List rows = null;
    public EXLSheet(int _index,String _name) {
    	index = _index;
    	name = _name;
    	rows = new ArrayList();
    }
    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public List getRows() {
        return rows;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRowSize(){
    	return rows.size();
    }
    public void addRow(ExlRow row){
    	rows.add(row);
    }
    /**
     * Prints a banner with index, name and row count, then each row's own text; an empty sheet
     * gets only a no-data banner.
     */
    public String toString() {
    	StringBuffer str = new StringBuffer();
    	int rowLen = rows.size();
    	if(rowLen > 0){
	    	str.append("*********************第"+index+"个表["+name+"]"+rowLen+"行数据******************\r\n");
	    	for(int i=0;i<rowLen;i++){
	    		str.append(rows.get(i));
	    	}
    	}else{
    		str.append("*********************第"+index+"个表["+name+"]没有数据！******************\r\n");
    	}
        return str.toString();
    }
}
