/*
 * Builds an Excel upload template whose dropdown lists come from a two-level asset classification
 * stored in nodeinfo and leafinfo. downLoadUpExcelTempl opens the template and hands the workbook
 * to buildSheet through the workbook and outFile fields, so buildSheet only works after that
 * setup. buildSheet writes the top-level names into row 1 of a new datalist sheet and points the
 * template's first defined name at that row. It then writes one row and one new defined name for
 * each top node that has leaves. The result is saved as temp.xls beside the template, which is
 * itself left unchanged.
 */
package com.hr.goods;

import com.hr.util.HrDB;
import com.hr.util.IncString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFName;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class GDZCUpTempl {
	private HrDB db=null;
	/**
	 * Fixed filters applied to every nodeinfo and leafinfo query.
	 */
	private int sysId=2;
	private int orgId=-1;
	private HSSFWorkbook workbook;
	private File outFile;
	public GDZCUpTempl(Object pool){
		db=new HrDB(pool);
	}
	/**
	 * 根据Excel模板，动态生成分类详细信息
	 * 比如 资产分类[总的]:A、B，那么模板中会出现Excel数据有效性有三个名字(运用workbook.createName方法创建), 其中一个是资产分类-->(A,B)
	 *      ,而A又有一个叶子项A(E,F)，B有一个叶子项B(C,D)，那么会出现A-->(E,F)，B-->(C,D)两个Excel数据有效性设置(运用HSSFName sfname=workbook.getNameAt(0)，设置有效列(HSSFCell cell=row.createCell(0))的数据有效性(sfname.setNameName(nodenames))) 
	 * @param Exceltemplfile 模板路径
	 */
	public void downLoadUpExcelTempl(String Exceltemplfile){
		FileInputStream in=null;
        try {
	        in=new FileInputStream(Exceltemplfile);
	        // Output goes into the template's own folder under a fixed name, so each run replaces
	        // the previous temp.xls there.
	        outFile=new File(new File(Exceltemplfile).getAbsoluteFile().getParentFile(),"temp.xls");
	        workbook=new HSSFWorkbook(in);
	        buildSheet();
        } catch (Exception ex) {
	        ex.printStackTrace();
        }finally{
        	// in stays null when the template cannot be opened, and the exception raised by close
        	// is swallowed here.
        	try{in.close();}catch(Exception ex){}
        }
	}
	
	public void buildSheet()throws Exception{
		String sheetName="datalist";
		HSSFSheet sheet=workbook.createSheet(sheetName);
		String[][] topNodeInfo=queryNodeInfo(-1);
		int topLen=topNodeInfo.length;
		if(topLen>0){
			int rowIndex=0;
			fillRow(rowIndex++,"资产分类", sheet, topNodeInfo, 1);
			// The template must already hold at least one defined name; that first name is renamed
			// and repointed rather than created.
			HSSFName sfname=workbook.getNameAt(0);
			sfname.setNameName("资产分类");
			// rowIndex has already been post-incremented, so it now equals the 1-based Excel row
			// just filled. Example: two top nodes fill A1:C1, and the reference becomes
			// datalist!$B$1:$C$1, which skips the label in column A.
			String refernece=new StringBuffer(sheetName).append("!$B$").append(rowIndex).append(":$").append(getExlCellName(topLen)).append("$").append(rowIndex).toString();
			sfname.setReference(refernece);
			for(int i=0;i<topLen;i++){
				int topNodeId=IncString.formatInt(topNodeInfo[i][0]);
				String topNodeName=topNodeInfo[i][1];
				String[][] leafInfo=queryLeafInfo(topNodeId);
				int leafLen=leafInfo.length;
				// Top nodes without leaves get no row and no defined name.
				if(leafLen>0){
					fillRow(rowIndex++,topNodeName, sheet, leafInfo, 1);
					HSSFName __sfname=workbook.createName();
					__sfname.setNameName(topNodeName);
					String __refernece=new StringBuffer(sheetName).append("!$B$").append(rowIndex).append(":$").append(getExlCellName(leafLen)).append("$").append(rowIndex).toString();
					__sfname.setReference(__refernece);
				}
			}
		}
		FileOutputStream out=new FileOutputStream(outFile);
		try{
			workbook.write(out);
		}finally{
			out.close();
		}
	}
	
	/**
	 * Converts a 0-based column index to Excel letters, matching fillRow, where column A holds the
	 * label and values start at index 1. Examples: 2 gives C, 26 gives AA (26/26=1, 26%26=0), and
	 * 52 gives BA. Values below 1 are treated as 1 (B), and 256 or more return "error".
	 */
	public String getExlCellName(int colNum){
		String columnName = "";
		String[] charArr={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
		int charArrLen=charArr==null?0:charArr.length;
		if(colNum <1) colNum=1;
	   if(colNum<charArrLen){
		   columnName = charArr[colNum];
	   }else if(colNum<256){
			//将colNum化为一个mod；
			int col_count = colNum/charArrLen;
			int col_mode = colNum%charArrLen;
			columnName = new StringBuffer().append(charArr[col_count-1]).append(charArr[col_mode]).toString();
	   }else{
		   return "error";
	   }
	   return columnName;
	}
	/**
	 * Writes rowName into column A and the valIndex column of each rowData entry into the
	 * following cells, one cell per entry.
	 */
	private void fillRow(int rowIndex,String rowName,HSSFSheet sheet,
			String[][] rowData,int valIndex){
		HSSFRow row = sheet.createRow(rowIndex);
		int cellIndex=0;
		row.createCell(cellIndex++).setCellValue(new HSSFRichTextString(rowName));
		for(int j=0;j<rowData.length;j++){
			row.createCell(cellIndex++).setCellValue(new HSSFRichTextString(rowData[j][valIndex]));
		}
	}
	/**
	 * 根据父节点ID查询节点名称、ID 
	 * @param superId
	 * @return
	 */
	private String[][] queryNodeInfo(int superId){
		// Rows come back in tabindex order, which sets the order of the dropdown entries.
		String sql=new StringBuffer("select id,nodename from nodeinfo where sysid=").append(sysId)
		.append(" and orgid=").append(orgId)
		.append(" and superid=").append(superId).append(" order by tabindex").toString();
		return db.queryRowAndCol(sql);
	}
	/**
	 * 根据父节点ID查询叶子节点名称、ID
	 * @param superId
	 * @return
	 */
	private String[][] queryLeafInfo(int superId){
		String sql=new StringBuffer("select id,leafname from leafinfo where sysid=").append(sysId)
		.append(" and orgid=").append(orgId)
		.append(" and superid=").append(superId).append(" order by tabindex").toString();
		return db.queryRowAndCol(sql);
	}
	public static void main(String args[]){
		GDZCUpTempl gdzcuptempl=new GDZCUpTempl(null);
		gdzcuptempl.downLoadUpExcelTempl("C:/testexcel/资产清单.xls");
	}
}
