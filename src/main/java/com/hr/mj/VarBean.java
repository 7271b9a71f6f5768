/*
 * Simple bean holding a field name, a field value and a name. parseformula treats fieldValue as a
 * template: it replaces each ${key} with the matching value from a row hash, then passes the
 * result through XMLCellsBean.parseCellValue.
 */
package com.hr.mj;

import com.hr.util.IncString;
import com.hr.util.MyHash;

import java.util.Enumeration;


public class VarBean {
    private String fieldName;
    private String fieldValue;
    private String name;

    public String getFieldName() {
        return this.fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
    public String getFieldValue() {
        return this.fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public boolean isEmpty(String str){
    	return str==null||str.equals("");
    }
    /**
     * Returns fieldValue unchanged when it is null or empty; for example, "${a}+${b}" with a=2 and
     * b=3 becomes "2+3" before parseCellValue runs.
     */
    public String parseformula(MyHash rowhash) throws Exception{
    	String formulaval=fieldValue;
    	if(!isEmpty(formulaval)){
    		// substitute ${key} placeholders with the row values
    		Enumeration en=rowhash.getKeys();
    		while(en.hasMoreElements()){
    			String key=(String)en.nextElement();
    			String val=rowhash.get(key);
    			formulaval=IncString.str_Replace(formulaval, "${"+key+"}", val);
    		}
    		// A new XMLCellsBean is made on each call, and its parseCellValue output becomes the
    		// result.
    		XMLCellsBean xmlcellbean=new XMLCellsBean();
    		formulaval=xmlcellbean.parseCellValue(formulaval);
    	}
    	return formulaval;
    }
}
