/*
 * Builds a three-level list sheet in an existing .xls workbook. Top nodes are resourceType rows
 * under superior id 4, their children are resourceType rows again, and the leaves are resourceinfo
 * rows. Each parent gets one row, with its label in column A and item names from column B, plus a
 * workbook name that covers that row's items. The constructor loads the workbook and keeps any
 * IOException for buildSheet to rethrow; buildSheet then writes the result to a separate file.
 */
package com.hr.mj;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFName;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;


public class TestExcel {
	HSSFWorkbook workbook;
	/**
	 * Set only when loading fails; buildSheet rethrows it before touching the workbook.
	 */
	private IOException loadError;
	public TestExcel(){
		try{
			workbook = new HSSFWorkbook(new FileInputStream("C:/testexcel/test.xls"));
		}catch(IOException ex){
			loadError=ex;
		}
	}
	public void buildSheet() throws Exception{
		if(workbook==null && loadError!=null)
			throw loadError;
		String sheetName="datalist";
		HSSFSheet sheet=workbook.createSheet(sheetName);
		String[][] topNodeInfo=getNodeInfo(4);	
		int topLen=topNodeInfo.length;
		if(topLen>0){
			int rowIndex=0;
			fillRow(rowIndex++,"行政区划",sheet,topNodeInfo,1);
			// Reuses the workbook's first existing name rather than creating one, so the input
			// file must already define at least one name.
			HSSFName sfname=workbook.getNameAt(0);
			sfname.setNameName("行政区划");
			// rowIndex was already incremented, so it equals the 1-based Excel row just filled;
			// for example, three top nodes give datalist!$B$1:$D$1.
			String refernece=new StringBuffer().append(sheetName).append("!$B$").append(rowIndex).append(":$")
							.append(getExlCellName(topLen)).append("$").append(rowIndex).toString();
			sfname.setReference(refernece);
			// Each top node with children gets its own row and name, and each of its children with
			// resourceinfo leaves gets one too.
			for(int i=0;i<topLen;i++){
				int topNodeId=IncString.formatInt(topNodeInfo[i][0]);
				String topNodeName=topNodeInfo[i][1];
				String nodeInfo[][]=getNodeInfo(topNodeId);
				int nodeLen=nodeInfo.length;
				if(nodeLen>0){
					fillRow(rowIndex++,topNodeName,sheet,nodeInfo,1);
					HSSFName _sfname=workbook.createName();
					_sfname.setNameName(topNodeName);
					String _refernece=new StringBuffer().append(sheetName).append("!$B$").append(rowIndex).append(":$")
							.append(getExlCellName(nodeLen)).append("$").append(rowIndex).toString();
					_sfname.setReference(_refernece);
					for(int j=0;j<nodeLen;j++){
						int nodeId=IncString.formatInt(nodeInfo[j][0]);
						String nodeName=nodeInfo[j][1];
						String leafInfo[][]=getLeafInfo(nodeId);
						int leafLen=leafInfo.length;
						if(leafLen>0){
							fillRow(rowIndex++,nodeName,sheet,leafInfo,1);
							HSSFName __sfname=workbook.createName();
							__sfname.setNameName(nodeName);
							String __refernece=new StringBuffer().append(sheetName).append("!$B$").append(rowIndex).append(":$")
									.append(getExlCellName(leafLen)).append("$").append(rowIndex).toString();
							__sfname.setReference(__refernece);
						}
					}
				}
			}
		}
		// Output goes to a different file from the input, and the stream is closed even if write
		// fails.
		FileOutputStream out=new FileOutputStream("c://testexcel/temp.xls");
		try{
			workbook.write(out);
		}finally{
			out.close();
		}
	}

	/**
	 * Maps a 0-based column index to its letters: 3 gives D, 26 gives col_count 1 and col_mode 0,
	 * so AA, and 255 gives IV; values below 1 are raised to 1 (B), and 256 or more return "error".
	 */
	public String getExlCellName(int colNum){
		String columnName="";
		String charArr[]=new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
		int charArrLen=charArr==null?0:charArr.length;		
		if(colNum<1)
			colNum=1;
		if(colNum<charArrLen){
			columnName=charArr[colNum];
		}else if(colNum<256){
			int col_count=(colNum/charArrLen);
			int col_mode=(colNum%charArrLen);
			columnName=new StringBuffer().append(charArr[col_count-1]).append(charArr[col_mode]).toString();
		}else{
			return "error";
		}
		return columnName;
	}
	/**
	 * Writes rowName in column A and the valIndex column of each rowData entry from column B
	 * onward; buildSheet passes 1, the name column.
	 */
	private void fillRow(int rowIndex,String rowName,HSSFSheet sheet,String rowData[][],int valIndex){
		HSSFRow row=sheet.createRow(rowIndex);
		int cellIndex=0;
		row.createCell(cellIndex++).setCellValue(new HSSFRichTextString(rowName));
		for(int j=0;j<rowData.length;j++){
			row.createCell(cellIndex++).setCellValue(new HSSFRichTextString(rowData[j][valIndex]));
		}
	}
	/**
	 * Returns the children of superId in resourceType as {id, name} rows in tabindex order.
	 */
	public String[][] getNodeInfo(int superId){
		String sql=new StringBuffer().append("select id,name from resourceType where superior_id=").append(superId)
		.append(" order by tabindex").toString();
		return new BaseDataOP(null).queryRowAndCol(sql);
	}
	/**
	 * Returns the resourceinfo rows of type superId as {id, name}, in no fixed order.
	 */
	public String[][] getLeafInfo(int superId){
		String sql=new StringBuffer()
		.append("SELECT id,name FROM resourceinfo where wztypeid=").append(superId).toString();
		return new BaseDataOP(null).queryRowAndCol(sql);
	}	
	public static void main(String[] args) throws Exception{
		TestExcel testexcel=new TestExcel();
		testexcel.buildSheet();
	}
}
