/*
 * Turns an XML report configuration and a per-person database query into counts, sums and averages
 * for the cells of a nested row layout. parseConfig reads the root's bounds, builds one SELECT
 * from the datas elements and runs it. For each result row, the columns and the computed variables
 * go into a shared variable table. computeRows then walks the row elements, tests each leaf row's
 * condition and adds to per-row Properties kept under "rowN" keys. accumulateRows then resolves
 * the @ function cells and rolls child totals into parent rows, and getCellValue reads the
 * results. parseXml is a separate step that rewrites {…} placeholders into SQL and writes a
 * "desc_" copy of the file.
 */
package com.hr.reporttab;

import bsh.Interpreter;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * The inherited pool is what the constructor hands to the database helper, so it must already be
 * set by CellDataAbstract's constructor.
 */
public class ReportConfig extends CellDataAbstract
{
  /**
   * 变量
   */
  private MyHash variables = new MyHash();

  /**
   * Maps "rowN", where N is a row element's rownum attribute, to a Properties of "colM" values and
   * "$var_sum"/"$var_count" accumulators; computeRows and accumulateRow both write here and
   * getCellValue reads it.
   */
  private Properties rowDataMap = new Properties();

  /**
   * 查询列名容器
   */
  private List fieldNames = new ArrayList();

  /**
   * Two fixed decimals, used only for averages, so 7 over 2 prints as "3.50"; grouping and
   * separators follow the default locale.
   */
  private NumberFormat numberFormat = null;

  private BaseDataOP dataOp = null;

  /**
   * These four bounds come from the root's beginrow, endrow, begincol and endcol attributes, with
   * 0 passed as the fallback; they stay 0 until parseConfig succeeds.
   */
  private int beginRow = 0;

  private int endRow = 0;

  private int beginCol = 0;

  private int endCol = 0;

  /**
   * initQuery fills this only when the datas element has data children; fillRows does nothing
   * while it is empty.
   */
  private String querySql = "";

  /**
   * Shared pre-order counter: computeRows writes it into each row's rownum, and fillRows resets it
   * to 0 before every walk so all passes number the rows the same way, e.g. root children
   * A(A1,A2),B get 1,2,3,4.
   */
  private int rowNumber = 1;

  /**
   * Set by parseConfig; initQuery, computeVariables, computeRows and accumulateRow all read their
   * datas, variables, cells and row children from it.
   */
  private Element configRoot = null;

  /**
   * Each distinct "rowN" key asked for through getCellValue is appended once.
   */
  private List visitedRowKeys = new ArrayList();

  /**
   * When true, every comparison and logical step of the condition evaluator is printed to standard
   * output.
   */
  private static boolean debug = false;

  /**
   * One BeanShell interpreter serves every variable formula, so names defined by one eval stay
   * visible to later ones.
   */
  private Interpreter interpreter = null;

  /**
   * Only sets up helpers; no configuration or data exists until parseConfig is called.
   */
  public ReportConfig()
  {
    super();
    interpreter = new Interpreter();
    dataOp = new BaseDataOP(pool);
    numberFormat = NumberFormat.getInstance();
    numberFormat.setMinimumFractionDigits(2);
    numberFormat.setMaximumFractionDigits(2);
  }

  /**
   * Missing rows and columns, "0" and "0.00" all come back as an empty string, so zero cells print
   * blank; e.g. a stored "5" for row 3, col 2 returns "5", a stored "0" returns "".
   */
  public String getCellValue(int row,int col)
  {
    String rowkey = "row" + row;
    String colkey = "col" + col;
    Properties rowdata = null;
    rowdata = (Properties)rowDataMap.get(rowkey);
    if (!visitedRowKeys.contains(rowkey))
    {
      visitedRowKeys.add(rowkey);
    }
    if (rowdata == null)
    {
      rowdata = new Properties();
    }
    // "0" is the default so a missing column falls into the blank case below.
    String temp = rowdata.getProperty(colkey,"0");
    if (temp != null && !temp.equals("0") && !temp.equals("0.00"))
    {
      return String.valueOf(temp);
    }
    else
    {
      return "";
    }
  }

  public int getBeginRow()
  {
    return beginRow;
  }

  public int getEndRow()
  {
    return endRow;
  }

  public int getEndCol()
  {
    return endCol;
  }

  public int getBeginCol()
  {
    return beginCol;
  }

  /**
   * A blank condition is true, also after translation and substitution. The text is scanned into a
   * stack of operand and operator tokens. Whenever an operand follows an operator holding && or
   * ||, the comparison before it is reduced to a boolean first. Example "5 > 3 && 'x' = 'x'": 5>3
   * becomes "true", then "&&" is pushed. At the end 'x'='x' is reduced and combined with it,
   * giving true. Parse errors print and return false.
   */
  public boolean evalBoolean(String value)
  {
    if (value == null || value.trim().equals(""))
    {
      return true;
    }
    String oldvalue = value;
    value = translateOperators(value);
    value = replaceVariables(value);
    if (value == null || value.trim().equals(""))
    {
      return true;
    }
    Stack stack = new Stack();
    String varname = "";
    String operator = "";
    int strlen = value.length();
    for (int j = 0; j < strlen; j++)
    {
      char c = value.charAt(j);
      if (c == '\r' || c == '\n' || c == '\t') // 去除所有换行
      {
        continue;
      }
      else if (c == ' ' || c == ',' || c == '+' || c == '*' || c == '/' || c == '<' || c == '>' || c == '(' || c == ')' || c == '.'
          || c == '?' || c == '&' || c == '!' || c == '@' || c == '#' || c == '%' || c == '^' || c == '[' || c == ']' || c == '{'
          || c == '}' || c == '|' || c == '=' || c == ';' || c == ':')
      {
        // A delimiter ends the current operand; delimiters run together into one operator, spaces
        // excluded, so "> =" becomes ">=" and ") && (" becomes ")&&(". '-' and quotes are not
        // delimiters, so dates, negative numbers and quoted strings stay single operands.
        if (!varname.equals(""))
        {
          stack.push(varname);
        }
        // A space only separates operands and never becomes part of an operator.
        if (c != ' ')
        {
          operator += c;
        }
        varname = "";
      }
      else
      {
        varname += c;
        // An operator is pushed only when the next operand begins, so a trailing operator is never
        // pushed.
        if (!operator.equals(""))
        {
          // indexOf also matches combined tokens such as ")&&" or "||(", so these too reduce the
          // pending comparison before being pushed.
          if (operator.indexOf("&&") != -1 || operator.indexOf("||") != -1)
          {
            try
            {
              reduceComparison(stack);
            }
            catch (Exception ex)
            {
              ex.printStackTrace();
              System.err.println("表达式解析错误：" + oldvalue + "转换后" + value);
              // A broken comparison before a logical operator makes the whole condition false.
              return false;
            }
          }
          stack.push(operator); // 加入运算符
          operator = "";
        }
      }
    }
    // The last operand has no delimiter after it, so it is pushed here.
    if (!varname.equals(""))
    {
      stack.push(varname);
    }
    // Stays false if the final reduction or the logical fold throws, e.g. EmptyStackException for
    // a condition with too few tokens.
    boolean yes = false;
    try
    {
      reduceComparison(stack);
      yes = evalLogicStack(stack);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      System.err.println("表达式解析错误：" + oldvalue + "转换后" + value);
    }
    return yes;
  }

  // 计算逻辑堆栈，堆栈数据永远是：真假 && 真假 || 真假 && (真假 || 真假) 这种格式
  private boolean evalLogicStack(Stack stack)
  {
    // Works from the top of the stack, i.e. right to left with no precedence: it pops value,
    // operator, value, combines them and pushes the result back while items remain. Example
    // true,||,false,&&,true: false&&true gives false, then false||true gives true. Values are read
    // with Boolean.valueOf, so any text other than "true" (any case) counts as false.
    boolean result = false;
    while (!stack.isEmpty())
    {
      String obj1 = (String)stack.pop();
      if (stack.isEmpty())
      {
        result = Boolean.valueOf(obj1).booleanValue();
        break;
      }
      String logicoperator = (String)stack.pop();
      String obj2 = (String)stack.pop();
      // 判断该运算符是否为横向运算符
      boolean isoper = false;
      if (logicoperator.equals("&&"))
      {
        if (debug)
        {
          System.out.println("--进行逻辑运算--" + obj1 + " " + logicoperator + " " + obj2);
        }
        result = Boolean.valueOf(obj1).booleanValue() && Boolean.valueOf(obj2).booleanValue();
      }
      else if (logicoperator.equals("||"))
      {
        if (debug)
        {
          System.out.println("--进行逻辑运算--" + obj1 + " " + logicoperator + " " + obj2);
        }
        result = Boolean.valueOf(obj1).booleanValue() || Boolean.valueOf(obj2).booleanValue();
      }
      else if (logicoperator.startsWith(")")) // 后置右边缀闭合符号
      {
        // The parenthesis is stripped and the three items are pushed back in their original order,
        // so the next pass applies the bare logical operator.
        if (logicoperator.length() > 1)
        {
          logicoperator = logicoperator.substring(1);
          stack.push(obj2);
          stack.push(logicoperator);
          stack.push(obj1);
          isoper = true;
        }
      }
      else if (logicoperator.endsWith("(")) // 前置右边提取符号
      {
        if (logicoperator.length() > 1)
        {
          logicoperator = logicoperator.substring(0, logicoperator.length() - 1);
          stack.push(obj2);
          stack.push(logicoperator);
          stack.push(obj1);
          isoper = true;
        }
      }
      // Repushed items already fill the stack, so the result is pushed only after a real
      // combination and only when more items remain.
      if (!stack.isEmpty() && !isoper)
      {
        stack.push(String.valueOf(result));
      }
    }
    return result;
  }

  // 判断表达式运算，运算后压回堆栈
  private boolean reduceComparison(Stack stack) throws Exception
  {
    // The top three items must be right operand, comparison operator and left operand. If a
    // logical operator lies beneath them, it is combined at once with the boolean under it.
    // Example: true,&&,5,>,3 becomes 5>3, which is true, then true&&true, so a single "true"
    // replaces five items.
    String obj2 = (String)stack.pop();
    String compoperator = (String)stack.pop();
    String obj1 = (String)stack.pop();
    boolean result = compareValues(obj1,obj2,compoperator);
    if (debug)
    {
      System.out.println("运算表达式：" + obj1 + compoperator + obj2 + "等于" + result);
    }
    // 堆栈中还有数据时，继续处理前面的运算符
    if (!stack.isEmpty())
    {
      String logicoperator = (String)stack.pop();
      if (logicoperator.equals("&&"))
      {
        String temp = (String)stack.pop();
        boolean obj3 = Boolean.valueOf(temp).booleanValue();
        if (debug)
        {
          System.out.println("用表达式：" + obj1 + " " + compoperator + " " + obj2 + "结果进行逻辑运算--" + obj3 + " " + logicoperator + " "
              + result);
        }
        result = obj3 && result;
      }
      else if (logicoperator.equals("||"))
      {
        String temp = (String)stack.pop();
        boolean obj3 = Boolean.valueOf(temp).booleanValue();
        if (debug)
        {
          System.out.println("用表达式：" + obj1 + " " + compoperator + " " + obj2 + "结果进行逻辑运算--" + obj3 + " " + logicoperator + " "
              + result);
        }
        result = obj3 || result;
      }
      else if (logicoperator.startsWith(")")) // 后置右边缀闭合符号，需要将其剥离后再压入堆栈
      {
        // A lone ")" or "(" is consumed and dropped; a combined token such as ")&&" is pushed back
        // as "&&" so evalLogicStack combines it later.
        if (logicoperator.length() > 1)
        {
          logicoperator = logicoperator.substring(1);
          stack.push(logicoperator);
        }
      }
      else if (logicoperator.endsWith("(")) // 前置右边提取符号
      {
        if (logicoperator.length() > 1)
        {
          logicoperator = logicoperator.substring(0,logicoperator.length() - 1);
          stack.push(logicoperator);
        }
      }
    }
    // The comparison (or combined) result goes back on the stack as "true" or "false" for the next
    // logical step.
    stack.push(String.valueOf(result));
    return result;
  }

  // 按运算符比较两个值
  private boolean compareValues(String obj1,String obj2,String operator)
  {
    // An operand that starts or ends with a single or double quote loses every quote character and
    // switches the comparison to string order. Otherwise both sides go through IncString.formatInt
    // and are compared as ints. So "10" > "9" is true, while "'10'" > "'9'" is false by compareTo.
    int result = 0;
    String type = "int";
    if (obj1.startsWith("'") || obj1.startsWith("\"") || obj1.endsWith("'") || obj1.endsWith("\"")) // 字符串比较
    {
      String temp = "";
      for (int i = 0; i < obj1.length(); i++)
      {
        char c = obj1.charAt(i);
        if (c == '"' || c == '\'')
        {
          continue;
        }
        temp += c;
      }
      type = "string";
      obj1 = temp;
    }
    if (obj2.startsWith("'") || obj2.startsWith("\"") || obj2.endsWith("'") || obj2.endsWith("\"")) // 字符串比较
    {
      String temp = "";
      for (int i = 0; i < obj2.length(); i++)
      {
        char c = obj2.charAt(i);
        if (c == '"' || c == '\'')
        {
          continue;
        }
        temp += c;
      }
      type = "string";
      obj2 = temp;
    }
    // The prefix, suffix and contains operators and their negations work on the unquoted text
    // whatever the type, e.g. 'abcd' >> 'ab' is true and 'abcd' !>< 'x' is true.
    if (operator.equals(">>"))
    {
      return obj1.startsWith(obj2);
    }
    else if (operator.equals("<<"))
    {
      return obj1.endsWith(obj2);
    }
    else if (operator.equals("><"))
    {
      return obj1.indexOf(obj2) != -1;
    }
    else if (operator.equals("!>>"))
    {
      return !obj1.startsWith(obj2);
    }
    else if (operator.equals("!<<"))
    {
      return !obj1.endsWith(obj2);
    }
    else if (operator.equals("!><"))
    {
      return obj1.indexOf(obj2) == -1;
    }
    // The comparison operators below only read the sign of this difference.
    if (type.equals("int"))
    {
      result = IncString.formatInt(obj1) - IncString.formatInt(obj2);
    }
    else
    {
      result = obj1.compareTo(obj2);
    }
    if (operator.equals("=") || operator.equals("=="))
    {
      return result == 0;
    }
    else if (operator.equals(">="))
    {
      return result >= 0;
    }
    else if (operator.equals(">"))
    {
      return result > 0;
    }
    else if (operator.equals("<="))
    {
      return result <= 0;
    }
    else if (operator.equals("<"))
    {
      return result < 0;
    }
    else if (operator.equals("!=") || operator.equals("<>"))
    {
      return result != 0;
    }
    else
    {
      // Any operator not handled above, e.g. "=>", makes the comparison false.
      return false;
    }
  }

  /**
   * 获取SQL语句
   * 
   * @throws Exception 
   */
  public String getSql(String instr) throws Exception
  {
    // Text outside braces is copied as is, and each {expr} is replaced by getValueStr(expr); a
    // null lookup aborts with an exception naming the expression. Example "a {x.y} b" becomes "a "
    // + lookup + " b". A stray "}" adds getValueStr(""), which is "", and text after an unclosed
    // "{" does not appear in the result.
    if (instr == null || instr.equals(""))
      return "";
    int strlen = instr.length();
    String str = "";
    String newstr = "";
    boolean exec = false;
    for (int i = 0; i < strlen; i++)
    {
      char c = instr.charAt(i);
      if (c == '{')
      {
        exec = true;
      }
      else if (c == '}')
      {
        String temp = getValueStr(str);
        if (temp == null)
        {
          throw new Exception("{" + str + "}找不到对应值");
        }
        newstr += temp;
        exec = false;
        str = "";
      }
      else if (exec)
      {
        str += c;
      }
      else
      {
        newstr += c;
      }
    }
    return newstr;
  }

  /**
   * 根据表达式获取SQL语句格式信息
   * 
   * @param str 
   * 			取值表达式 格式：资源.计算机.名称或合同.名称
   */
  public String getValueStr(String str)
  {
    // Handles two forms: "资源.type.….name", which walks a type hierarchy and returns a code key,
    // and a two-part "set.field", which returns a SELECT of a generated column. Blank input gives
    // "" and other shapes give null. Each single quote is doubled before a part goes into an SQL
    // literal.
    str = str.trim();
    if (str.trim().equals(""))
    {
      return "";
    }
    String[] arry = Md5.split(str,".");
    String sub = arry[0];
    String sql = "";
    int i = 0;
    int len = arry.length;
    String rootsub = "";
    String rootid = "";
    if (sub.equals("资源"))
    {
      // Needs a root type, optional sub-levels and the resource name last. Example "资源.A.B.C": a
      // root whose name starts with A, then B under that root, then resource C under B's id. Any
      // level not found gives null.
      if (len >= 3)
      {
        rootsub = arry[1];
        sql = "select id,name from resourcetype where name like '" + rootsub.replace("'","''") + "%'";
        rootid = dataOp.querySingleData(sql);
        if (rootid != null)
        {
          String resourcename = arry[len - 1];
          for (i = 2; i < len - 1; i++)
          {
            sql = "select id from resourcetype where name ='" + arry[i].replace("'","''") + "' and Superior_ID='"
                + rootid.replace("'","''") + "'";
            rootid = dataOp.querySingleData(sql);
            if (rootid == null)
            {
              return null;
            }
          }
          sql = "SELECT codekey FROM resourceinfo where WZTypeId='" + rootid.replace("'","''") + "' and name='"
              + resourcename.replace("'","''") + "'";
          return dataOp.querySingleData(sql);
        }
      }
    }
    else if (len == 2)
    {
      // The first part is the field set's name and the second the item's cname; the query returns
      // parentid, id and fieldtype in that order.
      String itemname = arry[1];
      sql = "select item.parentid,item.id,item.fieldtype from " + tab.get("HRMFieldItem","runinfo") + " item,"
          + tab.get("HRMFieldset","runinfo") + " sub" + " where item.parentid=sub.id and sub.name='" + sub.replace("'","''")
          + "' and item.cname='" + itemname.replace("'","''") + "'";
      String[] v = dataOp.queryLine(sql);
      String parenid = v[0];
      String id = v[1];
      String fieldtype = v[2];
      if (parenid == null)
      {
        return null;
      }
      // With fieldtype int, parentid 5 and id 12 this gives "select int_field_5_12 from " plus the
      // table for "subset_5". initQuery later reads the text before "_field_" and the number after
      // "subset_" back out of such strings.
      return "select " + fieldtype + "_field_" + parenid + "_" + id + " from " + tab.get("subset_" + parenid,"runinfo") + "";
    }
    return null;
  }

  /**
   * Prints the negated result of SQLConstant.getAge for a fixed date string.
   */
  public static void main(String[] args) throws Exception
  {
    System.out.println(SQLConstant.getAge("2004-1-1") * -1);
  }

  /**
   * 解析主配置文件
   */
  public void parseConfig(String file)
  {
    // A missing file or failed parse returns silently with all state unchanged. The order matters:
    // bounds, then initQuery builds the SQL and fieldNames, then fillRows runs it.
    File xmlF = new File(file);
    if (!xmlF.exists() || !xmlF.isFile())
    {
      return;
    }
    Document doc = buildDocument(xmlF);
    if (doc == null)
    {
      return;
    }
    configRoot = doc.getRootElement();
    // Attribute values are parsed through IncString.formatNull with 0 as the fallback.
    beginRow = IncString.formatNull(configRoot.getAttributeValue("beginrow"),0);
    endRow = IncString.formatNull(configRoot.getAttributeValue("endrow"),0);
    beginCol = IncString.formatNull(configRoot.getAttributeValue("begincol"),0);
    endCol = IncString.formatNull(configRoot.getAttributeValue("endcol"),0);
    // 初始化查询
    initQuery();
    // 初始化数据
    fillRows();
  }

  /**
   * 将主配置文件中的需要查询的列替换成为可以查询的SQL
   * 
   * @throws Exception 
   */
  public void parseXml(String file) throws Exception
  {
    // Rewrites the placeholders in the data and cell texts and in every leaf row. The result goes
    // to "desc_" plus the name in the same directory, in GB2312, and the source file is not
    // changed. A failed lookup throws before anything is written, while write errors are only
    // printed.
    XMLOutputter out = new XMLOutputter();
    out.setEncoding("GB2312");
    File xmlF = new File(file);
    if (!xmlF.exists() || !xmlF.isFile())
      return;
    Document doc = buildDocument(xmlF);
    Element noderoot = doc.getRootElement();
    Element datas = noderoot.getChild("datas");
    if (datas == null)
      return;
    List l = datas.getChildren("data");
    int len = l.size();
    for (int i = 0; i < len; i++)
    {
      Element data = (Element)l.get(i);
      String value = data.getText();
      String newvalue = getSql(value);
      data.setText(newvalue);
    }
    convertCells(noderoot);

    convertRows(noderoot);
    try
    {
      // The output sits next to the input, so config.xml produces desc_config.xml there.
      OutputStream fout = new FileOutputStream(new File(xmlF.getParentFile(),"desc_" + xmlF.getName()));
      out.output(doc,fout);
      fout.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void convertCells(Element node) throws Exception
  {
    // Same rewrite as for data elements, applied to each cell's text.
    Element datas = node.getChild("cells");
    if (datas == null)
      return;
    List l = datas.getChildren("cell");
    int len = l.size();
    for (int i = 0; i < len; i++)
    {
      Element data = (Element)l.get(i);
      String value = data.getText();
      String newvalue = getSql(value);
      data.setText(newvalue);
    }
  }

  private void convertRows(Element node) throws Exception
  {
    // Only rows without row children have their text (a condition) rewritten; the text of parent
    // rows is kept. A root with no rows is not rewritten either.
    List l = node.getChildren("row");
    int len = l.size();
    if (len == 0)
    {
      if (!node.isRootElement())
      {
        String value = node.getText();
        String newvalue = getSql(value);
        node.setText(newvalue);
      }
    }
    else
      for (int i = 0; i < len; i++)
      {
        Element data = (Element)l.get(i);
        convertRows(data);
      }
  }

  private void fillRows()
  {
    // Runs the query once. For each person, column j is bound to "$" + fieldNames[j], the
    // variables are recomputed and the row tree is walked to count. A single accumulation pass
    // follows at the end. Variables not overwritten keep the previous person's values.
    if (!querySql.equals(""))
    {
      String[][] value = dataOp.queryRowAndCol(querySql);
      int len = value.length;
      int fieldlen = fieldNames.size();
      for (int i = 0; i < len; i++)
      {
        // 初始化个人所需变量
        for (int j = 0; j < fieldlen; j++)
        {
          // Column order matches fieldNames because initQuery adds names in select order; the
          // trailing name column is not bound.
          String fieldname = (String)fieldNames.get(j);
          variables.set("$" + fieldname,value[i][j]);
        }
        // 将变量赋值
        computeVariables();
        // 将各行样本数据加载到变量
        rowNumber = 0;
        computeRows(configRoot);
      }
      // Reset again so accumulateRows counts in the same pre-order as computeRows.
      rowNumber = 0;
      // 累加由cells节点读取计算好的数据
      accumulateRows(configRoot);
    }
  }

  private void accumulateRows(Element el)
  {
    // Post-order: each child subtree is finished before its parent's accumulateRow runs, so a
    // parent sees totals already rolled up from its children. With P(L1,L2), L1 and L2 are added
    // into P, then P is finished and added to its own parent.
    List l = el.getChildren("row");
    int len = l.size();
    rowNumber++;
    if (len > 0)
    {
      Element row;
      int childlen = 0;
      for (int i = 0; i < len; i++)
      {
        row = (Element)l.get(i);
        childlen = row.getChildren("row").size();
        accumulateRows(row);
        // Leaves are accumulated inside their own recursive call, so only rows with children are
        // accumulated here.
        if (childlen > 0)
        {
          accumulateRow(row);
        }
      }
    }
    // 如果没有找到子节点，则累计此节点
    else
    {
      accumulateRow(el);
    }
  }

  private void accumulateRow(Element rowel)
  {
    // 这里对子行进行累计，方便父行累加总值
    Properties parentrowdata = null;
    // A parent's data exists only when the parent is a row, not the root, and has a rownum; an
    // absent parent entry is created and stored so child totals have somewhere to go.
    Element parentel = rowel.getParent();
    if (parentel != null && !parentel.isRootElement())
    {
      String rownum = parentel.getAttributeValue("rownum");
      if (rownum != null)
      {
        parentrowdata = (Properties)rowDataMap.get("row" + rownum);
        if (parentrowdata == null)
        {
          parentrowdata = new Properties();
          rowDataMap.put("row" + rownum,parentrowdata);
        }

      }
    }
    // A row that never matched and received no child totals gets a fresh Properties that is not
    // stored, so getCellValue shows blanks for it.
    String rowkey = "row" + rowel.getAttributeValue("rownum");
    Properties rowdata = null;
    rowdata = (Properties)rowDataMap.get(rowkey);
    if (rowdata == null)
    {
      rowdata = new Properties();
    }
    String colkey;
    // A cells element under the root is required here.
    Element cells = configRoot.getChild("cells");
    List celllist = cells.getChildren("cell");
    int cellLen = celllist.size();
    String cellval;
    Element cell;
    String funcfullname;
    String funcname;
    String funcvar;
    String colarry[];
    String result;
    int varsum = 0;
    int varcount = 0;
    int parentvarsum = 0;
    int parentvarcount = 0;
    // Columns are numbered 1-based by position among the cell elements, exactly as in computeRows,
    // so "colM" keys line up.
    int currcol = 1;
    for (int i = 0; i < cellLen; i++)
    {
      colkey = "col" + currcol;
      cell = (Element)celllist.get(i);
      cellval = cell.getTextTrim();
      if (cellval.startsWith("@"))
      {
        funcfullname = cellval.substring(1);
        funcname = getFuncName(funcfullname);
        funcvar = getFuncVar(funcfullname);
        result = "";
        // Sums and counts are added to the parent's raw accumulators, so a parent's average covers
        // all underlying people. Example: child A has sum 60 and count 3, child B sum 40 and count
        // 1; the parent then has 100 over 4, "25.00", not the mean of 20 and 40.
        if (funcvar.startsWith("$"))
        {
          // 如果是动态变量
          varsum = IncString.formatInt(rowdata.getProperty(funcvar + "_sum","0"));
          varcount = IncString.formatInt(rowdata.getProperty(funcvar + "_count","0"));
          // 累加到父类
          if (parentrowdata != null)
          {
            parentvarsum = IncString.formatInt(parentrowdata.getProperty(funcvar + "_sum","0")) + varsum;
            parentvarcount = IncString.formatInt(parentrowdata.getProperty(funcvar + "_count","0")) + varcount;
            parentrowdata.setProperty(funcvar + "_sum",parentvarsum + "");
            parentrowdata.setProperty(funcvar + "_count",parentvarcount + "");
          }
          if (funcname.equals("average"))
          {
            // A zero count leaves the cell empty instead of dividing by zero.
            if (varcount > 0)
              result = numberFormat.format(varsum * 1.0 / (varcount * 1.0));
          }
          else if (funcname.equals("sum"))
          {
            result = String.valueOf(varsum);
          }
          else if (funcname.equals("count"))
          {
            result = String.valueOf(varcount);
          }
        }
        else if (funcname.equals("cellsum"))
        {
          // 累加各列的值
          colarry = Md5.split(funcvar,",");
          // The argument lists property keys such as "col1,col3" and adds this row's values for
          // them. Columns earlier in this loop already hold their results, so a cellsum can
          // include @ results to its left.
          varcount = 0;
          for (int ii = 0; ii < colarry.length; ii++)
          {
            varcount += IncString.formatInt(rowdata.getProperty(colarry[ii],"0"));
          }
          result = String.valueOf(varcount);
        }
        // Any other @ function stores an empty string in its column.
        rowdata.setProperty(colkey,result);
      }
      else
      {
        if (parentrowdata != null)
        {
          // A plain count column adds into the same column of the parent, e.g. child col2=3 and
          // parent col2=4 give 7.
          int parentcellvalue = IncString.formatInt(parentrowdata.getProperty(colkey,"0"));
          int currcellvalue = IncString.formatInt(rowdata.getProperty(colkey,"0"));
          parentrowdata.setProperty(colkey,String.valueOf(parentcellvalue + currcellvalue));
        }
      }
      currcol++;
    }
  }

  private void computeRows(Element el)
  {
    // Numbering and leaf evaluation run in one pre-order walk; parent rows only pass the counter
    // on.
    List l = el.getChildren("row");
    int len = l.size();
    rowNumber++;
    if (len > 0)
    {
      Element row;
      for (int i = 0; i < len; i++)
      {
        row = (Element)l.get(i);
        // rownum is set before descending, and these attributes are the only link accumulateRow
        // later uses to find each row's entry.
        row.setAttribute("rownum",String.valueOf(rowNumber));
        computeRows(row);
      }
    }
    // 如果没有找到子节点，则进行累计和判断
    else
    {
      // The leaf text is its condition, evaluated against the current person's variables; blank
      // text counts every person.
      String condition = el.getTextTrim();
      boolean exec = evalBoolean(condition);
      if (exec)
      {
        String rowkey = "row" + el.getAttributeValue("rownum");
        Properties rowdata = (Properties)rowDataMap.get(rowkey);
        if (rowdata == null)
        {
          rowdata = new Properties();
        }
        // A cells element under the root is required here too.
        Element cells = configRoot.getChild("cells");
        List celllist = cells.getChildren("cell");
        int cellLen = celllist.size();
        String cellval;
        Element cell;
        String funcfullname;
        String funcname;
        String funcvar;
        int varsum;
        int varcount;
        int varvalue;
        int currcol = 1;
        for (int i = 0; i < cellLen; i++)
        {
          cell = (Element)celllist.get(i);
          cellval = cell.getTextTrim();
          if (cellval.startsWith("@"))
          {
            // 如果是变量
            funcfullname = cellval.substring(1);
            funcname = getFuncName(funcfullname);
            funcvar = getFuncVar(funcfullname);
            // Only $ variables are accumulated per person; cellsum and other @ cells are left for
            // accumulateRow, but the column counter still advances.
            if (funcvar.startsWith("$"))
            {
              // The current person's value, read with 0 passed as the default, is added to _sum,
              // and _count grows by one.
              varvalue = variables.get(funcvar,0);
              varsum = IncString.formatInt(rowdata.getProperty(funcvar + "_sum","0")) + varvalue;
              rowdata.setProperty(funcvar + "_sum",varsum + "");
              varcount = IncString.formatInt(rowdata.getProperty(funcvar + "_count","0")) + 1;
              rowdata.setProperty(funcvar + "_count",varcount + "");
            }
          }
          else if (evalBoolean(cellval))
          {
            // Other cells are conditions: a true one adds one to that column, e.g. "$sex = 'M'"
            // counts matching people, and a blank cell counts everyone in the row.
            String colkey = "col" + currcol;
            int temp = IncString.formatInt(rowdata.getProperty(colkey,"0"));
            temp++;
            rowdata.setProperty(colkey,"" + temp);
          }
          currcol++;
        }
        // Storing back creates the row's entry on its first match.
        rowDataMap.put(rowkey,rowdata);
      }
    }
  }

  /**
   * 计算脚本
   */
  private Object evalScript(String formula)
  {
    // A null result becomes "" and any error is printed and returns "", so one bad formula does
    // not stop the rest.
    try
    {
      Object result = interpreter.eval(formula);
      if (result == null)
        result = "";
      return result;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * 将汉字替换成运算符
   */
  private String translateOperators(String formula)
  {
    // Only whole space-separated tokens are translated, and "and"/"or" only in lower case; "$a 大于
    // 3 and $b 等于 1" becomes "$a > 3 && $b = 1". Tokens are rejoined with single spaces.
    String[] str = Md5.split(formula," ");
    String value = "";
    for (int i = 0; i < str.length; i++)
    {
      String val = str[i];
      if (val.equals("大于"))
        val = ">";
      else if (val.equals("小于"))
        val = "<";
      else if (val.equals("大于等于"))
        val = ">=";
      else if (val.equals("小于等于"))
        val = "<=";
      else if (val.equals("不等于"))
        val = "!=";
      else if (val.equals("等于"))
        val = "=";
      else if (val.equals("and"))
        val = "&&";
      else if (val.equals("or"))
        val = "||";
      if (i > 0)
        value += " ";
      value += val;
    }
    return value;
  }

  private String getFuncName(String function)
  {
    // Returns the text before the first "(", e.g. "sum($pay)" gives "sum"; no "(" gives "".
    int indexof = function.indexOf("(");
    String functionname = "";
    if (indexof != -1)
    {
      functionname = function.substring(0,indexof);
    }
    return functionname;
  }

  private String getFuncVar(String function)
  {
    // Returns the text between the first "(" and the next ")", e.g. "cellsum(col1,col2)" gives
    // "col1,col2"; no "(" gives "".
    int indexof = function.indexOf("(");
    String varname = "";
    if (indexof != -1)
    {
      varname = function.substring(indexof + 1);
    }
    indexof = varname.indexOf(")");
    if (indexof != -1)
    {
      varname = varname.substring(0,indexof);
    }
    return varname;
  }

  private void initQuery()
  {
    // Builds "select (q1 where …) as n1, (q2 where …) as n2 ,name from <users> u where
    // dept_id!=-1". Each data text is the SELECT that parseXml left behind, and it is correlated
    // to the outer user row.
    Element datas = configRoot.getChild("datas");
    if (datas == null)
      return;
    List l = datas.getChildren("data");
    int len = l.size();
    if (len > 0)
    {
      querySql = "select ";
      for (int i = 0; i < len; i++)
      {
        Element data = (Element)l.get(i);
        String name = data.getAttributeValue("name");
        String value = data.getTextTrim();
        // The text before "_field_" picks the type: "select int_field_5_12 …" ends in "int";
        // anything not ending in varchar, int or date becomes varchar.
        int indexof = value.indexOf("_field_");
        if (indexof != -1)
        {
          String str = value.substring(0,indexof);
          if (str.endsWith("varchar"))
          {
            variables.set("$" + name + "_type","varchar");
          }
          else if (str.endsWith("int"))
          {
            variables.set("$" + name + "_type","int");
          }
          else if (str.endsWith("date"))
          {
            variables.set("$" + name + "_type","date");
          }
          else
          {
            variables.set("$" + name + "_type","varchar");
          }

        }
        if (i > 0)
          querySql += ",";
        // The number after "subset_" (1 when absent) chooses the join: 1 to 46 correlate on
        // UserId, 47 and above on deptid.
        indexof = value.indexOf("subset_");
        int subid = 1;
        if (indexof != -1)
        {
          subid = IncString.formatNull(value.substring(indexof + 7),subid);
        }
        if (subid >= 1 && subid <= 46)
        {
          querySql += "(" + value + " where UserId=u.id) as " + name;
        }
        else if (subid >= 47)
        {
          querySql += "(" + value + " where deptid=u.dept_id) as " + name;
        }

        // Added in select order so fillRows can bind result column j to this name.
        fieldNames.add(name);
      }
      // The user name comes last, after all data columns.
      querySql += " ,name from " + tab.get("UserInfo","RunAdmin") + " u where dept_id!=-1";
    }
  }

  private void computeVariables()
  {
    // Runs for each person after the query columns are bound, in document order, so a variable can
    // use query columns and any variable defined above it. Each result is stored as "$name", and
    // its "type" attribute (default varchar) as "$name_type".
    Element datas = configRoot.getChild("variables");
    if (datas == null)
      return;
    List l = datas.getChildren("variable");
    int len = l.size();
    for (int i = 0; i < len; i++)
    {
      Element data = (Element)l.get(i);
      String name = data.getAttributeValue("name");
      String type = data.getAttributeValue("type","varchar");
      String value = data.getText();
      try
      {
        Object result = "";
        // Function names match case-insensitively; an @ function not listed here leaves the value
        // "".
        if (value.startsWith("@"))
        {
          String funcfullname = value.substring(1);
          String funcname = getFuncName(funcfullname);
          String funcvar = getFuncVar(funcfullname);
          String newvalue;
          if (funcname.equalsIgnoreCase("curryearfirstday"))
          {
            result = Md5.date("yyyy") + "-01-01";
          }
          else if (funcname.equalsIgnoreCase("curryearlasttday"))
          {
            result = Md5.date("yyyy") + "-12-31";
          }
          else if (funcname.equalsIgnoreCase("nowdate"))
          {
            result = Md5.date("yyyy-MM-dd");
          }
          else if (funcname.equalsIgnoreCase("compdate"))
          {
            // Variables are substituted first, then the two comma-separated values must both
            // contain '-'. Only the year fields are subtracted, so month and day do not matter.
            newvalue = replaceVariables(funcvar);
            String[] date = Md5.split(newvalue,",");
            int v = 0;
            try
            {
              if (date.length == 2)
              {
                if (date[0].indexOf("-") != -1 && date[1].indexOf("-") != -1)
                {
                  Calendar cal1 = Calendar.getInstance();
                  cal1.setTime(Md5.formatDate(date[0],"yyyy-MM-dd"));
                  Calendar cal2 = Calendar.getInstance();
                  cal2.setTime(Md5.formatDate(date[1],"yyyy-MM-dd"));
                  v = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
                }
              }
            }
            catch (Exception e)
            {
              Log.error(this,"计算compdate(" + date[0] + "," + date[1] + ")函数",e);
            }
            // v stays 0 when the arguments are not two dates or parsing fails.
            result = new Integer(v);
          }
        }
        else if (name.equals("age"))
        {
          // A variable named "age" is always derived from $birthday via SQLConstant.getAge,
          // whatever its text says.
          result = String.valueOf(SQLConstant.getAge(variables.get("$birthday")));
        }
        else
        {
          // Any other text is a BeanShell formula evaluated after substitution.
          String newvalue = replaceVariables(value);
          // Collapses four quote characters into two: "$x" with a blank string $x expands to """"
          // and becomes "".
          newvalue = IncString.str_Replace(newvalue,"\"\"\"\"","\"\"");
          result = evalScript(newvalue);
        }
        variables.set("$" + name,result.toString());
        variables.set("$" + name + "_type",type);
      }
      catch (Exception e)
      {
        // A failing variable is skipped and the remaining ones are still computed.
        e.printStackTrace();
      }
    }
  }

  private String replaceVariables(String value)
  {
    // A '$' starts a name that runs to the next delimiter, and the name is replaced by its trimmed
    // stored value. A blank value becomes 0 if "$name_type" is int, otherwise "". Example
    // "$age>=18" with age 20 gives "20>=18". Unlike evalBoolean, '-' and quotes end a name here,
    // and a new '$' ends the previous name.
    String varname = "";
    String newvalue = "";
    String oldvalue = value;
    int strlen = value.length();
    boolean isvar = false;
    for (int j = 0; j < strlen; j++)
    {
      char c = value.charAt(j);
      if (c == '$') // 变量判断
      {
        isvar = true;
        if (!varname.equals(""))
        {
          String tempval = IncString.formatNull(variables.get(varname)).trim();
          if (tempval.equals(""))
          {
            String type = variables.get(varname + "_type");
            if (type.equals("int"))
            {
              tempval = "0";
            }
            else
            {
              tempval = "\"\"";
            }
          }
          newvalue += tempval;
        }
        varname = "";
        varname += c;
      }
      else if (isvar && c != ' ' && c != ',' && c != '-' && c != '+' && c != '*' && c != '/' && c != '<' && c != '>' && c != '('
          && c != ')' && c != '.' && c != '?' && c != '&' && c != '!' && c != '@' && c != '#' && c != '%' && c != '^' && c != '['
          && c != ']' && c != '{' && c != '}' && c != '|' && c != '"' && c != '=' && c != '\'' && c != ';' && c != ':')
      {
        varname += c;
      }
      else
      {
        // The delimiter ends any pending name, whose value is emitted first; the delimiter itself
        // is then kept.
        isvar = false;
        if (!varname.equals(""))
        {
          String tempval = IncString.formatNull(variables.get(varname)).trim();
          if (tempval.equals(""))
          {
            String type = variables.get(varname + "_type");
            if (type.equals("int"))
            {
              tempval = "0";
            }
            else
            {
              tempval = "\"\"";
            }
          }
          newvalue += tempval;
        }
        newvalue += c;
        varname = "";
      }
    }
    // A name running to the end of the text has no delimiter after it, so it is flushed here.
    if (!varname.equals(""))
    {
      String tempval = IncString.formatNull(variables.get(varname)).trim();
      if (tempval.equals(""))
      {
        String type = variables.get(varname + "_type");
        if (type.equals("int"))
        {
          tempval = "0";
        }
        else
        {
          tempval = "\"\"";
        }
      }
      newvalue += tempval;
    }
    return newvalue;
  }

  /**
   * 解析XML字符串
   */
  private Document buildDocument(String xml)
  {
    // Returns null on any parse or read error; callers must check for it.
    SAXBuilder saxBuilder = new SAXBuilder();
    // 禁止加载外部实体
    saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities",false);
    saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
    Document doc = null;
    try
    {
      // getBytes uses the platform default charset, so the bytes only match the XML's declared
      // encoding when the two agree.
      doc = saxBuilder.build(new ByteArrayInputStream(xml.getBytes()));
    }
    catch (IOException je)
    {
      je.printStackTrace();
    }
    catch (JDOMException e)
    {
      e.printStackTrace();
    }
    return doc;
  }

  /**
   * 解析XML文件
   */
  private Document buildDocument(File f)
  {
    SAXBuilder saxBuilder = new SAXBuilder();
    // 禁止加载外部实体
    saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities",false);
    saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
    Document doc = null;
    try
    {
      // Any read or parse error is printed and leaves doc null, which parseConfig checks before
      // use.
      doc = saxBuilder.build(f);
    }
    catch (IOException je)
    {
      je.printStackTrace();
    }
    catch (JDOMException e)
    {
      e.printStackTrace();
    }
    return doc;
  }

}
