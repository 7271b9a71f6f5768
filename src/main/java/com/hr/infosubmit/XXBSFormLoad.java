/*
 * Builds browser script for a document form. getControlValues runs only for a new document
 * (request present and no current list id). It writes script that inserts hidden global_sysid and
 * global_infoid inputs into htmlBuffer, and returns the joined titles under "biaoti". getScript
 * emits that buffered script and then fills the publicationname dropdowns from lookup tables
 * chosen by sysid. For the hidden inputs to appear, getControlValues has to be called before
 * getScript on the same instance.
 */
package com.hr.infosubmit;

import com.hr.basic.Parm;
import com.hr.oa.TableEdit;
import com.hr.oa.expand.WFormLoadEvent;
import com.hr.util.IncString;
import com.hr.util.MyHash;

/**
 * 公文页面对象，扩展信息报送相关的隐藏字段及下拉选项
 * 
 */

public class XXBSFormLoad extends WFormLoadEvent
{
  /**
   * Stays null unless getControlValues took its new-document branch.
   */
  private StringBuffer htmlBuffer = null;

  /**
   * Replaces the five HTML-special characters with entities. String.valueOf turns null into
   * "null". For example, a"b becomes a&quot;b.
   */
  private static String htmlAttr(String s)
  {
    String v = String.valueOf(s);
    StringBuffer sb = new StringBuffer(v.length());
    for (int i = 0; i < v.length(); i++)
    {
      char c = v.charAt(i);
      switch (c)
      {
      case '&':
        sb.append("&amp;");
        break;
      case '<':
        sb.append("&lt;");
        break;
      case '>':
        sb.append("&gt;");
        break;
      case '"':
        sb.append("&quot;");
        break;
      case '\'':
        sb.append("&#39;");
        break;
      default:
        sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String jsString(String s)
  {
    String v = String.valueOf(s);
    StringBuffer sb = new StringBuffer(v.length());
    for (int i = 0; i < v.length(); i++)
    {
      char c = v.charAt(i);
      if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<'
          || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
      {
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        for (int k = hex.length(); k < 4; k++)
        {
          sb.append('0');
        }
        sb.append(hex);
      } else
      {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public static void main(String[] args)
  {
    try
    {
      // Loads the class by name and prints a new instance, which checks that it can be
      // instantiated reflectively.
      System.out.println(ClassLoader.getSystemClassLoader().loadClass(
          "com.hr.infosubmit.XXBSFormLoad").newInstance());
    } catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public MyHash getControlValues()
  {
    MyHash hash = null;
    // Returns null for existing documents or when there is no request.
    if (request != null && bean_sess.getCurrentListID_Sess() < 1)
    {
      htmlBuffer = new StringBuffer();
      hash = new MyHash();
      String biaoti = "";
      // global_sysid defaults to 1 when absent.
      int global_sysid = Parm.getValueInt(request, "global_sysid", 1);
      htmlBuffer
          .append(new StringBuffer().append(
              "form1.insertAdjacentHTML('Beforeend', \"<input value='")
              .append(global_sysid).append(
                  "' type='hidden' name='global_sysid' id='global_sysid'>\");\r\n")
              .toString());
      InfoOP infoop = new InfoOP(pool, global_sysid, bean_sess
          .getUserid_Sess());
      String[][] infolist = infoop.getInfoListArray(request);
      int infolistLen = infolist == null ? 0 : infolist.length;
      for (int i = 0; i < infolistLen; i++)
      {
        String p_infoid = infolist[i][0];
        String p_title = infolist[i][1];
        // Titles are joined with CRLF, so "A","B" gives "A\r\nB".
        if (i == 0)
        {
          biaoti = p_title;
        } else
        {
          biaoti = new StringBuffer().append(biaoti).append("\r\n").append(
              p_title).toString();
        }
        // The hidden value is the row's first and last columns joined by ':'.
        String p_infoidTab = infolist[i][infolist[i].length - 1];
        // htmlAttr runs first because the value sits in a single-quoted HTML attribute. jsString
        // then wraps that result because it sits inside a double-quoted script string.
        htmlBuffer
            .append(
                new StringBuffer()
                    .append(
                        "form1.insertAdjacentHTML('Beforeend', \"<input value='")
                    .append(jsString(htmlAttr(p_infoid))).append(":").append(
                        jsString(htmlAttr(p_infoidTab))).append(
                        "' type='hidden' name='global_infoid' id='global_infoid'>\");\r\n")
                    .toString());
      }
      hash.set("biaoti", biaoti);
    }
    return hash;
  }

  public String getScript()
  {
    StringBuffer returnVar = new StringBuffer();
    if (htmlBuffer != null)
    {
      returnVar.append(htmlBuffer);
    }
    int sysid = -1;
    TableEdit te = new TableEdit(this.pool);
    // Uses the same new-document test as getControlValues. A new form reads sysid from the
    // request, defaulting to -1, and an existing one reads it from the stored workflow and list.
    if (request != null && bean_sess.getCurrentListID_Sess() < 1)
    {
      sysid = Parm.getValueInt(request, "global_sysid", -1);
    } else
    {
      sysid = InfoOP.getSysid(te, bean_sess.getCurrentWorkflowID_Sess(),
          bean_sess.getCurrentListID_Sess());
    }
    String ctrlName = null;
    // Only sysid 1, 2 and 3 map to a lookup table; any other value adds no options.
    if (sysid == 1)
    {
      ctrlName = "tab_ganwuleixing";
    } else if (sysid == 2)
    {
      ctrlName = "tab_zhibanguanli";
    } else if (sysid == 3)
    {
      ctrlName = "tab_dcdbganwuleixing";
    }
    if (ctrlName != null)
    {
      // Lookup rows are scoped to the session's orgId through te.orgId.
      int orgId_sess = IncString.formatInt(bean_sess.getOtherPro("orgId"));
      te.f_sysName = ctrlName;
      te.orgId = orgId_sess;
      String[][] rArray = te.getAllValue();
      int len = rArray == null ? 0 : rArray.length;
      if (len > 0)
      {
        // The second column of each row serves as both option value and text. The guard skips the
        // block when the form has no publicationname control.
        returnVar.append("\r\nif(form1.publicationname!=null){");
        for (int gg = 0; gg < len; gg++)
        {
          String textList = jsString(rArray[gg][1]);
          returnVar.append("var newoption=document.createElement('option');");
          returnVar
              .append(new StringBuffer()
                  .append(
                      "newoption.value='").append(
                      textList).append("';").toString());
          returnVar
              .append(new StringBuffer()
                  .append(
                      "newoption.text='").append(
                      textList).append("';").toString());
          returnVar
              .append("form1.publicationname.options.add(newoption);");
        }
        returnVar.append("}\r\n");
      }
      if (sysid == 3)
      {
        // sysid 3 also fills publicationname_2, reusing te with the same org id.
        te.f_sysName = "tab_dcdb_zihao";
        te.orgId = orgId_sess;
        rArray = te.getAllValue();
        len = rArray == null ? 0 : rArray.length;
        if (len > 0)
        {
          returnVar.append("\r\nif(form1.publicationname_2!=null){");
          for (int gg = 0; gg < len; gg++)
          {
            String textList = jsString(rArray[gg][1]);
            returnVar.append("var newoption=document.createElement('option');");
            returnVar
                .append(new StringBuffer()
                    .append(
                        "newoption.value='").append(
                        textList).append("';").toString());
            returnVar
                .append(new StringBuffer()
                    .append(
                        "newoption.text='").append(
                        textList).append("';").toString());
            returnVar
                .append("form1.publicationname_2.options.add(newoption);");
          }
          returnVar.append("}\r\n");
        }
      }
    }
    return returnVar.toString();
  }
}
