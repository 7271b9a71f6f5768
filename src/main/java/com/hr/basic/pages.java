/*
 * Builds paging text and HTML controls for a list view. build gets the page count from getPages,
 * clamps the requested page, and writes a status line to pageInfo and a row of return, previous,
 * next and jump controls to buttonInfo. Set useButton and ifDisplayReturn before calling build:
 * they choose between submit buttons and image inputs, and decide whether the return control
 * appears.
 */
package com.hr.basic;

import java.io.File;

public class pages {
  public String pageInfo="";
  public String buttonInfo="";
  public boolean ifDacTab=false;
  public boolean useButton = false;
  public boolean ifDisplayReturn=true;


  /**
   * Each previous or next control sets the form's offset field to the adjacent page number before
   * submitting, while the return control points the form's action at returnFile.
   */
  public void build(int rows,int allrows,int offset,String formID,String returnFile,String imgPath) {
      boolean IfHaveNext=false;
      boolean IfHavePriv=false;
      int pageCount= getPages(allrows,rows);
      // An offset past the end is pulled back to the last page. With allrows 0 the count is 0, so
      // offset becomes 0 and neither previous nor next is shown.
      if (pageCount<offset) offset=pageCount;
      pageInfo="现在为第<font color=red>"+offset+"</font>页，每页<font color=blue>"+
               rows+"</font>条记录，共<font color=red>"+pageCount+"</font>页"+
               "<font color=blue>"+allrows+"</font>条记录 "
               ;
      if (offset<pageCount) IfHaveNext=true;
      if (offset>1) IfHavePriv=true;
      int privPage =offset-1;
      int nextPage =offset+1;
      String javaS="";
      javaS = formID + ".action='" + returnFile + "'";
      if (!ifDisplayReturn) {
          buttonInfo = "";
      } else {
          if (useButton) {
              buttonInfo = "<input type='submit' class='input' value='返回' onclick=\"" +
                           javaS + "\">";
          } else {
              buttonInfo = "<input type='image' src='" + imgPath +
                           "/t_return.gif' onclick=\"" + javaS +
                           "\">";
          }
      }
      javaS = formID + ".offset.value='"+privPage+"'";
      if (IfHavePriv) {
          if (useButton) {
              buttonInfo += "<input type='submit' class='input' value='上一页' onclick=\"" +
                           javaS + "\">";
          } else {
              buttonInfo += "<input type='image' src='" + imgPath +
                            "/t_prior.gif' onclick=\"" + javaS + "\">";
          }
      }
      javaS = formID + ".offset.value='"+nextPage+"'";

      if (IfHaveNext) {
          if (useButton) {
              buttonInfo += "<input type='submit' class='input' value='下一页' onclick=\"" +
                           javaS + "\">";
          } else {
              buttonInfo += "<input type='image' src='" + imgPath +
                            "/t_next.gif' onclick=\"" + javaS + "\">";
          }
      }
      // The hidden offset and totalNum fields carry the current page and the page count for the
      // page's turnTo() script.
      javaS = formID + ".offset.value='skip'";
      buttonInfo+=
              "转到<Input type=text size=3 name=\"turnto\" id='turnto'>" +
              "<input type=\"hidden\" name=\"offset\" id='offset' value=\""+offset+"\">\r\n"+
              "<input type=\"hidden\" name=\"totalNum\" id='totalNum' value='"+pageCount+"'>"+
              "<img src='" + imgPath +
              "/turnto.gif' style='cursor:hand' onclick=\"turnTo()\">"
              ;

  }
  /**
   * Rounds up: 25 rows at 10 per page gives 2 full pages with a remainder of 5, so 3 pages. rows
   * must be non-zero, because integer division by zero throws ArithmeticException.
   */
  public static int getPages(int allrows,int rows){
      int pages1=allrows/rows;
      if (allrows%rows>0) pages1++;
      return pages1;
  }

   public  static void main(String args[]){
       System.out.println(File.separator);
  }

}
