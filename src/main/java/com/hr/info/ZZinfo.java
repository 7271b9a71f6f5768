/*
 * Builds an HTML table of contents for one issue, grouped by column (by6), from rows given by
 * MzzzInfo.getmzkwinfo. On the first call of any getter, loadLanmu runs once and fills lmmcarry,
 * lminfo and sum. Later calls return those cached values and ignore their arguments, so another
 * issue needs a new instance. All text placed into the markup goes through escapeHtml.
 */
package com.hr.info;

import com.hr.mj.MzzzInfo;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Str;

import java.util.ArrayList;
import java.util.Properties;

public class ZZinfo extends BaseDataOP{
  
  
  private Object pool=null;
  
  
  public ZZinfo(Object pool){
    super(pool);
    this.pool=pool;
  }
  

  //将在页面中显示的html根目录保存，即可
  public String rootHttpPath="/";
  //标题显示的最大字数
  public int ziNum=36;

  /**
   * Maps each column name to its ArrayList of row markup: the header row first, then one link row
   * per item.
   */
  Properties lminfo=new Properties ();
  /**
   * Column names in the order they are first seen, which sets the display order.
   */
  ArrayList lmmcarry=new ArrayList();
  public ArrayList getCnItem(String qkdate,String infoid){
        if (!isExec) {
            loadLanmu(qkdate,infoid);
        }
        return lmmcarry;
    }


  public Properties getLanMuXinxi(String qkdate,String infoid) {
        if (!isExec) {
            loadLanmu(qkdate,infoid);
        }
        return lminfo;
  }
  /**
   * Counts one per column header plus one per linked item; for example, two columns holding three
   * items give 5.
   */
  int sum=0;
  public int getSum(String qkdate,String infoid) {
        if (!isExec) {
            loadLanmu(qkdate,infoid);
        }
        return sum;
  }
  String KH="";


  public String getKH(String qkdate,String infoid) {
      if (!isExec) {
          loadLanmu(qkdate,infoid);
      }
      return KH;
  }

  /**
   * Makes loadLanmu run once per instance, so rootHttpPath and ziNum must be set before the first
   * getter call.
   */
  boolean isExec=false;
  private void loadLanmu(String qkdate,String infoid) {
      isExec = true;

      // Resets the link prefix to "/" when it is null or lacks a leading slash.
      if (rootHttpPath == null) {
          rootHttpPath = "/";
      } else if (!rootHttpPath.startsWith("/")) {
          rootHttpPath = "/";
      }
      MzzzInfo mi = new MzzzInfo(pool,infoid);
      //目录
      String[][] info = mi.getmzkwinfo(qkdate);
      // cur is the last column index of the first row and is read as the table index for every
      // row. With no rows, the loop does nothing.
      int len = info.length;
      int cur = 0;
      if (len > 0) {
          String[] arr = info[0];
          if (arr != null)cur = arr.length - 1;

      }
      for (int i = 0; i < len; i++) {

          String title = info[i][1];
          String tabIndex = info[i][cur];
          // Link key '<tableIndex>-<id>', such as '0-42'.
          String nID = tabIndex + "-" + info[i][0];
          // Cuts the title to ziNum characters by Str.substring.
          title=Str.substring(title,ziNum);
          String by6=IncString.formatNull(info[i][2]);
          // Rows without a column name are skipped and not counted.
          if (by6.trim().equals(""))continue;
          // First item of a column: records the column and starts its list with a header row.
          if (!lmmcarry.contains(by6)){
            sum++;
            lmmcarry.add(by6);
            ArrayList temp=new ArrayList();
            temp.add("<tr><td class='topic'>&nbsp;&nbsp;<b>"+escapeHtml(by6)+"</b></td></tr>");
            lminfo.put(by6,temp);
          }
          ArrayList temp=(ArrayList)lminfo.get(by6);
          temp.add("<tr><td class='menu'>&nbsp;&nbsp;·<a href=\""+this.rootHttpPath+"RunInfo/InfoDisplay.jsp?nID="+escapeHtml(nID)+"&itemID=81\" target='_blank'  class='menu'>"+escapeHtml(title)+"</a></td></tr>");
          lminfo.put(by6,temp);
          sum++;
      }
  }

  /**
   * Replaces &, <, >, double quote and single quote with entities; null gives an empty string.
   */
  static String escapeHtml(String s) {
      if (s == null) return "";
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          switch (c) {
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






  public static void main(String[] args) {}


 }
