/*
 * Servlet that renders one page of query results as HTML table rows. By default it pages through
 * gwlist at 10 rows per page, starting on page 1. A GridBean request attribute, when present,
 * supplies the SQL and paging instead. All rows are fetched first and the requested page is then
 * sliced out by 1-based indexes.
 */
package com.hr.servlet;

import com.hr.basic.Parm;
import com.hr.oa.GridBean;
import com.hr.util.BaseDataOP;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataGrid extends HttpServlet {
  private static final String CONTENT_TYPE = "text/html; charset=GBK";

  public void init() throws ServletException {
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
      IOException {

    response.setContentType(CONTENT_TYPE);
    PrintWriter out = response.getWriter();

    Object pool = getServletContext().getAttribute("mypool");
    BaseDataOP op = new BaseDataOP(pool);

    String sql = "select * from gwlist"; //申请到的sql语句
    int num_per_page = 10; //每页多少条记录
    int curr = 1; //第几页

    /*数据表格从from 到 to输出，对于页面，数据从1到num_per_page*/
    int from = 0;
    int to = 0;
    int count = 0;
    String[][] strArr1 = (String[][]) null;

    // Page numbers below 1 are raised to 1.
    GridBean gridBean = (GridBean) request.getAttribute("GridBean");
    if (gridBean != null) {
      sql = gridBean.getSql();
      curr = gridBean.getCurr_page();
      curr = (curr <= 0) ? 1 : curr;
      num_per_page = gridBean.getNum_per_page();

    }

    // from and to are 1-based and inclusive. With curr 3 and 10 per page they are 21 and 30; if
    // only 25 rows come back, to is clamped to 25 and rows 21 to 25 are printed. A page past the
    // end prints nothing.
    from = (curr - 1) * num_per_page + 1;
    to = (curr * num_per_page);
    strArr1 = op.queryRowAndCol(sql); //得到数组
    count = strArr1.length;
    to = (to > count) ? count : to;

    out.println("<html>");
    out.println("<head><title>DataGrid</title></head>");
    out.println("<LINK rel=\"stylesheet\" href=\"css/style-main.css\" type=\"text/css\">");
    out.println("<body topmargin=\"0\" marginheight=\"0\" leftmargin=\"0\" marginwidth=\"0\" class=color7 onload=\"parent.showGwlist();\">");
    // Odd positions get the blue background and even ones white. i - 1 turns the 1-based position
    // into an array index.
    for (int i = from; i <= to; i++) {
      // Columns as gwlist holds them: 1 id, 2 sortnum, 6 senderid, 9 title.
      String[] row = strArr1[i - 1];
      out.println(
          "<tr><td height=20 bgcolor=\"" + ((i%2)!=0? "#EEF7FF":"#ffffff") + "\">&nbsp;&nbsp;&nbsp;<img src=\"images/main-ct.gif\" width=\"6\" height=\"9\">&nbsp;&nbsp;&nbsp;");
      // Text cells go through Parm.htmlEncode before being placed in the page.
      out.println(
          "<a href=\"frame2archive.php?listid=" + row[1] + "&sortnum=" + row[2] + "\" target=\"main\">" + Parm.htmlEncode(row[6]) + "结束:   " + Parm.htmlEncode(row[9]) + "</a></td></tr>");

    }

    // The "no records" row appears only when the query returns no rows at all, not when the page
    // lies past the end.
    if (count == 0) {
      out.println(
          "<tr><td bgcolor=\"#ffffff\" >&nbsp;&nbsp;&nbsp;没有纪录</td></tr>");

    }
    out.println("</body></html>");
  }

  public void destroy() {
  }

  public static void main(String[] args) {
    int num_per_page = 10; //每页多少条记录
    int curr = 1; //第几页
    int from = (curr - 1) * num_per_page + 1;
    int to = (curr * num_per_page);

  }
}
