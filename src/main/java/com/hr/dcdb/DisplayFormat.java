/*
 * Renders one page of rows as an HTML table string: a header row of sortable captions, then data
 * rows grouped into collapsible blocks whenever the value under fromdeptKey changes, then a pager
 * footer. The column layout comes from LineDataOP.getFieldArry, and each row array becomes a
 * MyHash through LineDataOP.getLineHashVal. Row and page totals come from DcDbOP. Because
 * getLineHashVal rewrites the display-html cell of the shared column array for the row it was
 * given, that cell is read only after the call for the same row.
 */
package com.hr.dcdb;

import com.hr.basic.Parm;
import com.hr.util.MyHash;

import javax.servlet.http.HttpServletRequest;

public class DisplayFormat
{

  /**
   * Inserted into style='display:...' of every group div, so it sets whether groups start shown or
   * hidden.
   */
  public String displayStyle = "";

  public DisplayFormat()
  {
  }

  /**
   * Every row in value is printed; currpage and rowcount only set the first sequence number and
   * the footer text.
   */
  public String buildHtml(LineDataOP lineop, DcDbOP op, String value[][], int currpage, int rowcount, HttpServletRequest request, String fromdeptKey)
  {
    int width = 690;
    String colarry[][] = lineop.getFieldArry();
    StringBuffer html = new StringBuffer("");
    int colnum = 0;

    html.append("<table width='" + width + "'" + " border='0' " + "cellpadding='1' cellspacing='1' class='blueborder'>");
    html.append("<tr>");
    html.append("<td class='leftTitleBgcolor' width='5%' >\u5E8F\u53F7</td>");
    // Column entries are {key, caption, shown flag, width, display html, select expression}; only
    // entries flagged "1" get a header and count toward colnum.
    for(int i = 0; i < colarry.length; i++)
    {
      if(!colarry[i][2].equals("1"))
        continue;
      colnum++;
      html.append("<td class='leftTitleBgcolor' width='" + colarry[i][3] + "' nowrap><a href=\"javascript:sortfield('" + colarry[i][0] + "')\">" + colarry[i][1] + "</a>" + "</td>");
    }

    html.append("</tr>");

    int len = op.getRowSum();
    int PageCount = op.getPageSum();
    // Example: rowcount 20 and currpage 3 give begin 40, so numbering starts at 41. With PageCount
    // 0, currpage becomes 0 and begin -20 is clamped to 0.
    if(currpage > PageCount)
      currpage = PageCount;
    int begin = (currpage - 1) * rowcount;
    if(begin < 0)
      begin = 0;
    int end = begin + rowcount;
    if(end > len)
      end = len;

    boolean waitgrouplist = false;
    // The checkbox column appears only when infogroupid is positive and onfiltergroup is 0 or
    // absent.
    int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
    if(infogroupid > 0)
    {
      int onfiltergroup = Parm.getValueInt(request, "onfiltergroup", 0);
      waitgrouplist = onfiltergroup == 0;
    }
    int arrylen = value.length;
    String preFromDept = "";
    int colspan;
    boolean isFinish = true;
    int divNum = 1;
    // One extra column for the sequence number.
    colspan = colnum + 1;
    int count = 0;
    for(int i = 0; i < arrylen; i++)
    {
      String gray = "gray2";
      html.append("<tr height='20px' title=''>");
      MyHash rowhash = lineop.getLineHashVal(value[i]);

      String fromDept = rowhash.get(fromdeptKey);
      // Equal department values must be adjacent, otherwise the same department opens more than
      // one block.
      if(!preFromDept.equals(fromDept))
      {
        // preFromDept starts empty, so the first group has no open div or inner table to close.
        if(!preFromDept.equals(""))
        {
          html.append("</table>");
          html.append("</div>");
          html.append("<tr height='1'><td colspan='" + colspan + "' background='images/line.gif' ></td></tr>");
          isFinish = true;
          count = 0;
        }

        // divNum makes the ids div_1, div_2 and so on unique, and the heading's displayDiv call
        // toggles the div by that id.
        String sign = "div_" + divNum;
        html.append("<tr height='20px' title=''><td colspan='" + colspan + "' ><b><font style='color:#804040;font-size:14px;cursor:hand' onclick=\"displayDiv('" + sign + "')\">" + escapeHtml(fromDept) + "</font></b>");
        preFromDept = fromDept;
        isFinish = false;

        html.append("<div name='" + sign + "' id='" + sign + "'" + " style='display:" + displayStyle + "'>");
        html.append("<table width='100%' border=0>");
        divNum++;
      }
      // ++begin advances the running sequence number in both branches.
      if(waitgrouplist)
        html.append("<td class='" + gray + "' align='right'  width=40 nowrap> " + (++begin) + "<input type='checkbox' onclick='joinGroup(" + rowhash.get("infoid") + ")'></td>");
      else
        html.append("<td class='" + gray + "' align='center'  width=40 nowrap>" + (++begin) + "</td>");
      for(int col = 0; col < colarry.length; col++)
      {
        if(!colarry[col][2].equals("1"))
          continue;
        // An empty display-html cell means the escaped raw value is shown; otherwise the markup
        // built by getLineHashVal for this row is inserted as is.
        if(colarry[col][4].equals(""))
          html.append("<td class='" + gray + "' width='" + colarry[col][3] + "' nowrap>" + escapeHtml(rowhash.get(colarry[col][0])) + "</td>");
        else
          html.append("<td class='" + gray + "' width='" + colarry[col][3] + "' nowrap>" + colarry[col][4] + "</td>");
      }

      html.append("</tr>");
      html.append("<tr height='1'><td colspan='" + colspan + "' background='images/line.gif'></td></tr>");
    }

    // isFinish false means the last group's div and inner table are still open.
    if(!isFinish)
    {
      html.append("</table>");
      html.append("</div>");
      html.append("<tr height='1'><td colspan='" + colspan + "' background='images/line.gif'></td></tr>");
    }

    html.append("<tr height='23px' >");
    html.append("<td colspan='" + (colnum + 1) + "' align='center'>");
    // The footer always shows the totals line and the rows-per-page box. Previous appears only
    // after page 1, next only before the last page, and the jump box only when there is more than
    // one page.
    if(len > 0)
    {
      html.append("<font style='font-size:12px'>" + "\u5171" + PageCount + "\u9875" + "," + len + "\u6761\u4FE1\u606F"+ ",\u7B2C" + currpage + "\u9875</font>");
      if(currpage > 1)
        html.append("&nbsp;<a href='javascript:nextpage(-1)'>\u4E0A\u4E00\u9875</a>");
      if(PageCount > 1 && currpage != PageCount)
        html.append("&nbsp;<a href='javascript:nextpage(1)'>\u4E0B\u4E00\u9875</a>");
      if(PageCount > 1)
        html.append("&nbsp <a href='javascript:gopage(document.all.topage.value)'>\u8F6C\u5230</a><input type='text' class='text'  size=2 id='topage' name='topage'>\u9875");
      html.append("&nbsp \u7B2C\u9875\u663E\u793A<input type='text' class='text' size=2 id='pcount' onkeydown='setpage(this)' value='" + rowcount + "'" + " name='pcount'>\u6761\u4FE1\u606F");
    }
    html.append("</td>");
    html.append("</tr>");

    html.append("</table>");

    return html.toString();
  }

  /**
   * Null comes back as null. For example, "a<b" becomes "a&lt;b".
   */
  private static String escapeHtml(String s)
  {
    if(s == null)
      return null;
    StringBuilder sb = new StringBuilder(s.length());
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      // Replaces the five characters that matter in HTML text and quoted attributes, and copies
      // every other character unchanged.
      switch(c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public static void main(String arge[])
  {
    // Only constructs an instance and produces no output.
    new DisplayFormat();
  }
}
