/*
 * Builds the paging text and the HTML navigation controls for a list form. count fills pageInfo
 * and buttonInfo, returns the controls and takes the page total from getPages. The display flags
 * are public fields that a caller sets before calling count.
 */
package com.hr.util;

public class MutiPages {
	public String pageInfo = "";
	public String buttonInfo = "";
	public boolean ifDisplayReturn=true; //是否显示返回按钮
	public boolean isUseButton=false;//是否使用按钮
	public int imgWidth=46;
	public int imgHeight=24;
	public MutiPages() {
	}

	/**
	 * An offset past the last page is clamped to it: 45 rows at 10 per page make 5 pages, so
	 * offset 7 becomes 5 and no next control is added.
	 */
	public String count(int rows, int allrows, int offset, String formID,
			String returnFile,String imgPath) {
		boolean IfHaveNext = false;
		boolean IfHavePriv = false;

		int pages = getPages(allrows, rows);
		if(pages<offset){
			offset=pages;
		}
		pageInfo = "现在为第<font color=red>" + offset
				+ "</font>页，每页<font color=blue>" + rows
				+ "</font>条记录，共<font color=red>" + pages
				+ "</font>页<font color=blue>" + allrows + "</font>条记录 ";

		if (offset < pages) {
			IfHaveNext = true;
		}
		if (offset > 1) {
			IfHavePriv = true;
		}
		int privPage = offset - 1;
		int nextPage = offset + 1;

		String javaS = formID + ".action='" + returnFile + "'";
		// An empty returnFile sets ifDisplayReturn to false on this object, and it stays false for
		// later calls.
		if(returnFile==null||returnFile.equals("")){
			ifDisplayReturn=false;
		}
		if(ifDisplayReturn){
			if (isUseButton){
				buttonInfo = "<input type='submit' class='button' value='返回'  onclick=\""
					+ javaS + "\">";
			}else{			
				buttonInfo = "<img src='"+imgPath+"/t_return.gif'  onclick=\""
						+ javaS + "\">";
			}
		}else{
			buttonInfo = "";
		}
		// Image controls set the hidden offset and then submit the form by script. Button controls
		// are submit buttons, so they only set the offset.
		javaS = formID + ".offset.value='" + privPage + "'";
		if (IfHavePriv) {
			if (!isUseButton){
				buttonInfo = buttonInfo + "<img src='"+imgPath+"/t_prior.gif'   onclick=\""
					+ javaS + ";" + formID + ".submit();\">";
			}else{
				buttonInfo = buttonInfo + "<input type='submit' class='button'  value='上 页'  onclick=\""
				+ javaS + "\">&nbsp;";
			}
		}

		javaS = formID + ".offset.value='" + nextPage + "'";
		if (IfHaveNext) {
			if (!isUseButton){
				buttonInfo = buttonInfo + "<img src='"+imgPath+"/t_next.gif'  onclick=\""
						+ javaS + ";" + formID + ".submit();\">";
			}else{
				buttonInfo = buttonInfo + "<input type='submit' class='button' value='下 页'  onclick=\""
				+ javaS + "\"> &nbsp;";				
			}
		}
		//跳转到多少
		javaS = formID + ".offset.value='skip'";
		buttonInfo = buttonInfo;
		// Appends a jump box, hidden offset and totalNum fields, and an image that calls a
		// page-level turnTo(); this image path is fixed, not built from imgPath.
		buttonInfo =buttonInfo+ "转到<Input type=text size=3 name=\"turnto\" id='turnto'>"+
				"<input type=\"hidden\" name=\"offset\" id='offset' value=\"" + offset
				+ "\">\r\n"+
				"<input type=\"hidden\" name=\"totalNum\" id='totalNum' value='" + pages
				+ "'>"+
				 "<img src='../img/turnto.gif' style='cursor:hand' onclick=\"turnTo()\">";
		return buttonInfo;
	}
	/**
	 * Ceiling division: 45 rows at 10 per page give 4, plus 1 for the remainder, so 5. rows must
	 * be non-zero, and 0 total rows give 0 pages.
	 */
	public static int getPages(int allrows,int rows){
		int pages=allrows / rows;
		if(allrows % rows >0){
			pages += 1;
		}
		return pages;
	}
	public static void main(String arg[]) {
	}
}
